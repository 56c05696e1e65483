// Stand-in for the hybrid framework's ImageTool (com.wellebex.gmubase, not available): bitmaps
// from Base64, from the assets folder gmu/gmu_icon and from the screen.
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public final class ImageTool {

    private static final String ICON_FOLDER = "gmu/gmu_icon/";

    private ImageTool() {
    }

    /** Null when the text is no Base64 image. */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** assets/gmu/gmu_icon/<name> (".png" added when the name has no extension); null if absent. */
    public static Bitmap getImageFromGmuIconFolder(Context context, String name) {
        String file = FileTool.getExtensionName(name).isEmpty() ? name + ".png" : name;
        try (InputStream in = context.getAssets().open(ICON_FOLDER + file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** What the activity's window shows, drawn into a bitmap; null before it is laid out. */
    public static Bitmap getScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
