/*
 * Robolectric tests for the contacts landing screen and ContactsListActivity. Each test first
 * seeds data, either rows through the content resolver or phone book slots through
 * ContactsTestSupport. It then builds the activity and runs the main looper with await until the
 * lists reach the expected counts. Finally it checks row texts and the intents the activity
 * starts.
 */
package com.android.contacts;

import static com.android.contacts.ContactsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.group.GroupDetailFragment;
import com.android.contacts.list.ContactsListActivity;
import com.android.contacts.netcontact.NetContactActivity;
import com.android.contacts.netcontact.NetContactListAdapter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import vellabex.api.storage.VellaBexEntranceGuard;

@RunWith(RobolectricTestRunner.class)
public class ContactsLandActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();

    /**
     * Inserts one entrance guard row; its line value ends up as the fragment of the call URI, as
     * the first test checks.
     */
    private void guard(int door, String name, String number, int line) {
        ContentValues v = new ContentValues();
        v.put("door", door);
        v.put("name", name);
        v.put("number", number);
        v.put("line", line);
        mResolver.insert(VellaBexEntranceGuard.CONTENT_URI, v);
    }

    /** Doors sorted, unnamed ones as "Door N", empty ones dropped; tap calls; the phone book and contacts buttons. */
    @Test
    public void entranceGuardsAndButtons() throws Exception {
        // Seeded out of order: door 2 unnamed, door 1 named, and door 3 with empty name and
        // number, which the screen drops. That leaves 2 rows sorted by door.
        guard(2, null, "2002", 1);
        guard(1, "Front", "2001", 2);
        guard(3, "", "", 0);
        ContactsLandActivity a = Robolectric.buildActivity(ContactsLandActivity.class).setup().get();
        ListView guards = (ListView) a.findViewById(R.id.contacts_entrance_list);
        await(() -> guards.getAdapter().getCount() == 2);
        assertEquals("Front|2001", rowText(guards, 0));
        assertEquals("Door 2|2002", rowText(guards, 1));
        click(guards, 1);
        Intent call = shadowOf(mApp).getNextStartedActivity();
        assertEquals("2002", call.getData().getSchemeSpecificPart());
        assertEquals("1", call.getData().getFragment());

        a.findViewById(R.id.contacts_net_phone_books_button).performClick();
        Intent books = shadowOf(mApp).getNextStartedActivity();
        assertEquals(NetContactActivity.ACTION_SERVER_LIST, books.getAction());
        // With a default of true, the check fails both when the extra is missing and when it is
        // true, so the button must send edit mode false explicitly.
        assertFalse(books.getBooleanExtra(NetContactActivity.EXTRA_EDIT_MODE, true));
        a.findViewById(R.id.contacts_list_button).performClick();
        assertEquals(ContactsListActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    /** One query in every active LDAP book, results merged with fresh row ids. */
    @Test
    public void searchBoxSearchesEveryLdapBook() throws Exception {
        InMemoryDirectoryServer ldap = ldapServer();
        try {
            // Slots 1 and 3 point at the same server, so the single query "bo" finds Bob once in
            // each book; the books report indices 0 and 2.
            ldapBook(1, "Corp", ldap);
            ldapBook(3, "Corp again", ldap);
            ActivityController<ContactsLandActivity> c = Robolectric.buildActivity(ContactsLandActivity.class).setup();
            ContactsLandActivity a = c.get();
            ((SearchView) a.findViewById(R.id.contacts_search_box)).setQuery("bo", false);
            // The query is set without submitting, so the text change alone must start the search
            // and swap the entrance list for the results view.
            View results = a.findViewById(R.id.contacts_search_results);
            assertEquals(View.VISIBLE, results.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.contacts_entrance_list).getVisibility());
            ListView list = (ListView) results.findViewById(android.R.id.list);
            await(() -> list.getAdapter().getCount() == 2);
            NetContactListAdapter adapter = (NetContactListAdapter) list.getAdapter();
            // Merged rows are renumbered by position, so the second row has id 1 whichever book it
            // came from.
            assertEquals(1, adapter.getItemId(1));
            assertEquals("Bob", adapter.getNetContact(1).getName());
            assertEquals(Set.of(0, 2), Set.of(adapter.getNetPhoneBook(0).getIndex(), adapter.getNetPhoneBook(1).getIndex()));
            // Back from another screen: the loaders hand their kept results again, then search anew.
            c.pause().stop().restart().start().resume();
            await(() -> list.getAdapter().getCount() == 2);
            assertEquals("Bob", adapter.getNetContact(0).getName());
        } finally {
            // Shut down in finally so that a failed assertion does not leave the listener open for
            // later tests.
            ldap.shutDown(true);
        }
    }

    /**
     * Inserts a contact directly at the contacts URI and returns the id parsed from the last
     * segment of the returned URI.
     */
    private long contact(String name) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("lookup", "lookup-" + name);
        Uri uri = mResolver.insert(Uri.parse("content://com.android.contacts/contacts"), v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * The contact id is also used as the raw contact id of the data row, which is how the
     * membership and phone rows below are tied to their contact.
     */
    private void data(long contact, String mimeType, String data1) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, contact);
        v.put(Data.MIMETYPE, mimeType);
        v.put(Data.DATA1, data1);
        mResolver.insert(Data.CONTENT_URI, v);
    }

    /** The group's members with names and default photos; all contacts without a group. */
    @Test
    public void contactsListShowsGroupMembers() throws Exception {
        long zoe = contact("Zoe");
        long adam = contact("Adam");
        long eve = contact("Eve");
        // Eve's phone row has DATA1 "7", the same as a group 7 membership. Group 7 must therefore
        // be matched on the membership mime type too, or Eve would appear as a third member.
        data(zoe, GroupMembership.CONTENT_ITEM_TYPE, "7");
        data(adam, GroupMembership.CONTENT_ITEM_TYPE, "7");
        data(eve, GroupMembership.CONTENT_ITEM_TYPE, "8");
        data(eve, Phone.CONTENT_ITEM_TYPE, "7");
        Intent intent = new Intent(mApp, ContactsListActivity.class).putExtra(GroupDetailFragment.EXTRA_GROUP_ID, 7L);
        ContactsListActivity a = Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.group_detail_fragment);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Rows come back sorted by name: Adam comes before Zoe even though Zoe was inserted first.
        assertEquals("Adam", rowText(list, 0));
        assertEquals("Zoe", rowText(list, 1));
        // No photos were inserted, so a non-null drawable means the row got a default photo.
        assertNotNull(((ContactListItemView) row(list, 1)).getPhotoView().getDrawable());
        Intent other = new Intent(mApp, ContactsListActivity.class).putExtra(GroupDetailFragment.EXTRA_GROUP_ID, 8L);
        ListView otherList = (ListView) Robolectric.buildActivity(ContactsListActivity.class, other).setup().get()
                .findViewById(R.id.group_detail_fragment);
        await(() -> otherList.getAdapter() != null && otherList.getAdapter().getCount() == 1);
        assertEquals("Eve", rowText(otherList, 0));

        // Without EXTRA_GROUP_ID the list shows all three contacts.
        ContactsListActivity all = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView allList = (ListView) all.findViewById(R.id.group_detail_fragment);
        await(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 3);
    }
}
