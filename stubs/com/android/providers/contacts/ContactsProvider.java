// Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric lacks:
// a small SQLite table of contacts and one of group memberships, enough for the group member list.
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
 * content://com.android.contacts/contacts: insert display_name, photo_uri, lookup, photo_id; query all.
 * content://com.android.contacts/groups/#/members: insert contact_id; query the group's contacts.
 * Queries return _id, contact_id, photo_uri, lookup, display_name, display_name_alt, starred, photo_id
 * in that order, sorted by display name.
 */
public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/contacts");

    private static final int CONTACTS = 1;
    private static final int MEMBERS = 2;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "contacts", CONTACTS);
        sMatcher.addURI(AUTHORITY, "groups/#/members", MEMBERS);
    }
    private static final String SELECT = "SELECT _id, _id AS contact_id, photo_uri, lookup, display_name,"
            + " display_name AS display_name_alt, starred, photo_id FROM contacts";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " photo_uri TEXT, lookup TEXT, starred INTEGER DEFAULT 0, photo_id INTEGER)");
                db.execSQL("CREATE TABLE group_members (group_id INTEGER, contact_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        SQLiteDatabase db = mHelper.getReadableDatabase();
        switch (sMatcher.match(uri)) {
            case CONTACTS:
                c = db.rawQuery(SELECT + " ORDER BY display_name COLLATE NOCASE", null);
                break;
            case MEMBERS:
                c = db.rawQuery(SELECT + " WHERE _id IN (SELECT contact_id FROM group_members WHERE group_id = ?)"
                        + " ORDER BY display_name COLLATE NOCASE", new String[] { uri.getPathSegments().get(1) });
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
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
            case MEMBERS:
                ContentValues v = new ContentValues(values);
                v.put("group_id", Long.parseLong(uri.getPathSegments().get(1)));
                id = db.insert("group_members", null, v);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        getContext().getContentResolver().notifyChange(CONTACTS_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
