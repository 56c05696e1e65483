package com.wellebex.scanninggmu.fullscreenmode.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * zxing decoding for the scanner: the formats of a scan type, decode hints, one or several codes
 * from a luminance source, and the text of a code in an image file.
 */
public final class ZXingUtils {

    /** Longest side an album image is scaled down to before decoding. */
    private static final int MAX_IMAGE_SIDE = 1600;

    private ZXingUtils() {
    }

    /** Bar codes only for "barcode"; any other type reads QR and the other 2D codes too. */
    public static Collection<BarcodeFormat> formatsFor(String scanType) {
        EnumSet<BarcodeFormat> oneD = EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        if (GMUScanConfig.TYPE_BAR.equals(scanType)) {
            return oneD;
        }
        EnumSet<BarcodeFormat> all = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417);
        all.addAll(oneD);
        return all;
    }

    public static Map<DecodeHintType, Object> buildHints(Collection<BarcodeFormat> formats,
                                                         Map<DecodeHintType, ?> baseHints, String characterSet) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, TextUtils.isEmpty(characterSet) ? "UTF-8" : characterSet);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }

    /**
     * Every code in the source (several only when multi is set); an empty array when none is
     * found. The hybrid binarizer is tried first, then the global histogram one.
     */
    public static Result[] decode(LuminanceSource source, Map<DecodeHintType, ?> hints, boolean multi) {
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap[] bitmaps = {new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))};
        for (BinaryBitmap bitmap : bitmaps) {
            try {
                if (multi) {
                    Result[] results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
                    if (results.length > 0) {
                        return results;
                    }
                } else {
                    return new Result[]{reader.decodeWithState(bitmap)};
                }
            } catch (NotFoundException e) {
                // try the next binarizer
            } catch (ReaderException e) {
                // try the next binarizer
            } finally {
                reader.reset();
            }
        }
        return new Result[0];
    }

    /** The text of the first code in the image file, or null when there is none. */
    public static String decodeImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result[] results = decode(new RGBLuminanceSource(width, height, pixels),
                buildHints(formatsFor(GMUScanConfig.TYPE_QR), null, null), false);
        return results.length > 0 ? results[0].getText() : null;
    }
}
