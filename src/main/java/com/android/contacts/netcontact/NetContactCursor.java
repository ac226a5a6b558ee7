/*
 * Builds an in-memory five-column cursor of net phone book contacts, one row per addData call. The
 * FvlContact and its server are kept in maps keyed by the row id. When setQueryNumber has set a
 * prefix, the number column holds the first number starting with it. Otherwise it holds the first
 * non-empty number. getString never returns null, and close empties both maps.
 */
package com.android.contacts.netcontact;

import android.database.MatrixCursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;

/**
 * NetContactCursor, convert {@link FvlContact} to a cursor.
 *
 */
public class NetContactCursor extends MatrixCursor {

    private static final String[] COLUMN_NAMES = new String[] {
        "_id",
        "display_name",
        "photo_id",
        "photo_uri",
        "data1"
    };

    /**
     * Indexes into COLUMN_NAMES and into each row array; they must follow the same order as the
     * names.
     */
    public static final int _ID = 0;
    public static final int DISPLAY_NAME = _ID + 1;
    public static final int PHOTO_ID = DISPLAY_NAME + 1;
    public static final int PHOTO_URI = PHOTO_ID + 1;
    public static final int NUMBER = PHOTO_URI + 1;

    private HashMap<Long, FvlContact> mContactCache = new HashMap<Long, FvlContact>();
    private HashMap<Long, FvlPhoneBookBase> mPhoneBooks = new HashMap<Long, FvlPhoneBookBase>();
    /**
     * Must be set before addData to affect the number column; rows added earlier keep their
     * numbers.
     */
    private String mQueryNumber;

    public NetContactCursor() {
        super(COLUMN_NAMES);
    }

    public void setQueryNumber(String number) {
        mQueryNumber = number;
    }

    public void addData(long contractId, FvlContact contact, FvlPhoneBookBase server) {
        final Object[] data = new Object[COLUMN_NAMES.length];
        data[_ID] = contractId;
        data[DISPLAY_NAME] = contact.getName();
        // No photo is stored, so every row has photo id 0 and a null photo uri.
        data[PHOTO_ID] = 0;
        data[PHOTO_URI] = null;
        if (!TextUtils.isEmpty(mQueryNumber)) {
            data[NUMBER] = getQueryedNumber(contact);
        } else {
            data[NUMBER] = getValidNumber(contact);
        }
        addRow(data);
        // A repeated id replaces the cached contact and server, while addRow still appends another
        // row.
        mContactCache.put(contractId, contact);
        mPhoneBooks.put(contractId, server);
    }

    private String getQueryedNumber(FvlContact contact) {
        final List<String> numbers = Lists.newArrayList();
        numbers.add(contact.getNumber1());
        numbers.add(contact.getNumber2());
        numbers.add(contact.getNumber3());
        for (String number : numbers) {
            // Checks number1, number2, number3 in order. For example, query "55" with "123" and
            // "556" gives "556". No match yields null, which getString turns into "".
            if (number != null && number.startsWith(mQueryNumber)) {
                return number;
            }
        }
        return null;
    }

    private String getValidNumber(FvlContact contact) {
        String number1 = contact.getNumber1();
        final String number2 = contact.getNumber2();
        final String number3 = contact.getNumber3();
        if (TextUtils.isEmpty(number1)) {
            // Falls back to number2, then number3, when number1 is empty; if all three are empty
            // the result is "".
            number1 = TextUtils.isEmpty(number2) ? (TextUtils.isEmpty(number3) ? "" : number3) : number2;
        }
        return number1;
    }

    /**
     * Returns a original NetContact
     *
     * @param contactId the contact id
     * @return the net contact
     */
    public FvlContact getNetContact(long contactId) {
        return mContactCache.get(contactId);
    }

    public FvlPhoneBookBase getNetPhoneBook(long contactId) {
        return mPhoneBooks.get(contactId);
    }

    @Override
    public void close() {
        super.close();
        // Maps are cleared after closing, so getNetContact and getNetPhoneBook then return null.
        clearCacheMap();
    }

    private void clearCacheMap() {
        if (mPhoneBooks != null) {
            mPhoneBooks.clear();
        }
        if (mContactCache != null) {
            mContactCache.clear();
        }
    }

    @Override
    public String getString(int columnIndex) {
        // Null cells, such as photo_uri or an unmatched number, come back as "".
        String value = super.getString(columnIndex);
        if (value == null) {
            value = "";
        }
        return value;
    }
}
