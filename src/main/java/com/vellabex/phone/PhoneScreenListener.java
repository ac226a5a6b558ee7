package com.vellabex.phone;

import vellabex.api.call.FvlCall;

/**
 * Told by PhoneScreenManager when a phone screen should close; override what is needed.
 */
public abstract class PhoneScreenListener {

    /** No call is left. */
    public void onCallScreenFinish() {
    }

    /** The call left PREDIAL/DIALING. */
    public void onDialScreenFinish(FvlCall call) {
    }

    /** The call left RING. */
    public void onRingScreenFinish(FvlCall call) {
    }

    /** Any state change of any call (after the ones above). */
    public void onCallStateChanged(FvlCall call, FvlCall.State preState, FvlCall.State state) {
    }
}
