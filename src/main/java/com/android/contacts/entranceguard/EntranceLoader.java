/*
 * Loads entrance guard rows from the VellaBexEntranceGuard content provider on a background thread
 * and turns them into EntranceGuard beans. loadInBackground first copies every cursor row into a
 * list, then filters it. Rows with both name and number empty are dropped. Rows with only a number
 * get a name built from the door_settings_title string. onStartLoading forces a load each time the
 * loader starts, so every start queries the provider again.
 */
package com.android.contacts.entranceguard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.android.contacts.R;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.storage.VellaBexEntranceGuard;

/**
 * the Loader used to load Entrance Guards. All heavy work which might take time are done here.
 *
 */
public class EntranceLoader extends AsyncTaskLoader<List<EntranceGuard>> {

    private Context mContext;
    private ContentResolver mResolver;

    public EntranceLoader(Context context) {
        super(context);
        mResolver = context.getContentResolver();
        mContext = context;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public List<EntranceGuard> loadInBackground() {
        List<EntranceGuard> gurdList = new ArrayList<EntranceGuard>();
        // Sort order "door" makes the list ascending by door; a null cursor leaves the list empty
        // and the method returns an empty list.
        Cursor pb = mResolver.query(VellaBexEntranceGuard.CONTENT_URI, null, null, null, "door");
        if (pb != null) {
            try {
                if (pb.moveToFirst()) {
                    do {
                        EntranceGuard gurd = new EntranceGuard();
                        gurd.setDoor(pb.getInt(pb.getColumnIndex("door")));
                        gurd.setDoorName(pb.getString(pb.getColumnIndex("name")));
                        gurd.setNumber(pb.getString(pb.getColumnIndex("number")));
                        gurd.setLine(pb.getInt(pb.getColumnIndex("line")));
                        gurdList.add(gurd);
                    } while(pb.moveToNext());
                }
            }finally {
                // Closes the cursor even when a column read throws.
                pb.close();
            }
        }
        int size = gurdList.size();
        List<EntranceGuard> list = Lists.newArrayList();
        for (int i = 0; i < size; i++) {
            EntranceGuard guard = gurdList.get(i);
            String name = guard.getDoorName();
            String number = guard.getNumber();
            int door = guard.getDoor();
            // A guard is kept if it has a name or a number. For example, door 3 with only a number
            // gets door_settings_title formatted with 3 as its name.
            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(number)) {
                if (TextUtils.isEmpty(name)) {
                    name = mContext.getString(R.string.door_settings_title, door);
                    guard.setDoorName(name);
                }
                list.add(guard);
            }
        }
        return list;
    }
}
