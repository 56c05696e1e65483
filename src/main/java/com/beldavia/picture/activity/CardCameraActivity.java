/*
 * Shows a fullscreen back-camera preview sized to a 4:3 box as tall as the screen, with take and
 * cancel buttons in the strip to its right, and saves a cropped JPEG of the shot to the path
 * passed in the "dirAndFile" extra. onCreate lays out the views and registers a surface callback.
 * surfaceCreated calls openCamera, which starts the preview and a repeating autofocus, and
 * surfaceDestroyed stops and releases the camera. The take button, or capture, leads to
 * takePicture with pictureCallback, which crops, writes the file and finishes with result 1, while
 * the cancel button finishes with 321. The previewing flag is shared by these paths: it gates the
 * focus loop, openCamera and the stopPreview in finish.
 */
package com.beldavia.picture.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavia.picture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CardCameraActivity extends Activity {
    /**
     * Display size in pixels, filled in onCreate and used only for the layout sums there.
     */
    int screenWidth;
    int screenHeight;
    SurfaceHolder surfaceHolder;
    Camera camera;
    Button takeButton;
    Button cancelButton;

    SurfaceView surfaceView;
    View dividerLine;
    /**
     * Set to 0 in onCreate, which makes openCamera look up the back camera; 1 would select the
     * front camera.
     */
    private int cameraType;

    /**
     * Replaced in onCreate by the "dirAndFile" extra; pictureCallback creates the parent
     * directories and writes the cropped JPEG here.
     */
    private String savePath = "/img/temp.jpg";

    private String hintText = "请将照片对准取景框";

    /**
     * Returns the index of the first camera that reports front facing, or -1 when none does,
     * including on a device with no cameras; openCamera turns -1 into camera 0.
     */
    private int findFrontCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as findFrontCameraId but for the first back-facing camera, again -1 when there is
     * none.
     */
    private int findBackCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True from startPreview in openCamera until capture, cancel, finish or surfaceDestroyed
     * clears it; the refocus loop and openCamera's guard both read it.
     */
    boolean previewing = false;

    // 自动对焦client
    Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        // Each finished focus posts a Runnable that calls autoFocus again with this same callback
        // 5000 ms later, but only if previewing is still true, so the loop stops once previewing
        // is cleared.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // 隔5秒后再次对焦
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    try {
                        if (previewing) {
                            CardCameraActivity.this.camera.autoFocus(focusCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
        }
    };

    // 自动对焦client
    Camera.AutoFocusCallback captureFocusCallback = new Camera.AutoFocusCallback() {
        // Used by capture: once focus completes, successful or not, the picture is taken and
        // handed to pictureCallback.
        @SuppressLint("NewApi")
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // 对焦后截图
            try {
                CardCameraActivity.this.camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 打开相机并开始预览
    @SuppressLint("NewApi")
    private void openCamera() {
        try {
            if (!previewing) {
                // cameraType 0 looks up the back camera and 1 the front; if the lookup finds none
                // (-1), camera 0 is opened instead.
                int cameraId = 0;
                if (cameraType == 0) {
                    cameraId = findBackCameraId();
                } else if (cameraType == 1) {
                    cameraId = findFrontCameraId();
                }
                if (cameraId == -1) {
                    cameraId = 0;
                }

                camera = Camera.open(cameraId);
                camera.setDisplayOrientation(0);
            }

            // Runs only on a fresh open: while previewing is true the existing camera is left
            // untouched, so a repeated surfaceCreated does not reconfigure it.
            if (!previewing && camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // Preview and picture are both fixed at 640x480, the same 4:3 shape the surface
                // view gets in onCreate. If the device rejects these values, setParameters throws
                // a RuntimeException, not an IOException, so control skips to the outer catch and
                // no preview starts.
                parameters.setPreviewSize(640, 480);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.set("jpeg-quality", 80);
                parameters.setPictureSize(640, 480);
                try {
                    camera.setParameters(parameters);
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                camera.startPreview();
                // Set before autoFocus so that the focus loop sees previewing as true when it
                // reschedules.
                previewing = true;
                camera.autoFocus(focusCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 取消回调
    public void cancel() {
        try {
            camera.stopPreview();
            previewing = false;
            setResult(RESULT_CANCELED);
            finish();
            takeButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拍照回调
    public void capture() {
        try {
            if (camera != null) {
                previewing = false;
                camera.autoFocus(captureFocusCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @SuppressLint("NewApi")
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Decodes the full JPEG from the camera; when the camera honours the picture size
                // set in openCamera, this is a 640x480 bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                File temp = new File(savePath);
                temp.getParentFile().mkdirs();

                try {
                    temp.createNewFile();
                    FileOutputStream out = new FileOutputStream(temp);
                    int bh = bitmap.getHeight();
                    int bw = bitmap.getWidth();

                    // Crops a 3:2 region that is bh wide and two thirds of bh high, at x = bh/6
                    // and y = (bw-bh)/2. For a 640x480 bitmap this gives x 80, y 80, width 480 and
                    // height 320, so the region ends at x 560 of 640 and y 400 of 480. If the
                    // region falls outside the bitmap, createBitmap throws and the outer catch
                    // handles it.
                    int marginLeft = bh / 6;
                    int marginTop = (bw - bh) / 2;

                    int width = bh;
                    int height = (bh * 2 / 3);

                    bitmap = Bitmap.createBitmap(bitmap, marginLeft, marginTop, width, height);
                    // Recompresses the crop at quality 100, rather than the 80 that was set on the
                    // camera.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    CardCameraActivity.this.finish();
                    return;
                }

                // Not reached after an IOException while writing above, which ends the screen
                // with RESULT_CANCELED instead.
                camera.stopPreview();
                // Result code 1 marks success; PhotoManager.getImageResultByData treats only
                // RESULT_CANCELED (0) and 321 as a cancel.
                setResult(1);
                CardCameraActivity.this.finish();

                takingPicture = false;
                takeButton.setEnabled(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean takingPicture;

    /**
     * Calls the framework finish first, then stops any preview that is still running; releasing
     * the camera is left to surfaceDestroyed when the surface goes away.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // Expects the "dirAndFile" extra that PhotoManager.takePicture puts on the intent it
            // starts.
            savePath = intent.getExtras().getString("dirAndFile");
            cameraType = 0;

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示

            setContentView(R.layout.camera_main);

            TextView tv_text = (TextView) findViewById(R.id.cameraMsg);
            tv_text.setText(hintText);

            // 计算size
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            surfaceView = (SurfaceView) findViewById(R.id.sView);
            RelativeLayout.LayoutParams relativeParams;
            relativeParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // The preview takes a 4:3 box as tall as the screen, and the buttons and divider share
            // the strip to its right. On a 1280x720 screen the surface is 960x720 and each button
            // is 320 wide and 355 high, so 355 + 10 + 355 fills the 720 height.
            relativeParams.width = screenHeight * 4 / 3;
            relativeParams.height = screenHeight;
            surfaceView.setLayoutParams(relativeParams);

            takeButton = (Button) findViewById(R.id.take);
            takeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops a second tap from starting another shot while this one is in progress.
                    takeButton.setClickable(false);

                    if (camera != null) {
                        try {
                            Camera.Parameters params = camera.getParameters();
                            boolean isZoomSupported = params.isZoomSupported();
                            boolean isSmoothZoomSupported = camera.getParameters().isSmoothZoomSupported();
                            // Devices that report both zoom and smooth zoom get a focus pass
                            // before the shot, and other devices shoot at once. Unlike capture,
                            // this path leaves previewing true, so the five-second refocus loop
                            // keeps running.
                            if (isZoomSupported && isSmoothZoomSupported) {
                                // 支持缩放时先对焦再拍照
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {
                                        camera.takePicture(null, null, pictureCallback);
                                    }
                                });
                            } else {
                                camera.takePicture(null, null, pictureCallback);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure while starting the shot ends the screen through finish.
                            finish();
                        }

                    }
                }
            });

            relativeParams = (RelativeLayout.LayoutParams) takeButton.getLayoutParams();
            relativeParams.width = screenWidth - screenHeight * 4 / 3;
            relativeParams.height = screenHeight / 2 - 5;
            takeButton.setLayoutParams(relativeParams);

            dividerLine = (View) findViewById(R.id.line10);
            relativeParams = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();
            relativeParams.width = screenWidth - screenHeight * 4 / 3;
            relativeParams.height = 10;
            dividerLine.setLayoutParams(relativeParams);

            cancelButton = (Button) findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 321 is the code that PhotoManager.getImageResultByData treats as a cancel,
                    // alongside RESULT_CANCELED.
                    setResult(321);
                    finish();
                }
            });

            relativeParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
            relativeParams.width = screenWidth - screenHeight * 4 / 3;
            relativeParams.height = screenHeight / 2 - 5;
            cancelButton.setLayoutParams(relativeParams);

            tv_text = (TextView) findViewById(R.id.cameraMsg);
            relativeParams = (RelativeLayout.LayoutParams) tv_text.getLayoutParams();
            relativeParams.width = screenHeight * 4 / 3;
            relativeParams.height = screenHeight / 6;
            tv_text.setLayoutParams(relativeParams);

            surfaceView = (SurfaceView) findViewById(R.id.sView);
            relativeParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            relativeParams.width = screenHeight * 4 / 3;
            relativeParams.height = screenHeight;
            surfaceView.setLayoutParams(relativeParams);

            // Push-buffer type is what camera preview needs on old Android versions; newer
            // versions ignore this setting.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // 屏幕预览效果变化时执行
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // 屏幕预览打开时执行
                    try {
                        openCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // 关闭预览
                    try {
                        // Stops the preview only if it is running, then releases the camera and
                        // clears the field, so openCamera opens it afresh when the surface comes
                        // back.
                        if (camera != null) {
                            if (previewing) {
                                camera.stopPreview();
                            }

                            camera.release();
                            camera = null;
                            previewing = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the take button each time the screen comes back to the foreground.
        takeButton.setEnabled(true);
    }
}
