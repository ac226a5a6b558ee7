package vellabex.api.util;

import android.util.Log;

/**
 * Logger of the platform: prints the messages at or above its level (android.util.Log priorities),
 * and verbose ones too while isLoggable().
 */
public class FvlLogger {

    private final String mTag;
    private final int mLevel;

    private FvlLogger(String tag, int level) {
        mTag = tag;
        mLevel = level;
    }

    public static FvlLogger getLogger(String tag, int level) {
        return new FvlLogger(tag, level);
    }

    /** True when verbose and debug messages are printed. */
    public boolean isLoggable() {
        return mLevel <= Log.DEBUG;
    }

    public void v(String msg) {
        print(Log.VERBOSE, msg);
    }

    public void d(String msg) {
        print(Log.DEBUG, msg);
    }

    public void e(String msg) {
        print(Log.ERROR, msg);
    }

    private void print(int priority, String msg) {
        if (priority >= mLevel || isLoggable()) {
            Log.println(priority, mTag, msg);
        }
    }
}
