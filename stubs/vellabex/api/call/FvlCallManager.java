// Stand-in for the device's VoIP platform service: the call manager, its listeners, audio device
// and mute, and the far side (SIP server and remote party) driven by the remote* methods.
package vellabex.api.call;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.FvlApplication;
import vellabex.api.internal.platform.media.FvlAudioSystem;

public class FvlCallManager {

    public interface CallListener {
        void onIncoming(FvlCall c);

        void onRing(FvlCall c);

        void onCallStateChanged(FvlCall c, FvlCall.State pre, FvlCall.State state);
    }

    private static FvlCallManager sInstance;

    private final FvlApplication mApp = FvlApplication.getInstance();
    private CallListener mCallListener;
    private final List<FvlCall.CallProfileListener> mProfileListeners = new ArrayList<>();
    private final List<FvlCall.VideoStateListener> mVideoListeners = new ArrayList<>();
    private final List<FvlCall> mCalls = new ArrayList<>();
    private FvlCall mCurrentCall;
    private int mAudioDevice = 1;
    private boolean mMute;
    private FvlAudioSystem mAudioSystem;

    public static synchronized FvlCallManager getInstance() {
        if (sInstance == null || sInstance.mApp != FvlApplication.getInstance()) {
            sInstance = new FvlCallManager();
        }
        return sInstance;
    }

    public void setCallListener(CallListener l) {
        mCallListener = l;
    }

    public void addCallProfileListener(FvlCall.CallProfileListener l) {
        if (!mProfileListeners.contains(l)) {
            mProfileListeners.add(l);
        }
    }

    public void removeCallProfileListener(FvlCall.CallProfileListener l) {
        mProfileListeners.remove(l);
    }

    public void addVideoStateListener(FvlCall.VideoStateListener l) {
        if (!mVideoListeners.contains(l)) {
            mVideoListeners.add(l);
        }
    }

    public void removeVideoStateListener(FvlCall.VideoStateListener l) {
        mVideoListeners.remove(l);
    }

    /** A new outgoing call in PREDIAL or DIALING, listed at once. */
    public FvlCall createCall(String number, int line, FvlCall.State state, FvlCall.MediaType media) {
        FvlCall call = new FvlCall(this, new FvlNumberProfile(number, line),
                FvlCall.State.INVALID, media, false);
        addCall(call);
        call.setState(state == FvlCall.State.DIALING ? FvlCall.State.DIALING : FvlCall.State.PREDIAL);
        return call;
    }

    public FvlCall makeCall(String number, int line, FvlCall.MediaType media) {
        FvlCall call = createCall(number, line, FvlCall.State.DIALING, media);
        call.startCall();
        return call;
    }

    public FvlCall getCall(int id) {
        for (FvlCall call : mCalls) {
            if (call.getId() == id) {
                return call;
            }
        }
        return null;
    }

    /** Calls not yet closed, oldest first. */
    public List<FvlCall> getCalls() {
        return new ArrayList<>(mCalls);
    }

    /** The call set current while it lasts, else the newest call. */
    public FvlCall getCurrentCall() {
        if (mCurrentCall != null && mCalls.contains(mCurrentCall)) {
            return mCurrentCall;
        }
        return mCalls.isEmpty() ? null : mCalls.get(mCalls.size() - 1);
    }

    public void setCurrentCall(FvlCall c) {
        mCurrentCall = c;
    }

    /** 1 hands-free, 3 handset: routed at once while a call is listed, else kept for the next. */
    public void setAudioDevice(int device) {
        mAudioDevice = device;
        if (mCalls.isEmpty()) {
            return;
        }
        int audioDevice = device == 1 ? FvlAudioSystem.AUDIO_DEVICE_HANDSFREE
                : device == 3 ? FvlAudioSystem.AUDIO_DEVICE_HANDSET : FvlAudioSystem.DEVICE_INVALID;
        getAudioSystem().setAudioDevice(audioDevice);
    }

    public int getAudioDevice() {
        return mAudioDevice;
    }

    public boolean isSpeakerphoneOn() {
        return mAudioDevice == 1;
    }

    public void setMute(boolean on) {
        mMute = on;
        getAudioSystem().setMicMute(on ? FvlAudioSystem.MIC_MUTE_ON : FvlAudioSystem.MIC_MUTE_OFF);
    }

    public boolean isMute() {
        return mMute;
    }

    // ---- far side (stand-in only) ----

    /** A call comes in: the listener lets it ring (call.ring()) or refuses it (closeCall()). */
    public FvlCall remoteIncomingCall(String number, int line, FvlCall.MediaType media) {
        return remoteIncomingCall(number, "", line, media);
    }

    /** The same with the caller's display name, as a SIP From header carries it. */
    public FvlCall remoteIncomingCall(String number, String name, int line, FvlCall.MediaType media) {
        FvlNumberProfile profile = new FvlNumberProfile(number, line);
        profile.setDisplayName(name);
        FvlCall call = new FvlCall(this, profile, FvlCall.State.INVALID, media, true);
        for (FvlCall.CallProfileListener l : new ArrayList<>(mProfileListeners)) {
            l.onCallReceived(call, call.getNumberProfile());
        }
        if (mCallListener != null) {
            mCallListener.onIncoming(call);
        }
        return call;
    }

    /** The remote party answers an outgoing call. */
    public void remoteAnswer(FvlCall c) {
        if (c.getCallState() == FvlCall.State.TRYING || c.getCallState() == FvlCall.State.ALERTING) {
            c.talk();
        }
    }

    /** The remote party hangs up: ENDING, then closed if no listener closed it. */
    public void remoteHangup(FvlCall c) {
        c.setState(FvlCall.State.ENDING);
        c.closeCall();
    }

    public void remoteSetIvr(FvlCall c, boolean ivr) {
        c.setIVR(ivr);
    }

    public void remoteVideoState(FvlCall c, FvlCall.VideoState s) {
        c.setVideoState(s);
    }

    // ---- used by FvlCall ----

    void addCall(FvlCall call) {
        mCalls.add(call);
    }

    /** The last call closed releases the audio path: device invalid, microphone unmuted. */
    void removeCall(FvlCall call) {
        mCalls.remove(call);
        if (mCalls.isEmpty()) {
            getAudioSystem().setAudioDevice(FvlAudioSystem.DEVICE_INVALID);
            setMute(false);
        }
    }

    /** A call that starts talking takes the current audio device. */
    void notifyStateChanged(FvlCall call, FvlCall.State pre, FvlCall.State state) {
        if (state == FvlCall.State.TALKING) {
            setAudioDevice(mAudioDevice);
        }
        if (mCallListener != null) {
            mCallListener.onCallStateChanged(call, pre, state);
        }
    }

    void notifyRing(FvlCall call) {
        if (mCallListener != null) {
            mCallListener.onRing(call);
        }
    }

    void notifyProfileChanged(FvlCall call) {
        for (FvlCall.CallProfileListener l : new ArrayList<>(mProfileListeners)) {
            l.onCallProfileChanged(call);
        }
    }

    void notifyVideoStateChanged(FvlCall call, FvlCall.VideoState pre, FvlCall.VideoState state) {
        for (FvlCall.VideoStateListener l : new ArrayList<>(mVideoListeners)) {
            l.onVideoStateChanged(call, pre, state);
        }
    }

    private FvlAudioSystem getAudioSystem() {
        if (mAudioSystem == null) {
            mAudioSystem = new FvlAudioSystem();
        }
        return mAudioSystem;
    }
}
