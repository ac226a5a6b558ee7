// Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric lacks:
// a small SQLite table of contacts and one of data rows (group memberships), enough for the group member list.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://com.android.contacts/contacts: insert display_name, photo_uri, lookup, photo_id.
 * content://com.android.contacts/data: insert raw_contact_id (each contact is its own raw contact),
 * mimetype, data1; rows join their contact's columns (contact_id, display_name, ...).
 * Queries take projection, selection and selection args and are sorted by display name.
 */
public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/contacts");

    private static final int CONTACTS = 1;
    private static final int DATA = 2;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "contacts", CONTACTS);
        sMatcher.addURI(AUTHORITY, "data", DATA);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " photo_uri TEXT, lookup TEXT, starred INTEGER DEFAULT 0, photo_id INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT)");
                db.execSQL("CREATE VIEW view_contacts AS SELECT *, display_name AS display_name_alt FROM contacts");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, display_name,"
                        + " display_name AS display_name_alt, photo_uri, lookup, starred, photo_id"
                        + " FROM data JOIN contacts ON contacts._id = raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String view;
        switch (sMatcher.match(uri)) {
            case CONTACTS:
                view = "view_contacts";
                break;
            case DATA:
                view = "view_data";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        // The caller's sortOrder is ignored, and rows always come sorted by display name without
        // case. The Android contacts provider applies the given sort order.
        Cursor c = mHelper.getReadableDatabase().query(view, projection, selection, selectionArgs, null, null,
                "display_name COLLATE NOCASE");
        c.setNotificationUri(getContext().getContentResolver(), CONTACTS_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id;
        switch (sMatcher.match(uri)) {
            case CONTACTS:
                id = db.insert("contacts", null, values);
                break;
            case DATA:
                id = db.insert("data", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        getContext().getContentResolver().notifyChange(CONTACTS_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the Android provider, which applies updates.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, unlike the Android provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the Android provider returns the MIME type of its
        // contact and data URIs.
        return null;
    }
}
