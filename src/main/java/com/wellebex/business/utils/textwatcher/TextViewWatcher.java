package com.wellebex.business.utils.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Input limit for number fields: at most maxDecimals digits after the point and maxLength
 * characters in all (a negative value leaves that limit off). Subclasses that override
 * afterTextChanged keep the limit by calling super.
 */
public class TextViewWatcher implements TextWatcher {

    private final int maxDecimals;
    private final int maxLength;

    public TextViewWatcher(int maxDecimals, int maxLength) {
        this.maxDecimals = maxDecimals;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        int point = s.toString().indexOf('.');
        if (maxDecimals >= 0 && point >= 0 && s.length() - point - 1 > maxDecimals) {
            s.delete(point + 1 + maxDecimals, s.length());
        }
        if (maxLength >= 0 && s.length() > maxLength) {
            s.delete(maxLength, s.length());
        }
    }

    /** Tidies a typed number in place: a leading point gets a 0 ("." gives "0."), leading zeros before a digit go ("007" gives "7"). */
    protected void formatText(Editable s) {
        if (s == null) {
            return;
        }
        if (s.length() > 0 && s.charAt(0) == '.') {
            s.insert(0, "0");
        }
        while (s.length() > 1 && s.charAt(0) == '0' && Character.isDigit(s.charAt(1))) {
            s.delete(0, 1);
        }
    }
}
