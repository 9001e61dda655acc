/*
 * Stand-in for com.andrognito.pinlockview.PinLockView, from the PinLockView library
 * (com.andrognito.pinlockview:pinlockview), which the Maven registry does not serve.
 * A small working replacement written from the app's callers, not from the library's source.
 *
 * A PIN pad: keys 1-9, 0 and a delete key, plain Buttons in four rows. Each key press changes the
 * entered PIN, refreshes the attached IndicatorDots and tells the listener; once the PIN has the
 * length set with setPinLength, the listener's onComplete gets it. Some callers assign the public
 * field mIndicatorDots directly instead of calling attachIndicatorDots, so the dots are always
 * read from that field.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * This stub is a LinearLayout of plain Buttons, while the library's PinLockView is a RecyclerView
 * with its own keypad adapter.
 */
public class PinLockView extends LinearLayout {

    /** The app's PINs have 6 digits; every caller also sets it with setPinLength(6). */
    private static final int DEFAULT_PIN_LENGTH = 6;

    /** Key labels, row by row; an empty label leaves the cell blank. */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", "\u232B"},
    };

    /**
     * This field is public here so callers can assign it. The library keeps its dots private and
     * sets them through attachIndicatorDots.
     */
    public IndicatorDots mIndicatorDots;

    private PinLockListener mPinLockListener;
    private int mPinLength = DEFAULT_PIN_LENGTH;
    private String mPin = "";

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes such as the library's pinLength or keypad colours are not read here, so the
     * length stays 6 until setPinLength is called.
     */
    public PinLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        buildKeys(context);
    }

    private void buildKeys(Context context) {
        for (String[] labels : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String label : labels) {
                LayoutParams cell = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                if (label.isEmpty()) {
                    row.addView(new View(context), cell);
                    continue;
                }
                Button key = new Button(context);
                key.setText(label);
                if (label.equals("\u232B")) {
                    key.setContentDescription("Effacer");
                    key.setOnClickListener(v -> deleteDigit());
                } else {
                    final char digit = label.charAt(0);
                    key.setContentDescription(label);
                    key.setOnClickListener(v -> addDigit(digit));
                }
                row.addView(key, cell);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addDigit(char digit) {
        if (mPin.length() >= mPinLength) {
            return;
        }
        mPin = mPin + digit;
        updateDots();
        String pin = mPin;
        if (mPinLockListener != null) {
            mPinLockListener.onPinChange(pin.length(), pin);
            if (pin.length() == mPinLength) {
                mPinLockListener.onComplete(pin);
            }
        }
    }

    private void deleteDigit() {
        if (mPin.isEmpty()) {
            return;
        }
        mPin = mPin.substring(0, mPin.length() - 1);
        updateDots();
        String pin = mPin;
        if (mPinLockListener != null) {
            mPinLockListener.onPinChange(pin.length(), pin);
            if (pin.isEmpty()) {
                mPinLockListener.onEmpty();
            }
        }
    }

    private void updateDots() {
        if (mIndicatorDots != null) {
            mIndicatorDots.setPinLength(mPinLength);
            mIndicatorDots.updateDot(mPin.length());
        }
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        mPinLockListener = pinLockListener;
    }

    /**
     * Sets how many digits make a complete PIN. A PIN already longer is cut to that length.
     */
    public void setPinLength(int pinLength) {
        mPinLength = Math.max(1, pinLength);
        if (mPin.length() > mPinLength) {
            mPin = mPin.substring(0, mPinLength);
        }
        updateDots();
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        updateDots();
    }

    /**
     * Clears the entered PIN and empties the dots, without telling the listener.
     */
    public void resetPinLockView() {
        mPin = "";
        updateDots();
    }
}
