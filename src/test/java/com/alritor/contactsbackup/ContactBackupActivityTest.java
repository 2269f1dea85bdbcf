/*
 * Drives ContactBackupActivity end to end through its buttons, against a ContactsProvider class
 * registered under the com.android.contacts authority. It checks the on-screen total, each toast,
 * the files written under the external "Contacts Backup" folder, and the contacts left in the
 * provider. addContact and insert seed raw contacts with name, phone, email and photo rows.
 * contacts() turns every contact's data into sorted strings, so the state after export can be
 * compared with the state after a restore. The steps must run in order: export writes the vCard
 * that both restores read, and the CSV backup is the file the email step attaches. waitForToast
 * idles the main looper until each step's toast appears, so every check runs after that step has
 * finished.
 */
package com.alritor.contactsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import devicestandin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupActivityTest {

    /**
     * Resolver for the registered provider; it is set at the start of the test and must be set
     * before addContact, insert or contacts() run.
     */
    private ContentResolver cr;

    /** Totals, CSV backup, vCard export, delete all, restore from the vCard (round trip, twice), email. */
    @Test
    public void backupExportDeleteRestoreAndEmail() throws Exception {
        // Registered before the activity is built, so the activity's first count and every later
        // query reach this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] photo = new byte[200];
        // The cast to byte wraps, e.g. i = 40 gives 280, stored as 24. The photo blob must come
        // back byte for byte, because contacts() prints it with Arrays.toString.
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 7);
        addContact("Ann", "Lee", "555 1234", Phone.TYPE_MOBILE, "ann@example.com", Email.TYPE_HOME, photo);
        // The comma in the family name forces the CSV to quote that field, as the second row below
        // expects.
        addContact("Bob", "Stone, Jr", "555-9876", Phone.TYPE_WORK, null, 0, null);
        // Cy has no phone, so he is left out of the CSV but still exported as one of the three
        // vCards.
        addContact("Cy", "Noph", null, 0, "cy@example.com", Email.TYPE_WORK, null);
        ContactBackupActivity activity = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
        TextView total = (TextView) activity.findViewById(R.id.total_contacts_textview);
        assertEquals("Total contacts : 3", total.getText().toString());
        // Before any export there is no vCard to read, so the restore reports failure.
        activity.findViewById(R.id.restore_contacts_button).performClick(); // no vCard yet
        waitForToast("Contacts could not be restored");

        File dir = new File(Environment.getExternalStorageDirectory(), "Contacts Backup");
        activity.findViewById(R.id.backup_contacts_button).performClick();
        waitForToast("Contacts are saved in //Contacts Backup//ContactList.csv");
        List<String> rows = Files.readAllLines(new File(dir, "ContactsList.csv").toPath());
        assertEquals(2, rows.size()); // Cy has no phone
        // Ann's number is written as 5551234 with the space removed, and her row ends with her
        // email and a trailing comma. Bob has no email, so his row ends right after his phone and
        // its comma.
        assertEquals("Ann,Lee,,,,,,,5551234,ann@example.com,", rows.get(0));
        assertEquals("Bob,\"Stone, Jr\",,,,,,,555-9876,", rows.get(1));
        // The dated copy is named with today's day-month-year and must hold the same lines as the
        // plain backup.
        String dated = "ContactsList-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".csv";
        assertEquals(rows, Files.readAllLines(new File(dir, dated).toPath()));

        activity.findViewById(R.id.export_contacts_button).performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        ListView formats = Views.find(export.getWindow().getDecorView(), ListView.class, null);
        // Clicks the first row of the format list. The check below then expects OK to be enabled
        // with a format picked.
        formats.performItemClick(formats.getAdapter().getView(0, null, formats), 0, 0); // vCard
        Button ok = Views.find(export.getWindow().getDecorView(), Button.class, activity.getString(R.string.ok));
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitForToast("Contacts were successfully exported ");
        String vcf = new String(Files.readAllBytes(new File(dir, "ContactsList.vcf").toPath()));
        // The file starts with BEGIN:VCARD, so split yields an empty first piece and then one
        // piece per card. Three cards give 4 pieces, and 4 - 1 = 3.
        assertEquals(3, vcf.split("BEGIN:VCARD").length - 1);
        // The snapshot is taken before deletion, so the later equality shows that the restore
        // rebuilt every data row, photo included.
        List<String> before = contacts();

        activity.findViewById(R.id.delete_contacts_button).performClick();
        // The confirm dialog's "Yes" is found as a TextView, which also matches a Button with that
        // text.
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Yes").performClick();
        waitForToast("All contacts were deleted ");
        assertEquals("Total contacts : 0", total.getText().toString());
        assertEquals(0, contacts().size());

        activity.findViewById(R.id.restore_contacts_button).performClick();
        waitForToast("Contacts were successfully restored");
        assertEquals("Total contacts : 3", total.getText().toString());
        // The snapshot strings hold no contact IDs and are sorted, so they can be equal even
        // though the restored contacts get new IDs.
        assertEquals(before, contacts());
        // A second restore of the same file recognises each card by its UID and adds none again.
        ShadowToast.reset();
        // The reset above clears the earlier success toast. Without it, waitForToast below would
        // pass at once instead of waiting for this restore.
        activity.findViewById(R.id.restore_contacts_button).performClick();
        waitForToast("Contacts were successfully restored");
        assertEquals(before, contacts());

        activity.findViewById(R.id.email_contacts_button).performClick();
        // The email button starts a chooser. The wrapped send intent carries the files as an
        // EXTRA_STREAM list whose first entry is the CSV backup.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> files = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(new File(dir, "ContactsList.csv").getAbsoluteFile()), files.get(0));

        // A backup whose file cannot be opened says so.
        new File(dir, "ContactsList.csv").delete();
        // A directory with the backup's file name makes opening that file for writing fail.
        new File(dir, "ContactsList.csv").mkdir();
        activity.findViewById(R.id.backup_contacts_button).performClick();
        waitForToast("Contacts could not be saved");
    }

    /**
     * Adds one raw contact with a null account, then a name row whose display name is given and
     * family joined by a space. A null phone, email or photo skips that row, and its type argument
     * is then ignored.
     */
    private void addContact(String given, String family, String phone, int phoneType, String email,
                            int emailType, byte[] photo) {
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        // The new raw contact's ID is the last segment of the URI that insert returns.
        long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        insert(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, given + " " + family,
                StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
        if (phone != null) insert(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, phoneType);
        if (email != null) insert(id, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email, Email.TYPE, emailType);
        if (photo != null) insert(id, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, photo);
    }

    /**
     * The arguments must come in column/value pairs; an odd count fails at i + 1. A byte[] is
     * stored as a blob, and any other value as its String.valueOf text, so an int type becomes its
     * decimal digits.
     */
    private void insert(long rawId, String mimeType, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof byte[]) values.put((String) columnsAndValues[i], (byte[]) value);
            else values.put((String) columnsAndValues[i], String.valueOf(value));
        }
        cr.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Each contact as one line: its data rows (type and values, photo bytes), sorted. */
    private List<String> contacts() {
        List<String> all = new ArrayList<String>();
        // For each contact, a second query reads all its data rows by CONTACT_ID.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            Cursor d = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ?",
                    new String[] {c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))}, null);
            List<String> rows = new ArrayList<String>();
            while (d.moveToNext()) {
                String row = d.getString(d.getColumnIndex(ContactsContract.Data.MIMETYPE));
                // Joins data1 to data14 with "|". An empty column prints as "null", so columns
                // that are absent still line up.
                for (int i = 1; i < 15; i++) row += "|" + d.getString(d.getColumnIndex("data" + i));
                // The photo column is read as a blob and appended as its Arrays.toString form, or
                // as nothing when the row has no blob.
                byte[] blob = d.getBlob(d.getColumnIndex(Photo.PHOTO));
                rows.add(row + "|" + (blob == null ? "" : java.util.Arrays.toString(blob)));
            }
            d.close();
            // Sorting both the rows and the contacts makes the result independent of insertion
            // order and IDs.
            Collections.sort(rows);
            all.add(rows.toString());
        }
        c.close();
        Collections.sort(all);
        return all;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, about 10 s in
     * all. It then asserts, so a timeout fails and shows the last toast's text.
     */
    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

}
