/*
 * Shows one network phone-book contact, passed in the fragment arguments under "contact", as a
 * list: a header row with the name, a phone-group title row, and one row per number. onCreate
 * flattens the contact into mEntries once. DetailListAdapter then reads that list, choosing a view
 * builder by each entry's type and reusing recycled rows through view caches stored in the view
 * tags. The contact's line, kept in mLine, is the fallback both for the call intent of each number
 * and for the line label on each row. Tapping a number row starts the intent stored in its entry.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.R;
import com.android.contacts.common.CallUtil;
import com.android.contacts.common.ContactPhotoManager;
import com.android.contacts.util.CallNumberUtils;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.phonebook.FvlContact;

/**
 * Displays the details of a specific contact.
 */
public class NetContactDetailFragment extends ListFragment {
    private static final String TAG = "NetContactDetail";

    /**
     * Set in onCreate. The adapter uses the inflater for every row, and the context for strings
     * and the photo manager.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Rows in display order, filled once by buildEntries in onCreate. The adapter's count, view
     * types and row data all come from this list.
     */
    private List<DetailViewEntry> mEntries = new ArrayList<DetailViewEntry>();

    /**
     * Line of the whole contact, or 0 when no contact was passed. It is used when a number carries
     * no line of its own.
     */
    private int mLine;

    // All the views visible when a contact is selected
    private static final int VIEW_TYPE_HEADER_ENTRY = 0;
    /**
     * These values are also the getItemViewType results, and getView switches on them to pick a
     * row builder.
     */
    private static final int VIEW_TYPE_TITLE_ENTRY = 1;
    private static final int VIEW_TYPE_DETAIL_ENTRY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set Contacts
        FvlContact contact = getArguments().getParcelable("contact");
        // A missing contact is tolerated here and below; it leads to an empty list and an empty
        // title.
        mLine = (contact != null) ? contact.getLine() : 0;
        Log.d(TAG, "viewDetailContact contact=" + contact);
        // Entries must exist before the adapter is set, because the adapter reads mEntries
        // directly and keeps no copy.
        buildEntries(contact);
        setListAdapter(new DetailListAdapter());

        // This cast assumes the host activity is a NetContactActivity.
        NetContactActivity activity = (NetContactActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String name = (contact != null ? contact.getName() : "" );
        // The contact may exist but have a null name, so it is normalised to "" before use as the
        // title.
        if( name == null ) name = "";

        if(actionBar != null){
           actionBar.setTitle(name);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the list dividers; rows are separated by the title row and by item padding
        // instead.
        getListView().setDivider(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // ListFragment shows this text only when the adapter is empty, which happens when no
        // contact was passed.
        setEmptyText(getString(R.string.no_contact_details));
        // The data was built synchronously in onCreate, so the list is shown at once without a
        // loading state.
        setListShown(true);
    }

    /**
     * For a null contact nothing is added. Otherwise the header always comes first, and the title
     * row is added only when at least one number exists, so a contact without numbers shows just
     * its name.
     */
    private void buildEntries(FvlContact contact) {
        DetailViewEntry entry;
        if (contact != null) {
            entry = newViewEntry(VIEW_TYPE_HEADER_ENTRY);
            String name = contact.getName();
            entry.data = (name != null ? name : "" );
            mEntries.add(entry);

            List<String> numbers = getNetContactNumbers(contact);
            if (numbers != null && numbers.size() > 0) {
                entry = newViewEntry(VIEW_TYPE_TITLE_ENTRY);
                entry.data = mContext.getString(R.string.phoneLabelsGroup);
                mEntries.add(entry);

                for (String num : numbers) {
                    if (!TextUtils.isEmpty(num)) {
                        entry = newViewEntry(VIEW_TYPE_DETAIL_ENTRY);
                        if (num.contains("@")) {
                            entry.data = CallNumberUtils.getNumberFromNum(num);
                            entry.line = CallNumberUtils.getLineFromNumber(num);
                        } else {
                            entry.data = num;
                            entry.line = 0;
                        }

                        if(entry.line != 0) {
                            entry.intent = CallUtil.getCallIntent(num, entry.line);
                        } else {
                            entry.intent = CallUtil.getCallIntent(num, mLine);
                        }
                        mEntries.add(entry);
                    }
                }
            }
        }
    }

    private DetailViewEntry newViewEntry(int type) {
        DetailViewEntry entry = new DetailViewEntry();
        entry.type = type;
        return entry;
    }

    /**
     * Collects number1, number2 and number3 in that order and skips null or empty values. The
     * result holds zero to three strings and is never null.
     */
    private List<String> getNetContactNumbers(FvlContact contact) {
        List<String> netNumbers = new ArrayList<String>();

        String num1 = contact.getNumber1();
        String num2 = contact.getNumber2();
        String num3 = contact.getNumber3();

        if (!TextUtils.isEmpty(num1))
            netNumbers.add(num1);
        if (!TextUtils.isEmpty(num2))
            netNumbers.add(num2);
        if (!TextUtils.isEmpty(num3))
            netNumbers.add(num3);

        return netNumbers;
    }

    /**
     * One list row. type selects the layout, and data is the text shown: the name, the group label
     * or a number. intent and line are set only for detail rows.
     */
    private class DetailViewEntry {
        int type;
        String data;
        Intent intent;
        int line;
    }

    /**
     * Cache of the children views of a contact detail entry represented by a
     * {@link DetailViewEntry}
     */
    private static final class HeaderViewCache {
        public final TextView displayNameView;
        public final ImageView photoView;
        /**
         * A recycled header view is reused only when this matches the layout wanted now; otherwise
         * a new one is inflated.
         */
        public final int layoutResourceId;

        public HeaderViewCache(View view, int desiredLayoutResourceId) {
            displayNameView = (TextView)view.findViewById(R.id.name);
            photoView = (ImageView)view.findViewById(R.id.photo);

            // Remember the resource id that this header view was inflated with so that
            // we can reinflate it if the resource id is different.
            layoutResourceId = desiredLayoutResourceId;
        }
    }

    private static final class TitleViewCache {
        public final TextView titleView;
        public final int layoutResourceId;

        /**
         * Same reuse rule as the header cache, applied to the separator layout.
         */
        public TitleViewCache(View view, int desiredLayoutResourceId) {
            titleView = (TextView)view.findViewById(R.id.title);
            layoutResourceId = desiredLayoutResourceId;
        }
    }

    /**
     * Cache of the children views of a contact detail entry represented by a
     * {@link DetailViewEntry}
     */
    private static class EntryViewCache {
        public final TextView dataView;
        // Line view
        public TextView lineView;
        public final View actionViewContainer;
        public final View verticalDivider;
        public final View primaryActionView;
        public final View secondaryAction;

        public EntryViewCache(View view) {
            dataView = (TextView)view.findViewById(R.id.data);
            // Filled on every bind by getDetailEntryView with the entry's line, the contact's
            // line, or nothing.
            lineView = (TextView)view.findViewById(R.id.line);
            actionViewContainer = view.findViewById(R.id.actions_view_container);
            verticalDivider = view.findViewById(R.id.vertical_divider);
            secondaryAction = view.findViewById(R.id.secondary_action_view_container);
            primaryActionView = view.findViewById(R.id.primary_action_view);
        }
    }

    /**
     * Exposes mEntries to the ListView. Each row's type comes from its entry, and getView
     * delegates to one builder per type. Each builder reuses convertView only when the view's tag
     * holds the matching cache class.
     */
    private class DetailListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type is read from the entry, so it always matches the row built for that
            // position.
            final DetailViewEntry entry = (DetailViewEntry)getItem(position);
            return entry.type;
        }

        @Override
        public Object getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the entry list does not change after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            DetailViewEntry entry = (DetailViewEntry)getItem(position);
            int type = getItemViewType(position);
            switch (type) {
                case VIEW_TYPE_HEADER_ENTRY:
                    result = getHeaderEntryView(entry, convertView, parent);
                    break;
                case VIEW_TYPE_TITLE_ENTRY:
                    result = getTitleEntryView(entry, convertView, parent);
                    break;
                case VIEW_TYPE_DETAIL_ENTRY:
                    result = getDetailEntryView(entry, convertView, parent);
                    break;
              default:
                  // Reached only if an entry were created with a type other than the three
                  // constants.
                  throw new IllegalStateException("Invalid view type ID " +
                          getItemViewType(position));
            }
            return result;
        }

        private View getHeaderEntryView(final DetailViewEntry entry, View convertView,
                ViewGroup parent) {
            final int desiredLayoutResourceId = R.layout.detail_header_contact_without_updates;
            HeaderViewCache viewCache = null;
            View result = null;
            // convertView may come from another row type; the instanceof check on the tag and the
            // layout id comparison decide reuse.
            if (convertView != null) {
                if (convertView.getTag() instanceof HeaderViewCache) {
                    viewCache = (HeaderViewCache)convertView.getTag();
                    if (viewCache.layoutResourceId == desiredLayoutResourceId) {
                        result = convertView;
                    }
                }
            }

            // When nothing can be reused, a new view is inflated and its cache is attached as the
            // tag, so later calls can reuse it.
            if (result == null) {
                result = mInflater.inflate(desiredLayoutResourceId, parent, false);
                viewCache = new HeaderViewCache(result, desiredLayoutResourceId);
                result.setTag(viewCache);
            }

            // The photo is loaded only when the layout contains a photo view.
            if (viewCache.photoView != null) {
                final ContactPhotoManager photoManager =
                        ContactPhotoManager.getInstance(mContext);
                photoManager.loadThumbnail(viewCache.photoView, entry.data);
            }
            viewCache.displayNameView.setText(entry.data);

            return result;
        }

        private View getTitleEntryView(final DetailViewEntry entry, View convertView,
                ViewGroup parent) {
            final int desiredLayoutResourceId = R.layout.list_separator;
            TitleViewCache viewCache = null;
            View result = null;
            if (convertView != null) {
                if (convertView.getTag() instanceof TitleViewCache) {
                    viewCache = (TitleViewCache)convertView.getTag();
                    if (viewCache.layoutResourceId == desiredLayoutResourceId) {
                        result = convertView;
                    }
                }
            }

            if (result == null) {
                result = mInflater.inflate(desiredLayoutResourceId, parent, false);
                viewCache = new TitleViewCache(result, desiredLayoutResourceId);
                result.setTag(viewCache);
            }

            viewCache.titleView.setText(entry.data);
            return result;
        }

        private View getDetailEntryView(final DetailViewEntry entry, View convertView,
                ViewGroup parent) {

            final int desiredLayoutResourceId = R.layout.contact_detail_list_item;
            View v;
            EntryViewCache viewCache;
            if (convertView != null) {
                // A recycled view whose tag is not an EntryViewCache belongs to another row type,
                // so a fresh item view is inflated instead.
                if (convertView.getTag() instanceof EntryViewCache) {
                    v = convertView;
                    viewCache = (EntryViewCache)v.getTag();
                } else {
                    v = mInflater.inflate(desiredLayoutResourceId, parent, false);
                    viewCache = new EntryViewCache(v);
                    v.setTag(viewCache);
                }
            } else {
                v = mInflater.inflate(desiredLayoutResourceId, parent, false);
                viewCache = new EntryViewCache(v);
                v.setTag(viewCache);
            }

            viewCache.dataView.setGravity(Gravity.CENTER_VERTICAL);
            viewCache.dataView.setText(entry.data);

            // Show the entry's own line, or the contact's line as a fallback
            if(entry.line != 0) {
                viewCache.lineView.setText(getString(R.string.label_line_button, entry.line));
            } else if (mLine > 0) {
                viewCache.lineView.setText(getString(R.string.label_line_button, mLine));
            } else {
                // The label is cleared explicitly because a recycled row may still show the label
                // of an earlier number.
                viewCache.lineView.setText("");
            }

            // The intent is captured per bind, and the listener is replaced on each bind, so a
            // reused row always calls the number it now shows.
            final Intent intent = entry.intent;
            viewCache.actionViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        startActivity(intent);
                }
            });

            // The divider is hidden with INVISIBLE rather than GONE, so it still takes up its
            // space in the layout.
            viewCache.verticalDivider.setVisibility(View.INVISIBLE);

            final Resources resources = getResources();
            final int itemSideMargin =
                    resources.getDimensionPixelSize(R.dimen.detail_item_side_margin);
            final int itemVerticalMargin =
                    resources.getDimensionPixelSize(R.dimen.detail_item_vertical_margin);
            // Padding is set on every bind from dimension resources, so recycled and new rows look
            // the same.
            viewCache.primaryActionView.setPadding(
                    itemSideMargin, itemVerticalMargin, itemSideMargin, itemVerticalMargin);

            return v;
        }
    }
}
