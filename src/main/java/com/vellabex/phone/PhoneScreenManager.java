/*
 * Receives the call platform's callbacks. It opens the ring screen on a ring and the call screen
 * while a call is trying, alerting or talking, and relays each state change to the registered
 * PhoneScreenListeners. Phone screens report which one is in front, and hook keys set the tracked
 * hook state. getInstance prefers the manager the application registered and otherwise keeps one
 * base instance for the application context. Screen intents carry the call and are opened from the
 * application context; subclasses may override the getters to change which screen opens.
 */
package com.vellabex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vellabex.BaseApplication;
import com.vellabex.phone.ui.CallScreen;
import com.vellabex.phone.ui.DialerActivity;
import com.vellabex.phone.ui.IncomingActivity;
import com.vellabex.phone.ui.TransferDialerActivity;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.util.Logger;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

/**
 * Listener of the call platform: opens the ring and call screens and tells the
 * PhoneScreenListeners when a screen's call moves on. Apps replace it through
 * BaseApplication.getVellaBexManager().setPhoneScreenManager().
 */
public class PhoneScreenManager implements FvlCallManager.CallListener {
    protected static Logger sLog = Logger.get("PhoneScreenManager", 3);

    /**
     * Used only when the application registered no manager of its own.
     */
    private static PhoneScreenManager sDefault;

    protected Context mContext;
    /** The PhoneBaseActivity in front, or null. */
    protected Activity mForegroundScreen;
    /**
     * Set by onHandsetOffHook and cleared by onHandsetOnHook, which PhoneBaseActivity calls for
     * the CALL and ENDCALL keys.
     */
    private boolean mHandsetOffHook;
    /**
     * addPhoneScreenListener refuses duplicates, so a listener added twice is still told once per
     * event.
     */
    private final List<PhoneScreenListener> mListeners = new ArrayList<PhoneScreenListener>();

    protected PhoneScreenManager(Context context) {
        mContext = context;
    }

    /** The app's manager when it set one, else the base one. */
    public static synchronized PhoneScreenManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplication) {
            PhoneScreenManager psm = ((BaseApplication) app).getVellaBexManager()
                    .getPhoneScreenManager();
            if (psm != null) {
                return psm;
            }
        }
        // Rebuilt only when a different application context arrives; an app-registered manager
        // bypasses this cache entirely.
        if (sDefault == null || sDefault.mContext != app) {
            sDefault = new PhoneScreenManager(app);
        }
        return sDefault;
    }

    public void addPhoneScreenListener(PhoneScreenListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePhoneScreenListener(PhoneScreenListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Package-private: only the phone screens in this package set or clear it.
     */
    void setForegroundScreen(Activity activity) {
        mForegroundScreen = activity;
    }

    // FvlCallManager.CallListener

    @Override
    public void onIncoming(FvlCall call) {
        // Only asks the call to ring; the ring screen and ring tone start in onRing.
        call.ring();
    }

    @Override
    public void onRing(FvlCall call) {
        // The screen opens before the tone, and startRinging returns early when already ringing or
        // when the ringer is not in normal mode, so a silent ringer still gets the screen.
        startScreen(getRingScreenIntent(call));
        ToneManager.getInstance(mContext).startRinging();
    }

    @Override
    public void onCallStateChanged(FvlCall call, FvlCall.State preState, FvlCall.State state) {
        sLog.print("onCallStateChanged " + call.getId() + " " + preState + " -> " + state);
        // Each of these states launches the call screen, so a call going TRYING, ALERTING, TALKING
        // starts it three times.
        if (state == FvlCall.State.TRYING || state == FvlCall.State.ALERTING
                || state == FvlCall.State.TALKING) {
            startScreen(getCallScreenIntent(call));
        }
        // Iterating a copy lets a listener add or remove listeners from its callback without a
        // ConcurrentModificationException.
        List<PhoneScreenListener> listeners = new ArrayList<PhoneScreenListener>(mListeners);
        // Fires on any move out of PREDIAL or DIALING, including PREDIAL to DIALING.
        if ((preState == FvlCall.State.PREDIAL || preState == FvlCall.State.DIALING)
                && state != preState) {
            for (PhoneScreenListener l : listeners) {
                l.onDialScreenFinish(call);
            }
        }
        // Ring cleanup runs for each call leaving RING: its notification is cancelled, and the
        // tone stops only when hasRingingCall finds no call still in RING.
        if (preState == FvlCall.State.RING && state != FvlCall.State.RING) {
            PhoneNotificationManager.getInstance(mContext).cancelRingCallNotification(call);
            if (!hasRingingCall()) {
                ToneManager.getInstance(mContext).stopRinging();
            }
            for (PhoneScreenListener l : listeners) {
                l.onRingScreenFinish(call);
            }
        }
        // The call screen is told to close only when this call ends or becomes invalid and
        // PhoneUtils.getCurrentCall reports none, so ending one of two calls keeps it open.
        if ((state == FvlCall.State.ENDING || state == FvlCall.State.INVALID)
                && PhoneUtils.getCurrentCall() == null) {
            for (PhoneScreenListener l : listeners) {
                l.onCallScreenFinish();
            }
        }
        // The generic callback comes after the specific ones, so a listener sees a finish event
        // before the state change that caused it.
        for (PhoneScreenListener l : listeners) {
            l.onCallStateChanged(call, preState, state);
        }
    }

    private boolean hasRingingCall() {
        for (FvlCall c : FvlCallManager.getInstance().getCalls()) {
            if (c.getCallState() == FvlCall.State.RING) {
                return true;
            }
        }
        return false;
    }

    private void startScreen(Intent intent) {
        // A subclass whose intent getter returns null opens no screen.
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    // Screens

    /** The screen's intent for the call; NEW_TASK, as the application context starts it. */
    private Intent screenIntent(Class<?> screen, FvlCall call) {
        Intent intent = new Intent(mContext, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PhoneUtils.setCallToIntent(intent, call);
        return intent;
    }

    public Intent getCallScreenIntent(FvlCall call) {
        return screenIntent(CallScreen.class, call);
    }

    public Intent getRingScreenIntent(FvlCall call) {
        return screenIntent(IncomingActivity.class, call);
    }

    public Intent getDialScreenIntent(FvlCall call) {
        return screenIntent(DialerActivity.class, call);
    }

    /**
     * Built by TransferDialerActivity itself rather than screenIntent, so its flags and extras are
     * set there.
     */
    public Intent getTransferScreenIntent(FvlCall call) {
        return TransferDialerActivity.createTransferIntent(mContext, call);
    }

    /**
     * A new call uses the dial screen here; subclasses can point it elsewhere.
     */
    public Intent getNewCallScreenIntent(FvlCall call) {
        return getDialScreenIntent(call);
    }

    /**
     * The base always answers true; subclasses override it to keep the handset in video talks.
     */
    public boolean shouldHandFreeInVideoTalking() {
        return true;
    }

    public boolean isDialerForeground() {
        // DialerActivity is no PhoneBaseActivity, so only subclasses' dial screens report here.
        return false;
    }

    /**
     * True only when the screen registered through setForegroundScreen is a CallScreen; null gives
     * false.
     */
    public boolean isCallScreenForeground() {
        return mForegroundScreen instanceof CallScreen;
    }

    // Hook state; apps that own a handset act on the events in their subclass.

    public boolean isHandsetOffHook() {
        return mHandsetOffHook;
    }

    public void onHandsetOffHook() {
        mHandsetOffHook = true;
    }

    public void onHandsetOnHook() {
        mHandsetOffHook = false;
    }

    /**
     * Hands-free leaves the tracked hook state unchanged in the base.
     */
    public void onHandFree() {
    }
}
