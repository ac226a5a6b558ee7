/*
 * Draws the image first. Then, only when the badge is not hidden and the count is positive, it
 * draws a red circle with the white count over the top right corner. Both setters invalidate, so
 * the next draw reflects the change.
 */
package com.vellabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a red number badge in its top right corner.
 */
public class MarkedImageView extends ImageView {
    private int mMessageNumber;
    /**
     * Starts hidden, so a badge needs hideMessageMark(false) as well as a positive number.
     */
    private boolean mMarkHidden = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageNumber(int number) {
        mMessageNumber = number;
        invalidate();
    }

    public void hideMessageMark(boolean hide) {
        mMarkHidden = hide;
        invalidate();
    }

    public boolean isMessageMarkShown() {
        return !mMarkHidden && mMessageNumber > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMessageMarkShown()) {
            return;
        }
        // The radius is 10dp. At density 2, r is 20px: the circle is centred 20px in from the
        // right and top edges, the text is 24px and its baseline is at y 28. Counts above 99 read
        // 99+.
        float r = getResources().getDisplayMetrics().density * 10;
        float cx = getWidth() - r;
        mPaint.setColor(Color.RED);
        canvas.drawCircle(cx, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(r * 1.2f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String text = mMessageNumber > 99 ? "99+" : String.valueOf(mMessageNumber);
        canvas.drawText(text, cx, r * 1.4f, mPaint);
    }
}
