package com.vellabex.indoor;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.vellabex.indoor.dnd.IndoorDndService;
import com.vellabex.indoor.launcher.IndoorLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsServiceAndLauncherShowsItsCards() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IndoorApplication);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IndoorDndService.class.getName(), service.getComponent().getClassName());

        IndoorLauncher launcher = Robolectric.setupActivity(IndoorLauncher.class);
        assertEquals(app.getString(R.string.indoor_launch_no_missed_call), label(launcher, R.id.launch_call_log));
        assertTrue(label(launcher, R.id.launch_dnd).length() > 0);
        // The connection card refreshes a second after setup.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.indoor_status_account_error), label(launcher, R.id.connect_status));
    }

    private static String label(IndoorLauncher launcher, int card) {
        return ((TextView) launcher.findViewById(card).findViewById(R.id.label)).getText().toString();
    }
}
