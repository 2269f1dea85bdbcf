package com.alritor.contactsbackup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One contact read from a vCard file (parseVCard) and added to the contacts provider (addContact).
 * The vCard's UID is its sync id; the "sync" table maps it to the raw contact it was added as.
 */
public class Contact {

	/** vCard TYPE names indexed by Phone.TYPE / Email.TYPE; other types are written as the default. */
	static final String[] PHONE_TYPES = { null, "HOME", "CELL", "WORK" };
	static final String[] EMAIL_TYPES = { null, "HOME", "WORK" };

	private final SQLiteStatement querySyncId;
	private final SQLiteStatement queryPersonId;
	private final SQLiteStatement insertSyncId;

	private String syncId;
	private String displayName;
	private String[] nameParts; // family, given, middle, prefix, suffix
	private ArrayList<String[]> phones = new ArrayList<String[]>(); // number, type
	private ArrayList<String[]> emails = new ArrayList<String[]>(); // address, type
	private byte[] photo;

	public Contact(SQLiteStatement querySyncId, SQLiteStatement queryPersonId, SQLiteStatement insertSyncId) {
		this.querySyncId = querySyncId;
		this.queryPersonId = queryPersonId;
		this.insertSyncId = insertSyncId;
	}

	static String typeName(String[] names, int type, String other) {
		return type > 0 && type < names.length ? names[type] : other;
	}

	/** The first type named in the property's parameters, e.g. TEL;TYPE=CELL,VOICE gives CELL. */
	private static int typeOf(String[] names, String params, int other) {
		for (String param : params.split("[;=,]")) {
			for (int i = 1; i < names.length; i++) {
				if (param.equals(names[i])) return i;
			}
		}
		return other;
	}

	/**
	 * Reads the next vCard. Returns a positive value when more text follows it, 0 when it was the
	 * last one in the file, and a negative value when there was none.
	 */
	public long parseVCard(BufferedReader vCard) throws IOException {
		syncId = null;
		displayName = null;
		nameParts = new String[5];
		phones.clear();
		emails.clear();
		photo = null;

		String line;
		do {
			line = readLine(vCard);
			if (line == null) return -1;
		} while (!line.trim().equalsIgnoreCase("BEGIN:VCARD"));

		while ((line = readLine(vCard)) != null) {
			int colon = line.indexOf(':');
			if (colon < 0) continue;
			String head = line.substring(0, colon).toUpperCase(Locale.US);
			String value = line.substring(colon + 1).trim();
			String name = head.split(";")[0];
			name = name.substring(name.indexOf('.') + 1); // drop a group prefix such as "item1."

			if (name.equals("END")) {
				// look past blank space for another card
				int c;
				do {
					vCard.mark(1);
					c = vCard.read();
				} while (c != -1 && Character.isWhitespace(c));
				if (c == -1) return 0;
				vCard.reset();
				return 1;
			} else if (name.equals("N")) {
				String[] parts = value.split(";", -1);
				for (int i = 0; i < parts.length && i < 5; i++) nameParts[i] = empty(parts[i]);
			} else if (name.equals("FN")) {
				displayName = empty(value);
			} else if (name.equals("TEL") && value.length() > 0) {
				phones.add(new String[] { value, String.valueOf(typeOf(PHONE_TYPES, head, Phone.TYPE_OTHER)) });
			} else if (name.equals("EMAIL") && value.length() > 0) {
				emails.add(new String[] { value, String.valueOf(typeOf(EMAIL_TYPES, head, Email.TYPE_OTHER)) });
			} else if (name.equals("PHOTO") && head.contains("ENCODING=")) {
				StringBuffer data = new StringBuffer(value);
				int length = Base64Coder.decodeInPlace(data);
				photo = new byte[length];
				for (int i = 0; i < length; i++) photo[i] = (byte) data.charAt(i);
			} else if (name.equals("UID")) {
				syncId = empty(value);
			}
		}
		// the file ended inside this card
		return 0;
	}

	/** Reads one logical line: physical lines starting with a space or tab continue the one before. */
	private static String readLine(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (line == null) return null;
		StringBuilder logical = new StringBuilder(line);
		while (true) {
			in.mark(1);
			int c = in.read();
			if (c != ' ' && c != '\t') {
				if (c != -1) in.reset();
				return logical.toString();
			}
			String next = in.readLine();
			if (next != null) logical.append(next);
		}
	}

	private static String empty(String value) {
		return value.length() == 0 ? null : value;
	}

	/**
	 * Adds the last parsed contact as a new raw contact with its name, phones, emails and photo, and
	 * in the group groupId when that is above 0. A contact whose sync id was added before and is
	 * still there is left alone, or with replace has its data replaced.
	 */
	public void addContact(Context context, long groupId, boolean replace) {
		ContentResolver cr = context.getContentResolver();

		long person = -1;
		if (syncId != null) {
			queryPersonId.bindString(1, syncId);
			try {
				person = queryPersonId.simpleQueryForLong();
			} catch (SQLiteDoneException e) {
				// not added before
			}
		}
		boolean present = false;
		if (person >= 0) {
			Cursor raw = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					RawContacts._ID + " = ? AND " + RawContacts.DELETED + " = 0",
					new String[] { String.valueOf(person) }, null);
			present = raw.getCount() > 0;
			raw.close();
		}

		if (present) {
			if (!replace) return;
			cr.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID + " = ?",
					new String[] { String.valueOf(person) });
		} else {
			ContentValues values = new ContentValues();
			values.putNull(RawContacts.ACCOUNT_TYPE);
			values.putNull(RawContacts.ACCOUNT_NAME);
			person = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, values));
			if (syncId != null) keepSyncId(person);
		}

		ContentValues name = data(person, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.DISPLAY_NAME, displayName);
		name.put(StructuredName.FAMILY_NAME, nameParts[0]);
		name.put(StructuredName.GIVEN_NAME, nameParts[1]);
		name.put(StructuredName.MIDDLE_NAME, nameParts[2]);
		name.put(StructuredName.PREFIX, nameParts[3]);
		name.put(StructuredName.SUFFIX, nameParts[4]);
		cr.insert(ContactsContract.Data.CONTENT_URI, name);

		for (String[] phone : phones) {
			ContentValues values = data(person, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone[0]);
			values.put(Phone.TYPE, Integer.parseInt(phone[1]));
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		for (String[] email : emails) {
			ContentValues values = data(person, Email.CONTENT_ITEM_TYPE);
			values.put(Email.ADDRESS, email[0]);
			values.put(Email.TYPE, Integer.parseInt(email[1]));
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		if (photo != null) {
			ContentValues values = data(person, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, photo);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		if (groupId > 0) {
			ContentValues values = data(person, GroupMembership.CONTENT_ITEM_TYPE);
			values.put(GroupMembership.GROUP_ROW_ID, groupId);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/** Records syncId for the new raw contact person, unless the table already holds either. */
	private void keepSyncId(long person) {
		querySyncId.bindLong(1, person);
		try {
			querySyncId.simpleQueryForString();
			return;
		} catch (SQLiteDoneException e) {
			// no sync id yet
		}
		insertSyncId.bindLong(1, person);
		insertSyncId.bindString(2, syncId);
		try {
			insertSyncId.executeInsert();
		} catch (SQLiteConstraintException e) {
			// the sync id still names a raw contact deleted since
		}
	}

	private static ContentValues data(long person, String mimeType) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, person);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		return values;
	}
}
