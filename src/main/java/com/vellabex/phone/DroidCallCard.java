/*
 * Shows one call on the call screen. onCreateView inflates the layout from getLayoutId and wires
 * the DTMF soft key once. bindView then refreshes caller, state and time each time the adapter
 * binds. Subclasses change only the layout, as the ring card does.
 */
package com.vellabex.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellabex.R;
import com.vellabex.phone.action.ActionView;
import com.vellabex.phone.action.SoftKey;
import com.vellabex.phone.action.SoftKeyManager;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.phone.view.CallTimeView;

import vellabex.api.call.FvlCall;

/**
 * Call screen card: caller photo, name, number, state, talk time and the DTMF key.
 */
public class DroidCallCard extends CallCard {

    public DroidCallCard(Context context, FvlCall call) {
        super(context, call);
    }

    protected int getLayoutId() {
        return R.layout.phone_call_card;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Not attached here; the list that asked for the view attaches it.
        View v = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        View dtmf = v.findViewById(R.id.card_dtmf);
        // The DTMF key is wired only when the layout's view is an ActionView; a layout without it
        // gets no key.
        if (dtmf instanceof ActionView) {
            ((ActionView) dtmf).setSoftKey(new SoftKeyManager(mContext, mCall), SoftKey.DTMF);
        }
        return v;
    }

    @Override
    public void bindView(View v) {
        ContactDisplayManager manager = ContactDisplayManager.getInstance(mContext);
        // The holder is rebuilt on every bind, so any view in v may be swapped without stale
        // references.
        ContactDisplayManager.ViewHolder holder = manager.displayHolder()
                .withNameTextView((TextView) v.findViewById(R.id.card_name))
                .withNumberTextView((TextView) v.findViewById(R.id.card_number))
                .withPhotoView((ImageView) v.findViewById(R.id.caller_photo));
        // Wallpaper cropping fills the photo area, and hiding replaces the number fallback for a
        // missing name.
        holder.setWallPaperPhoto(true);
        holder.setHideNameWhenEmpty(true);
        manager.display(mCall, holder);
        ((TextView) v.findViewById(R.id.card_state))
                .setText(PhoneUtils.getCallStateDescription(mContext, mCall));
        CallTimeView time = (CallTimeView) v.findViewById(R.id.card_time);
        // The time view is optional and is pointed at this card's call on each bind.
        if (time != null) {
            time.setCall(mCall);
            time.setTimeEnabled(true);
        }
    }
}
