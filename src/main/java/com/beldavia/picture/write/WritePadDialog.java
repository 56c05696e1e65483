/*
 * A dialog with a finger-drawing pad whose strokes are saved as a PNG. onCreate builds a PadView
 * inside the layout's container and wires the three buttons. "确定" calls save, which renders the
 * pad into a fresh white bitmap and writes it to img/writepad_<millis>.png under
 * FileUtils2.getAppDataPath. Only after a successful write does the dialog close and pass the path
 * to the WritePadResult. padView exists only after onCreate, so clear and save work only once the
 * dialog has been shown.
 */
package com.beldavia.picture.write;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.beldavia.picture.R;
import com.beldavia.picture.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A pad to write (sign) on with a finger. "确定" saves what is written as a PNG (black strokes on
 * white) under the app's img/ folder and hands its path to the WritePadResult; "清除" wipes the
 * pad; "取消" closes it.
 */
public class WritePadDialog extends Dialog {

    /**
     * Used for failure toasts and to reach the application context for the data folder.
     */
    private final Activity activity;
    /**
     * Optional; when null, "确定" still saves the file and closes the dialog, but nobody receives
     * the path.
     */
    private WritePadResult writePadResult;
    private PadView padView;

    public WritePadDialog(Activity activity) {
        super(activity, R.style.transparentFrameWindowStyle);
        this.activity = activity;
    }

    public void setWritePadResult(WritePadResult writePadResult) {
        this.writePadResult = writePadResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_write_pad);
        if (getWindow() != null) {
            // Full width, with height set by the layout's content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Created in code and stretched to fill the container, so its size follows the container's
        // layout.
        padView = new PadView(getContext());
        ((FrameLayout) findViewById(R.id.picture_write_pad_container)).addView(padView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.picture_write_pad_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padView.clear();
            }
        });
        findViewById(R.id.picture_write_pad_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.picture_write_pad_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rendering and writing happen on the main thread; a null path keeps the dialog
                // open so the user can retry.
                String path = save();
                if (path == null) {
                    Toast.makeText(activity, "保存手写图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the callback runs, so the receiver sees it already
                // dismissed.
                dismiss();
                if (writePadResult != null) {
                    writePadResult.onWritePadResult(path);
                }
            }
        });
    }

    private String save() {
        // The millisecond timestamp gives each save its own file name.
        File file = new File(FileUtils2.getAppDataPath(activity.getApplicationContext()) + "/img/writepad_"
                + System.currentTimeMillis() + ".png");
        // The result is not checked: if the folder is missing, the FileOutputStream throws and
        // save returns null.
        FileUtils2.prepareDir(file.getAbsolutePath());
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            padView.render().compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Records the finger's strokes as one path and draws them. */
    private static final class PadView extends View {
        /**
         * All strokes share one Path; each ACTION_DOWN starts a new sub-path with moveTo, so
         * separate strokes are not joined.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PadView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // 6 dp converted to pixels: at density 2 the stroke is 12 px wide.
            paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            // The white background is for the screen only; render paints its own white because a
            // View background is not part of the path drawn there.
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // ACTION_UP adds the lift point, so a short stroke still ends where the finger
                    // left.
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Other actions, such as cancel or a second finger, are not consumed; getX and
                    // getY read only the first pointer.
                    return false;
            }
            // Redraws so the new segment shows at once.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        void clear() {
            // Reset drops every stroke; the paint settings are kept.
            path.reset();
            invalidate();
        }

        /** The strokes on white, at the pad's size (the screen's width when not laid out). */
        Bitmap render() {
            // Before layout the size falls back to the screen width and half of it: at 1080 px the
            // bitmap is 1080x540.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = getHeight() > 0 ? getHeight() : width / 2;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
