/*
 * Writes each contact that has a phone number as one CSV row into ContactsList.csv in a Contacts
 * Backup folder on external storage. It then copies the finished file to a dated copy. For each
 * such contact it runs three more queries, for the structured name, the phone numbers and the
 * email addresses, and joins their fields through csv(). A single result flag turns false on any
 * write or close failure, and that also skips the dated copy.
 */
package com.alritor.contactsbackup;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;

import com.alritor.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackUpContacts {

	/**
	 * Returns false when the file cannot be opened or written; the dated copy is then not made.
	 */
	public static boolean backup(Activity act) {

		@SuppressWarnings("deprecation")
		File exportDirectory = new File(Environment
				.getExternalStorageDirectory(), "//Contacts Backup//");

		// The result of mkdirs is not checked. If the folder cannot be created, the FileWriter
		// below fails and the method returns false.
		if (!exportDirectory.exists()) {
			exportDirectory.mkdirs();
		}

		// permanent file

		String fileName = "ContactsList.csv";

		// file for last backup
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// A day-month-year stamp, so backups made on the same day share one dated file name.
		String currentDateandTime = sdf.format(new Date());

		File file2 = new File(exportDirectory, "ContactsList-" + currentDateandTime + ".csv");
		File file = new File(exportDirectory, fileName);

		// this is the Writer

		FileWriter fw  = null;
		try {
			// FileWriter truncates any earlier ContactsList.csv, so each run replaces the
			// permanent file's contents.
			fw = new FileWriter(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Set to false on any write or close failure. The rows loop keeps going after a failed
		// write, and the dated copy is made only while this stays true.
		boolean ok = true;

		BufferedWriter output = new BufferedWriter(fw);

		ContentResolver cr = act.getContentResolver();
		Cursor cur = cr
				.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
						null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {

				String phone = "";
				String email = "";
				String Given_Name = "";
				String Family_Name = "";
				String Prefix = "";
				String Middle_Name = "";
				String Suffix = "";
				String Phonetic_Given_Name = "";
				String Phonetic_Middle_Name = "";
				String Phonetic_Family_Name = "";

				// The contact id ties the three per-contact queries below to this row.
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));


				// A contact whose HAS_PHONE_NUMBER is 0 gets no row at all, so email-only contacts
				// are left out of the CSV.
				if (Integer
						.parseInt(cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {


					Cursor structuredNameCur = cr
							.query(ContactsContract.Data.CONTENT_URI,
									null,
									ContactsContract.Data.CONTACT_ID + " =" + id
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
									+ "'", null, null);

					// get PhoneNumbers
					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ " = ?", new String[] { id }, null);

					// get Email

					Cursor eCur = cr.query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,

							null,

							ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?",

							new String[] { id }, null);


					// If a contact has several structured-name rows, each pass overwrites the
					// fields, so the last row wins. With no such row the fields stay empty
					// strings.
					while (structuredNameCur.moveToNext()) {
						structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
						Given_Name = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						Family_Name = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
						Prefix = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
						Middle_Name = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
						Suffix = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
						Phonetic_Given_Name = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
						Phonetic_Middle_Name = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
						Phonetic_Family_Name = structuredNameCur
								.getString(structuredNameCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
					}

					while (pCur.moveToNext()) {

						// Each number is followed by a comma, so two numbers give 5551234,5559876,
						// and the row keeps a trailing comma.
						phone += csv(pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
										+ ",";

						// Whitespace is stripped from the whole accumulated string on every pass,
						// so 555 1234 is stored as 5551234.
						phone = phone.replaceAll("\\s+", "");

					}

					while (eCur.moveToNext()) {

						email += csv(eCur
								.getString(eCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)))
										+ ",";

					}

					// Phones come first, then emails, each with its own trailing comma. Rows
					// therefore have no fixed column count for phones or emails.
					String ContactDetails = phone + email;

					try {

						// There are eight name fields, each followed by a comma. A contact with
						// only the given name Ann, one phone and no email gives
						// Ann,,,,,,,,5551234, and then a newline.
						output.append(csv(Given_Name) + "," + csv(Family_Name) + "," + csv(Prefix) +"," + csv(Middle_Name)
								+ "," + csv(Suffix) + "," + csv(Phonetic_Given_Name) + "," + csv(Phonetic_Middle_Name) + "," + csv(Phonetic_Family_Name)+",");
						output.append(ContactDetails + "\n");

					} catch (IOException e) {
						System.out.print(false);
						ok = false;
					}

					structuredNameCur.close();
					pCur.close();
					eCur.close();
				}

			}
		}

		try {
			// Closing flushes the buffered rows to disk. It must come before the copy, or the
			// dated file could miss the last rows.
			output.close();
			if (ok) {
				FileUtils.copyFile(file, file2);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}

		cur.close();
		return ok;
	}

	/**
	 * One CSV field: empty for a missing value, quoted with inner quotes doubled when it holds a
	 * comma, quote or line break.
	 */
	private static String csv(String value) {
		if (value == null) {
			return "";
		}
		// (?s) lets the dot cross line breaks, so multi-line values are quoted too. For example,
		// a"b becomes "a""b" inside outer quotes.
		return value.matches("(?s).*[,\"\r\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
	}

}
