// Stand-in for the device's VoIP platform service: one call and its state machine.
package vellabex.api.call;

import android.content.ContentValues;

import vellabex.api.FvlApplication;
import vellabex.api.storage.VellaBexCallLog;

public class FvlCall {

    public enum State { INVALID, PREDIAL, DIALING, TRYING, ALERTING, RING, TALKING, HOLDING, HELD, ENDING }

    public enum MediaType {
        AUDIO(0), VIDEO(1);

        private final int mValue;

        MediaType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    public enum VideoState { NONE, TALKING }

    public interface CallProfileListener {
        void onCallProfileChanged(FvlCall call);

        void onCallReceived(FvlCall call, FvlNumberProfile numberProfile);

        void onDTMFReceived(FvlCall call, int dtmf);
    }

    public interface VideoStateListener {
        void onVideoStateChanged(FvlCall call, VideoState preState, VideoState newState);
    }

    private static int sNextId = 1;

    private final FvlCallManager mManager;
    private final int mId;
    private final boolean mIncoming;
    State mState;
    private FvlNumberProfile mNumberProfile;
    private MediaType mMediaType;
    private VideoState mVideoState = VideoState.NONE;
    private boolean mIVR;
    private boolean mStarted;
    private boolean mRang;
    private boolean mAnswered;
    boolean mClosed;
    private final StringBuilder mSentDTMF = new StringBuilder();

    FvlCall(FvlCallManager manager, FvlNumberProfile profile, State state, MediaType media,
            boolean incoming) {
        synchronized (FvlCall.class) {
            mId = sNextId++;
        }
        mManager = manager;
        mNumberProfile = profile;
        mState = state;
        mMediaType = media;
        mIncoming = incoming;
    }

    public int getId() {
        return mId;
    }

    public State getCallState() {
        return mState;
    }

    public FvlNumberProfile getNumberProfile() {
        return mNumberProfile;
    }

    public void setNumberProfile(FvlNumberProfile profile) {
        mNumberProfile = profile;
        mManager.notifyProfileChanged(this);
    }

    public MediaType getMediaType() {
        return mMediaType;
    }

    public VideoState getVideoState() {
        return mVideoState;
    }

    public boolean isIVR() {
        return mIVR;
    }

    /** PREDIAL/DIALING -> TRYING -> ALERTING: the request is sent and the remote side rings. */
    public void startCall() {
        if (mClosed || (mState != State.PREDIAL && mState != State.DIALING)) {
            return;
        }
        mStarted = true;
        setState(State.TRYING);
        if (mState == State.TRYING) {
            setState(State.ALERTING);
        }
    }

    /** An incoming call accepted for ringing: it is listed and rings. */
    public void ring() {
        if (mClosed || mState != State.INVALID) {
            return;
        }
        mRang = true;
        mManager.addCall(this);
        setState(State.RING);
        if (mState == State.RING) {
            mManager.notifyRing(this);
        }
    }

    public void answerCall(MediaType type) {
        if (mClosed || mState != State.RING) {
            return;
        }
        mAnswered = true;
        mMediaType = type;
        talk();
    }

    /** Ends the call in any state; the call-log row is written here. Idempotent. */
    public void closeCall() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        State pre = mState;
        mState = State.INVALID;
        mManager.removeCall(this);
        writeCallLog();
        if (pre != State.INVALID) {
            mManager.notifyStateChanged(this, pre, State.INVALID);
        }
        setVideoState(VideoState.NONE);
    }

    public int sendDTMF(int c) {
        if (mClosed) {
            return -1;
        }
        mSentDTMF.append((char) c);
        return 0;
    }

    /** Stand-in: every DTMF char sent so far. */
    public String getSentDTMF() {
        return mSentDTMF.toString();
    }

    /** Attended transfer: both calls leave this phone. */
    public int makeTransfer(FvlCall target) {
        if (target == null || target == this || mClosed || target.mClosed) {
            return -1;
        }
        closeCall();
        target.closeCall();
        return 0;
    }

    /** Blind transfer: the call leaves this phone. */
    public int makeTransfer(String number) {
        if (mClosed || number == null || number.isEmpty()) {
            return -1;
        }
        closeCall();
        return 0;
    }

    /** Forwards a ringing call. */
    public int makeForward(String number) {
        if (mState != State.RING || number == null || number.isEmpty()) {
            return -1;
        }
        closeCall();
        return 0;
    }

    void talk() {
        if (mMediaType == MediaType.VIDEO) {
            mVideoState = VideoState.TALKING;
            setState(State.TALKING);
            mManager.notifyVideoStateChanged(this, VideoState.NONE, VideoState.TALKING);
        } else {
            setState(State.TALKING);
        }
    }

    void setIVR(boolean ivr) {
        mIVR = ivr;
        mManager.notifyProfileChanged(this);
    }

    void setVideoState(VideoState state) {
        VideoState pre = mVideoState;
        if (pre != state) {
            mVideoState = state;
            mManager.notifyVideoStateChanged(this, pre, state);
        }
    }

    void setState(State state) {
        State pre = mState;
        if (!mClosed && pre != state) {
            mState = state;
            mManager.notifyStateChanged(this, pre, state);
        }
    }

    private void writeCallLog() {
        int type;
        if (mIncoming) {
            type = mAnswered ? VellaBexCallLog.TYPE_INCOMING : mRang ? VellaBexCallLog.TYPE_MISSED : 0;
        } else {
            type = mStarted ? VellaBexCallLog.TYPE_OUTGOING : 0;
        }
        if (type == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(VellaBexCallLog.NUMBER, mNumberProfile.getDialedNumber());
        values.put(VellaBexCallLog.TYPE, type);
        values.put(VellaBexCallLog.NEW, type == VellaBexCallLog.TYPE_MISSED ? 1 : 0);
        values.put(VellaBexCallLog.DATE, System.currentTimeMillis());
        values.put(VellaBexCallLog.LINE, mNumberProfile.getLine());
        FvlApplication.getContext().getContentResolver().insert(VellaBexCallLog.CONTENT_URI, values);
    }
}
