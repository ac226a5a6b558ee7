/*
 * Drives the indoor dial pad screen where a number is typed and an outgoing call is placed.
 * processIntent binds the screen to the call carried by the intent, or creates a new PREDIAL call
 * from the intent's data, then shows its dialed number and checks the handset state. The call
 * button, lifting the handset and the hands-free key with the speaker on all lead to makeCall,
 * which starts the call. finishThis closes the bound call before finishing, while the listener
 * registered in onCreate and removed in onDestroy only finishes the screen.
 */
package com.vellabex.indoor.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.android.calllog.CallLogLandActivity;
import com.android.calllog.util.CallLogUtils;
import com.android.contacts.ContactsLandActivity;
import com.vellabex.indoor.IndoorDssKeyUtils;
import com.vellabex.indoor.R;
import com.vellabex.phone.HandsetManager;
import com.vellabex.phone.PhoneBaseActivity;
import com.vellabex.phone.PhoneScreenListener;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.ToneManager;
import com.vellabex.phone.util.CallUriUtils;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.phone.view.DialPad;
import com.vellabex.util.Logger;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;
import vellabex.api.call.FvlNumberProfile;

/**
 * A place for user to call others numbers.
 */
public class IndoorDialerScreen extends PhoneBaseActivity implements View.OnClickListener {

    private static Logger sLog = Logger.get("DialerScreen", 3);

    /**
     * The check compares by reference, so a finish event for any other call leaves this screen
     * open.
     */
    private PhoneScreenListener mScreenListener = new PhoneScreenListener() {
        @Override
        public void onDialScreenFinish(FvlCall call) {
            if (mCall == call) {
                finish();
            }
        }
    };

    private ToneManager mToneManager;
    private DialPad mDialPad;
    /**
     * Replaced on every processIntent, from onCreate and from onNewIntent, and read by the tone,
     * hands-free and call paths below.
     */
    private FvlCall mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_indoor_dialer_screen);

        // Must stay paired with the removal in onDestroy, or the manager keeps a listener that
        // finishes a destroyed activity.
        PhoneScreenManager.getInstance(this).addPhoneScreenListener(mScreenListener);

        mDialPad = (DialPad) findViewById(R.id.dial_pad);

        View callButton = findViewById(R.id.call);
        if (callButton != null) {
            callButton.setOnClickListener(this);
        }

        mToneManager = ToneManager.getInstance(this);

        // Runs after mDialPad is found, because processIntent writes the dialed number into it.
        processIntent(getIntent());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turn the screen on and keep it on while this window is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebinds mCall, so the screen follows whichever call the latest intent
        // carries.
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        mCall = PhoneUtils.getCallFromIntent(intent);
        if (mCall == null) {
            Uri data = intent.getData();
            sLog.print("mCall is null, create new PREDIAL call!");
            mCall = PhoneUtils.createCall(
                    CallUriUtils.getNumberFromUri(data),
                    CallUriUtils.getLineFromUri(data),
                    FvlCall.State.PREDIAL
            );
        }

        // Any state other than PREDIAL or DIALING finishes the screen, but finish() does not
        // return early, so the handset check below still runs.
        if (mCall.getCallState() != FvlCall.State.PREDIAL &&
                mCall.getCallState() != FvlCall.State.DIALING) {
            sLog.print("mCall is no longer to be PREDIAL or DIALING, ignored");
            finish();
        } else {
            FvlNumberProfile numberProfile = mCall.getNumberProfile();
            // Show the dialed number in the dial pad.
            mDialPad.setInputNumber(numberProfile.getDialedNumber());
        }

        HandsetManager handsetManager = HandsetManager.getInstance(this);

        boolean screenOffHook = handsetManager.isScreenOffHook();
        boolean deviceOffHook = handsetManager.isDeviceOffHook();

        // Only the case where the screen state says off hook but the device reads on hook is
        // handled; the reverse mismatch is ignored. The superclass handler is called directly,
        // skipping this class's override, so the tone is not stopped and a PREDIAL call stays
        // open; only a DIALING call is closed with the screen.
        if (screenOffHook != deviceOffHook) {
            if (!deviceOffHook) {
                sLog.print("Handset status is not equals from " +
                        "PhoneScreenManager to status file");
                // The device is on hook, so do onhook operations!
                super.onHandsetOnHook();

                if (mCall.getCallState() == FvlCall.State.DIALING) {
                    // Cancel the dialing call while the handset is on hook.
                    sLog.warn("finish DIALING, because the device status if off hook!");
                    finishThis();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mDialPad.resume();

        // Play the tone while the call is dialing.
        if (mCall != null && mCall.getCallState() == FvlCall.State.DIALING) {
            // Only DIALING plays the tone, not PREDIAL; since onPause stops it, it starts again on
            // each resume.
            mToneManager.playTone(this, 16);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mDialPad.pause();
        // Stopped on every pause whether or not a tone was started.
        mToneManager.stopTone(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the bound call as well, unlike a plain finish().
        finishThis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PhoneScreenManager.getInstance(this).removePhoneScreenListener(mScreenListener);
    }

    @Override
    public void onClick(View v) {
        // Only the call button is registered here, so every click places the call.
        makeCall();
    }

    @Override
    protected void onHandsetOffHook() {
        super.onHandsetOffHook();

        // Lifting the handset dials the pad's number, or with an empty pad fills in the redial
        // number instead.
        makeCall();
    }

    @Override
    protected void onHandsetOnHook() {
        super.onHandsetOnHook();

        mToneManager.stopTone(this);
        finishThis();
    }

    @Override
    protected void onHandFree() {
        // Read before super.onHandFree runs, so the branch below follows the speaker state from
        // before the key press.
        boolean isSpeakerOn = FvlCallManager.getInstance().isSpeakerphoneOn();

        super.onHandFree();

        if (isSpeakerOn) {
            // With the speakerphone on, drop a dialing call that has no
            // input number, otherwise make the call.
            String input = mDialPad.getInputNumber();
            // With the speaker on, an empty pad and a DIALING call, the call is closed; an empty
            // pad with a PREDIAL call goes to makeCall, which fills in the last outgoing number.
            if (TextUtils.isEmpty(input) && mCall != null
                    && mCall.getCallState() == FvlCall.State.DIALING) {
                finishThis();
            } else {
                makeCall();
            }
        }
    }

    /**
     * Closing first makes leaving through this path end the pending call; the listener and
     * processIntent call plain finish() and leave the call as it is.
     */
    private void finishThis() {
        if (mCall != null) {
            mCall.closeCall();
        }
        finish();
    }

    private void makeCall() {
        String input = mDialPad.getInputNumber();
        // An empty pad gives a two-step redial: the first press only fills in the last outgoing
        // number, and a second press dials it.
        if (TextUtils.isEmpty(input)) {
            // Fill in the last dialed number
            String redialNum = CallLogUtils.getLastOutgoingCall(this);
            mDialPad.setInputNumber(redialNum);
            return;
        }

        if (mCall != null) {
            // Start call
            FvlNumberProfile numberProfile = mCall.getNumberProfile();
            // The pad's text is written into the profile and set back on the call before
            // startCall, so the call dials what the pad shows.
            numberProfile.setDialedNumber(input);
            mCall.setNumberProfile(numberProfile);
            mCall.startCall();
        }
    }

    public static Intent createDialIntent(Context context, FvlCall call) {
        Intent intent = new Intent(context, IndoorDialerScreen.class);
        // NEW_TASK is needed because IndoorScreenManager starts this from an application context,
        // not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PhoneUtils.setCallToIntent(intent, call);
        return intent;
    }

    ////////////////////////////  Button clicked ////////////////////////////
    public void onStartCallLogApp(View v) {
        Intent intent = new Intent(this, CallLogLandActivity.class);
        startActivity(intent);
    }

    public void onStartContactsApp(View v) {
        Intent intent = new Intent(this, ContactsLandActivity.class);
        startActivity(intent);
    }

    public void onCallManagement(View v) {
        IndoorDssKeyUtils.callDssKey(this, 1);
    }

    public void onCallSecurity(View v) {
        IndoorDssKeyUtils.callDssKey(this, 2);
    }
}
