// Stand-in for the device's VoIP platform service: a SIP account (one per line).
package vellabex.api.account;

public class FvlAccount {

    public enum State { UNREGISTERED, REGISTERING, REGISTER_SUCCESS, REGISTER_FAILED }

    private final int mLine;
    State mState = State.UNREGISTERED;

    FvlAccount(int line) {
        mLine = line;
    }

    public int getLine() {
        return mLine;
    }

    public State getState() {
        return mState;
    }
}
