// Stand-in for the device's VoIP platform service: the DSS keys, kept in its config store.
package vellabex.api.dsskey;

import vellabex.api.config.FvlConfigManager;

public class FvlDSSKeyManager {

    private static final String KEY_TYPE = "DSSKey%d.Type";
    private static final String KEY_NUMBER = "DSSKey%d.Number";
    private static final String KEY_LINE = "DSSKey%d.Line";
    private static final String KEY_MEDIA = "DSSKey%d.Media";
    private static final String TYPE_BLF = "blf";

    private static final FvlDSSKeyManager sInstance = new FvlDSSKeyManager();

    public static FvlDSSKeyManager getInstance() {
        return sInstance;
    }

    /** The key set at index, or null when unset. */
    public FvlDSSKey getDSSKey(int index) {
        FvlConfigManager config = FvlConfigManager.getInstance();
        if (!TYPE_BLF.equals(config.getString(KEY_TYPE, index))) {
            return null;
        }
        FvlDSSBlfKey key = new FvlDSSBlfKey(index);
        key.setNumber(config.getString(KEY_NUMBER, index));
        key.setLine(config.getInt(KEY_LINE, index));
        key.setMedia(config.getInt(KEY_MEDIA, index));
        return key;
    }

    /** Stores a BLF key at index (null clears it) and saves the config. */
    public void setDSSKey(int index, FvlDSSKey key) {
        FvlConfigManager config = FvlConfigManager.getInstance();
        if (key instanceof FvlDSSBlfKey) {
            FvlDSSBlfKey blf = (FvlDSSBlfKey) key;
            config.setString(KEY_TYPE, index, TYPE_BLF);
            config.setString(KEY_NUMBER, index, blf.getNumber());
            config.setInt(KEY_LINE, index, blf.getLine());
            config.setInt(KEY_MEDIA, index, blf.getMedia());
        } else {
            config.setString(KEY_TYPE, index, null);
        }
        config.save();
    }
}
