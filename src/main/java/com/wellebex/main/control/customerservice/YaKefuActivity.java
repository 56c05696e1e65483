/*
 * Shows a customer-service web page in a WebView and points it at a URL made from a JSON string of
 * client data plus an MD5 signature. onResume reloads that URL when the user has become bound or
 * when the last load failed. After each loadUrl, a Handler gets message 0 and shows a progress
 * dialog; the chrome client sends message 1 at 100% progress to close it. Upload requests from the
 * page store the page's callback and open a chooser that offers gallery pick and camera.
 * onActivityResult turns the chosen or captured image into URIs for that callback. A layout
 * listener guesses whether the soft keyboard is showing and shifts the WebView by the height it
 * covers.
 */
package com.wellebex.main.control.customerservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.manager.BottomManager;
import com.wellebex.widget.dialog.CustomDialog;
import com.wellebex.widget.toast.HsToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  客服页面
 */
public class YaKefuActivity extends AbstractBaseActivity {

    /**
     * Assigned in onWellebexInitPage; every page load and the keyboard shift act on this view.
     */
    private WebView webView;
    /**
     * onActivityResult ignores any result whose request code is not this one.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Single-Uri callback from the openFileChooser overloads. Only one is held at a time; it is
     * answered in onActivityResult or with null when a newer request replaces it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri callback from onShowFileChooser or chooseFile; onActivityResult answers it before
     * uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    private final static String logTag = "WebViewActivity";
    /**
     * Holds "file:" plus the path of the temp image the camera was told to write. It is the result
     * when the activity returns OK without data, and it is reset to null after every result.
     */
    private String cameraImagePath;
    /**
     * Shown when the user is not bound; clicking it opens the dialog again; onResume hides it once
     * a bound reload starts.
     */
    private TextView tipText;
    private int keyboardOffset = 0;
    /**
     * Set to false by onReceivedError; onResume then reloads currentUrl once and sets it back to
     * true.
     */
    private boolean pageLoadedOk = true;
    /**
     * Written only by buildJsonParams. It records whether the loaded URL carries client data, so
     * onResume can reload once a client_id shows up after an unbound load.
     */
    private boolean isBound = false;
    /**
     * The last URL built, kept so a failed load can be retried without rebuilding.
     */
    private String currentUrl = "";
    /**
     * Read once, when the activity object is constructed.
     */
    private String serviceUrl = HsConfiguration.getInstance().getParamConfig().getConfig("social_communication_url");
    private Dialog loadingDialog;
    /**
     * A Handler made without a Looper argument uses the looper of the thread that creates the
     * activity. Message 0 creates a fresh progress dialog on the current activity and message 1
     * dismisses the most recent one.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog = CustomDialog.createProgressDialog(HsActivityManager.getInstance().getCurrentActivity(), "");
                    loadingDialog.show();
                    break;
                case 1:
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Previous keyboard state, passed to slideview so the WebView moves only on a hidden-to-shown
     * change and not on every layout pass while the keyboard stays up.
     */
    boolean keyboardlastVisible = false; //记录上次输入法是否显示状态

    @Override
    protected void onSetContentView(Context context, ViewGroup pRootView) {
        // Inflates the page into the main layout supplied by the base activity rather than
        // replacing the root view.
        View.inflate(context, R.layout.ya_webview_layout, this.getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        // Both views must exist before init(), which uses them straight away.
        webView = (WebView) findViewById(R.id.yawebview);
        tipText = (TextView) findViewById(R.id.webviewtext);
        init();
    }

    /**
     * There are three paths. If unbound, it shows the tip and dialog and loads nothing. If it is
     * now bound but the page was loaded unbound, it rebuilds the URL and loads it. If the last
     * load failed, it retries it. Example: the page is first opened with an empty client_id, so
     * init loads empty fields and isBound stays false. Once client_id is set and the user returns,
     * the second branch runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getisBaDi()) {
            showNotBoundDialog();
            return;
        }
        if (!isBound && getisBaDi()) {
            //重新绑定，加载页面
            tipText.setVisibility(View.GONE);
            // buildJsonParams sets isBound to true here, so this branch runs once per change to
            // bound.
            String params = buildJsonParams();
            // The signature is computed over the raw JSON before URL-encoding; the encoded form
            // goes only into the query string.
            String sign = signParams(params);
            try {
                params = URLEncoder.encode(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            currentUrl = serviceUrl + "?jsonstring=" + params + "&" + "sign=" + sign;
            webView.loadUrl(currentUrl);
            messageHandler.sendEmptyMessage(0);
            return;
        }
        if (!pageLoadedOk) {
            //页面首次加载失败
            webView.loadUrl(currentUrl);
            messageHandler.sendEmptyMessage(0);
            // Set back to true before the reload finishes; a new onReceivedError sets it to false
            // again.
            pageLoadedOk = true;
        }
    }

    @SuppressLint("NewApi")
    protected void init() {

        // Uses whichever activity HsActivityManager reports as current when init runs.
        addOnSoftKeyBoardVisibleListener(HsActivityManager.getInstance().getCurrentActivity());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // JavaScript is needed because the page calls the imJsObj bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // The SDK checks gate each setting on the API level that introduced it.
        if (Build.VERSION.SDK_INT >= 7) {
            webSettings.setLoadWithOverviewMode(true);
        }

        if (Build.VERSION.SDK_INT >= 3) {
            webSettings.setBuiltInZoomControls(true);
        }

        if (Build.VERSION.SDK_INT > 11) {
            webSettings.setDisplayZoomControls(false);
        }

        webView.setWebChromeClient(new MyWebChromeClient());
        // Every link is loaded in this same WebView, and returning true stops the system from
        // handing it to an outside app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageLoadedOk = false;
            }
        });

        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotBoundDialog();
            }
        });

        // Exposes NativeForJs to page scripts as imJsObj; scripts can reach only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new NativeForJs(), "imJsObj");
        // Same URL building as in onResume; an unbound user still gets a load, with empty client
        // fields.
        String params = buildJsonParams();
        String sign = signParams(params);

        try {
            params = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        currentUrl = serviceUrl + "?jsonstring=" + params + "&" + "sign=" + sign;
        webView.loadUrl(currentUrl);
        messageHandler.sendEmptyMessage(0);

    }

    /**
     * Builds the JSON by string concatenation and sets isBound as a side effect. Example:
     * client_name "A" and client_id "123" give
     * {"mobileNo":"","custName":"A","custNo":"123","account":""}.
     */
    private String buildJsonParams() {
        String params = null;
        if (getisBaDi()) {
            //绑定账户加载
            isBound = true;
            params = "{" + "\"mobileNo\":\"\"," + "\"custName\":\""
                    + HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_name") + "\","
                    + "\"custNo\":\""
                    + HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id") + "\","
                    + "\"account\":\"\"" + "}";
        } else {
            //未绑定账户提示之后加载
            isBound = false;
            params = "{" + "\"mobileNo\":\"\"," + "\"account\":\"\","
                    + "\"custNo\":\"\"," + "\"account\":\"\"" + "}";
        }
        return params;
    }

    /**
     * Hashes the text "jsonstring=", then the raw JSON, then "+", then the key. Example: params
     * "{}" gives "jsonstring={}+" followed by the key, before MD5.
     */
    private String signParams(String params) {
        String signKey = "YOUR_SIGN_KEY";
        String v = "jsonstring=" + params + "+" + signKey;
        String sign = MD5Util(v);
        return sign;
    }

    /**
     * Returns a lowercase hex string of 32 characters, two per digest byte. It returns an empty
     * string if MD5 is unavailable. The text is turned into bytes with the platform default
     * charset.
     */
    public String MD5Util(String text) {
        String md5Str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");//生成一个MD5加密计算摘要
            md5.update(text.getBytes());//计算md5函数

            byte[] byteDigest = md5.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < byteDigest.length; offset++) {
                // A Java byte is signed, so negative values get 256 added: byte -1 becomes 255 and
                // prints "ff".
                i = byteDigest[offset];
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 get a leading zero, so byte 10 prints "0a" rather than "a".
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            md5Str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
        }
        return md5Str;
    }

    /**
     * Bridge object the page calls; its methods run on a WebView background thread, not the UI
     * thread.
     */
    private class NativeForJs {
        /**
         * js 对象的退出方法，有内容时弹出提示
         */
        @JavascriptInterface
        public void onExit(String content) {
            // A null or empty message shows nothing; any other text is shown as a short toast.
            if (content == null || "".equals(content)) {
                return;
            }
            HsToast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "_data" column of the first row for the URI and returns null when the query gives
     * no cursor or no rows. The cursor is closed in finally even if getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Makes an empty .jpg in the app's external Pictures folder. createTempFile inserts random
     * digits after the "JPEG_yyyyMMdd_HHmmss" prefix, so two calls in the same second still get
     * different files.
     */
    @SuppressLint("NewApi")
    private File createImageFile(Context mContext) throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * The openFileChooser overloads are not overrides of the public WebChromeClient API, so they
     * run only if the WebView looks them up by name. All upload paths end in launchImageChooser.
     */
    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            HsLog.debug(logTag, "WebView onProgressChanged:" + newProgress);
            // At 100% it sends message 1, which closes the dialog opened by message 0.
            if (newProgress == 100) {
                messageHandler.sendEmptyMessage(1);
            }
            super.onProgressChanged(view, newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            HsLog.debug(logTag, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            openFileChooserWithCallback(uploadMsg);
        }

        // The parameter filePathCallback represents the file path callback
        // WebView sets the returned result to be received by this ValueCallback instance
        // When receiving a response, the caller must call ValueCallback.onReceiveValue(T)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
            // A request still pending is answered with null before being replaced, so every
            // callback WebView hands over gets one value.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
            }
            uploadMessageArray = filePathCallback;
            launchImageChooser();
            // Returning true means the app took the request and will call filePathCallback itself.
            return true;
        }

        // Supports file selection
        public boolean chooseFile(WebView webView, ValueCallback<Uri[]> filePathCallback) {
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
            }
            uploadMessageArray = filePathCallback;
            launchImageChooser();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            HsLog.debug(logTag, "openFileChoose(ValueCallback<Uri> uploadMsg)");
            openFileChooserWithCallback(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            HsLog.debug(logTag, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
            openFileChooserWithCallback(uploadMsg);
        }

        private void openFileChooserWithCallback(ValueCallback<Uri> uploadMsg) {
            // Same replace-and-answer rule as onShowFileChooser, for the single-Uri callback.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = uploadMsg;
            launchImageChooser();
        }

        /**
         * The camera intent is offered only if some app can handle it and the temp file was
         * created; otherwise only the gallery pick is offered.
         */
        private void launchImageChooser() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(HsActivityManager.getInstance().getCurrentActivity().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile(YaKefuActivity.this);
                    takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                } catch (IOException ex) {
                    HsLog.error(logTag, "Unable to create Image File" + ex);
                }
                if (photoFile != null) {
                    // Kept so onActivityResult can point at this file when the camera returns no
                    // data.
                    cameraImagePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            // When unbound, both pending callbacks are answered with null and cleared, and no
            // chooser opens. The temp file may already exist by this point.
            if (!getisBaDi()) {
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }

            // The gallery pick is the chooser's main intent; the camera intent goes in
            // EXTRA_INITIAL_INTENTS as an extra entry.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            contentSelectionIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Started from the activity HsActivityManager reports; the result reaches this
            // onActivityResult only if that activity is this one.
            HsActivityManager.getInstance().getCurrentActivity().startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Resolves the result into URIs. RESULT_OK with no data means the camera wrote
        // cameraImagePath. Data whose path holds ':' is looked up through _data. Any other data is
        // used as given. A cancel leaves the array null.
        if (requestCode != INPUT_FILE_REQUEST_CODE) {
            return;
        }

        Uri[] mResultsArray = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || intent.getData() == null) {
                mResultsArray = new Uri[]{Uri.parse(cameraImagePath)};
            } else {
                String dataString = intent.getDataString();
                Uri selectedImageUri = intent.getData();
                // Example: a path such as "/document/image:42" contains ':'. If _data then gives
                // "/sdcard/a.jpg", the result is a file URI for that path; if not, the raw data
                // string is used.
                if (selectedImageUri.getPath().contains(":")) {
                    String filePath = getDataColumn(HsActivityManager.getInstance().getCurrentActivity(), selectedImageUri, null, null);
                    if (filePath != null) {
                        File mFile = new File(filePath);
                        selectedImageUri = Uri.fromFile(mFile);
                        mResultsArray = new Uri[]{selectedImageUri};
                    } else if (dataString != null) {
                        selectedImageUri = Uri.parse(dataString);
                        mResultsArray = new Uri[]{selectedImageUri};
                    }
                } else {
                    if (dataString != null) {
                        selectedImageUri = Uri.parse(dataString);
                        mResultsArray = new Uri[]{selectedImageUri};
                    }
                }
            }
        }

        // The multi-Uri callback wins. The field is cleared before the async work so a new chooser
        // request cannot be answered with this result.
        if (uploadMessageArray != null) {
            final Uri[] callbackUris = mResultsArray;
            final ValueCallback<Uri[]> callback = uploadMessageArray;
            uploadMessageArray = null;
            // On a background thread, waits until a file-scheme result has non-zero size, then
            // hands the URIs over on the main thread whatever the wait found.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    if (callbackUris != null && callbackUris.length > 0) {
                        if ("file".equals(callbackUris[0].getScheme())) {
                            File file = new File(callbackUris[0].getPath());
                            long fileLength = 0L;
                            // retry counts down from 100 while it stays at 0 or above, so the file
                            // is checked up to 101 times. With 100 ms sleeps between tries, the
                            // wait is about 10 seconds at most.
                            long retry = 100;
                            // 等待文件写入完成
                            while (fileLength <= 0L && retry >= 0) {
                                FileInputStream fis = null;
                                try {
                                    fis = new FileInputStream(file);
                                    fileLength = fis.getChannel().size();
                                    Log.i(logTag, "file exists?:" + file.getPath() + ":" + fis.getChannel().size());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (fileLength <= 0L) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                retry--;
                            }
                        }
                        Log.i(logTag, "mFilePathCallback:" + String.valueOf(callbackUris[0]));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs on the main thread; the callback gets the URIs, or null on cancel, even
                    // if the file still reads as empty.
                    callback.onReceiveValue(callbackUris);
                }
            }.execute();
        } else if (uploadMessage != null) {
            // The single-Uri callback gets only the first URI, or null when nothing was chosen.
            if (mResultsArray != null && mResultsArray.length > 0) {
                uploadMessage.onReceiveValue(mResultsArray[0]);
            } else {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }

        cameraImagePath = null;
    }

    //软键盘监听
    public void addOnSoftKeyBoardVisibleListener(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                // 窗口可视区域
                decorView.getWindowVisibleDisplayFrame(r);

                //计算出可见屏幕的高度
                int displayHight = r.bottom - r.top;

                // The decor height includes the status bar, which is why r.top is subtracted again
                // when working out the offset.
                int hight = decorView.getHeight();

                //猜测软键盘是否显示
                double rate = (double) displayHight / hight;
                boolean keyboardVisible = rate < 0.8 ? true : false;

                HsLog.debug(logTag, "DecorView display hight = " + displayHight);
                HsLog.debug(logTag, "DecorView hight = " + hight);
                HsLog.debug(logTag, "softkeyboard visible = " + keyboardVisible);
                if (keyboardVisible) {
                    //获得当前窗体底部隐藏的矩形区域
                    keyboardOffset = hight - displayHight - BottomManager.getInstance().getBottomHeight() - r.top;
                    // The previous state is passed so the move happens only when the keyboard
                    // first appears.
                    slideview(keyboardOffset, 0, keyboardlastVisible);
                    webView.postInvalidate();
                } else {
                    // When the keyboard is judged hidden, nothing is moved here; the view is only
                    // redrawn.
                    webView.postInvalidate();
                }

                keyboardlastVisible = keyboardVisible;
            }
        });
    }

    //重新布局
    public void slideview(final float offset, final float baseY, boolean keyboardLastVisible) {

        // The TranslateAnimation covers zero distance and is used only for its end callback. That
        // callback calls layout() directly and moves the WebView by baseY minus offset, so offset
        // 670 with baseY 0 raises its top by 670. A later layout pass of the parent can put the
        // view back.
        if (!keyboardLastVisible) {

            TranslateAnimation animation = new TranslateAnimation(0, 0f, 0, 0f);
            animation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    int left = YaKefuActivity.this.webView.getLeft();
                    int top = YaKefuActivity.this.webView.getTop() + (int) (baseY - offset);
                    int right = left + YaKefuActivity.this.webView.getWidth();
                    int bottom = top + YaKefuActivity.this.webView.getHeight();
                    YaKefuActivity.this.webView.clearAnimation();
                    YaKefuActivity.this.webView.layout(left, top, right, bottom);
                }
            });
            webView.startAnimation(animation);
        }
    }

    private void showNotBoundDialog() {
        // Shows the tip text, then the shared FutureTradeDialog with the service phone from
        // config. Because the dialog is a single shared instance, each call replaces the confirm
        // listener.
        if (tipText != null) {
            tipText.setVisibility(View.VISIBLE);
        }
        String servicePhone = HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
        FutureTradeDialog.getInstance().showDialog(YaKefuActivity.this, 1, "您尚不是示例客户或者尚未绑定账户。请先绑定已有账户，或者拨打客户电话" + servicePhone + "。");
        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm forwards to the "1-49" page via ForwardUtils and then closes the dialog.
                ForwardUtils.forward(YaKefuActivity.this, "1-49", new Intent());
                FutureTradeDialog.getInstance().dismiss();
            }
        });
    }

    public boolean getisBaDi() {
        boolean isBaDi = true;
        // Reads client_id fresh on every call, so a binding made elsewhere counts at the next
        // onResume. It returns false only when Tool.isEmpty says the id is empty.
        String client_id = HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id");
        //判断客户号
        if (Tool.isEmpty(client_id)) {
            isBaDi = false;
            return isBaDi;
        } else {
            return isBaDi;
        }
    }
}
