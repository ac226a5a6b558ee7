/*
 * Shared by the contacts tests: local HTTP and LDAP servers on free loopback ports, writers that
 * point phone book slots in FvlConfigManager at them, and helpers that read list rows without
 * layout. A test creates a server, writes the slot with its URL or port, opens an activity, then
 * calls await until background loads have posted to the main looper.
 */
package com.android.contacts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vellabex.api.config.FvlConfigManager;
import vellabex.api.phonebook.FvlLdapPhoneBookConfig;
import vellabex.api.phonebook.FvlXmlPhoneBookConfig;

/** Local servers and helpers for the contacts tests. */
public class ContactsTestSupport {

    /** An HTTP server on 127.0.0.1 serving path, body, ...; each answer waits for the gate, if any. */
    public static HttpServer xmlServer(final CountDownLatch gate, final String... pathsAndBodies) throws Exception {
        // Port 0 takes a free port; url() reads it back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Arguments pair up as path then body; an odd count throws ArrayIndexOutOfBoundsException
        // at i + 1.
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            final byte[] body = pathsAndBodies[i + 1].getBytes("UTF-8");
            server.createContext(pathsAndBodies[i], exchange -> {
                try {
                    // The wait ends after 10 seconds even if the gate never opens, and the answer
                    // is sent anyway; a null gate answers at once.
                    if (gate != null) gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The length of the body encoded up front is sent as Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** dc=corp,dc=com, standard schema (numbers match as telephone numbers): Alice Smith (2001), ou=Sales with Bob (3001, mobile 3002). */
    public static InMemoryDirectoryServer ldapServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // Parents are added before their children, because the in-memory server rejects an entry
        // whose parent does not exist.
        server.add("dn: dc=corp,dc=com", "objectClass: domain", "dc: corp");
        server.add("dn: cn=Alice Smith,dc=corp,dc=com", "objectClass: person", "cn: Alice Smith",
                "sn: Smith", "telephoneNumber: 2001");
        server.add("dn: ou=Sales,dc=corp,dc=com", "objectClass: organizationalUnit", "ou: Sales");
        // inetOrgPerson allows the mobile attribute, which person lacks; Bob sits under ou=Sales,
        // one level below the base.
        server.add("dn: cn=Bob,ou=Sales,dc=corp,dc=com", "objectClass: inetOrgPerson", "cn: Bob", "sn: B",
                "telephoneNumber: 3001", "mobile: 3002");
        server.startListening();
        return server;
    }

    public static void xmlBook(int n, String name, String address) {
        FvlConfigManager cm = FvlConfigManager.getInstance();
        cm.setString(FvlXmlPhoneBookConfig.KEY_NAME, n, name);
        cm.setString(FvlXmlPhoneBookConfig.KEY_ADDRESS, n, address);
    }

    /**
     * Slot n is written with the server's actual listen port; the tests open slot 1 as
     * FvlLdapPhoneBook(0).
     */
    public static void ldapBook(int n, String title, InMemoryDirectoryServer server) {
        FvlConfigManager cm = FvlConfigManager.getInstance();
        cm.setString(FvlLdapPhoneBookConfig.KEY_TITLE, n, title);
        cm.setString(FvlLdapPhoneBookConfig.KEY_SERVER, n, "127.0.0.1");
        cm.setInt(FvlLdapPhoneBookConfig.KEY_PORT, n, server.getListenPort());
        cm.setString(FvlLdapPhoneBookConfig.KEY_BASE, n, "dc=corp,dc=com");
    }

    /** Runs the main looper until the condition holds (background loads post to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds; fail() throws, which is the only other way out of the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers whatever background work has posted, so the condition is
            // checked against the latest state; the sleep below gives worker threads time between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static View row(ListView list, int position) {
        // Gets a fresh view from the adapter with no convertView, so rows can be read even if the
        // ListView was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The shown texts of a row, joined with "|". */
    public static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        texts(row(list, position), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden views are skipped together with all their children, so a row reads like
        // "Anna|1001", with only what is visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        if (text.length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(text);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static void click(ListView list, int position) {
        // Clicks through the ListView so that its item click listener gets the same position and
        // adapter id as a real tap.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }
}
