/*
 * Opens the dialer fragment for one call, in transfer or forward mode read from an int extra, and
 * closes itself once that call is gone. createIntent stores the call as an id in the intent, and
 * onCreate reads it back. If no call comes back, the activity finishes at once. The screen
 * listener is added in onCreate after that check and removed in onDestroy. It compares calls by
 * reference against mCall.
 */
package com.vellabex.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellabex.R;
import com.vellabex.phone.PhoneScreenListener;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.util.PhoneUtils;

import vellabex.api.call.FvlCall;

/**
 * Hosts DialerFragment in TRANSFER or FORWARD mode for the call in the intent; finishes when that
 * call ends (or, forwarding, stops ringing).
 */
public class TransferDialerActivity extends AppCompatActivity {
    private static final String EXTRA_DIAL_TYPE = "com.vellabex.phone.extra.DIAL_TYPE";

    private FvlCall mCall;

    private final PhoneScreenListener mScreenListener = new PhoneScreenListener() {
        @Override
        public void onRingScreenFinish(FvlCall call) {
            // A transfer dialer ignores the ring screen finishing; only a forward dialer closes
            // with it.
            if (call == mCall && getDialType() == DialerFragment.DialType.FORWARD) {
                finish();
            }
        }

        @Override
        public void onCallStateChanged(FvlCall call, FvlCall.State preState,
                FvlCall.State state) {
            // ENDING is enough, so the dialer closes as soon as the call starts ending.
            if (call == mCall
                    && (state == FvlCall.State.ENDING || state == FvlCall.State.INVALID)) {
                finish();
            }
        }
    };

    public static Intent createForwardIntent(Context context, FvlCall call) {
        return createIntent(context, call, DialerFragment.DialType.FORWARD);
    }

    public static Intent createTransferIntent(Context context, FvlCall call) {
        return createIntent(context, call, DialerFragment.DialType.TRANSFER);
    }

    private static Intent createIntent(Context context, FvlCall call,
            DialerFragment.DialType type) {
        Intent intent = new Intent(context, TransferDialerActivity.class);
        // NEW_TASK allows the intent to be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The mode is stored as its int value, and getDialType turns it back with
        // DialType.valueOf.
        intent.putExtra(EXTRA_DIAL_TYPE, type.value());
        PhoneUtils.setCallToIntent(intent, call);
        return intent;
    }

    private DialerFragment.DialType getDialType() {
        // A missing extra defaults to TRANSFER, and a value that valueOf does not recognise (null)
        // also falls back to TRANSFER.
        DialerFragment.DialType type = DialerFragment.DialType.valueOf(
                getIntent().getIntExtra(EXTRA_DIAL_TYPE, DialerFragment.DialType.TRANSFER.value()));
        return type != null ? type : DialerFragment.DialType.TRANSFER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_dialer);
        mCall = PhoneUtils.getCallFromIntent(getIntent());
        // Without its call the screen has nothing to act on, so it finishes before any listener is
        // added.
        if (mCall == null) {
            finish();
            return;
        }
        PhoneScreenManager.getInstance(this).addPhoneScreenListener(mScreenListener);
        // After a restore the fragment manager brings the dialer back, in its mode.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dialer_container, DialerFragment.newInstance(getDialType()))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the listener added in onCreate.
        PhoneScreenManager.getInstance(this).removePhoneScreenListener(mScreenListener);
    }
}
