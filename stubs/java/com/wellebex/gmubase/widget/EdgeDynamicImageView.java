// Stand-in for the hybrid framework's EdgeDynamicImageView (com.wellebex.gmubase, not
// available): an image with rounded corners that tucks half-way behind the edge it rests on.
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class EdgeDynamicImageView extends ImageView {

    private static final long DURATION = 300;
    private int cornerRadius;

    public EdgeDynamicImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    /** Corner radius in px; 0 for square corners. */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        setClipToOutline(radius > 0);
        invalidateOutline();
    }

    public void animLeft() {
        animate().translationX(-getWidth() / 2f).translationY(0).setDuration(DURATION).start();
    }

    public void animRight() {
        animate().translationX(getWidth() / 2f).translationY(0).setDuration(DURATION).start();
    }

    public void animTop() {
        animate().translationX(0).translationY(-getHeight() / 2f).setDuration(DURATION).start();
    }

    public void animBottom() {
        animate().translationX(0).translationY(getHeight() / 2f).setDuration(DURATION).start();
    }

    /** Back fully into view. */
    public void animReset() {
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
    }
}
