/*
 * Keeps a value string and writes it into the R.id.pref_value_text view of its widget layout each
 * time the row is bound; subclasses pick another widget layout through the package-private
 * constructor.
 */
package com.wellebex.business.hswidget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.wellebex.business.R;

/**
 * Settings row with the title on the left and a value text on the right (version, state).
 */
public class DoubleTextViewPreference extends Preference {

    private CharSequence valueText;

    public DoubleTextViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.bizwidgets_pref_value);
    }

    DoubleTextViewPreference(Context context, AttributeSet attrs, int valueLayout) {
        super(context, attrs);
        setWidgetLayoutResource(valueLayout);
    }

    public void setValueText(CharSequence text) {
        valueText = text;
        // notifyChanged makes the list rebind the row, which is what puts the new text on screen.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView value = (TextView) view.findViewById(R.id.pref_value_text);
        if (value != null) {
            value.setText(valueText);
        }
    }
}
