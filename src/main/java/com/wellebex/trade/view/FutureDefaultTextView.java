/*
 * A text view that shows the no_data string in place of empty text and reads that placeholder back
 * as empty, so callers set and read plain values.
 */
package com.wellebex.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.wellebex.trade.R;

public class FutureDefaultTextView extends  AppCompatTextView {
    public FutureDefaultTextView(Context context) {
        super(context);
    }

    public FutureDefaultTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null text passes through unchanged; only a non-null empty value is replaced.
        if (text != null && "".equals(text.toString())) {
            text = getResources().getString(R.string.no_data);
        }
        super.setText(text, type);
    }

    @Override
    public CharSequence getText() {
        CharSequence text = super.getText();
        // Text equal to the placeholder reads as empty, whether it came from an empty value or was
        // set directly.
        if (text != null&&getResources().getString(R.string.no_data).equals(text.toString())) {
            return "";
        }
        return super.getText();
    }
}
