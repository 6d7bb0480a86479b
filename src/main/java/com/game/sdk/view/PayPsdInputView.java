/*
 * An EditText that takes only digits, masks them and stops at six characters.
 */
package com.game.sdk.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The six-digit payment password box.
 */
public class PayPsdInputView extends EditText {
    public static final int PASSWORD_LENGTH = 6;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters set in XML; the length filter also cuts pasted text to
        // six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    public String getPasswordString() {
        // May return fewer than six digits, so callers must check the length.
        return getText().toString().trim();
    }
}
