/*
 * Exports every contact in the contacts provider to one vCard 3.0 file on external storage. backup
 * walks the contacts cursor and, for each contact id, runs separate provider queries through query
 * for the name, phones, emails and photo, appending one BEGIN/END block per contact. value turns
 * null columns into empty strings so the text "null" never reaches the file, and Contact.typeName
 * maps numeric phone and email types to vCard TYPE names.
 */
package com.alritor.contactsbackup;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes every contact (UID, name, phones, emails and photo) as vCards 3.0 to ContactsList.vcf, the file
 * that restore reads and email sends.
 */
public class BackUpVcard {

	public static void backup(Activity act) {

		// mkdirs also creates missing parents; if the folder still cannot be made, opening the
		// writer below throws the IOException that is caught.
		File exportDirectory = new File(Environment
				.getExternalStorageDirectory(), "//Contacts Backup//");

		if (!exportDirectory.exists()) {
			exportDirectory.mkdirs();
		}

		ContentResolver cr = act.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);

		try {
			// FileWriter truncates an existing ContactsList.vcf, so each backup replaces the
			// previous one instead of appending to it.
			BufferedWriter output = new BufferedWriter(new FileWriter(new File(exportDirectory, "ContactsList.vcf")));
			while (cur.moveToNext()) {
				// Wrapped in an array because it serves as the selection arguments for the single
				// '?' when query is called without a MIME type.
				String[] id = { cur.getString(0) };
				// UID: the contact's stable lookup key, by which restore recognises a card it added before
				output.append("BEGIN:VCARD\nVERSION:3.0\nUID:" + cur.getString(1) + "\n");

				Cursor nameCur = query(cr, ContactsContract.Data.CONTENT_URI, id, StructuredName.CONTENT_ITEM_TYPE);
				// Only the first structured-name row of a contact is written.
				if (nameCur.moveToNext()) {
					// N holds family;given;middle;prefix;suffix
					output.append("N:" + value(nameCur, StructuredName.FAMILY_NAME) + ";"
							+ value(nameCur, StructuredName.GIVEN_NAME) + ";"
							+ value(nameCur, StructuredName.MIDDLE_NAME) + ";"
							+ value(nameCur, StructuredName.PREFIX) + ";"
							+ value(nameCur, StructuredName.SUFFIX) + "\n");
					output.append("FN:" + value(nameCur, StructuredName.DISPLAY_NAME) + "\n");
				}
				nameCur.close();

				Cursor pCur = query(cr, Phone.CONTENT_URI, id, null);
				while (pCur.moveToNext()) {
					// Types inside PHONE_TYPES are named and all others become VOICE: Phone.TYPE 2
					// gives CELL, while TYPE_OTHER (7) gives VOICE.
					output.append("TEL;TYPE=" + Contact.typeName(Contact.PHONE_TYPES, pCur.getInt(pCur.getColumnIndex(Phone.TYPE)), "VOICE")
							+ ":" + value(pCur, Phone.NUMBER) + "\n");
				}
				pCur.close();

				Cursor eCur = query(cr, Email.CONTENT_URI, id, null);
				while (eCur.moveToNext()) {
					// Email type 1 gives HOME and 2 gives WORK; any other value, such as
					// TYPE_OTHER, is written as INTERNET.
					output.append("EMAIL;TYPE=" + Contact.typeName(Contact.EMAIL_TYPES, eCur.getInt(eCur.getColumnIndex(Email.TYPE)), "INTERNET")
							+ ":" + value(eCur, Email.ADDRESS) + "\n");
				}
				eCur.close();

				Cursor photoCur = query(cr, ContactsContract.Data.CONTENT_URI, id, Photo.CONTENT_ITEM_TYPE);
				// A photo row can exist with a null blob, so the null check keeps an empty PHOTO
				// property out of the card.
				if (photoCur.moveToNext() && photoCur.getBlob(photoCur.getColumnIndex(Photo.PHOTO)) != null) {
					// folded lines: each continuation starts with a space
					output.append("PHOTO;ENCODING=b:\n ");
					// The blob is passed with 76 and "\n " as the line length and separator,
					// matching the folded layout that the header line starts.
					Base64Coder.mimeEncode(output, photoCur.getBlob(photoCur.getColumnIndex(Photo.PHOTO)), 76, "\n ");
					output.append("\n");
				}
				photoCur.close();

				output.append("END:VCARD\n");
			}
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cur.close();
	}

	private static Cursor query(ContentResolver cr, Uri uri, String[] id, String mimeType) {
		// Without a MIME type, only CONTACT_ID is matched, which fits the Phone and Email URIs
		// because those already cover one kind of data. With a MIME type, the generic Data table
		// is narrowed to that kind as well.
		if (mimeType == null) {
			return cr.query(uri, null, ContactsContract.Data.CONTACT_ID + " = ?", id, null);
		}
		return cr.query(uri, null, ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?", new String[] { id[0], mimeType }, null);
	}

	private static String value(Cursor cur, String column) {
		String value = cur.getString(cur.getColumnIndex(column));
		return value == null ? "" : value;
	}
}
