package com.vellabex.indoor.phone;

import android.content.Context;

import com.vellabex.phone.HandsetManager;

import java.io.File;
import java.io.IOException;

import vellabex.api.util.FileUtils;

/**
 * Provides with a physical external device to answer or hang up a call,
 * we take it as off/on hook.
 */
public class IndoorHandsetManager extends HandsetManager {

    private static final String HANDSET_STATUS_FILE =
            "/sys/class/leds/genesis-led/status";

    protected IndoorHandsetManager(Context context) {
        super(context);
    }

    public static synchronized HandsetManager create(Context context) {
        return new IndoorHandsetManager(context);
    }

    @Override
    public boolean isDeviceOffHook() {
        // Any trimmed content other than "1", including an empty file or a read error, counts as
        // on hook.
        File file = new File(HANDSET_STATUS_FILE);
        try {
            String status = FileUtils.readTextFile(file, 0, null);
            if(status != null) {
                status = status.trim();
            } else {
                status = "";
            }

            // Status "1" means the handset is off hook.
            return "1".equals(status);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
