// Stand-in for the screen-adaptation library's ViewCalculateUtil (com.bthvi.uicalulatelibrary,
// not available): sets a view's size, margins, padding or text from 1080 x 1920 design px.
// Sizes of 0 or less (MATCH_PARENT, WRAP_CONTENT) are kept as given.
package com.bthvi.uicalulatelibrary;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ViewCalculateUtil {

    private ViewCalculateUtil() {
    }

    public static void setLinearLayoutParams(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        setMarginParams(view, lp instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) lp : new LinearLayout.LayoutParams(0, 0),
                width, height, topMargin, bottomMargin, leftMargin, rightMargin);
    }

    public static void setRelativeLayoutParams(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        setMarginParams(view, lp instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) lp : new RelativeLayout.LayoutParams(0, 0),
                width, height, topMargin, bottomMargin, leftMargin, rightMargin);
    }

    public static void setViewPadding(View view, int topPadding, int bottomPadding, int leftPadding, int rightPadding) {
        UIUtils ui = UIUtils.getInstance();
        view.setPadding(ui.getWidth(leftPadding), ui.getHeight(topPadding), ui.getWidth(rightPadding), ui.getHeight(bottomPadding));
    }

    public static void setTextSize(TextView view, int designPx) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, designPx * UIUtils.getInstance().getHorizontalScale());
    }

    private static void setMarginParams(View view, ViewGroup.MarginLayoutParams lp, int width, int height,
                                        int top, int bottom, int left, int right) {
        UIUtils ui = UIUtils.getInstance();
        lp.width = width > 0 ? ui.getWidth(width) : width;
        lp.height = height > 0 ? ui.getHeight(height) : height;
        lp.setMargins(ui.getWidth(left), ui.getHeight(top), ui.getWidth(right), ui.getHeight(bottom));
        view.setLayoutParams(lp);
    }
}
