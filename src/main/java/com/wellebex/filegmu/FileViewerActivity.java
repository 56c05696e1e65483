/*
 * Shows one document named by the "filePath" input. A PDF is drawn in PDFView, and anything else
 * is loaded into the WebView. A bottom confirm bar can stay locked until the reader agrees.
 * onSetContentView reads "param" and "filePath", builds the views and picks a viewer, downloading
 * remote PDFs first, then starts the countdown. The scroll, page-change and timer callbacks share
 * the reachedEnd and countDownFinished flags, which decide when the bar becomes clickable. Tapping
 * the enabled bar reports finishReading through the "pdfPreview" JS callback and closes the page,
 * while HideControl fades the title bar and page counter on a 1.5 second delay.
 */
package com.wellebex.filegmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filepdfgmu.R;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.HSJSCallbackManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File查看器
 * 可传url或filePath
 */
public class FileViewerActivity extends PageBaseActivity {


    /**
     * Only one of pdfView and webView is made visible, and onSetContentView picks which one from
     * the shape of filePath.
     */
    private PDFView pdfView;
    private PdfWebView webView;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private LinearLayout pageLayout;
    private RelativeLayout rootLayout;
    /**
     * Label inside the confirm bar; the timer appends a remaining-seconds suffix to it, and the
     * end-of-reading handlers reset it to the plain text.
     */
    private TextView agreeText;
    //当前页和总页数
    private TextView currentPageText;
    /**
     * Filled once from the page count in the PDF load-complete callback.
     */
    private TextView totalPageText;

    /**
     * Created in onSetContentView before any listener that calls it is registered, so scroll and
     * page callbacks can rely on it being set.
     */
    private HideControl hideControl;
    /**
     * The "param" object of the page input, or null when there is no input; the keys read from it
     * are title, forceRead, countDownTime, confirmBgImage and canGoBack.
     */
    private JSONObject params;
    private CountDownTimer countDownTimer;
    /**
     * Set only in the timer's onFinish; with a positive countdown the bar unlocks only when this
     * and reachedEnd are both true.
     */
    private boolean countDownFinished = false;
    /**
     * Becomes true when the WebView is scrolled within 10 px of its bottom or the PDF shows its
     * last page, and nothing here resets it; once true, showControls stops bringing the title bar
     * back.
     */
    private boolean reachedEnd = false;
    /**
     * Built on first failure and reused afterwards so repeated errors reuse one dialog; cleared in
     * onDestroy.
     */
    private AlertDialog loadFailedDialog;
    private Dialog loadingDialog;

    /**
     * Starts as an empty string so the startsWith and endsWith checks below work without input; an
     * empty path goes to the local non-PDF branch and is passed to webView.loadUrl.
     */
    private String filePath = "";


    /**
     * Builds the whole page from the input and sends the path down one of four routes: remote PDF,
     * remote page, local PDF or local page. Views are bound first because every later listener
     * reads them.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup group) {

        JSONObject jsonObject = getGMUInputParam();
        if (jsonObject != null) {
            params = jsonObject.optJSONObject("param");
            filePath = jsonObject.optString("filePath");
        }
        //判断是否有网络
        if (!NetworkManager.getInstance().isNetworkConnected() && filePath.startsWith("http")) {
            showLoadFailedDialog();
            return;
        }
        rootLayout = (RelativeLayout) RelativeLayout.inflate(context, R.layout.reader_file, null);
        topLayout = rootLayout.findViewById(R.id.linearTop);
        bottomLayout = rootLayout.findViewById(R.id.linearBtm);
        pageLayout = rootLayout.findViewById(R.id.linearPage);
        pdfView = rootLayout.findViewById(R.id.pdf_view);
        webView = rootLayout.findViewById(R.id.web_view);
        // Wide viewport plus overview mode fit the page to the screen width, and zoom stays
        // possible by pinch while the built-in zoom buttons are hidden.
        WebSettings webSetting = webView.getSettings();
        //设置主动缩放
        webSetting.setTextZoom(100);
        webSetting.setSupportZoom(true);   //支持缩放（适配到当前屏幕）
        webSetting.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true);      // 扩大比例的缩放
        webSetting.setLoadWithOverviewMode(true);   // 是否使用预览模式加载界面。
        //隐藏原声缩放控件
        webSetting.setDisplayZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);     //支持内容重新布局
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        webSetting.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAppCacheEnabled(true);//开启 Application Caches 功能
        webSetting.setDomStorageEnabled(true);
        webView.setWebViewClient(new PdfWebViewClient());
        // The page's own title replaces the header only when params exists and has no "title" key,
        // and it is also saved with save2GmuConfig; with params null the header is left unchanged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getHeader() != null && params != null && !params.has("title")) {
                    getHeader().setTitle(title);
                    save2GmuConfig("title", title);
                }
            }
        });
        agreeText = rootLayout.findViewById(R.id.agreetext);
        currentPageText = rootLayout.findViewById(R.id.currentPage);
        totalPageText = rootLayout.findViewById(R.id.totalPage);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.getContent().addView(rootLayout, layoutParams);
        // hideControl must exist before initWebScrollListener and before any load starts, since
        // their callbacks call it.
        hideControl = new HideControl();
        initWebScrollListener();
        // The route is decided only by prefix and suffix, case-sensitively. A path starting with
        // "http" and ending with "pdf" is downloaded into PDFView, while one ending with "PDF" or
        // ".html" goes to the WebView instead.
        if (filePath.startsWith("http")) {
            if (filePath.endsWith("pdf")) {
                // The loading dialog is made non-cancellable, so it stays until the download
                // callback hides it.
                showLoadingView(false);
                pdfView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                final PdfFileUtiles fileUtils = new PdfFileUtiles();
                //下载网络pdf
                fileUtils.setDownloadCallback(new IPdfFileDownloadCallback() {
                    @Override
                    public void onDownloadFinished(boolean isSuccess, String path, final String tmpFile) {
                        hideLoadingView();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                loadPdf(tmpFile, pdfView);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(String errCode, String errMsg) {
                        hideLoadingView();
                        // 请求失败，提示加载失败
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showLoadFailedDialog();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int currentFilesIndex, int totalFiles, boolean isCancel) {
                    }
                });
                // Starts the download only after the callback is attached, so no result can arrive
                // before there is a listener.
                fileUtils.download(filePath);
            } else {
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(filePath);
            }
        } else {
            //处理本地文件
            if (filePath.endsWith("pdf")) {
                pdfView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // Posting to the main looper runs the load after onSetContentView has returned and
                // the views have been added to the content.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filePath.startsWith("LightResource://tmp_")) {
                            loadPdf(GmuUtils.getCommonTempFilePath(filePath), pdfView);
                        } else {
                            loadPdf(GmuUtils.getCommonFilePath(filePath), pdfView);
                        }
                    }
                });
            } else {
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(filePath);
            }
        }
        // Runs for every route that gets this far, even while a remote PDF is still downloading,
        // so the countdown can start before the document is visible.
        startCountDown();
    }


    /**
     * The first call builds a non-cancellable dialog whose button dismisses it and finishes the
     * activity. Later calls dismiss and re-show the same instance, so several error callbacks for
     * one load still leave a single dialog.
     */
    private void showLoadFailedDialog() {
        if (loadFailedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("加载失败，请重新进入");
            builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadFailedDialog.dismiss();
                    finish();
                }
            });
            //点击空白处不能取消
            builder.setCancelable(false);
            // Showing a dialog on a finishing activity would fail because its window is going
            // away, so the dialog is shown only while the activity is alive.
            if (!isFinishing()) {
                loadFailedDialog = builder.show();
            }
        } else {
            if (!isFinishing() && loadFailedDialog.isShowing()) {
                loadFailedDialog.dismiss();
            }
            if (!isFinishing()) {
                loadFailedDialog.show();
            }
        }
    }

    @Override
    protected void onInitPage() {

    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching views of a destroyed page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadFailedDialog = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Each scroll compares the content height, scaled by the current zoom, with the bottom of the
     * visible area. For example, content of 2000 at scale 1.5 gives 3000; with a height of 1200
     * and scrollY 1795 the bottom is 2995, the gap of 5 is at most 10, and the end counts as
     * reached.
     */
    private void initWebScrollListener() {
        webView.setVerticalScrollBarEnabled(true);
        webView.setOnCustomScroolChangeListener(new PdfWebView.ScrollInterface() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                float webViewContentHeight = webView.getContentHeight() * webView.getScale();
                // 计算 WebView 的可见区域的底部位置
                float webViewBottom = webView.getHeight() + webView.getScrollY();
                // All of this runs only when forceRead is true; without it, scrolling neither
                // shows controls nor unlocks the bar.
                if (params != null && params.has("forceRead") && params.optBoolean("forceRead")) {
                    if (webViewContentHeight - webViewBottom <= 10) {// 说明滑动到了底部
                        //隐藏
                        reachedEnd = true;
                        //隐藏标题栏
                        FileViewerActivity.fadeOut(topLayout);
                    } else {
                        // Before the end, each scroll shows the title bar again and restarts the
                        // 1.5 second hide delay.
                        hideControl.showControls();
                    }
                    String countDownTime = params.optString("countDownTime");
                    // With no positive countdown, reaching the end alone unlocks the bar;
                    // otherwise the timer must also have finished.
                    if (!hasCountDown(countDownTime)) {
                        //没有设置倒计时或者是倒计时小于等于0的都看到底要点击
                        if (reachedEnd) {
                            bottomLayout.setClickable(true);
                            agreeText.setText("我已阅读并同意以上内容");
                            enableConfirm();
                            //绑定点击确认后的事件
                            setConfirmClickListener();
                        }
                    } else {
                        // If the timer is still running, nothing happens here, and onFinish
                        // unlocks the bar later because reachedEnd is already true.
                        if (reachedEnd) {
                            if (countDownFinished) {
                                bottomLayout.setClickable(true);
                                agreeText.setText("我已阅读并同意以上内容");
                                enableConfirm();
                                //绑定点击确认后的事件
                                setConfirmClickListener();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The dialog is attached to the page manager's current activity rather than this one, and is
     * created once and then reused. isCanCancel therefore applies only on the first call.
     */
    public void showLoadingView(boolean isCanCancel) {
        Activity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        // 调用activity.isFinishing()判断Activity 是否在执行finish()或destroy()方法
        if (!currentActivity.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(currentActivity, R.style.theme_dialog_alert);
                loadingDialog.setContentView(R.layout.window_layout_file);
                // 是否可以back取消
                loadingDialog.setCancelable(isCanCancel);
                loadingDialog.show();
            } else {
                loadingDialog.show();
            }
        }
    }

    /**
     * Does nothing when no loading dialog was ever created or when the current activity is
     * finishing.
     */
    public void hideLoadingView() {
        if (!HybridCore.getInstance().getPageManager().getCurrentActivity().isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Returns early for an already visible view, so repeated calls do not restart the animation;
     * otherwise the view is made visible and animated from startAlpha to endAlpha.
     */
    public static void fadeIn(final View view, float startAlpha, float endAlpha, long duration) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);
    }

    /**
     * A 400 ms fade from transparent to opaque, and the view is re-enabled because fadeOut
     * disables it.
     */
    public static void fadeIn(final View view) {
        fadeIn(view, 0f, 1f, 400);
        view.setEnabled(true);
    }

    /**
     * Acts only on a visible view; it disables the view, starts a 400 ms fade and sets it to GONE,
     * so it no longer takes layout space.
     */
    public static void fadeOut(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.setEnabled(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(400);
        view.startAnimation(alphaAnimation);
        view.setVisibility(View.GONE);

    }

    /**
     * recycle clears any document PDFView already holds before the new file is opened. Any load
     * error shows the failure dialog. Each scroll pushes the page counter's hide 1.5 seconds
     * further, and each page change updates the counter and checks the end rule.
     */
    private void loadPdf(String path, PDFView view) {
        view.recycle();
        view.fromFile(new File(path)).enableSwipe(true).enableAnnotationRendering(true).onError(new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                showLoadFailedDialog();
            }
        }).onPageScroll(new OnPageScrollListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset) {
                hideControl.delayHide();
            }
        }).onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                // Pages arrive zero-based, so page 0 is shown as 1.
                currentPageText.setText("" + (page + 1));
                hideControl.showPageInfo();
                if (params != null && params.has("forceRead") && params.optBoolean("forceRead")) {
                    // With pageCount 5, reaching page 4 is the last page and sets reachedEnd,
                    // which then stays true even if the reader pages back.
                    if (page == pageCount - 1) {// 翻到了最后一页
                        reachedEnd = true;
                        //隐藏标题栏
                        FileViewerActivity.fadeOut(topLayout);
                    } else {
                        hideControl.showControls();
                    }
                    String countDownTime = params.optString("countDownTime");
                    if (!hasCountDown(countDownTime)) {
                        if (reachedEnd) {
                            bottomLayout.setClickable(true);
                            agreeText.setText("我已阅读并同意以上内容");
                            enableConfirm();
                            //绑定点击确认后的事件
                            setConfirmClickListener();
                        }
                    } else {
                        if (reachedEnd && countDownFinished) {
                            bottomLayout.setClickable(true);
                            agreeText.setText("我已阅读并同意以上内容");
                            enableConfirm();
                            //绑定点击确认后的事件
                            setConfirmClickListener();
                        }
                    }
                }
            }
        }).onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbPages) {
                totalPageText.setText("" + nbPages);
            }
        }).scrollHandle(new MyScrollHandle(this)).load();
    }


    /**
     * All show and delay calls share one Runnable: each removes any pending run and posts it again
     * 1500 ms later, so only the latest schedule fires. When it fires, only pageLayout fades out,
     * while topLayout fades out only in the end-of-document handlers.
     */
    public class HideControl {

        public static final int MSG_HIDE = 1;

        /**
         * The no-argument Handler constructor binds to the looper of the constructing thread,
         * which is the main thread here because HideControl is built in onSetContentView.
         */
        private HideHandler handler;

        /**
         * The runnable sends MSG_HIDE instead of fading directly, so the fade runs in
         * HideHandler.handleMessage on that looper.
         */
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_HIDE).sendToTarget();
            }
        };

        public HideControl() {
            handler = new HideHandler();
        }

        public void showControls() {
            handler.removeCallbacks(hideRunnable);
            if (!reachedEnd) {
                fadeIn(topLayout);
            }
            handler.postDelayed(hideRunnable, 1500);
        }

        public void showPageInfo() {
            handler.removeCallbacks(hideRunnable);
            fadeIn(pageLayout);
            handler.postDelayed(hideRunnable, 1500);
        }

        /**
         * Drops any pending hide without scheduling another.
         */
        public void cancelHide() {
            handler.removeCallbacks(hideRunnable);
        }

        public void delayHide() {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1500);
        }

        public class HideHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_HIDE) {
                    fadeOut(pageLayout);
                }
            }

        }

    }

    /**
     * Keeps link navigation inside this WebView and turns load errors of the main document into
     * the failure dialog.
     */
    private class PdfWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }


        //拦截我们加载的URL 改变其行为
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 在 Android 5.0 (API 级别 21) 及以上版本中处理拦截逻辑
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any non-empty URL is consumed: http, https and ftp links load in place (the
                // https check is already covered by http), and other schemes are dropped by
                // returning true without loading.
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            }
            // 其余情况交由默认处理
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Same rule for the older string-based callback.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    view.loadUrl(url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }

        /**
         * In forceRead mode the title bar is shown once the page has loaded and then hides after
         * the usual delay.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (params != null && params.has("forceRead") && params.optBoolean("forceRead")) {
                hideControl.showControls();
            }
        }

        /**
         * Errors on sub-resources such as images or scripts are ignored; only a failing main
         * document shows the dialog.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) { // 仅针对主资源进行处理
                showLoadFailedDialog();
            }
        }

        //处理网页加载失败时
        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webview, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showLoadFailedDialog();
            }
        }

        /**
         * Covers HTTP error statuses, such as a 404 for the main document, which do not reach
         * onReceivedError.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (request.isForMainFrame()) {
                showLoadFailedDialog();
            }
        }
    }


    /**
     * Each call installs a fresh listener on the bar. The result goes to the JS callback
     * registered under "pdfPreview"; if none is registered, or the JSON put fails, the page still
     * finishes.
     */
    private void setConfirmClickListener() {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回数据
                JSONObject resultObject = new JSONObject();
                try {
                    resultObject.put("finishReading", true);

                    IPluginCallback callback = HSJSCallbackManager.getInstance().getJSCallback("pdfPreview","pdfPreview");
                    if (callback != null) {
                        callback.sendSuccessInfoJavascript(resultObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Callers guarantee params is non-null. A name containing neither ".png" nor ".jpg" gets
     * ".png" appended, so "btn" becomes gmu/gmu_icon/btn.png while "btn.jpg" is kept. The image
     * comes from assets, at alpha 255 when enabled and 173 when dimmed. A missing asset falls back
     * to the plain selected or disabled colour.
     */
    private void setConfirmBackground(boolean enabled) {
        String fileName = null;
        if (params.optString("confirmBgImage").contains(".png") || params.optString("confirmBgImage").contains(".jpg")) {
            fileName = "gmu/gmu_icon/" + params.optString("confirmBgImage");
        } else {
            fileName = "gmu/gmu_icon/" + params.optString("confirmBgImage") + ".png";
        }
        if (fileName != null) {
            try {
                // 从Assets中获取图片资源
                InputStream inputStream = getAssets().open(fileName);

                // 将输入流转换为Bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // 将Bitmap转换为Drawable
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                // 设置背景Drawable
                bottomLayout.setBackgroundDrawable(drawable);
                // 设置透明度（alpha值）
                if (enabled) {
                    if (bottomLayout.getBackground() != null) {
                        bottomLayout.getBackground().setAlpha(255); // alpha值，范围在0（完全透明）到255（完全不透明）之间
                    }
                } else {
                    if (bottomLayout.getBackground() != null) {
                        bottomLayout.getBackground().setAlpha(173); // alpha值，范围在0（完全透明）到255（完全不透明）之间
                    }
                }
            } catch (IOException e) {
                if (enabled) {
                    // 图片读取失败时设置为可点击的背景颜色
                    bottomLayout.setBackgroundColor(getResources().getColor(R.color.button_selected_color));
                } else {
                    // 图片读取失败时设置为不可点击的背景颜色
                    bottomLayout.setBackgroundColor(getResources().getColor(R.color.button_disabled_color));
                }
            }
        }
    }


    /**
     * Greys the bar, with the configured image dimmed if there is one, or else the disabled
     * colour.
     */
    private void disableConfirm() {
        if (params != null && params.has("confirmBgImage")) {
            setConfirmBackground(false);
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.button_disabled_color));
        }
    }

    /**
     * Brightens the bar, with the configured image fully opaque if there is one, or else the
     * selected colour.
     */
    private void enableConfirm() {
        if (params != null && params.has("confirmBgImage")) {
            setConfirmBackground(true);
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.button_selected_color));
        }
    }

    /**
     * Back is blocked only by an explicit false "canGoBack"; a missing key or a true value keeps
     * normal back handling.
     */
    @Override
    public void onBackButtonClicked(View view) {
        if (params != null && params.has("canGoBack") && !params.optBoolean("canGoBack")) {
            return;
        }
        super.onBackButtonClicked(view);
    }

    /**
     * Shared by the scroll and page handlers to pick their rule. "30" gives true, while "0", "-5",
     * "", "2.5" or "abc" give false; optString returns "" for a missing key, which also counts as
     * no countdown.
     */
    private static boolean hasCountDown(String countDownTime) {
        try {
            return !TextUtils.isEmpty(countDownTime) && Integer.parseInt(countDownTime) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Does nothing when params is null. A missing "countDownTime" key, or a non-positive value,
     * falls back to applyNoCountDownState. A positive value runs a timer of that many seconds
     * ticking once per second, so "10" gives 10000 ms.
     */
    private void startCountDown() {
        if (params != null) {
            if (params.has("countDownTime")) {
                String countDownTime = params.optString("countDownTime");
                try {
                    if (TextUtils.isEmpty(countDownTime) || Integer.parseInt(countDownTime) <= 0) {
                        applyNoCountDownState();
                        return;
                    }

                    countDownTimer = new CountDownTimer(Integer.parseInt(countDownTime) * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Every tick keeps the bar locked, greyed and visible, so it cannot be
                            // tapped until onFinish.
                            bottomLayout.setClickable(false);
                            if (params.has("forceRead") && params.optBoolean("forceRead")) {
                                if (reachedEnd) {
                                    // Adding 1000 before dividing rounds the seconds up: the first
                                    // tick near 9998 ms shows 10, and the last near 998 ms shows
                                    // 1.
                                    agreeText.setText("我已阅读并同意以上内容(" + ((millisUntilFinished + 1000) / 1000) + "S)");
                                } else {
                                    agreeText.setText("我已阅读并同意以上内容(" + ((millisUntilFinished + 1000) / 1000) + "S)");
                                }
                            } else {
                                agreeText.setText("我已阅读并同意以上内容(" + ((millisUntilFinished + 1000) / 1000) + "S)");
                            }
                            //变成不可点击背景置灰
                            disableConfirm();
                            bottomLayout.setVisibility(View.VISIBLE);
                        }

                        //倒计时结束后变成背景可点击可正常点击
                        @Override
                        public void onFinish() {
                            // Without forceRead the bar unlocks as soon as time runs out. With
                            // forceRead it unlocks only if the end was already reached; otherwise
                            // only the text changes, and the scroll or page handler unlocks it on
                            // reaching the end.
                            countDownFinished = true;
                            if (params.has("forceRead") && params.optBoolean("forceRead")) {
                                if (reachedEnd) {
                                    bottomLayout.setClickable(true);
                                    agreeText.setText("我已阅读并同意以上内容");
                                    enableConfirm();
                                    //绑定点击确认后的事件
                                    setConfirmClickListener();
                                } else {
                                    agreeText.setText("我已阅读并同意以上内容");
                                }
                            } else {
                                bottomLayout.setClickable(true);
                                agreeText.setText("我已阅读并同意以上内容");
                                enableConfirm();
                                //绑定点击确认后的事件
                                setConfirmClickListener();
                            }
                        }
                    };

                    countDownTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                applyNoCountDownState();
            }
        }
    }

    /**
     * Acts only when the "forceRead" key exists. True shows the bar locked until the end is
     * reached, and false unlocks it at once; with no key the bar is left as the layout has it.
     */
    private void applyNoCountDownState() {
        if (params != null && params.has("forceRead")) {
            if (params.optBoolean("forceRead")) {
                //没有倒计时 看不到底不可点
                bottomLayout.setClickable(false);
                agreeText.setText("我已阅读并同意以上内容");
                disableConfirm();
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                //没有倒计时 看不到底点击可以
                bottomLayout.setClickable(true);
                agreeText.setText("我已阅读并同意以上内容");
                enableConfirm();
                //绑定点击确认后的事件
                setConfirmClickListener();
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
