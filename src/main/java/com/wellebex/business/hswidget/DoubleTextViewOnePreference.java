package com.wellebex.business.hswidget;

import android.content.Context;
import android.util.AttributeSet;

import com.wellebex.business.R;

/**
 * Settings row that opens another screen: title, value text and an arrow on the right.
 */
public class DoubleTextViewOnePreference extends DoubleTextViewPreference {

    public DoubleTextViewOnePreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.bizwidgets_pref_value_arrow);
    }
}
