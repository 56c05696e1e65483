// Stand-in for the screen-adaptation library's UIUtils (com.bthvi.uicalulatelibrary, not
// available): sizes designed in px for a 1080 x 1920 screen scaled to the real screen
// (width by the horizontal scale, height by the vertical scale).
package com.bthvi.uicalulatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class UIUtils {

    private static final float DESIGN_WIDTH = 1080f;
    private static final float DESIGN_HEIGHT = 1920f;
    private static UIUtils instance;

    private final float horizontalScale;
    private final float verticalScale;
    /** Views already scaled, so a second adaptView does not scale them again. */
    private final Set<View> adapted = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private UIUtils(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        float width = Math.min(dm.widthPixels, dm.heightPixels);
        float height = Math.max(dm.widthPixels, dm.heightPixels) - statusBar;
        horizontalScale = width / DESIGN_WIDTH;
        verticalScale = height / DESIGN_HEIGHT;
    }

    /** The instance, measured from this context's screen the first time. */
    public static synchronized UIUtils getInstance(Context context) {
        if (instance == null) {
            instance = new UIUtils(context.getResources());
        }
        return instance;
    }

    /** The instance; measured from the system's screen metrics when no context came first. */
    public static synchronized UIUtils getInstance() {
        if (instance == null) {
            instance = new UIUtils(Resources.getSystem());
        }
        return instance;
    }

    public float getHorizontalScale() {
        return horizontalScale;
    }

    public float getVerticalScale() {
        return verticalScale;
    }

    /** A design width (px) on this screen. */
    public int getWidth(int designPx) {
        return Math.round(designPx * horizontalScale);
    }

    /** A design height (px) on this screen. */
    public int getHeight(int designPx) {
        return Math.round(designPx * verticalScale);
    }

    /** Scales the content view of an activity. */
    public void bindActivity(Activity activity) {
        adaptView(activity.findViewById(android.R.id.content));
    }

    /** Scales sizes, margins, paddings and text of a view and everything in it. */
    public void adaptView(View view) {
        if (view == null || !adapted.add(view)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = getWidth(lp.width);
            }
            if (lp.height > 0) {
                lp.height = getHeight(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(getWidth(mlp.leftMargin), getHeight(mlp.topMargin), getWidth(mlp.rightMargin), getHeight(mlp.bottomMargin));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(getWidth(view.getPaddingLeft()), getHeight(view.getPaddingTop()),
                getWidth(view.getPaddingRight()), getHeight(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * horizontalScale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adaptView(group.getChildAt(i));
            }
        }
    }
}
