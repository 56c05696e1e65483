/*
 * Static helpers that grab the current screen through ImageTool, save a bitmap to a file as PNG,
 * encode it to PNG bytes and make smaller copies. getThumbBitmap fits the image inside a width by
 * height box and keeps its aspect ratio. The three-argument getZoomImage stretches the image to
 * exact sizes with a Matrix. The two-argument getZoomImage keeps calling that stretch and measures
 * the PNG size again through bitmapToByteArray until the encoding fits a kilobyte limit.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.wellebex.gmubase.utils.ImageTool;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Bitmap 处理类
 */

public class BitmapUtils{
    private static final String TAG = "BitmapUtils";

    public static Bitmap getScreenShot(Activity activity) {
        return ImageTool.getScreenShot(activity);
    }

    /**
     * PNG is lossless, so the quality 100 has no effect. Any exception, such as a missing
     * directory, an unwritable path or a null bitmap, is printed and gives false.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        try (FileOutputStream fout = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取指定大小的缩略图
     *
     * @param bitmap 原Bitmap
     * @param width  缩略图最大宽度
     * @param height 缩略图最大高度
     * @param recycle true:回收原图;false:不回收原图
     * @return 缩略图
     */
    public static Bitmap getThumbBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
        // Null, recycled or a non-positive target size all give null rather than an exception.
        if (bitmap == null) return null;
        if (bitmap.isRecycled()) return null;
        if (width <= 0 || height <= 0) return null;

        Bitmap thumbBitmap;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 缩略图大小（按照长边的比例缩放）
        if ((double) bitmapWidth / width > (double) bitmapHeight / height) {
            // The side that exceeds its limit by the larger factor is kept and the other follows
            // the aspect ratio: a 400x200 bitmap into 100x100 has width factor 4 against 2, so
            // width stays 100 and height becomes 200*100/400 = 50.
            height = (int) (1.0 * bitmapHeight * width / bitmapWidth);
        } else {
            // Here height is kept: 200x400 into 100x100 gives width 200*100/400 = 50.
            width = (int) (1.0 * bitmapWidth * height / bitmapHeight);
        }

        thumbBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        // createScaledBitmap can hand back the source itself when the size is unchanged, and
        // recycling it then would also destroy the result.
        if (recycle && thumbBitmap != bitmap) bitmap.recycle();

        return thumbBitmap;
    }

    /**
     * 获取指定大小的缩放图
     * @param bitmap 原Bitmap
     * @param maxSize 缩放图的最大值
     * @return 缩放图
     */
    public static Bitmap getZoomImage(Bitmap bitmap, double maxSize) {
        if (bitmap == null) return null;
        if (bitmap.isRecycled()) return null;

        // The byte length is divided as an int before it is widened, so sizes are whole kilobytes:
        // 2047 bytes counts as 1.
        double currentSize = bitmapToByteArray(bitmap, false).length / 1024;

        while (currentSize > maxSize) {
            // Dividing both sides by the square root of the size ratio shrinks the pixel count by
            // that ratio: 400 KB against a 100 KB limit gives ratio 4, so a 1000x800 bitmap
            // becomes 500x400. The loop encodes again and repeats while the PNG is still too
            // large.
            double ratio = currentSize / maxSize;
            double width = bitmap.getWidth() / Math.sqrt(ratio);
            double height = bitmap.getHeight() / Math.sqrt(ratio);
            bitmap = getZoomImage(bitmap, width, height);
            currentSize = bitmapToByteArray(bitmap, false).length / 1024;
        }

        return bitmap;
    }

    /**
     * 获取指定宽高的缩放图（未等比例缩放）
     *
     * @param bitmap 原Bitmap
     * @param width  缩放图宽度
     * @param height 缩放图高度
     * @return 缩放图
     */
    public static Bitmap getZoomImage(Bitmap bitmap, double width, double height) {
        if (bitmap == null) return null;
        if (bitmap.isRecycled()) return null;
        if (width <= 0 || height <= 0) return null;

        float scaleWidth;
        float scaleHeight;

        Bitmap thumbBitmap;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 宽高分别计算缩放比例
        scaleWidth = (float) width / bitmapWidth;
        scaleHeight = (float) height / bitmapHeight;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Width and height get separate factors, so the aspect ratio may change: a 200x100 bitmap
        // asked for 100x100 is scaled by 0.5 and 1.0.
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                bitmapHeight, matrix, true);

        return thumbBitmap;
    }

    /**
     * 将Bitmap转换为byte[]
     *
     * @param bitmap  待转换Bitmap
     * @param recycle true:回收原图;false:不回收原图
     * @return 转换成功则返回byte[]，否则返回null
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) return null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

        // Recycling waits until compress has read the pixels; the bytes already in output stay
        // valid afterwards.
        if (recycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
