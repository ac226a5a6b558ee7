package com.vellabex.util;

import android.util.Log;

/**
 * Tagged logger; print() writes at the level given to get() (android.util.Log priorities).
 */
public class Logger {
    private final String mTag;
    private final int mLevel;

    private Logger(String tag, int level) {
        mTag = tag;
        mLevel = level;
    }

    public static Logger get(String tag, int level) {
        return new Logger(tag, level);
    }

    public void print(String msg) {
        Log.println(mLevel, mTag, msg);
    }

    public void warn(String msg) {
        Log.w(mTag, msg);
    }
}
