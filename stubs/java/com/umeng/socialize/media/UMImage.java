// Stand-in for the Umeng share SDK's image media (com.umeng.socialize.media, not available): an
// image from a resource, a file or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class UMImage {

    private final Context context;
    private final int resId;
    private final File file;
    private final Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this(context, resId, null, null);
    }

    public UMImage(Context context, File file) {
        this(context, 0, file, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, 0, null, bitmap);
    }

    private UMImage(Context context, int resId, File file, Bitmap bitmap) {
        this.context = context;
        this.resId = resId;
        this.file = file;
        this.bitmap = bitmap;
    }

    /** The image decoded; null when it cannot be read. */
    public Bitmap asBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (file != null) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
