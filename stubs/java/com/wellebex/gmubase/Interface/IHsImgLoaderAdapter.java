// Stand-in for the hybrid framework's image-loader plug-in interface (com.wellebex.gmubase, not
// available): what an image loader offered to the framework implements.
package com.wellebex.gmubase.Interface;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

public interface IHsImgLoaderAdapter {
    void setImage(Object context, Object res, ImageView imageView);

    void setImage(Object context, Object res, ImageView imageView, HsImageStrategy strategy);

    /** action: corner radii for a rounded image, or null. */
    void setImage(Object context, Object res, ImageView imageView, HsImageStrategy strategy, float[] action);

    void setImageIntoTarget(Object context, Object res, Object target);

    void setImageIntoTarget(Object context, Object res, Object target, HsImageStrategy strategy);

    void setImageIntoTarget(Object context, Object res, Object target, HsImageStrategy strategy, float[] action);

    boolean isGifDrawable(Object resource);

    Bitmap getFirstFrame(Object resource);

    File getImageFile(Object context, Object url, Object params, HsImageStrategy strategy) throws ExecutionException, InterruptedException;
}
