package com.vellabex.phone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

/**
 * The view of one call on a phone screen. It keeps the view it created.
 */
public abstract class CallCard {
    protected final Context mContext;
    protected final FvlCall mCall;
    private View mView;

    protected CallCard(Context context, FvlCall call) {
        mContext = context;
        mCall = call;
    }

    public FvlCall getCall() {
        return mCall;
    }

    public View getView() {
        return mView;
    }

    public View createView(ViewGroup parent) {
        mView = onCreateView(parent);
        return mView;
    }

    protected abstract View onCreateView(ViewGroup parent);

    /** Shows the call's current caller, state and time in v. */
    public abstract void bindView(View v);

    /** Makes this card's call the platform's current call. */
    public void setCurrent() {
        FvlCallManager.getInstance().setCurrentCall(mCall);
    }
}
