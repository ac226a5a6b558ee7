package com.vellabex.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import vellabex.api.call.FvlCall;

/**
 * Surface for a call's video (local preview or remote picture). No media service draws into it
 * here, so setCall keeps nothing.
 */
public class VideoSurfaceView extends SurfaceView {
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCall(FvlCall call) {
    }
}
