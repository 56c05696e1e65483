/*
 * Sets single-line, marquee ellipsizing and an unlimited repeat count (-1), and reports itself
 * focused so the marquee keeps running.
 */
package com.wellebex.business.hswidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls without end even when it has no focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView animates a marquee only for a focused or selected view; answering true
     * unconditionally meets that condition.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
