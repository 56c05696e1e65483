/*
 * Reads a photo, downsamples and scales it to fit a box, rotates it upright and writes a JPEG into
 * the temporary folder. compressImage first reads only the bounds to choose a power-of-two sample
 * size. It then decodes at that size, finishes with an exact scale plus the rotation from
 * rotationOf in one matrix, and compresses the result. Any failure to read or write yields the
 * string "-1" instead of a path.
 */
package com.beldavia.picture.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks photos before they are handed on.
 */
public final class ImageUtils2 {

    private ImageUtils2() {
    }

    /**
     * Scales the image to fit within width x height (never up), turns it upright by its EXIF
     * orientation and writes it as a JPEG of the given quality into the temporary folder. Returns
     * the new file's path, or "-1" when the image cannot be read or written.
     */
    public static String compressImage(File imgFile, int width, int height, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; an
        // unreadable file leaves them at zero or below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "-1";
        }
        int sample = 1;
        // The sample doubles only while halving again still covers the target. Example: 4000x3000
        // for 1000x750 goes 1, 2, 4 (1000x750); 8 would give 500, so it stops at 4. A non-positive
        // width or height keeps 1.
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return "-1";
        }
        // The exact scale never enlarges: decoded 2000x1500 for a 1200x1200 box gives min(0.6,
        // 0.8) = 0.6, so 1200x900. A non-positive bound keeps 1.
        float scale = width > 0 && height > 0
                ? Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight())) : 1f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after the fit, so the box bounds the unrotated image; a 90-degree
        // photo ends up height by width.
        matrix.postRotate(rotationOf(imgFile));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        String name = imgFile.getName();
        int dot = name.lastIndexOf('.');
        // The output name is the input's base name plus "_compress.jpg", so compressing another
        // file with the same name overwrites the earlier result.
        File out = new File(System.getProperty("java.io.tmpdir"),
                (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            // Quality is clamped to 0..100 before it is passed to compress.
            result.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), stream);
        } catch (IOException e) {
            return "-1";
        }
        return out.getAbsolutePath();
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; flipped or transposed orientations, a
     * missing tag and read errors all give 0.
     */
    private static int rotationOf(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
