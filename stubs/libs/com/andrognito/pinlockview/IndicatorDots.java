/*
 * Stand-in for com.andrognito.pinlockview.IndicatorDots, from the PinLockView library
 * (com.andrognito.pinlockview:pinlockview), which the Maven registry does not serve.
 * A small working replacement written from the app's callers, not from the library's source.
 *
 * A line of dots, one per PIN digit: filled for the digits entered, empty for the rest
 * ("●●○○○○" for 2 of 6). PinLockView updates it as keys are pressed.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This stub is a TextView of ● and ○ characters, while the library's IndicatorDots is a
 * LinearLayout of dot views.
 */
public class IndicatorDots extends TextView {

    private static final char FILLED = '\u25CF';
    private static final char EMPTY = '\u25CB';

    private int mPinLength;
    private int mFilled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        setTextColor(Color.DKGRAY);
        setLetterSpacing(0.3f);
    }

    /**
     * Sets how many dots are shown.
     */
    void setPinLength(int pinLength) {
        mPinLength = Math.max(0, pinLength);
        render();
    }

    /**
     * Fills the first {@code filled} dots.
     */
    void updateDot(int filled) {
        mFilled = Math.max(0, filled);
        render();
    }

    private void render() {
        StringBuilder dots = new StringBuilder(mPinLength);
        for (int i = 0; i < mPinLength; i++) {
            dots.append(i < mFilled ? FILLED : EMPTY);
        }
        setText(dots);
    }
}
