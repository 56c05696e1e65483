/*
 * Shows an overlay above the preview: the frozen scan frame fills the view, a layer of tappable
 * marks sits above it, and a hint and a cancel button appear when several codes were found. The
 * host hands in the config, camera manager, surface and viewfinder through setters before calling
 * showResultPoints. showResultPoints clears the previous marks, hides the viewfinder and places
 * one mark per result. It maps the average of each result's points from frame coordinates to view
 * coordinates. A tap on a mark reports that code's text through the listener, and the cancel
 * button reports a cancel.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.scanninggmu.fullscreenmode.camera.MultiCodeCameraManager;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;

/**
 * Shows the frame a scan stopped on with a mark at the centre of each code found. With several
 * codes the user taps the mark of the one wanted (or cancels to scan again).
 */
public class ScanResultPointView extends FrameLayout {

    /**
     * Taps on the overlay: value is the text of the tapped code. Cancel is only visible when
     * several codes were shown.
     */
    public interface OnResultPointClickListener {
        void onResultPointClick(String value);

        void onCancelClick();
    }

    /**
     * Side of each square mark in dp, turned into pixels with dip2px.
     */
    private static final int POINT_SIZE_DP = 36;

    private OnResultPointClickListener listener;
    private GMUScanConfig scanConfig;
    private ResizeAbleSurfaceView surfaceView;
    private ScanSurfaceView scanSurfaceView;
    private MutiViewfinderView viewfinderView;
    private MultiCodeCameraManager cameraManager;
    private final ImageView frameView;
    private final FrameLayout pointLayer;
    private final TextView hintView;
    private final TextView cancelView;

    public ScanResultPointView(Context context) {
        this(context, null);
    }

    public ScanResultPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanResultPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameView = new ImageView(context);
        // FIT_XY stretches the frame across the whole view, matching the point mapping, which
        // scales x and y separately.
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointLayer = new FrameLayout(context);
        // Added after the frame image so the marks draw on top of it. clearResultPoints empties
        // only this layer and the frame image.
        addView(pointLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int margin = GmuUtils.dip2px(context, 16);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = GmuUtils.dip2px(context, 120);
        addView(hintView, hintParams);

        cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setTextColor(Color.WHITE);
        cancelView.setPadding(margin, margin, margin, margin);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        cancelParams.topMargin = GmuUtils.dip2px(context, 24);
        addView(cancelView, cancelParams);
        // A clickable overlay consumes touches, so taps outside the marks do not fall through to
        // views below.
        setClickable(true);
    }

    public void setOnResultPointClickListener(OnResultPointClickListener listener) {
        this.listener = listener;
    }

    public void setScanConfig(GMUScanConfig scanConfig) {
        this.scanConfig = scanConfig;
    }

    public void setResizeAbleSurfaceView(ResizeAbleSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setScanSurfaceView(ScanSurfaceView scanSurfaceView) {
        this.scanSurfaceView = scanSurfaceView;
    }

    public void setViewfinderView(MutiViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    public void setCameraManager(MultiCodeCameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void clearResultPoints() {
        pointLayer.removeAllViews();
        frameView.setImageBitmap(null);
        hintView.setText(null);
    }

    /**
     * Marks each code at the centre of its result points, mapped from frame to view coordinates.
     * The hint and cancel button are for several codes; a single code is marked only when the
     * config asks for result points.
     */
    public void showResultPoints(Result[] results, Bitmap barcode, float scaleFactor) {
        // Clearing first keeps repeated calls from stacking marks.
        clearResultPoints();
        if (viewfinderView != null) {
            viewfinderView.setVisibility(GONE);
        }
        frameView.setImageBitmap(barcode);
        boolean several = results.length > 1;
        hintView.setVisibility(several ? VISIBLE : GONE);
        cancelView.setVisibility(several ? VISIBLE : GONE);
        if (several && scanConfig != null) {
            hintView.setText(scanConfig.getScanResultHintText());
        }
        // A single code with result points turned off shows only the frozen frame, with no mark.
        if (!several && (scanConfig == null || !scanConfig.isShowResultPoint())) {
            return;
        }

        // The frame size comes from the camera's on-screen frame size if a manager is set.
        // Otherwise the bitmap size is scaled back: a 540x960 bitmap with scaleFactor 0.5 gives
        // 1080x1920. Null means marks go to the view centre.
        Point frame = cameraManager != null ? cameraManager.getFrameSize()
                : barcode != null && scaleFactor > 0
                ? new Point(Math.round(barcode.getWidth() / scaleFactor), Math.round(barcode.getHeight() / scaleFactor))
                : null;
        // Before this view is laid out, the surface view's size is used. If neither is known,
        // marks end up at 0,0.
        int viewWidth = getWidth() > 0 ? getWidth() : surfaceView != null ? surfaceView.getWidth() : 0;
        int viewHeight = getHeight() > 0 ? getHeight() : surfaceView != null ? surfaceView.getHeight() : 0;
        int size = GmuUtils.dip2px(getContext(), POINT_SIZE_DP);
        // -1 when there is no config. Such marks have no image but are still tappable.
        int image = scanConfig == null ? -1
                : several ? scanConfig.getResultMultiPointImage() : scanConfig.getResultSinglePointImage();
        for (final Result result : results) {
            ResultPoint[] points = result.getResultPoints();
            float x = 0;
            float y = 0;
            // Only non-null points are counted, so the average ignores missing ones.
            int count = 0;
            if (points != null) {
                for (ResultPoint point : points) {
                    if (point != null) {
                        x += point.getX();
                        y += point.getY();
                        count++;
                    }
                }
            }
            if (count > 0 && frame != null && frame.x > 0 && frame.y > 0) {
                // For example, points averaging (540, 960) in a 1080x1920 frame and a 1080x2160
                // view give (540, 1080).
                x = x / count * viewWidth / frame.x;
                y = y / count * viewHeight / frame.y;
            } else {
                // Results with no usable points, or an unknown frame size, are marked at the view
                // centre.
                x = viewWidth / 2f;
                y = viewHeight / 2f;
            }
            ImageView pointView = new ImageView(getContext());
            if (image > 0) {
                pointView.setImageResource(image);
            }
            // The code's text is also set as the content description, so accessibility services
            // read it out.
            pointView.setContentDescription(result.getText());
            pointView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResultPointClick(result.getText());
                    }
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            // The margins centre the mark on the point and are clamped at 0. At density 3 the mark
            // is 108 px, so a point at x 30 gives -24, which is clamped to 0.
            params.leftMargin = Math.max(0, Math.round(x - size / 2f));
            params.topMargin = Math.max(0, Math.round(y - size / 2f));
            pointLayer.addView(pointView, params);
        }
    }
}
