// Stand-in for the device's contacts provider (authority "com.android.contacts", ContactsContract):
// raw contacts, their data rows (name, phones, emails, photo), contacts one per raw contact, delete
// by lookup key. Backed by SQLite; registered by the tests and the start launcher, not the manifest.
package devicestandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, LOOKUP = 2, RAW = 3, DATA = 4, PHONES = 5, EMAILS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/lookup/*", LOOKUP);
        MATCHER.addURI("com.android.contacts", "raw_contacts", RAW);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "data/emails", EMAILS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                        + " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i < 15; i++) columns.append(", data").append(i).append(" TEXT");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER"
                        + " NOT NULL, mimetype TEXT NOT NULL" + columns + ", data15 BLOB)");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id FROM data");
                // Each contact row here is exactly one raw contact, whereas the real contacts
                // provider aggregates several raw contacts into one contact.
                db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, r.lookup AS lookup,"
                        + " r._id AS name_raw_contact_id,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/name') AS display_name,"
                        + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number,"
                        + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/photo') AS photo_id"
                        + " FROM raw_contacts r WHERE r.deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        // A contacts/lookup/ URI is not matched for queries and throws here, while the real
        // provider answers queries by lookup key.
        switch (MATCHER.match(uri)) {
            case CONTACTS: table = "view_contacts"; break;
            case RAW: table = "raw_contacts"; break;
            case DATA: table = "view_data"; break;
            case PHONES:
                table = "view_data";
                selection = and(selection, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                break;
            case EMAILS:
                table = "view_data";
                selection = and(selection, "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
                break;
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor c = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW:
                long id = db.insertOrThrow("raw_contacts", "account_name", values);
                ContentValues lookup = new ContentValues();
                lookup.put("lookup", "standin." + id);
                db.update("raw_contacts", lookup, "_id = ?", new String[] {String.valueOf(id)});
                return ContentUris.withAppendedId(uri, id);
            case DATA:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case LOOKUP:
                selection = "lookup = ?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                // fall through: a contact here is its one raw contact
            case RAW:
                String rows = "SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection);
                // Rows are removed outright, whereas the real provider, for callers that are not
                // sync adapters, only sets the deleted flag on raw contacts.
                db.delete("data", "raw_contact_id IN (" + rows + ")", selectionArgs);
                return db.delete("raw_contacts", selection, selectionArgs);
            case DATA:
                return db.delete("data", selection, selectionArgs);
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub; the real provider updates raw contact and data rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the real provider, which reports MIME types such as
        // Contacts.CONTENT_TYPE.
        return null;
    }

    private static String and(String selection, String clause) {
        return TextUtils.isEmpty(selection) ? clause : "(" + selection + ") AND " + clause;
    }
}
