// Stand-in for the device platform's phone book service: the configured XML and LDAP phone book slots.
package vellabex.api.phonebook;

import java.util.ArrayList;
import java.util.List;

public class FvlPhoneBookManager {
    /** Number of XML book slots and of LDAP book slots. */
    public static final int MAX_BOOKS = 5;
    private static final FvlPhoneBookManager sInstance = new FvlPhoneBookManager();

    public static FvlPhoneBookManager getInstance() {
        return sInstance;
    }

    public FvlXmlPhoneBook[] getAllXmlPhoneBook() {
        FvlXmlPhoneBook[] books = new FvlXmlPhoneBook[MAX_BOOKS];
        for (int i = 0; i < MAX_BOOKS; i++) {
            books[i] = new FvlXmlPhoneBook(i);
        }
        return books;
    }

    public FvlXmlPhoneBook[] getActiveXmlPhoneBook() {
        List<FvlXmlPhoneBook> list = new ArrayList<FvlXmlPhoneBook>();
        for (FvlXmlPhoneBook book : getAllXmlPhoneBook()) {
            if (book.getConfig().isActive()) {
                list.add(book);
            }
        }
        return list.toArray(new FvlXmlPhoneBook[list.size()]);
    }

    public FvlLdapPhoneBook[] getAllLdapPhoneBook() {
        FvlLdapPhoneBook[] books = new FvlLdapPhoneBook[MAX_BOOKS];
        for (int i = 0; i < MAX_BOOKS; i++) {
            books[i] = new FvlLdapPhoneBook(i);
        }
        return books;
    }

    public FvlLdapPhoneBook[] getActiveLdapPhoneBook() {
        List<FvlLdapPhoneBook> list = new ArrayList<FvlLdapPhoneBook>();
        for (FvlLdapPhoneBook book : getAllLdapPhoneBook()) {
            if (book.getConfig().isActive()) {
                list.add(book);
            }
        }
        return list.toArray(new FvlLdapPhoneBook[list.size()]);
    }
}
