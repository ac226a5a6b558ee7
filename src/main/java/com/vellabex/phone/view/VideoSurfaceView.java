package com.vellabex.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import vellabex.api.call.FvlCall;

/**
 * Surface for a call's video (local preview or remote picture); the media platform draws the
 * call given to setCall into it.
 */
public class VideoSurfaceView extends SurfaceView {
    private FvlCall mCall;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCall(FvlCall call) {
        mCall = call;
    }
}
