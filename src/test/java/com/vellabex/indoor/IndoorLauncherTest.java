/*
 * Exercises IndoorApplication and IndoorLauncher under Robolectric: the DND service started at app
 * start and stopped by exit(), the indoor managers the app installs, and how each launcher card
 * reflects network, account, call log and ringer state or routes a click. Cards are read back
 * through label(), icon() and assertCard(), and click() returns the activity intent a click
 * started. click() is static and package-visible, so IndoorSettingsTest reuses it.
 */
package com.vellabex.indoor;

import static com.vellabex.phone.ui.PhoneTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calllog.CallLogLandActivity;
import com.android.contacts.ContactsLandActivity;
import com.vellabex.indoor.dnd.IndoorDndActivity;
import com.vellabex.indoor.dnd.IndoorDndService;
import com.vellabex.indoor.launcher.IndoorLauncher;
import com.vellabex.indoor.phone.IndoorCallScreen;
import com.vellabex.indoor.phone.IndoorDialerScreen;
import com.vellabex.indoor.phone.IndoorHandsetManager;
import com.vellabex.indoor.phone.IndoorScreenManager;
import com.vellabex.indoor.settings.IndoorSettingsFactory;
import com.vellabex.indoor.view.CardButton;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.settings.SettingsHomeActivity;
import com.vellabex.view.MarkedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import vellabex.api.account.FvlAccountManager;
import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;
import vellabex.api.storage.VellaBexCallLog;

/** App start, launcher cards and buttons, DND toggle. */
@RunWith(RobolectricTestRunner.class)
public class IndoorLauncherTest {

    private final IndoorApplication mApp = (IndoorApplication) RuntimeEnvironment.getApplication();

    private IndoorLauncher launch() {
        return Robolectric.buildActivity(IndoorLauncher.class).setup().get();
    }

    /**
     * Clearing the queue first means the returned intent comes from this click alone, and null
     * means the click started no activity.
     */
    static Intent click(IndoorLauncher launcher, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launcher.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String label(CardButton card) {
        return ((TextView) card.findViewById(R.id.label)).getText().toString();
    }

    private static int icon(CardButton card) {
        // Compares icons by the resource id the drawable was created from, as recorded by
        // Robolectric's drawable shadow, not by pixels.
        return shadowOf(((ImageView) card.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private void assertCard(CardButton card, String label, int icon, int color) {
        assertEquals(label, label(card));
        assertEquals(icon, icon(card));
        // getCurrent() picks the drawable for the background's current state; that drawable is
        // cast to ColorDrawable and its color compared with the resolved color resource.
        assertEquals(mApp.getColor(color), ((ColorDrawable) card.getBackground().getCurrent()).getColor());
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as disconnected; connected means a Wi-Fi network in the
        // CONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Inserts one row into the app's call log provider; the test below shows that the card counts
     * two missed rows with new set to 1 and ignores an outgoing one.
     */
    private void addCall(String number, int type, int isNew) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("new", isNew);
        mApp.getContentResolver().insert(VellaBexCallLog.CONTENT_URI, v);
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void appStartsDndServiceWithIndoorManagersAndExitStopsIt() {
        // The service start issued while the application was created is still queued in the
        // shadow, so it can be read without launching anything.
        assertEquals(IndoorDndService.class.getName(), cls(shadowOf(mApp).getNextStartedService()));
        assertTrue(mApp.getVellaBexManager().getPhoneScreenManager() instanceof IndoorScreenManager);
        assertTrue(mApp.getVellaBexManager().getSettingsFactory() instanceof IndoorSettingsFactory);
        assertTrue(mApp.getVellaBexManager().getHandsetManager() instanceof IndoorHandsetManager);
        mApp.exit();
        assertEquals(IndoorDndService.class.getName(), cls(shadowOf(mApp).getNextStoppedService()));
    }

    @Test
    public void connectionCardNetworkErrorBeforeAccountErrorBeforeOk() {
        setNetwork(false);
        IndoorLauncher launcher = launch();
        CardButton card = (CardButton) launcher.findViewById(R.id.connect_status);
        // before the first refresh the layout's placeholder reads as an error too
        assertCard(card, "Network error", R.drawable.ic_indoor_network_connect_error, R.color.card_color_error);
        // A registered line does not hide the network error: with no network the card keeps
        // showing it.
        FvlAccountManager.getInstance().registerLine(1);
        // The card refreshes on a delay, so the main looper is run a second ahead before the card
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertCard(card, "Network error", R.drawable.ic_indoor_network_connect_error, R.color.card_color_error);

        // connectivity changes are shown a second later
        setNetwork(true);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Running only the tasks that are due now leaves the old label, because the delayed
        // refresh has not come due yet.
        assertEquals("Network error", label(card));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertCard(card, "Connected", R.drawable.ic_indoor_connect_ok, R.color.card_color_green);

        // account changes at once
        FvlAccountManager.getInstance().unregisterLine(1);
        // No looper run is needed here: dropping the only registered line shows the account error
        // right away.
        assertCard(card, "Account error", R.drawable.ic_indoor_account_server_error, R.color.card_color_error);
        // Registering a different line is enough to show Connected again.
        FvlAccountManager.getInstance().registerLine(2);
        assertEquals("Connected", label(card));
    }

    @Test
    public void missedCallCardFollowsCallLogAndCallLogAppMarksThemSeen() {
        IndoorLauncher launcher = launch();
        CardButton card = (CardButton) launcher.findViewById(R.id.launch_call_log);
        MarkedImageView badge = (MarkedImageView) card.findViewById(R.id.icon);
        assertEquals("No missed calls", label(card));
        assertFalse(badge.isMessageMarkShown());

        // Two new missed calls and one outgoing call; only the two missed ones count.
        addCall("2001", VellaBexCallLog.TYPE_MISSED, 1);
        addCall("2002", VellaBexCallLog.TYPE_MISSED, 1);
        addCall("2003", VellaBexCallLog.TYPE_OUTGOING, 0);
        idle();
        assertEquals("2 missed calls", label(card));
        assertTrue(badge.isMessageMarkShown());
        // The badge draws its count as text, so the last text drawn on the shadow canvas is the
        // number shown.
        Canvas canvas = new Canvas();
        badge.draw(canvas);
        assertEquals("2", shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text);

        Intent intent = click(launcher, R.id.launch_call_log);
        assertEquals(CallLogLandActivity.class.getName(), cls(intent));
        assertEquals(2, intent.getIntExtra("MissedCall_Count", 0));
        // Building the call log activity with the card's intent lists all three rows. Once the
        // looper runs, the card shows no missed calls, so opening the log marked them seen.
        CallLogLandActivity log = Robolectric.buildActivity(CallLogLandActivity.class, intent).setup().get();
        assertEquals(3, ((ListView) log.findViewById(android.R.id.list)).getAdapter().getCount());
        idle();
        assertEquals("No missed calls", label(card));
        assertFalse(badge.isMessageMarkShown());
    }

    @Test
    public void dndCardFollowsRingerAndDndActivityToggles() {
        AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Starting from the normal ringer fixes which icon the card shows first.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        IndoorLauncher launcher = launch();
        CardButton card = (CardButton) launcher.findViewById(R.id.launch_dnd);
        assertEquals(R.drawable.ic_indoor_dnd, icon(card));
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The card follows the ringer-changed broadcast, so the test sends it itself after
        // changing the mode.
        mApp.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.ic_indoor_dnd_open, icon(card));

        Intent intent = click(launcher, R.id.launch_dnd);
        assertEquals(IndoorDndActivity.class.getName(), cls(intent));
        // IndoorDndActivity finishes in onCreate after toggling the ringer, here from silent to
        // normal; creating it a second time toggles it back.
        assertTrue(Robolectric.buildActivity(IndoorDndActivity.class, intent).create().get().isFinishing());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        Robolectric.buildActivity(IndoorDndActivity.class, intent).create();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void dialerCardOpensPredialDialerOrCurrentCallScreen() {
        IndoorLauncher launcher = launch();
        Intent intent = click(launcher, R.id.launch_dialer);
        assertEquals(IndoorDialerScreen.class.getName(), cls(intent));
        FvlCall predial = PhoneUtils.getCallFromIntent(intent);
        assertEquals(FvlCall.State.PREDIAL, predial.getCallState());
        // Closing the predial call leaves only the call made below for the second click.
        predial.closeCall();

        FvlCall call = FvlCallManager.getInstance().makeCall("2001", 1, FvlCall.MediaType.AUDIO);
        intent = click(launcher, R.id.launch_dialer);
        // With a call in progress, the same card opens the call screen for that call instead of
        // the dialer.
        assertEquals(IndoorCallScreen.class.getName(), cls(intent));
        assertEquals(call, PhoneUtils.getCallFromIntent(intent));
    }

    @Test
    public void launcherSetsWallpaperKeepsBackAndOpensContactsAndSettings() {
        IndoorLauncher launcher = launch();
        assertTrue(WallpaperManager.getInstance(mApp).hasResourceWallpaper(R.raw.desktop));
        // The launcher stays open on back, as a home screen does.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
        assertEquals(ContactsLandActivity.class.getName(), cls(click(launcher, R.id.launch_contacts)));
        assertEquals(SettingsHomeActivity.class.getName(), cls(click(launcher, R.id.launch_settings)));
        // Each click() took its own intent off the queue, so null here means no further activity
        // was started.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
