/*
 * Static helpers around the platform call manager that the phone screens share. They decide which
 * calls count as active and which is current; create, place, answer, transfer, forward and close
 * calls; pass a call between screens as an id extra; name a call's state; and remember the last
 * dialer line in the default shared preferences. Call searches walk getCalls in list order and
 * return the first match.
 */
package com.vellabex.phone.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.vellabex.R;

import java.util.regex.Pattern;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

public class PhoneUtils {
    private static final String EXTRA_CALL_ID = "com.vellabex.phone.extra.CALL_ID";
    private static final String KEY_LAST_DIALER_LINE = "last_dialer_line";
    private static final Pattern P2P_NUMBER =
            Pattern.compile("^(\\d{1,3}\\.){3}\\d{1,3}(:\\d+)?$");

    /** Listed calls in these states count as active. */
    public static boolean isActive(FvlCall call) {
        // Any state not listed, such as PREDIAL or DIALING, counts as inactive.
        switch (call.getCallState()) {
            case RING:
            case TRYING:
            case ALERTING:
            case TALKING:
            case HOLDING:
            case HELD:
                return true;
            default:
                return false;
        }
    }

    /** The platform's current call while it is active, else the oldest active call, else null. */
    public static FvlCall getCurrentCall() {
        FvlCallManager cm = FvlCallManager.getInstance();
        FvlCall current = cm.getCurrentCall();
        // The platform's choice wins only while it is active; otherwise the first active call in
        // list order is used.
        if (current != null && isActive(current)) {
            return current;
        }
        for (FvlCall call : cm.getCalls()) {
            if (isActive(call)) {
                return call;
            }
        }
        return null;
    }

    public static FvlCall createCall(String number, int line, FvlCall.State state) {
        return FvlCallManager.getInstance().createCall(number, line, state, FvlCall.MediaType.AUDIO);
    }

    /** Every listed call counts, a dialer's PREDIAL/DIALING call too. */
    public static int getActiveCallCount() {
        // This is a plain size with no state check, so it can exceed the number of calls that
        // isActive accepts.
        return FvlCallManager.getInstance().getCalls().size();
    }

    /**
     * Closes every listed call except keep, whatever its state. A null keep closes them all.
     */
    public static void closeOtherCalls(FvlCall keep) {
        for (FvlCall call : FvlCallManager.getInstance().getCalls()) {
            if (call != keep) {
                call.closeCall();
            }
        }
    }

    public static void setCallToIntent(Intent intent, FvlCall call) {
        if (call != null) {
            intent.putExtra(EXTRA_CALL_ID, call.getId());
        }
    }

    public static FvlCall getCallFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CALL_ID)) {
            return null;
        }
        // hasExtra was checked above, so the -1 default matters only if the extra is not an int.
        return FvlCallManager.getInstance().getCall(intent.getIntExtra(EXTRA_CALL_ID, -1));
    }

    public static String getCallStateDescription(Context context, FvlCall call) {
        int id;
        // TRYING and ALERTING both read as calling, HOLDING and HELD both read as held, and any
        // state not listed reads as ended.
        switch (call.getCallState()) {
            case PREDIAL:
            case DIALING:
                id = R.string.phone_state_dialing;
                break;
            case TRYING:
            case ALERTING:
                id = R.string.phone_state_calling;
                break;
            case RING:
                id = R.string.phone_state_ringing;
                break;
            case TALKING:
                id = R.string.phone_state_talking;
                break;
            case HOLDING:
            case HELD:
                id = R.string.phone_state_held;
                break;
            default:
                id = R.string.phone_state_ended;
        }
        return context.getString(id);
    }

    /** The oldest call that is placed but not answered yet. */
    public static FvlCall getOutgoingCall() {
        for (FvlCall call : FvlCallManager.getInstance().getCalls()) {
            FvlCall.State state = call.getCallState();
            if (state == FvlCall.State.TRYING || state == FvlCall.State.ALERTING) {
                return call;
            }
        }
        return null;
    }

    /** An IP address (optionally with a port) is called directly, without an account line. */
    public static boolean isP2pNumber(String number) {
        // Surrounding spaces are trimmed before matching, and null is never treated as a P2P
        // number.
        return number != null && P2P_NUMBER.matcher(number.trim()).matches();
    }

    public static FvlCall makeCall(String number, int line, boolean isVideo) {
        return FvlCallManager.getInstance().makeCall(number, line,
                isVideo ? FvlCall.MediaType.VIDEO : FvlCall.MediaType.AUDIO);
    }

    public static int getDefaultDialerLine(Context context, int def) {
        // def is returned until setLastDialerUsedLine has stored a line.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_LAST_DIALER_LINE, def);
    }

    public static void setLastDialerUsedLine(Context context, int line) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(KEY_LAST_DIALER_LINE, line).apply();
    }

    public static int makeTransfer(FvlCall call, String number) {
        // Returns -1 when there is no call; otherwise it returns whatever the call's own
        // makeTransfer returns.
        return call == null ? -1 : call.makeTransfer(number);
    }

    public static int makeForward(FvlCall call, String number) {
        return call == null ? -1 : call.makeForward(number);
    }

    public static void answerCall(FvlCall call, boolean video) {
        if (call != null) {
            call.answerCall(video ? FvlCall.MediaType.VIDEO : FvlCall.MediaType.AUDIO);
        }
    }
}
