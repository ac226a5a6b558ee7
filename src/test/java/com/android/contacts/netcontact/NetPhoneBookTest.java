/*
 * Robolectric tests of NetContactActivity across its screens: the server list, an XML book with
 * its filter, directory navigation and detail, an LDAP book searched on the server, and the edit
 * list that opens SettingsActivity and deletes slots. Each test starts local servers, writes slots
 * into FvlConfigManager, opens the activity from the intent the previous screen started, and waits
 * with await. tearDown stops whichever servers were set.
 */
package com.android.contacts.netcontact;

import static com.android.contacts.ContactsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.contacts.R;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vellabex.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

import vellabex.api.config.FvlConfigManager;
import vellabex.api.phonebook.FvlLdapPhoneBook;
import vellabex.api.phonebook.FvlLdapPhoneBookConfig;
import vellabex.api.phonebook.FvlXmlPhoneBookConfig;

@RunWith(RobolectricTestRunner.class)
public class NetPhoneBookTest {
    private static final String BOOK = "<PhoneBook><Contact name='Anna' number1='1001@2' number2='1003' line='1'/>"
            + "<Contact name='bob' number1='' number2='1002'/><Contact name='Andy' number1='1004'/>"
            + "<Directory name='Sales' url='sales.xml'/></PhoneBook>";
    private static final String SALES = "<PhoneBook><Contact name='Zed' number1='3001'/></PhoneBook>";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private HttpServer mHttp;
    private InMemoryDirectoryServer mLdap;

    /**
     * Runs even when a test fails; it stops the HTTP server with no delay and closes the LDAP
     * listener along with its connections.
     */
    @After
    public void tearDown() {
        if (mHttp != null) mHttp.stop(0);
        if (mLdap != null) mLdap.shutDown(true);
    }

    private Intent nextStarted() throws Exception {
        // A one-element array is used because the lambda cannot assign a local; await keeps idling
        // until an activity start is recorded, and that intent is taken.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return next[0];
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static ActivityController<NetContactActivity> open(Intent intent) {
        return Robolectric.buildActivity(NetContactActivity.class, intent).setup();
    }

    /** Server list, XML book list with filter, directory down/up, detail and call. */
    @Test
    public void xmlBookListFilterDirectoryAndDetail() throws Exception {
        // The gate holds every HTTP answer, so the loading dialog can be seen before the book
        // arrives.
        CountDownLatch gate = new CountDownLatch(1);
        mHttp = xmlServer(gate, "/pb.xml", BOOK, "/sales.xml", SALES, "/empty.xml", "<PhoneBook/>");
        mLdap = ldapServer();
        xmlBook(1, "Office", url(mHttp, "/pb.xml"));
        // Slot 2 has an empty name, so its row falls back to "XML phone book 2".
        xmlBook(2, "", url(mHttp, "/empty.xml"));
        ldapBook(1, "Corp", mLdap);
        NetContactActivity books = open(NetContactActivity.createServerListIntent(mApp, false)).get();
        ListView bookList = list(books);
        // The three rows are there without waiting: the server list comes from the config, one row
        // per filled slot, not from the servers.
        assertEquals(3, bookList.getAdapter().getCount());
        assertEquals("Office|" + url(mHttp, "/pb.xml"), rowText(bookList, 0));
        assertEquals("XML phone book 2|" + url(mHttp, "/empty.xml"), rowText(bookList, 1));
        assertEquals("Corp|127.0.0.1", rowText(bookList, 2));

        click(bookList, 0);
        Intent listIntent = nextStarted();
        ActivityController<NetContactActivity> c1 = open(listIntent);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        ListView contacts = list(c1.get());
        // Opening the gate lets the load finish; the dialog must then be gone and all four entries
        // listed, with the directory last.
        gate.countDown();
        await(() -> contacts.getAdapter().getCount() == 4);
        assertFalse(loading.isShowing());
        assertEquals("Anna|1001", rowText(contacts, 0));
        assertEquals("Sales|Folder", rowText(contacts, 3));

        // Prefix filter in any case; row ids are positions in the filtered result.
        SearchView search = (SearchView) c1.get().getSupportActionBar().getCustomView().findViewById(R.id.search_view);
        // "aN" keeps only Anna and Andy, so matching ignores case and bob fails it.
        search.setQuery("aN", false);
        await(() -> contacts.getAdapter().getCount() == 2);
        NetContactListAdapter adapter = (NetContactListAdapter) contacts.getAdapter();
        assertEquals(1, adapter.getItemId(1));
        assertEquals("Andy", adapter.getNetContact(1).getName());
        search.setQuery("zz", false);
        await(() -> contacts.getAdapter().getCount() == 0);
        View empty = c1.get().findViewById(android.R.id.empty);
        // With no match the empty view is shown; clearing the query brings back all four entries.
        assertEquals(View.VISIBLE, empty.getVisibility());
        search.setQuery("", false);
        await(() -> contacts.getAdapter().getCount() == 4);
        // Paused and resumed without being stopped (a dialog over it): the list loads again.
        c1.pause().resume();
        await(() -> contacts.getAdapter().getCount() == 4 && empty.getVisibility() == View.GONE);

        // Directory: one level down, back goes up.
        NetPhoneBookHelper helper = NetPhoneBookHelper.getInstance(adapter.getNetPhoneBook(0));
        Object top = helper.get();
        click(contacts, 3);
        Intent dirIntent = nextStarted();
        // Clicking the folder moves the helper down before the new screen even opens.
        assertNotSame(top, helper.get());
        c1.pause().stop();
        ActivityController<NetContactActivity> c2 = open(dirIntent);
        await(() -> list(c2.get()).getAdapter().getCount() == 1);
        assertEquals("Zed|3001", rowText(list(c2.get()), 0));
        // Back on the directory screen restores the helper to the very same top object.
        c2.get().onBackPressed();
        assertSame(top, helper.get());
        // c1 was stopped while c2 ran; restarting it must load the four top-level entries again.
        c1.start().resume();
        await(() -> contacts.getAdapter().getCount() == 4);

        // Detail: numbers with their lines, tap calls.
        click(contacts, 0);
        NetContactActivity detail = open(nextStarted()).get();
        ListView rows = list(detail);
        assertEquals("Anna", rowText(rows, 0));
        // Row 0 is the name; rows 2 and 3 are Anna's numbers with their lines.
        assertEquals("1001|Line 2", rowText(rows, 2));
        assertEquals("1003|Line 1", rowText(rows, 3));
        row(rows, 2).findViewById(R.id.actions_view_container).performClick();
        Intent call = nextStarted();
        assertEquals("1001", call.getData().getSchemeSpecificPart());
        assertEquals("2", call.getData().getFragment());
    }

    /** LDAP: the list comes from the server; the search box searches name and number there. */
    @Test
    public void ldapBookListAndServerSearch() throws Exception {
        mLdap = ldapServer();
        ldapBook(1, "Corp", mLdap);
        // Config slot 1 is opened as FvlLdapPhoneBook(0).
        NetContactActivity a = open(NetContactActivity.createContactListIntent(mApp, new FvlLdapPhoneBook(0), "Corp")).get();
        ListView contacts = list(a);
        await(() -> contacts.getAdapter().getCount() == 2);
        // Only the base's direct entries are listed: Alice, and the Sales unit as a folder, while
        // Bob is one level down.
        assertEquals("Alice Smith|2001", rowText(contacts, 0));
        assertEquals("Sales|Folder", rowText(contacts, 1));
        SearchView search = (SearchView) a.getSupportActionBar().getCustomView().findViewById(R.id.search_view);
        // 3002 is Bob's mobile, not his telephoneNumber, so the search covers other number
        // attributes and reaches below the base.
        search.setQuery("3002", false);
        await(() -> contacts.getAdapter().getCount() == 1 && rowText(contacts, 0).startsWith("Bob"));
        // The number shown is the one that matched the query.
        assertEquals("Bob|3002", rowText(contacts, 0));
        search.setQuery("ali", false);
        // A count of 1 would already hold for the earlier Bob result, so the wait also checks the
        // row text.
        await(() -> contacts.getAdapter().getCount() == 1 && rowText(contacts, 0).startsWith("Alice"));
        search.setQuery("zz", false);
        await(() -> contacts.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
    }

    /** Edit mode and delete, and the settings screens through the settings host. */
    @Test
    public void editModeSettingsAndDelete() throws Exception {
        mLdap = ldapServer();
        xmlBook(1, "Office", "http://127.0.0.1:1/pb.xml");
        ldapBook(1, "Corp", mLdap);
        ActivityController<NetContactActivity> view = open(NetContactActivity.createServerListIntent(mApp, false));
        // Edit mode is started for a result, so the view list can be refreshed when it returns.
        shadowOf(view.get()).clickMenuItem(R.id.menu_edit_net_phone_book);
        ShadowActivity.IntentForResult editRequest = shadowOf(view.get()).getNextStartedActivityForResult();
        Intent editIntent = editRequest.intent;
        assertTrue(editIntent.getBooleanExtra(NetContactActivity.EXTRA_EDIT_MODE, false));
        NetContactActivity edit = open(editIntent).get();
        ListView books = list(edit);
        // The edit list shows 10 rows although only two slots are filled, with LDAP slot 1 at
        // position 5.
        assertEquals(10, books.getAdapter().getCount());
        assertEquals("Corp|127.0.0.1", rowText(books, 5));

        click(books, 5);
        ShadowActivity.IntentForResult settingsRequest = shadowOf(edit).getNextStartedActivityForResult();
        Intent settings = settingsRequest.intent;
        // Tapping an LDAP row asks for its settings screen, which SettingsActivity hosts through
        // the factory.
        assertEquals(NetContactSettings.ACTION_EDIT_LDAP_NET_PHONE_BOOK, settings.getAction());
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        // The form fields carry their config keys as tags, so they can be found by key.
        View form = sc.get().getWindow().getDecorView();
        ((EditText) form.findViewWithTag(FvlLdapPhoneBookConfig.KEY_TITLE)).setText("Corp 2");
        ((EditText) form.findViewWithTag(FvlLdapPhoneBookConfig.KEY_PORT)).setText("1389");
        // The values are written by the time the activity is destroyed: the port reads back as
        // 1389.
        sc.pause().stop().destroy();
        FvlConfigManager cm = FvlConfigManager.getInstance();
        assertEquals(1389, cm.getInt(FvlLdapPhoneBookConfig.KEY_PORT, 1));
        shadowOf(edit).callOnActivityResult(settingsRequest.requestCode, Activity.RESULT_OK, null);
        assertEquals("Corp 2|127.0.0.1", rowText(books, 5));

        // Context menu deletes of XML slot 1 (position 0) and LDAP slot 1 (position 5) reset their
        // keys to the defaults that the checks below read back.
        edit.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteItem(0));
        edit.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteItem(5));
        assertEquals("", cm.getString(FvlXmlPhoneBookConfig.KEY_ADDRESS, 1));
        assertEquals("0", cm.getString(FvlXmlPhoneBookConfig.KEY_LINE, 1));
        assertEquals(389, cm.getInt(FvlLdapPhoneBookConfig.KEY_PORT, 1));
        assertEquals(-1, cm.getInt(FvlLdapPhoneBookConfig.KEY_CALLING_LINE, 1));
        assertEquals("cn sn ou", cm.getString(FvlLdapPhoneBookConfig.KEY_DISPLAY_NAME, 1));
        assertEquals("XML phone book 1", rowText(books, 0));
        shadowOf(view.get()).callOnActivityResult(editRequest.requestCode, Activity.RESULT_OK, null);
        // Both configured books are gone, so the view list is empty once the edit result arrives.
        assertEquals(0, list(view.get()).getAdapter().getCount());
    }

    /**
     * A proxy MenuItem: getItemId gives the delete id and getMenuInfo gives the position; any
     * other boolean or int method gives false or 0, and the rest give null.
     */
    private static MenuItem deleteItem(int position) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
                (p, m, args) -> m.getName().equals("getItemId") ? (Object) R.id.delete_netcontacts_phone
                        : m.getName().equals("getMenuInfo") ? info
                        : m.getReturnType() == boolean.class ? (Object) false
                        : m.getReturnType() == int.class ? (Object) 0 : null);
    }
}
