/*
 * Lists network phone books either for viewing or, in edit mode, for editing, and clears a book's
 * settings from a long-press menu. In view mode the list shows only active books and a click opens
 * that book's contact list, keeping one helper for the opened book that is closed when another is
 * opened or when the fragment is destroyed. In edit mode all books are shown and a click opens the
 * settings screen for a result. The list is rebuilt from the phone book manager when the mode
 * changes, after a deletion, and when a settings or edit screen returns. The adapter records each
 * row's title as it binds the row, and view-mode clicks read that title back.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.contacts.R;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.config.FvlConfigManager;
import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlLdapPhoneBook;
import vellabex.api.phonebook.FvlLdapPhoneBookConfig;
import vellabex.api.phonebook.FvlPhoneBookManager;
import vellabex.api.phonebook.FvlXmlPhoneBook;
import vellabex.api.phonebook.FvlXmlPhoneBookConfig;

public class NetContactsSettingsListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "NetContactSettings";
    
    /**
     * Both request codes lead to a list rebuild in onActivityResult.
     */
    private static final int REQUEST_PHONE_BOOK_SETTINGS = 1;
    private static final int REQUEST_PHONE_BOOK_EDIT = 2;
    private LayoutInflater mLayoutInflater;
    private FvlPhoneBookManager mPhoneBookManager;
    private PhoneBookAdapter mAdapter;
    /**
     * Helper for the book last opened for viewing; it is closed when another book is opened or in
     * onDestroy.
     */
    private NetPhoneBookHelper mOpenedPhoneBook;
    /**
     * False by default; it decides both which books the list shows and what a click does.
     */
    private boolean mEditMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mPhoneBookManager = FvlPhoneBookManager.getInstance();
        mAdapter = new PhoneBookAdapter();
        // The list is filled once here; later it is rebuilt only by setEditMode, onActivityResult
        // and deletion.
        mAdapter.updatePhoneBookList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        Resources res = getResources();
        // The same margin is applied on the left and right sides of the list.
        final int padding = res.getDimensionPixelSize(R.dimen.contact_browser_list_header_left_margin);
        getListView().setPadding(padding, 0, padding, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
        setEmptyText(getString(R.string.net_phone_book_empty_text));
        setListShown(true);

        // Long-pressing a row opens the menu that offers deletion.
        registerForContextMenu(getListView());
        ((TextView) getListView().getEmptyView()).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenedPhoneBook != null) {
            mOpenedPhoneBook.close(null);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.net_contact_settings_list, menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The edit entry is hidden while the list is already in edit mode.
        menu.findItem(R.id.menu_edit_net_phone_book).setVisible(!mEditMode);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (R.id.menu_edit_net_phone_book == item.getItemId()) {
            Intent intent = NetContactActivity.createServerListIntent(getActivity(), true);
            // Started for a result so that the list is rebuilt when the edit screen returns.
            startActivityForResult(intent, REQUEST_PHONE_BOOK_EDIT);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.netcontacts_menu_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        FvlConfigManager configManager = FvlConfigManager.getInstance();
        // menuInfo.position is the row that was long-pressed, and it indexes the adapter's current
        // list.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FvlPhoneBookBase currentPhonebook = (FvlPhoneBookBase) mAdapter.getItem(menuInfo.position);
        // Config keys are filled with getIndex() + 1, so a book with index 0 writes the keys
        // numbered 1.
        int pBookIndex = currentPhonebook.getIndex() + 1;
        // Only the delete item changes anything; any other item still returns true and has no
        // effect.
        if (item.getItemId() == R.id.delete_netcontacts_phone) {
            if (currentPhonebook instanceof FvlXmlPhoneBook) {
                // Deleting an XML book empties its name, address, user name and password and sets
                // its SIP line to 0.
                configManager.setString("<PHONE FEATURE MODULE>_--Xml PhoneBook--  :_XML-PBook%d Name",
                        pBookIndex, "");
                configManager.setString("<PHONE FEATURE MODULE>_--Xml PhoneBook--  :_XML-PBook%d Addr",
                        pBookIndex, "");
                configManager.setString("<PHONE FEATURE MODULE>_--Xml PhoneBook--  :_XML-PBook%d UserName",
                        pBookIndex, "");
                configManager.setString("<PHONE FEATURE MODULE>_--Xml PhoneBook--  :_XML-PBook%d PassWd",
                        pBookIndex, "");
                configManager.setInt("<PHONE FEATURE MODULE>_--Xml PhoneBook--  :_XML-PBook%d Sipline",
                        pBookIndex, 0);
            } else {
                // An LDAP book's fields are not all emptied: several are reset to the fixed values
                // written below.
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Title",
                        pBookIndex, "");
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Server",
                        pBookIndex, "");
                configManager.setInt("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d port",
                        pBookIndex, 389);
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Base",
                        pBookIndex, "");
                configManager.setInt("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Use SSL",
                        pBookIndex, 0);
                configManager.setInt("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Calling Line",
                        pBookIndex, -1);
                configManager.setInt("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Enable Search",
                        pBookIndex, 0);
                configManager.setInt("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Anonymous",
                        pBookIndex, 0);
                configManager.setInt("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Authenticate",
                        pBookIndex, 3);
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Username",
                        pBookIndex, "");
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Password",
                        pBookIndex, "");
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Tel Attr",
                        pBookIndex, "telephoneNumber");
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Mobile Attr",
                        pBookIndex, "mobile");
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Other Attr",
                        pBookIndex, "other");
                configManager.setString("<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d Displayname",
                        pBookIndex, "cn sn ou");
            }
            // The changes are applied and saved before the list is rebuilt from the phone book
            // manager.
            configManager.apply();
            configManager.save();
            mAdapter.updatePhoneBookList();
        }
        return true;
    }
    
    /**
     * Set the edit mode.
     * 
     * @param editMode If true, the list is for editing. Otherwise it shows the
     *            active NetPhoneBooks for viewing.
     */
    public void setEditMode(boolean editMode) {
        // The list is rebuilt only when the mode really changes. Before onCreate the adapter is
        // null, and the mode set here is then used by onCreate's first fill.
        if (mEditMode != editMode) {
            mEditMode = editMode;
            if (mAdapter != null) {
                mAdapter.updatePhoneBookList();
            }
        }
    }
    
    public boolean isEditMode() {
        return mEditMode;
    }

    private class PhoneBookAdapter extends BaseAdapter {
        /**
         * XML books come first, then LDAP books, in the order the manager returns them; null
         * entries are skipped.
         */
        private List<FvlPhoneBookBase> mServerList = new ArrayList<FvlPhoneBookBase>();
        /**
         * One title per row, filled in as rows are bound, so a row that has not been shown yet has
         * a null title.
         */
        private String mTitles[] = new String[0];

        public void updatePhoneBookList() {
            mServerList.clear();
            if (mEditMode) {
                addPhoneBooks(mPhoneBookManager.getAllXmlPhoneBook());
                addPhoneBooks(mPhoneBookManager.getAllLdapPhoneBook());
            } else {
                addPhoneBooks(mPhoneBookManager.getActiveXmlPhoneBook());
                addPhoneBooks(mPhoneBookManager.getActiveLdapPhoneBook());
            }
            // The titles array is replaced at the new size, so all titles become null again until
            // their rows are bound.
            mTitles = new String[getCount()];
            notifyDataSetChanged();
        }

        private void addPhoneBooks(FvlPhoneBookBase[] phoneBooks) {
            if (phoneBooks != null) {
                for (FvlPhoneBookBase phoneBook : phoneBooks) {
                    if (phoneBook != null) {
                        mServerList.add(phoneBook);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mServerList.size();
        }

        @Override
        public Object getItem(int position) {
            return mServerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A recycled row keeps its ViewHolder in the tag, which avoids repeating findViewById.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.net_contact_settings_list_item,
                        parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.settings_title);
                holder.addressView = (TextView) convertView.findViewById(R.id.settings_address);
                convertView.setTag(holder);
            }

            final FvlPhoneBookBase phoneBook = (FvlPhoneBookBase) getItem(position);
            if (phoneBook instanceof FvlXmlPhoneBook) {
                bindXmlPhoneBook(position, holder, (FvlXmlPhoneBook)phoneBook);
            } else if (phoneBook instanceof FvlLdapPhoneBook) {
                bindLdapPhoneBook(position, holder, (FvlLdapPhoneBook)phoneBook);
            }

            return convertView;
        }

        private void bindXmlPhoneBook(int position, ViewHolder holder, FvlXmlPhoneBook phoneBook) {
            final FvlXmlPhoneBookConfig config = phoneBook.getConfig();
            if ( config != null) {
                String name = config.getName();
                if (TextUtils.isEmpty(name)) {
                    // When the config has no name, a default title is built from the book's config
                    // index.
                    name = getString(R.string.netphonebook_name_xml, phoneBook.getConfigIndex());
                }
                mTitles[position] = name;
                holder.titleView.setText(name);
                holder.addressView.setText(config.getServerAddress());
            } else {
                // Without a config both texts are cleared, so a recycled row does not show the
                // previous book's text, and no title is recorded.
                holder.titleView.setText("");
                holder.addressView.setText("");
            }
        }

        private void bindLdapPhoneBook(int position, ViewHolder holder, FvlLdapPhoneBook phoneBook) {
            final FvlLdapPhoneBookConfig config = phoneBook.getConfig();
            if ( config != null) {
                String name = config.getTitle();
                if (TextUtils.isEmpty(name)) {
                    // When the config has no title, a default title is built from the book's
                    // config index.
                    name = getString(R.string.netphonebook_name_ldap, phoneBook.getConfigIndex());
                }
                mTitles[position] = name;
                holder.titleView.setText(name);
                holder.addressView.setText(config.getServerAddress());
            } else {
                holder.titleView.setText("");
                holder.addressView.setText("");
            }
        }

        /**
         * Gives the title last bound for the row, or an empty string if the row was never bound or
         * had no config.
         */
        public String getDisplayTitle(int position) {
            String title = mTitles[position];
            if (title == null) {
                title = "";
            }
            return title;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FvlPhoneBookBase phoneBook = (FvlPhoneBookBase) mAdapter.getItem(position);
        if (mEditMode) {
            editContactServer(phoneBook);
        } else {
            // The title comes from the adapter's record, so it matches what the row last showed.
            viewContactList(mAdapter.getDisplayTitle(position), phoneBook);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request rebuilds the list, whatever the result code.
        if (REQUEST_PHONE_BOOK_SETTINGS == requestCode
                || REQUEST_PHONE_BOOK_EDIT == requestCode) {
            mAdapter.updatePhoneBookList();
        }
    }
    
    /**
     * View a list of contact on a network phone book.
     */
    private void viewContactList(String title, FvlPhoneBookBase phoneBook) {
        // Only one helper is kept: the previous one is closed before the new book's helper
        // replaces it.
        if (mOpenedPhoneBook != null) {
            mOpenedPhoneBook.close(null);
        }
        mOpenedPhoneBook = NetPhoneBookHelper.getInstance(phoneBook);
        Log.d(TAG, "viewContactList phoneBook=" + phoneBook + ", title=" + title);
        Intent intent = NetContactActivity.createContactListIntent(
                getActivity(), phoneBook, title);
        startActivity(intent);
    }
    
    /**
     * Edit a server configuration.
     * 
     * @param phoneBook the network phone book.
     */
    private void editContactServer(FvlPhoneBookBase phoneBook) {
        // A null book starts no settings screen.
        if (phoneBook != null) {
            Intent intent = NetContactSettings.createSettingsIntent(getActivity(), phoneBook);
            startActivityForResult(intent, REQUEST_PHONE_BOOK_SETTINGS);
        }
    }

    /**
     * Keeps a row's two text views so that a recycled row can be rebound without looking them up
     * again.
     */
    class ViewHolder {
        TextView titleView;
        TextView addressView;
    }
}
