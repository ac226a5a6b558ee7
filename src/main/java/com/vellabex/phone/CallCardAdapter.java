/*
 * Keeps the list rows of a call screen in step with the platform's calls: each active call gets a
 * CallCard, built by the factory only the first time the call is seen. After setup, every state
 * change reported through PhoneScreenManager rebuilds the list. Between resume and pause, existing
 * views are rebound at once. Call setup before expecting updates and release when done, which
 * stops updates and drops the cards.
 */
package com.vellabex.phone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellabex.phone.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.FvlApplication;
import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

/**
 * One CallCard per active call, oldest first. Between setup and release it follows the calls
 * through PhoneScreenManager; a call keeps its card (and the card its view) while it lasts.
 */
public class CallCardAdapter extends BaseAdapter {

    public interface CallCardFactory {
        CallCard onNewCallCard(FvlCall call);
    }

    private final CallCardFactory mFactory;
    /**
     * Replaced wholesale by refresh rather than edited, so cards of calls that ended or became
     * inactive simply drop out.
     */
    private List<CallCard> mCards = new ArrayList<CallCard>();
    private PhoneScreenManager mScreenManager;
    /**
     * Set only between resume and pause; outside that window rows are bound only when the list
     * asks getView for them.
     */
    private boolean mResumed;

    private final PhoneScreenListener mListener = new PhoneScreenListener() {
        @Override
        public void onCallStateChanged(FvlCall call, FvlCall.State preState, FvlCall.State state) {
            // Any state change of any call triggers a full rebuild, whatever the states are.
            refresh();
        }
    };

    public CallCardAdapter(CallCardFactory factory) {
        mFactory = factory;
    }

    /**
     * Registers with the manager in effect now; it is kept so release removes the listener from
     * the same manager.
     */
    public void setup() {
        mScreenManager = PhoneScreenManager.getInstance(FvlApplication.getContext());
        mScreenManager.addPhoneScreenListener(mListener);
        refresh();
    }

    public void resume() {
        mResumed = true;
        refresh();
    }

    public void pause() {
        mResumed = false;
    }

    public void release() {
        if (mScreenManager != null) {
            mScreenManager.removePhoneScreenListener(mListener);
        }
        // A later refresh starts from an empty list, so every active call then gets a new card and
        // view.
        mCards.clear();
    }

    /** Rebuilds the card list; while resumed the existing card views are rebound too. */
    private void refresh() {
        List<CallCard> cards = new ArrayList<CallCard>();
        for (FvlCall call : FvlCallManager.getInstance().getCalls()) {
            if (PhoneUtils.isActive(call)) {
                CallCard card = findCard(call);
                // Reused cards keep their views; with calls A and B listed and a new C, only C
                // reaches the factory.
                cards.add(card != null ? card : mFactory.onNewCallCard(call));
            }
        }
        mCards = cards;
        // Rebinding here covers views already on screen; rows not yet shown are bound in getView
        // instead.
        if (mResumed) {
            for (CallCard card : mCards) {
                if (card.getView() != null) {
                    card.bindView(card.getView());
                }
            }
        }
        notifyDataSetChanged();
    }

    private CallCard findCard(FvlCall call) {
        for (CallCard card : mCards) {
            // Calls are matched by identity, not by id or equals.
            if (card.getCall() == call) {
                return card;
            }
        }
        return null;
    }

    public FvlCall getCall(int position) {
        return mCards.get(position).getCall();
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The call id as row id keeps a row tied to its call when calls end or reorder.
        return mCards.get(position).getCall().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallCard card = mCards.get(position);
        View v = card.getView();
        // convertView is not used: each card creates its view once and reuses it, so one call's
        // view is never rebound to another call.
        if (v == null) {
            v = card.createView(parent);
        }
        card.bindView(v);
        return v;
    }
}
