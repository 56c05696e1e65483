/*
 * Glide bitmap transformation that draws the source image through a shader into a same-sized
 * bitmap from the pool, inside a rounded rectangle. The constructor turns the dp radii into the
 * eight pixel values that Path.addRoundRect expects. equals, hashCode and updateDiskCacheKey all
 * derive from that array, so instances with the same pixel radii count as the same transformation
 * for Glide's caches.
 */
package com.wellebex.glide.hsadapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Rounds an image's corners. The radii are in dp: one value for all corners, or four for top-left,
 * top-right, bottom-right and bottom-left.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.wellebex.glide.hsadapter.GlideRoundTransform";
    /**
     * An x and a y radius per corner, in the order top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] radii = new float[8];

    public GlideRoundTransform(float[] cornerRadii) {
        if (cornerRadii == null || (cornerRadii.length != 1 && cornerRadii.length != 4)) {
            throw new IllegalArgumentException("one or four corner radii expected");
        }
        float density = Resources.getSystem().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) {
            // A single value is used for all four corners; {8} at density 2.0 gives 16 px for
            // every x and y radius.
            float r = cornerRadii[cornerRadii.length == 1 ? 0 : i] * density;
            radii[2 * i] = r;
            radii[2 * i + 1] = r;
        }
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size; outWidth and outHeight are not used here.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        // The area outside the rounded path has to stay transparent, so the bitmap needs an alpha
        // channel.
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && Arrays.equals(radii, ((GlideRoundTransform) o).radii);
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Arrays.hashCode(radii);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The pixel radii are in the key, so different roundings, or the same dp on different
        // densities, get separate disk-cache entries.
        messageDigest.update((ID + Arrays.toString(radii)).getBytes(StandardCharsets.UTF_8));
    }
}
