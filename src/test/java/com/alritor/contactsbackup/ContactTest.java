/*
 * Tests Contact's vCard reading and insertion against an in-memory SQLite table that maps a person
 * ID to a sync ID, which Contact uses through three compiled statements. Two cards share the UID
 * dee-1 and differ only in the phone number. The first is added. The second is skipped when
 * addContact's last argument is false, and overwrites the stored card when it is true. Each
 * outcome is read back from the provider's phone rows.
 */
package com.alritor.contactsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;

import devicestandin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** parseVCard's results (more, last, none); a card whose UID was added before is skipped, or replaced. */
    @Test
    public void knownSyncIdIsSkippedUnlessReplacing() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Context context = RuntimeEnvironment.getApplication();
        // A database created with a null path lives in memory only. The UNIQUE constraint allows
        // one person per sync ID.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sync (person INTEGER PRIMARY KEY, syncid TEXT UNIQUE);");
        // The statements are passed in this order: sync ID by person, person by sync ID, then the
        // insert of a person and sync ID pair.
        Contact contact = new Contact(db.compileStatement("SELECT syncid FROM sync WHERE person=?"),
                db.compileStatement("SELECT person FROM sync WHERE syncid=?"),
                db.compileStatement("INSERT INTO  sync (person,syncid) VALUES (?,?)"));
        String card = "BEGIN:VCARD\r\nUID:dee-1\r\nFN:Dee\r\nitem1.TEL;TYPE=VOICE,CELL:111\r\nEND:VCARD\r\n\r\n";
        // The second card is a copy of the first with 111 replaced by 222, so the reader holds two
        // cards with the same UID.
        BufferedReader in = new BufferedReader(new StringReader(card + card.replace("111", "222")));

        assertTrue(contact.parseVCard(in) > 0);
        contact.addContact(context, 0, false);
        assertEquals(0, contact.parseVCard(in));
        // With replacing off, dee-1 is already in the sync table, so this card adds nothing.
        contact.addContact(context, 0, false);
        // phones() joins rows with no separator, so "111/2" means exactly one row. The type 2 is
        // Phone.TYPE_MOBILE, taken from CELL in the TEL line.
        assertEquals("111/2", phones(context));
        contact.addContact(context, 0, true);
        // With replacing on, the same UID's card overwrites the stored one, which still leaves a
        // single phone row, now 222.
        assertEquals("222/2", phones(context));
        assertTrue(contact.parseVCard(in) < 0);
    }

    /**
     * Concatenates number/type for every phone row. Two rows would read like "111/2222/2".
     */
    private static String phones(Context context) {
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
        String all = "";
        while (c.moveToNext()) all += c.getString(c.getColumnIndex(Phone.NUMBER)) + "/" + c.getString(c.getColumnIndex(Phone.TYPE));
        c.close();
        return all;
    }
}
