/*
 * Stand-in for com.goodiebag.pinview.Pinview, from the Pinview library (com.goodiebag:pinview),
 * which the Maven registry does not serve.
 * A small working replacement written from the app's callers (ConfigPinFragment,
 * ConfirmPinFragment), not from the library's source.
 *
 * A row of one-digit boxes (EditTexts) for a PIN. Typing a digit moves on to the next box, delete
 * in an empty box goes back to the previous one; once every box holds a digit, the listener's
 * onDataEntered is called, and getValue() gives the digits in order.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Pinview extends LinearLayout {

    /** The app's PINs have 6 digits. */
    private static final int PIN_LENGTH = 6;

    /**
     * onDataEntered gets only the view here, unlike the library's listener, which also gets a
     * boolean telling whether the user typed the digits.
     */
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview);
    }

    private final List<EditText> mBoxes = new ArrayList<>();
    private PinViewEventListener mListener;

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only go to the superclass: the box count is always PIN_LENGTH. The library's Pinview
     * takes its PIN length from an XML attribute or setPinLength.
     */
    public Pinview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int boxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        for (int i = 0; i < PIN_LENGTH; i++) {
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setSingleLine(true);
            box.setContentDescription("Chiffre " + (i + 1));
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onBoxChanged(index, s.length() > 0);
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && mBoxes.get(index).length() == 0 && index > 0) {
                    EditText previous = mBoxes.get(index - 1);
                    previous.setText("");
                    previous.requestFocus();
                    return true;
                }
                return false;
            });
            mBoxes.add(box);
            addView(box, new LayoutParams(boxWidth, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onBoxChanged(int index, boolean filled) {
        if (!filled) {
            return;
        }
        if (index + 1 < mBoxes.size()) {
            mBoxes.get(index + 1).requestFocus();
        }
        for (EditText box : mBoxes) {
            if (box.length() == 0) {
                return;
            }
        }
        if (mListener != null) {
            mListener.onDataEntered(this);
        }
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        mListener = listener;
    }

    /**
     * The digits entered, box by box.
     */
    public String getValue() {
        StringBuilder value = new StringBuilder(mBoxes.size());
        for (EditText box : mBoxes) {
            value.append(box.getText());
        }
        return value.toString();
    }
}
