// Stand-in for the hybrid framework's image load listener (com.wellebex.gmubase, not available).
package com.wellebex.gmubase.bean.imageAdapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface HsImageListener {
    void onLoadStarted(Object model, ImageView target, Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable, Object model, ImageView target, Exception error);

    void onResourceReady(Object resource, Object model, ImageView target, String dataSource);
}
