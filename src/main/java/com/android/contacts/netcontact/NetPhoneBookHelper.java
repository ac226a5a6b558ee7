package com.android.contacts.netcontact;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vellabex.api.FvlApplication;
import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;

/**
 * One helper per configured phone book (type and index); it keeps the stack of directory levels
 * opened in that book. open/close/down/up do their work on the helper's own background thread, one
 * at a time in call order, then run the given Runnable (may be null) on the main thread.
 */
public class NetPhoneBookHelper {
    private static final Map<String, NetPhoneBookHelper> sHelpers = new HashMap<String, NetPhoneBookHelper>();
    private static Object sApplication;

    private final List<FvlPhoneBookBase> mLevels = new ArrayList<FvlPhoneBookBase>();
    /** One worker thread, ended when idle. */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private volatile boolean mOpened;

    private NetPhoneBookHelper(FvlPhoneBookBase book) {
        mLevels.add(book);
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** The helper of the book the given book (or directory level) belongs to. */
    public static synchronized NetPhoneBookHelper getInstance(FvlPhoneBookBase book) {
        if (sApplication != FvlApplication.getInstance()) {
            sApplication = FvlApplication.getInstance();
            sHelpers.clear();
        }
        String key = book.getClass().getName() + book.getIndex();
        NetPhoneBookHelper helper = sHelpers.get(key);
        if (helper == null) {
            helper = new NetPhoneBookHelper(book);
            sHelpers.put(key, helper);
        }
        return helper;
    }

    /** The current level. */
    public synchronized FvlPhoneBookBase get() {
        return mLevels.get(mLevels.size() - 1);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open(Runnable done) {
        run(new Runnable() {
            @Override
            public void run() {
                get().open();
                mOpened = true;
            }
        }, done);
    }

    /**
     * Closes every level and goes back to the top one. Like up, the state changes at once, so an
     * open that follows is queued after this close.
     */
    public void close(Runnable done) {
        final List<FvlPhoneBookBase> levels;
        synchronized (this) {
            levels = new ArrayList<FvlPhoneBookBase>(mLevels);
            mLevels.subList(1, mLevels.size()).clear();
            mOpened = false;
        }
        run(new Runnable() {
            @Override
            public void run() {
                for (FvlPhoneBookBase level : levels) {
                    level.close();
                }
            }
        }, done);
    }

    /** Opens the directory one level down and makes it the current level. */
    public void down(final FvlContact directory, Runnable done) {
        run(new Runnable() {
            @Override
            public void run() {
                FvlPhoneBookBase level = get().createDirectoryBook(directory);
                level.open();
                synchronized (NetPhoneBookHelper.this) {
                    mLevels.add(level);
                }
            }
        }, done);
    }

    /**
     * Goes one level up (nothing at the top). The level changes at once, so a screen resumed right
     * after sees the level above; only closing the left level is background work.
     */
    public void up(Runnable done) {
        final FvlPhoneBookBase left;
        synchronized (this) {
            left = mLevels.size() > 1 ? mLevels.remove(mLevels.size() - 1) : null;
        }
        run(new Runnable() {
            @Override
            public void run() {
                if (left != null) {
                    left.close();
                }
            }
        }, done);
    }

    private void run(final Runnable work, final Runnable done) {
        final Handler main = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    if (done != null) {
                        main.post(done);
                    }
                }
            }
        });
    }
}
