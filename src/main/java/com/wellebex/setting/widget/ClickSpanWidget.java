package com.wellebex.setting.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.wellebex.setting.R;

/**
 * A clickable span drawn in the highlight colour without an underline; the caller supplies
 * onClick.
 */
public abstract class ClickSpanWidget extends ClickableSpan {

    private final int color;

    public ClickSpanWidget(Context context) {
        color = context.getResources().getColor(R.color.user_log_span_color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
