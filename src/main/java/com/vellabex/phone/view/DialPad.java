/*
 * A self-inflating vertical dial pad. A digit key click is mapped through parallel id and
 * character tables to one character, plays its key tone while resumed, and is offered to the
 * listener, which may consume it; otherwise the character is appended to the input. The delete key
 * removes the last character and is never passed to the listener. resume and pause gate the tones,
 * and pause also stops any tone still playing.
 */
package com.vellabex.phone.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellabex.R;
import com.vellabex.phone.ToneManager;

/**
 * Number input with the keys 0-9 * # and a delete key; it inflates its own children, and child
 * views given in a layout follow them.
 */
public class DialPad extends LinearLayout implements View.OnClickListener {
    private static final int[] KEY_IDS = {
            R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2, R.id.dial_key_3,
            R.id.dial_key_4, R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7,
            R.id.dial_key_8, R.id.dial_key_9, R.id.dial_key_star, R.id.dial_key_pound,
    };
    /**
     * Index i here matches KEY_IDS[i], so both tables must keep the same order: index 10 is * and
     * index 11 is #.
     */
    private static final String KEY_CHARS = "0123456789*#";
    private static final int KEY_TONE_MS = 150;

    /** Told of each key; returning true keeps the key out of the input. */
    public interface OnKeyClickListener {
        boolean onKeyClick(int c);
    }

    private final TextView mInput;
    private OnKeyClickListener mListener;
    /**
     * Starts false, so a pad that is never resumed stays silent.
     */
    private boolean mResumed;

    public DialPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.phone_dial_pad, this, true);
        mInput = (TextView) findViewById(R.id.input);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.dial_key_delete).setOnClickListener(this);
    }

    public void setOnKeyListener(OnKeyClickListener listener) {
        mListener = listener;
    }

    /** Key tones play only between resume and pause. */
    public void resume() {
        mResumed = true;
    }

    public void pause() {
        mResumed = false;
        ToneManager.getInstance(getContext()).stopTone(getContext());
    }

    public String getInputNumber() {
        return mInput.getText().toString();
    }

    public void setInputNumber(String number) {
        mInput.setText(number == null ? "" : number);
    }

    public void clear() {
        mInput.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dial_key_delete) {
            CharSequence text = mInput.getText();
            if (!TextUtils.isEmpty(text)) {
                // Drops only the last character: 1234 becomes 123, and empty input stays empty.
                mInput.setText(text.subSequence(0, text.length() - 1));
            }
            return;
        }
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (KEY_IDS[i] == v.getId()) {
                // The index also serves as the tone type; for example, the # key at index 11 plays
                // tone 11.
                onKey(KEY_CHARS.charAt(i), i);
            }
        }
    }

    /** Tone types 0-11 of ToneGenerator are the DTMF tones of "0123456789*#". */
    private void onKey(char c, int tone) {
        if (mResumed) {
            ToneManager.getInstance(getContext()).playTone(getContext(), tone, KEY_TONE_MS);
        }
        // With no listener, or a listener returning false, the character is appended; returning
        // true leaves the input unchanged.
        if (mListener == null || !mListener.onKeyClick(c)) {
            mInput.append(String.valueOf(c));
        }
    }
}
