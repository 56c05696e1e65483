/*
 * Hosts a WebView for futures account opening, or skips it based on configuration. When the page
 * is skipped, fetchOpenInfo may first look up a channel from a recommendation service, then kaihu
 * asks a server for an access address. On success, kaihu launches the next activity with that
 * address, broker id, phone and channel, and closes itself; on any failure it shows a toast and
 * closes. The page can start the same kaihu flow through the "external" script bridge. Image
 * uploads from the page go through MyWebChromeClient, which stores a pending callback and launches
 * a chooser; onActivityResult then answers whichever callback is pending.
 */
package com.wellebex.open;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;
import com.beldavia.app.cfmmckh.common.HttpCallback;
import com.beldavia.app.cfmmckh.common.ManagerUtil;
import com.beldavia.common.utils.NetworkUtils;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.utils.VolleyUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ChannelUtil;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户界面--webview
 */
public class FuturesOpenAccountActivity extends AbstractBaseActivity{
	/**
	 * Bound in onWellebexInitPage; back handling relies on its navigation history.
	 */
	public WebView webView;
	/**
	 * Start page read from config when the activity is constructed; fetchOpenInfo later overwrites
	 * it with the recommendation service base.
	 */
	private String baseUrl = HsConfiguration.getInstance().getParamConfig().getConfig("suitability_loadurl");
	/**
	 * Set only for navigations routed through shouldOverrideUrlLoading, not for the first load. It
	 * starts empty so the contains checks in back handling never see null.
	 */
	private String currentUrl = "";

    private static final String TAG = "WebViewActivity";
    /**
     * Single-Uri callback from the older openFileChooser overloads, held until onActivityResult
     * answers it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Matches the chooser result in onActivityResult.
     */
    public  final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Multi-Uri callback from onShowFileChooser; it is answered before uploadMessage when both are
     * set.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * "file:" URI string of the file made for the camera shot. It is used as the result when the
     * camera returns no data, and cleared after every chooser result.
     */
    private String cameraPhotoPath;

    /**
     * Configures the WebView and registers the script bridge, then either shows the configured
     * page or goes straight to the account-opening request.
     */
    @Override
	protected void onWellebexInitPage() {
		webView = (WebView) findViewById(R.id.kaihus);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setDomStorageEnabled(true);  //开启本地DOM存储
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);  //隐藏缩放按钮
        webSettings.setSupportZoom(true); //可以缩放
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setBuiltInZoomControls(true);//启用内置缩放
        webSettings.setSavePassword(false);//禁用密码保存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//自动打开js打开的窗口
        webView.setWebChromeClient(new WebChromeClient());
        // Only the last client set takes effect, so MyWebChromeClient handles progress and file
        // choosers.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient());//点击网页里面的链接还是在当前的WebView里跳转,不跳到浏览器那边
        // Page scripts reach nativePage as external.nativePage(), letting the page start kaihu.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "external");
        //安全版本：方法必须使用@JavascriptInterface进行装饰
        //将java对象映射到js脚本
        //移除js接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //根据配置决定是否显示网页，否则直接走开户流程
        boolean needOperation = "true".equals( HsConfiguration.getInstance().getParamConfig().getConfig("need_webproperty_operation"));
        if (needOperation) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(baseUrl);
        }else{
            webView.setVisibility(View.GONE);
            fetchOpenInfo();
        }

		// This client replaces the one set above. Returning true after loadUrl keeps every link
		// inside this WebView and records it in currentUrl for back handling.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				currentUrl = url;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
	}

	/**
	 * Inflates the layout containing the WebView with id kaihus into the base class's main layout.
	 */
	@Override
	protected void onSetContentView(Context context, ViewGroup mainLayout) {
		View.inflate(context, R.layout.futureopenaccount, getMainLayout());
	}

    /**
     * Builds a MAC-coded lookup of the user's channel, stores any returned channel, and then
     * always continues to kaihu, whether the lookup succeeds, fails or is skipped.
     */
    private void fetchOpenInfo() {
        String telephone = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
        String channelStr = Tool.getChannelId();

        // The phone, channel, job code and key are fed to Tool.getMacCode in this order. The
        // request below sends the same phone, channel and job code together with the resulting
        // code instead of the key.
        String macSource = "telephone="+telephone+"&channel="+channelStr+"&khbs=jobcode&mackey=YOUR_MAC_KEY";
        String macCode = Tool.getMacCode(macSource);

        // From here on baseUrl holds the recommendation service base, not the page loaded earlier.
        baseUrl = HsConfiguration.getInstance().getParamConfig().getConfig("friends_recommended_url");
        // The lookup is skipped when no service is configured, or when the channel id equals this
        // one value and a channel is already stored.
        if (Tool.isEmpty(baseUrl) || ("tzyjgtjaqh".equals(Tool.getChannelId()) && ChannelUtil.getChannel() != null)) {
            kaihu();
            return;
        }
        String openInfoUrl = baseUrl + "getOpenInfo?";
        // For example, base "B/", phone T, channel C and code M give
        // "B/getOpenInfo?telephone=T&channel=C&khbs=jobcode&macCode=M".
        String requestUrl = openInfoUrl + "telephone="+telephone+"&channel="+channelStr+"&khbs=jobcode&macCode="+macCode;
        // A null body makes Volley send this as a GET.
        JsonObjectRequest request = new JsonObjectRequest(requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response's "data" value becomes the stored channel. A missing key
                        // throws JSONException, which is only logged and leaves the channel
                        // unchanged.
                        try {
                            String data = response.getString("data");
                            ChannelUtil.setChannel(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        kaihu();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors also continue to kaihu, so opening never waits on this
                // lookup.
                kaihu();
            }
        });
        // Queued through VolleyUtils, initialised with the application context; callbacks arrive
        // later on Volley's delivery thread.
        VolleyUtils.getInstance().init(HsConfiguration.getInstance().getContext()).addRequest(request);
    }

	/**
	 * Asks the configured open server for an access address, passing the broker id and all local
	 * IPs. Only a response that passes every check below launches the next screen; every other
	 * outcome goes through fail, which toasts and finishes.
	 */
	public void kaihu() {
		// A missing "openaccount" key reads as false, which selects the stored or default channel
		// below.
		boolean openAccountFlag = getIntent().getExtras().getBoolean("openaccount");
        final String brokerId = HsConfiguration.getInstance().getParamConfig().getConfig("futures_open_account");
        ManagerUtil.getBeldaviaUrl(HsConfiguration.getInstance().getParamConfig().getConfig("futures_open_server"),brokerId, NetworkUtils.getAllLocalIp(), new HttpCallback() {
            @Override
            public void fail(String msg) {
                // Shared exit for every rejection in success as well as for transport failures;
                // the activity closes after the message.
                ToastTools.showToast(FuturesOpenAccountActivity.this, msg);
                finish();
            }

            @Override
            public void success(Map<String, Object> mapResult) {
                if (mapResult == null) {
                    fail("获取访问地址为空");
                    return;
                }
                // A missing sysStatus becomes "-1" and is rejected. Only a value whose string form
                // is "0" continues: for example, an Integer 0 becomes "0" through String.valueOf.
                String sysStatus = mapResult.get("sysStatus") == null ? "-1" : String.valueOf(mapResult.get("sysStatus"));
                String msg = mapResult.get("sysInfo") == null ?"系统服务异常" : String.valueOf(mapResult.get("sysInfo"));
                if(!"0".equals(sysStatus)){
                    fail(msg);
                    return;
                }
                String flag = (String) mapResult.get("flag");
                // Only flag "5" is accepted. Otherwise error_info is shown if the map has that
                // key, else a generic invalid-response message.
                if(! "5".equals(flag)){
                    fail(mapResult.containsKey("error_info")? String.valueOf(mapResult.get("error_info")):"响应值无效");
                    return;
                }
                String beldaviaUrl = (String) mapResult.get("url");
                // Passed on as a string, defaulting to "false" when the server omits it.
                String isIpv6 = mapResult.get("isIPV6") == null ? "false" : String.valueOf(mapResult.get("isIPV6"));

                Intent intent = new Intent(FuturesOpenAccountActivity.this,BeldaviaMainActivity.class);
                // Without the openaccount flag, one channel id takes channel_code from runtime
                // config, and the rest use the channel stored by fetchOpenInfo. An empty result
                // falls back to the configured default. With the flag, the firm config value gets
                // the "@wkqh$" prefix, so "X" becomes "@wkqh$X".
                if(!openAccountFlag){
                    String channelCode ;
                    if ("tzyjlzqh".equals(Tool.getChannelId())) {
                        channelCode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("channel_code");
                    } else {
                        channelCode = ChannelUtil.getChannel();
                    }
                    if (!Tool.isEmpty(channelCode)) {
                        intent.putExtra("channel",channelCode);
                    } else {
                        intent.putExtra("channel",HsConfiguration.getInstance().getParamConfig().getConfig("open_account_default_channel"));
                    }
                } else{
                    intent.putExtra("channel","@wkqh$"+HsConfiguration.getInstance().getParamConfig().getConfig("firm_trade_open_account"));
                }

                intent.putExtra("checkBrokerIdFlag","false");
                intent.putExtra("packName",getApplication().getPackageName());
                intent.putExtra("mobile",HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
                intent.putExtra("isIPV6",isIpv6);
                intent.putExtra("brokerId",brokerId);
                intent.putExtra("beldaviaUrl",beldaviaUrl);
                // Finishing after starting means back from the next screen does not return to this
                // one.
                startActivity(intent);
                finish();
            }
        });
	}

	/**
	 * 处理页面返回逻辑
	 */
	@Override
	public void onHeaderClick(final String id) {
		// On the risk status page, finish() is requested, yet the history check below still runs.
		// With no history left, the base class's exit() is used.
		if (id.equals("head_btn_back")) {
			if(currentUrl.contains("risk_status.html")){
				finish();
			}
			if (webView.canGoBack()) {
				webView.goBack();
			}
			 else{
				 exit();
			 }
		}
	}
	/**
	 * The back key is consumed only when the WebView can go back. Otherwise default handling runs,
	 * after finish() if the risk status page is current.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && currentUrl.contains("risk_status.html")){
				finish();
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


    /**
     * Logs load progress and turns every page file request into the same image chooser. The three
     * openFileChooser overloads are not part of the public WebChromeClient API; older WebView
     * builds look them up by name.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            HsLog.debug(TAG,"WebView onProgressChanged:"+newProgress);
            super.onProgressChanged(view, newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            HsLog.debug(TAG,"openFileChoose(ValueCallback<Uri> uploadMsg)");
            startFileChooser(uploadMsg);
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            HsLog.debug(TAG,"openFileChoose( ValueCallback uploadMsg, String acceptType )");
            startFileChooser(uploadMsg);
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            HsLog.debug(TAG,"openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            startFileChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            HsLog.debug(TAG,"onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)");
            // A still-pending earlier request is answered with null before being replaced, so it
            // is completed rather than left open.
            if (FuturesOpenAccountActivity.this.filePathCallback != null) {
                FuturesOpenAccountActivity.this.filePathCallback.onReceiveValue(null);
            }
            FuturesOpenAccountActivity.this.filePathCallback = filePathCallback;
            launchChooser();
            // Returning true commits this client to calling filePathCallback later, which
            // onActivityResult does.
            return true;
        }

        /**
         * Same replace-then-launch rule as onShowFileChooser, for the single-Uri callback.
         */
        private void startFileChooser(ValueCallback<Uri> uploadMsg){
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = uploadMsg;
            launchChooser();
        }


        /**
         * Gallery pick is the main intent. Camera capture is added only when some app handles it
         * and a target file could be created.
         */
        private void launchChooser() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath",cameraPhotoPath);
                }catch (IOException ex) {
                    HsLog.debug(ex.getMessage());
                }

                if (photoFile!=null){
                    // The "file:" prefix lets onActivityResult turn this string straight back into
                    // a file Uri.
                    cameraPhotoPath = "file:"+photoFile.getAbsolutePath();
                    // "output" is the key the camera reads to write the full-size image into this
                    // file.
                    takePictureIntent.putExtra("output", Uri.fromFile(photoFile));
                }else{
                    // Without a target file the camera option is dropped and only the gallery
                    // remains.
                    takePictureIntent=null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            contentSelectionIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");

            Intent[] intentArray;
            if (takePictureIntent!=null) {
                intentArray = new Intent[]{takePictureIntent};
            }else{
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT,contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE,"选择图片");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentArray);
            // The pick or shot comes back to onActivityResult under this request code.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

        }
    }




    /**
     * Creates a file named "JPEG_yyyyMMdd_HHmmss_" plus random digits and ".jpg" in the public
     * Pictures directory. It returns null when that directory is missing and cannot be made.
     */
    @SuppressLint("NewApi")
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Create the storage directory if it does not exist
        if (!storageDir.exists() && !storageDir.mkdirs()){
            return null;
        }

        return File.createTempFile(imageFileName,".jpg",storageDir);
    }

    /**
     * On OK, an empty result means the camera wrote to cameraPhotoPath; otherwise the returned Uri
     * is resolved. A cancel leaves results null. The result then goes to exactly one pending
     * callback, multi-Uri first, which is cleared so it is answered only once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode!= INPUT_FILE_REQUEST_CODE) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || intent.getData() == null) {
                results = new Uri[]{Uri.parse(cameraPhotoPath)};
            }else{
                String dataString = intent.getDataString();
                Uri photoUri;
                photoUri = intent.getData();
                // For a path containing a colon, the media DATA column is queried for a real file
                // path. If none is found, the raw data string is used, as for other paths.
                if (photoUri.getPath().contains(":")) {
                    String path;
                    path = getDataColumn(this, photoUri, null,
                            null);
                    if (path != null) {
                        File lastPhoto = new File(path);
                        results = new Uri[]{Uri.fromFile(lastPhoto)};
                    } else {
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                } else {
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

            }
        }
        if (filePathCallback != null){
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (uploadMessage != null){
            // The single-Uri callback gets only the first result, or null when nothing was chosen.
            if (results != null && results.length > 0){
                uploadMessage.onReceiveValue(results[0]);
            } else {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }
        cameraPhotoPath = null;
    }

    /**
     * Returns the DATA column of the first row for the Uri, or null when the query yields no
     * cursor or no rows. The cursor is closed in finally even when the column lookup throws.
     */
    public static String getDataColumn(Context context, Uri uri,
                                       String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * JavaScript Interface. Web code can access methods in here
     * (as long as they have the @JavascriptInterface annotation)
     */
    public class InJavaScriptLocalObj {

        /**
         * Reachable from page script as external.nativePage(). WebView calls bridge methods on its
         * own background thread, not the UI thread, so kaihu starts from that thread.
         */
        @JavascriptInterface
        public void nativePage() {
            FuturesOpenAccountActivity.this.kaihu();
        }


    }
}
