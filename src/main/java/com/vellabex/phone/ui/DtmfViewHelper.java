/*
 * Shows an in-call dial pad that sends DTMF tones to the current call. The pad is inflated from a
 * ViewStub on its first show and sized to the caller photo, and each key click sends a tone to
 * mCall. Text typed for each call is saved on hide and restored on show. It is keyed by call in a
 * WeakHashMap, so entries can drop once a call object is no longer referenced elsewhere. The call
 * given to setCall picks both the tone target and which saved text is used. resume and pause are
 * recorded so that a pad inflated later starts in the matching state.
 */
package com.vellabex.phone.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.vellabex.R;
import com.vellabex.phone.view.DialPad;
import com.vellabex.util.Logger;

import java.util.Map;
import java.util.WeakHashMap;

import vellabex.api.call.FvlCall;

public class DtmfViewHelper implements DialPad.OnKeyClickListener {
    private static Logger sLog = Logger.get("DtmfView", 3);

    private DialPad mDialPad;
    private ViewStub mViewStub;
    private ViewPager mCardPager;
    private FvlCall mCall;

    // Check pause or resume state, use for @mDialPad
    private boolean mResume;

    private Map<FvlCall, String> mDtmfMap = new WeakHashMap<FvlCall, String>();

    public DtmfViewHelper(CallScreen activity) {
        mViewStub = (ViewStub) activity.findViewById(R.id.dtmf);
        mCardPager = (ViewPager) activity.findViewById(R.id.card_pager);
    }

    public void setCall(FvlCall call) {
        mCall = call;
        sLog.print("setCall call=" + call);
    }

    public void show() {
        // Inflation happens once: the ViewStub is replaced by the pad, so later shows reuse
        // mDialPad.
        if (mDialPad == null) {
            mDialPad = (DialPad) mViewStub.inflate();
            setupView();
            updateDialPadSize();
        }

        mDialPad.setAlpha(0f);
        mDialPad.setVisibility(View.VISIBLE);
        // Clearing the listener removes the one hide installed, which would otherwise set the pad
        // GONE when this fade-in ends.
        mDialPad.animate().translationY(1f).alpha(1f).setListener(null);

        //set dtmf number
        String inputNumber = mDtmfMap.get(mCall);
        inputNumber = getDtmfInputNumber(inputNumber);
        mDialPad.setInputNumber(inputNumber);
    }

    public void hide() {
        if (mDialPad != null) {
            mDialPad.animate().translationY(0f).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mDialPad.setVisibility(View.GONE);
                }
            });

            String inputNumber = mDialPad.getInputNumber();
            inputNumber = getDtmfInputNumber(inputNumber);
            // Saved as soon as hide starts, before the fade-out finishes.
            mDtmfMap.put(mCall, inputNumber);
        }
    }

    public void resume() {
        if (mDialPad != null) {
            mDialPad.resume();
        }
        mResume = true;
    }

    public void pause() {
        if (mDialPad != null) {
            mDialPad.pause();
        }
        mResume = false;
    }

    public boolean isShowing() {
        return mDialPad != null && mDialPad.getVisibility() == View.VISIBLE;
    }

    private void setupView() {
        if (mResume) {
            mDialPad.resume();
        }

        View collapseHandle = mDialPad.findViewById(R.id.collapse_handle);
        collapseHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mDialPad.setOnKeyListener(this);
    }

    @Override
    public boolean onKeyClick(int c) {
        // With no call set, key clicks send nothing.
        if (mCall != null) {
            mCall.sendDTMF(c);
        }
        return false;
    }

    /**
     * Maps null, meaning no saved text for the call, to an empty string; other values pass through
     * unchanged.
     */
    private String getDtmfInputNumber(@Nullable String prev) {
        if (prev == null) {
            prev = "";
        }
        return prev;
    }

    /**
     * Matches the pad height to the measured height of the caller photo in the pager's first
     * child. If that child or photo is missing, the layout height is left as it is; a photo not
     * yet measured gives 0.
     */
    private void updateDialPadSize() {
        View child0 = mCardPager.getChildAt(0);
        View photoView = null;
        if (child0 != null) {
            photoView = child0.findViewById(R.id.caller_photo);
        }

        if (photoView != null) {
            int height = photoView.getMeasuredHeight();
            ViewGroup.LayoutParams params = mDialPad.getLayoutParams();
            params.height = height;
            mDialPad.setLayoutParams(params);
        }
    }
}
