// Stand-in for the device's VoIP platform service: its config store, a key/value file
// (java.util.Properties) in the app's files dir.
package vellabex.api.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import vellabex.api.FvlApplication;
import vellabex.api.util.FvlLogger;

public class FvlConfigManager {

    private static final FvlLogger sLog = FvlLogger.getLogger("FvlConfigManager", 4);
    private static FvlConfigManager sInstance;

    private final FvlApplication mApp = FvlApplication.getInstance();
    private final File mFile = new File(FvlApplication.getContext().getFilesDir(), "fvl_config.properties");
    private final Properties mValues = new Properties();

    private FvlConfigManager() {
        if (mFile.exists()) {
            try (InputStream in = new FileInputStream(mFile)) {
                mValues.load(in);
            } catch (IOException e) {
                sLog.e("load " + mFile + ": " + e);
            }
        }
    }

    public static synchronized FvlConfigManager getInstance() {
        if (sInstance == null || sInstance.mApp != FvlApplication.getInstance()) {
            sInstance = new FvlConfigManager();
        }
        return sInstance;
    }

    /** A missing key reads "". */
    public synchronized String getString(String key) {
        return mValues.getProperty(key, "");
    }

    public String getString(String keyFormat, int index) {
        return getString(String.format(keyFormat, index));
    }

    /** A missing or non-numeric value reads 0. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String keyFormat, int index) {
        return getInt(String.format(keyFormat, index));
    }

    public synchronized void setString(String key, String v) {
        if (v == null) {
            mValues.remove(key);
        } else {
            mValues.setProperty(key, v);
        }
    }

    public void setString(String keyFormat, int index, String v) {
        setString(String.format(keyFormat, index), v);
    }

    public void setInt(String key, int v) {
        setString(key, String.valueOf(v));
    }

    public void setInt(String keyFormat, int index, int v) {
        setInt(String.format(keyFormat, index), v);
    }

    public void apply() {
        save();
    }

    /** Writes the store to its file. */
    public synchronized void save() {
        try (OutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
        } catch (IOException e) {
            sLog.e("save " + mFile + ": " + e);
        }
    }
}
