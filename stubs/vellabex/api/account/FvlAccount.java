// Stand-in for the device's VoIP platform service: a SIP account (one per line).
package vellabex.api.account;

public class FvlAccount {

    public enum State { UNREGISTERED, REGISTER_SUCCESS }

    State mState = State.UNREGISTERED;
}
