package com.vellabex.phone;

import android.content.Context;

import com.vellabex.R;

import vellabex.api.call.FvlCall;

/**
 * Ring screen card: caller photo, name, number and state.
 */
public class DroidRingCard extends DroidCallCard {

    public DroidRingCard(Context context, FvlCall call) {
        super(context, call);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_ring_card;
    }
}
