/*
 * Wires the indoor build into the base application: indoor screen, settings and handset managers
 * go into the shared manager, the base startup runs, and the do-not-disturb service starts; exit
 * stops that service before the base exit runs.
 */
package com.vellabex.indoor;

import android.content.Intent;

import com.vellabex.BaseApplication;
import com.vellabex.indoor.dnd.IndoorDndService;
import com.vellabex.indoor.phone.IndoorHandsetManager;
import com.vellabex.indoor.phone.IndoorScreenManager;
import com.vellabex.indoor.settings.IndoorSettingsFactory;

public class IndoorApplication extends BaseApplication {

    @Override
    public void onCreate() {
        getVellaBexManager().setPhoneScreenManager(IndoorScreenManager.create(this));
        getVellaBexManager().setSettingsFactory(IndoorSettingsFactory.create(this));
        getVellaBexManager().setHandsetManager(IndoorHandsetManager.create(this));
        // The three managers are set before the base onCreate runs, and the service starts only
        // after it.
        super.onCreate();
        startService(new Intent(this, IndoorDndService.class));
    }

    @Override
    public void exit() {
        stopService(new Intent(this, IndoorDndService.class));
        super.exit();
    }
}
