/*
 * Runs the app's launch sequence: after the user accepts the agreement dialog, it initializes the
 * hybrid framework, the GMU layer, push and statistics. It then shows an advertisement or local
 * splash image, connects to a trade server on a background thread, and requests the parameter
 * package. The result comes back to mHandler as an INetworkEvent; success fetches quote and cloud
 * tokens and may raise an upgrade dialog. The quote connect and login steps arrive as EventBus
 * events, and each completion point calls tryEnterMain, which starts the countdown and forwards to
 * the main page once the configuration reports it is ready. Connection failures end in retry,
 * network-settings or restart dialogs, some of which kill the process.
 */
package com.wellebex.winner.splash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.util.NetworkUtils;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.application.BusinessApplication;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.center.dialog.utils.CenterControlPopupAboutHelper;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.inter.UnPushMsgListener;
import com.wellebex.business.service.AppUpgradeService;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.MyUtil;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.business.utils.UnPushMsgUtils;
import com.wellebex.business.view.ResizableImageView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.constant.Keys;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.network.http.CloudServerInitPacket;
import com.wellebex.common.network.http.HttpTDCQuotePacket;
import com.wellebex.common.network.http.WebPacket;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.DisplayUtil;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.PhoneStateHelper;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.main.ad.AdvertiseConfig;
import com.wellebex.main.ad.AdvertiseConfigModel;
import com.wellebex.main.ad.AdvertiseConfigService;
import com.wellebex.main.ad.AdvertiseManager;
import com.wellebex.main.application.MainApplication;
import com.wellebex.main.baseView.home.HomeDialogManager;
import com.wellebex.push.Constants;
import com.wellebex.winner.R;
import com.wellebex.winner.base.AppInitializer;
import com.wellebex.winner.skin_module.SkinManager;
import com.wellebex.winner.skin_module.constant.SkinConfig;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity {


    /**
     * Splash widgets, bound once in initViews; every later method assumes setContentView and
     * initViews have already run.
     */
    private View progressView;
    private TextView rateText;
    private TextView skipTimeText;
    private View skipButton;
    private ResizableImageView topImage;
    private ResizableImageView bottomImage;
    private ResizableImageView backgroundImage;
    private TextView detailText;
    /**
     * 全局配置
     */
    private final HsConfiguration configuration = HsConfiguration.getInstance();

    /**
     * 新版本标志，用来标识是否是新版本
     */
    private boolean isNewVersion = false;
    /**
     * 对话框显示与否的标志，用来防止多次显示对话框的标志
     */
    private boolean isDialogShowing = false;

    /**
     * h5连接状态和h5状态
     */
    private boolean isQuoteConnecting = false, isQuoteLoggedIn = false;
    /**
     * Set when the network-settings dialog is shown, so that coming back from system settings
     * makes onResume restart the app instead of resuming a stalled splash.
     */
    private boolean recheckSiteFlag = false;
    /**
     * Used in verifyTradeScheme both as the MD5 value the caller's signing certificate must equal
     * and as the prefix hashed with the hour string to form the accepted verify codes.
     */
    private static final String expectedSignature = "YOUR_TRADE_SIGNATURE_MD5";
    /**
     * Copied from the advertisement config in continueStartup; they stay false and 0 when no
     * advertisement loads, and then startCountDown goes straight to enterMain.
     */
    private boolean isShowSkip = false;
    private int countDown = 0;
    /**
     * Created only in startCountDown; it stays null on the zero-countdown path, so onFinish and
     * onDestroy check for null first.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The density scale is applied before super.onCreate, so views inflated later use the
        // adjusted metrics.
        DisplayUtil.INSTANCE.applyDensityScale(this);
        super.onCreate(savedInstanceState);
        // The flag is set when the launcher brings an already running task to the front, so this
        // second splash closes at once and the existing task is not started again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //系统重复启动
            finish();
            return;
        }
        // 设置视图
        setContentView(R.layout.splash_activity);
        // 初始化View
        initViews();
        //初始化
        updateProgress(true, "初始化中...");
        //初始化非ui内容
        AppInitializer.initialize(getApplication());
        // Without auto-login, the registration flag and the cached head image are reset, so a
        // previous user's state does not carry into this launch.
        if (!configuration.getRuntimeConfig().getBoolean("user_auto_login")) {
            configuration.getRuntimeConfig().setConfig("is_registed", "false");
            configuration.getRuntimeConfig().setConfig("user_head_image", "");
        }
        //未设置皮肤时使用默认皮肤
        applyDefaultSkin();
        // Everything beyond this point waits for the agreement answer: agreeing continues the
        // chain through initHybrid, and refusing kills the process.
        HomeDialogManager.show(this, new HomeDialogManager.AgreeAgreementCallback() {
            @Override
            public void onAgree() {
                initHybrid();
            }

            @Override
            public void onDisagree() {
                killProcess();
            }
        });
    }


    /**
     * 设置启动页面的皮肤
     */
    private void applyDefaultSkin() {
        // An empty or missing plugin suffix means no skin has been chosen yet; the night skin is
        // applied and ColorUtils.skinType is set to 2 to match it.
        SharedPreferences preferences = this.getSharedPreferences(
                SkinConfig.getPreferenceName(false), Context.MODE_PRIVATE);
        String suffix = preferences.getString("key_plugin_suffix", "");
        if (suffix == null || "".equals(suffix)) {
            SkinManager.getInstance().changeSkin("night");
            ColorUtils.skinType = 2;
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        this.backgroundImage = (ResizableImageView) this
                .findViewById(R.id.mSplashBg);
        this.topImage = (ResizableImageView) this
                .findViewById(R.id.mSplashTop);
        this.bottomImage = (ResizableImageView) this
                .findViewById(R.id.mSplashBottom);
        this.progressView = this.findViewById(R.id.mSplashProgress);
        this.rateText = (TextView) this.findViewById(R.id.mSplashRate);
        this.skipButton = this.findViewById(R.id.mSplashSkipBtn);
        this.skipTimeText = (TextView) this.findViewById(R.id.mSplashSkipTime);
        this.detailText = (TextView) this.findViewById(R.id.splash_detail);
    }


    /**
     * May be called from the connectServer worker thread, so it applies the update directly only
     * on the main looper and posts it otherwise. Passing visible=false hides the progress view;
     * nothing here shows it again, so hiding is one-way.
     */
    private void updateProgress(boolean visible, String text) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // 如果是主线程，则直接更新UI
            if (!visible) {
                progressView.setVisibility(View.GONE);
            }
            this.rateText.setText(text);
        } else {
            // 否则切换到主线程
            runOnUiThread(() -> applyProgress(visible, text));
        }
    }

    private void applyProgress(boolean visible, String text) {
        if (!visible) {
            progressView.setVisibility(View.GONE);
        }
        this.rateText.setText(text);
    }

    /**
     * 初始化混合框架和GMU
     */
    private void initHybrid() {
        //初始化插件
        HybridCore.initHybridFramework(this);
        AppConfig.setDeviceID(PhoneStateHelper.getDeviceId(this));
        // The GMU init callback ignores its success flag, so startup continues through
        // initApplicationModules even when GMU initialization fails.
        GmuManager.getInstance().init(this::onGmuInitialized);
    }

    private void onGmuInitialized(boolean success) {
        //继续走初始化逻辑
        initApplicationModules();
    }

    private void initApplicationModules() {
        // Runs only after the agreement was accepted, because statistics, sharing, push and the
        // other SDKs are started here and not in onCreate.
        BusinessApplication.stopMobclick(this.getApplication());
        //用户已同意隐私政策，初始化统计与分享
        MobclickAgentUtils.initSocial(this.getApplication());
        MainApplication.initPush(this.getApplication());
        MainApplication.initPbMobile(this.getApplication());
        //继续启动流程
        continueStartup();
    }

    private void continueStartup() {
        //检查消息中信息
        parsePushMessage();
        String uniCode = null;
        String versionNum = null;
        AdvertiseConfigModel advertiseConfigModel;
        // loadAdvertise signals a missing config or an empty image URL by throwing. The catch
        // turns that into the local splash images and leaves the skip and countdown fields at
        // their defaults.
        try {
            advertiseConfigModel = loadAdvertise();
        } catch (Exception e) {
            detailText.setVisibility(View.GONE);
            showLocalSplash();
            advertiseConfigModel = null;
        }
        if (advertiseConfigModel != null) {
            isShowSkip = advertiseConfigModel.isShowSkip();
            countDown = advertiseConfigModel.getCountDown();
            uniCode = advertiseConfigModel.getUniCode();
            versionNum = advertiseConfigModel.getVersionNum();
        }
        //定制通知栏
        MyUtil.showNotification(this, 2, R.layout.customer_notitfication_layout, R.drawable.app_icon, R.drawable.app_icon, 16, 1, 4);
        // The offline package update and the advertisement config service both start only when GMU
        // provides an offline update manager. The service receives the current advertisement's
        // code and version, which are null when no advertisement loaded.
        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
            //gmu离线包初始化
            GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(this);
            Intent intent = new Intent(this, AdvertiseConfigService.class);
            intent.putExtra("configUniCode", uniCode);
            intent.putExtra("configVersion", versionNum);
            startService(intent);
        }

        parseScheme();

        // Registration has to happen before the server connection begins, because the quote
        // connect and login events are delivered to this activity's @Subscribe methods.
        EventBus.getDefault().register(this);
        //获取参数
        initSession();
    }

    /**
     * 解析推送消息
     */
    private void parsePushMessage() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String title = extras.getString("notificationTitle");
            String forwardUrl = null;

            // JSON.parseObject comes from fastjson; a null result simply skips the url and title
            // extraction.
            JSONObject obj = JSON.parseObject(extras.getString("extra"));
            if (obj != null) {
                if (TextUtils.isEmpty(title)) {
                    title = obj.getString(Constants.TITLE_KEY);
                }
                String textForwardUrl = obj.getString(Constants.MESSAGE_CONTENT_KEY);
                if (textForwardUrl == null || TextUtils.isEmpty(textForwardUrl.trim())) {
                    forwardUrl = obj.getString(Constants.MESSAGE_LINK_KEY);
                    if (TextUtils.isEmpty(forwardUrl)) {
                        forwardUrl = obj.getString(Constants.LINK_KEY);
                    }
                } else {
                    forwardUrl = "richtext://" + textForwardUrl;
                }
            }
            CenterControlData centerControlData = new CenterControlData();
            centerControlData.setEvt(forwardUrl);
            centerControlData.setNeedLogin("0");
            centerControlData.setType("native");
            centerControlData.setText(title);
            AdvertiseManager.getInstance().setForwardData(centerControlData);
        }
    }

    /**
     * Returns the advertisement model only after the background image is loading. The detail text
     * stays disabled until startCountDown enables it, and it gets a click target only when a jump
     * address exists.
     */
    private AdvertiseConfigModel loadAdvertise() {
        AdvertiseConfigModel advertiseConfigModel1 = AdvertiseConfig.load(this);
        if (advertiseConfigModel1 == null) {
            // These exceptions carry no message. They exist only to route continueStartup into its
            // catch block, which shows the local splash.
            throw new NullPointerException();
        }
        String backGroundUrl = advertiseConfigModel1.getImageUrl();
        if (TextUtils.isEmpty(backGroundUrl)) {
            throw new IllegalArgumentException();
        }
        backgroundImage.loadImageUrl(backGroundUrl, 0.5F);
        detailText.setEnabled(false);
        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        String forwardUrl = advertiseConfigModel1.getJumpAddress();
        String text = advertiseConfigModel1.getImageName();
        if (!TextUtils.isEmpty(forwardUrl)) {
            detailText.setVisibility(View.VISIBLE);
            detailText.setOnClickListener(view -> onDetailClicked(forwardUrl, text, view));
        }
        return advertiseConfigModel1;
    }

    /**
     * 详情点击后的操作
     */
    private void onDetailClicked(String forwardUrl, String text, View v) {
        // Click listeners are removed before leaving, so a second tap on the detail text or the
        // skip button cannot call enterMain again.
        disableClicks();
        MobclickAgentUtils.onEvent(this, "homePage");
        CenterControlData centerControlData = new CenterControlData();
        centerControlData.setEvt(forwardUrl);
        centerControlData.setNeedLogin("0");
        centerControlData.setText(text);
        AdvertiseManager.getInstance().setForwardData(centerControlData);
        enterMain();
    }

    private void showLocalSplash() {
        // A drawable id of 0 is treated as "no such resource". With all three missing, only the
        // default landscape background is shown; otherwise each id that is found replaces its own
        // image, and the background falls back to the default.
        int localLandBg = ControlToolUtils.getDrawableId(this, "splash_landscape");
        int localPorBg = ControlToolUtils.getDrawableId(this, "splash_top");
        int localBottomBg = ControlToolUtils.getDrawableId(this, "splash_bottom");
        //设置背景
        if (localBottomBg == 0 && localPorBg == 0 &&localLandBg == 0) {
            backgroundImage.loadImageResource(R.drawable.default_landscape, 0.5F);
        } else {
            if (localLandBg != 0) {
                backgroundImage.loadImageResource(localLandBg, 0.5F);
            } else {
                backgroundImage.loadImageResource(R.drawable.default_landscape, 0.5F);
            }
            if (localBottomBg != 0) {
                bottomImage.setImageScaleResource(localBottomBg);
            }
            if (localPorBg != 0) {
                topImage.setImageScaleResource(localPorBg);
            }
        }
    }

    /**
     * 处理外部传递过来的Scheme
     */
    private void parseScheme() {
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        // Only intents that carry a data URI are treated as external scheme launches; without one,
        // SchemeUtils is left untouched.
        if (uri == null) {
            return;
        }
        SchemeUtils.getInstance().setFromScheme(true);
        // 功能号
        String funcNo = uri.getQueryParameter("funid");
        // The function id, contract id and trade account are stored even when absent (possibly
        // null). The stock code, stock name and password are stored only when they are not blank.
        SchemeUtils.getInstance().setFunctionId(funcNo);
        // 股票代码
        String stockCode = uri.getQueryParameter("stockCode");
        if (!Tool.isTrimEmpty(stockCode)) {
            SchemeUtils.getInstance().setStockCode(stockCode);
        }
        // 股票名称
        String stockName = uri.getQueryParameter("stockName");
        if (!Tool.isTrimEmpty(stockName)) {
            SchemeUtils.getInstance().setStockName(stockName);
        }
        String gmu = uri.getQueryParameter("contractId");
        SchemeUtils.getInstance().setContractId(gmu);
        // 委托账号
        String userAccount = uri.getQueryParameter("tradeAccount");
        SchemeUtils.getInstance().setTradeAccount(userAccount);
        // 委托密码
        String userPassword = uri.getQueryParameter("passWord");
        if (!Tool.isTrimEmpty(userPassword)) {
            SchemeUtils.getInstance().setPassword(userPassword);
        }
    }

    private void initSession() {
        DtkConfig.getInstance().setDeviceId(PhoneStateHelper.getDeviceId(this));

        // The session request is sent only when none exists; its reply goes to mHandler, where
        // error -101 opens the network dialog. checkVersionAndConnect runs without waiting for
        // that reply.
        if (H5DataCenter.getInstance().getSession() == null) {
            RequestAPI.requestSession(HsConfiguration.getInstance().getContext(), mHandler);
        }
        checkVersionAndConnect();
    }

    private void checkVersionAndConnect() {
        String lastVersion = PreferenceManager.getDefaultSharedPreferences(this).getString("clientversion", "0");
        // A positive comparison means the build's hard-coded version is newer than the stored
        // "clientversion"; the stored default "0" makes a fresh install count as an upgrade. On
        // upgrade, caches are reset and isNewVersion later chooses the "1" forward target in
        // enterMain. Default stocks are seeded only for a true first install.
        if (Tool.compareVersion("6.3.6.1", lastVersion) > 0) {
            Tool.resetOnUpgrade((Context) this);
            configuration.getRuntimeConfig().setConfig("first_time", "false");
            configuration.getRuntimeConfig().clearVersionCache();
            isNewVersion = true;

            resetMacsSite(SplashActivity.this);
            if ("0".equals(lastVersion)) {
                MyStockTool.initDefaultStocks();
            }
        } else {
            isNewVersion = false;
        }
        // With auto-login, the trade-scheme check and the "danger_levle" reset wait for the
        // UnPushMsgUtils listener callbacks. onCheckResult does them only when forwardTrade is
        // false. In both branches, connectServer also calls verifyTradeScheme after a successful
        // connect, so the check can run more than once.
        if ("true".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_auto_login"))) {
            //消息互斥特殊处理
            UnPushMsgUtils.getInstance().restoreLogin();
            UnPushMsgUtils.getInstance().setListener(new UnPushMsgListener() {
                @Override
                public void onLoginSuccess() {
                    verifyTradeScheme();
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("danger_levle", "false");
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "true");
                }

                @Override
                public void onLoginStateChanged(boolean b) {

                }

                @Override
                public void onCheckResult(boolean forwardTrade) {
                    if (!forwardTrade) {
                        verifyTradeScheme();
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("danger_levle", "false");
                    }
                }
            });
            connectServer();
        } else {
            connectServer();
            verifyTradeScheme();
            configuration.getRuntimeConfig().setConfig("danger_levle", "false");
        }
    }


    /**
     * 在需要修改营业部站点时，外围要修改参数表中的站点信息
     */
    private void resetMacsSite(Context context) {
        // Only when the parameter table requests it and this is an upgrade from a real earlier
        // version (not "0"), the three operator site lists are reloaded from local config.
        // "site_current" is then cleared, so connectServer picks a site again through
        // selectDefaultSite.
        if ("true".equals(configuration.getParamConfig().getConfig("need_reset_macs_site"))
                ) {

            String lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("clientversion", "0");
            if (Tool.compareVersion("6.3.6.1", lastVersion) > 0) {
                if (!"0".equals(lastVersion)) {
                    String cmSite = Tool.readConfigValue(this, "site_cm");
                    configuration.getParamConfig().setValue("site_cm", cmSite);
                    String ctSite = Tool.readConfigValue(this, "site_ct");
                    configuration.getParamConfig().setValue("site_ct", ctSite);
                    String unSite = Tool.readConfigValue(this, "site_un");
                    configuration.getParamConfig().setValue("site_un", unSite);
                    configuration.getRuntimeConfig().setConfig("site_current", null);
                }
            }
        }
    }


    private void verifyTradeScheme() {
        //交易安全验证
        String schemeString = getIntent().getScheme();
        String trade_schema_name = HsConfiguration.getInstance().getParamConfig().getConfig("trade_schema_name");
        // Only an intent whose scheme equals the configured trade scheme name is checked. The
        // caller package comes from the "From" query parameter, and its first signing certificate
        // is hashed with Tool.md5.
        if (schemeString != null && schemeString.equals(trade_schema_name)) {
            Uri uri = getIntent().getData();
            String from = uri.getQueryParameter("From");//发起方包名

            String code = uri.getQueryParameter("VerifyCode");//校验秘钥
            //对包名签名md5加密
            PackageInfo info = null;
            try {
                info = getApplicationContext().getPackageManager().getPackageInfo(from,
                        PackageManager.GET_SIGNATURES);
                byte[] sigs = info.signatures[0]
                        .toByteArray();
                String signature = Tool.md5(sigs);

                // The verify code is accepted for the current hour or for the hour of a moment 10
                // minutes (600000 ms) ago. For example, at 14:05 the previous value is 13:55, so
                // codes built for hour 13 or hour 14 both pass.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH");
                final Date currentDate = new Date(System.currentTimeMillis());
                final Date oldDate = new Date(System.currentTimeMillis() - 600000);
                String current = sdf.format(currentDate);
                String old = sdf.format(oldDate);
                String codeSign = Tool.md5((expectedSignature + current).getBytes());
                String codeSignOld = Tool.md5((expectedSignature + old).getBytes());
                // MessageDigest.isEqual compares the certificate digest with expectedSignature in
                // constant time. Only when both that comparison and the verify code match is the
                // start module switched to "trade"; any exception is logged and the default start
                // module stays.
                if (MessageDigest.isEqual(signature.getBytes(), expectedSignature.getBytes())) {
                    if (codeSign.equals(code) || codeSignOld.equals(code)) {
                        configuration.getRequirementConfig().setStartModule("trade");
                    }
                }

            } catch (Exception e) {
                HsLog.error(e);
            }
        }
    }

    private void connectServer() {
        // Network connection runs on a plain worker thread. UI changes go through updateProgress,
        // runOnUiThread or mHandler.post, since this thread has no looper.
        new Thread() {
            @Override
            public void run() {
                updateProgress(true, "连接服务器...");
                String site_current = configuration.getRuntimeConfig().getConfig("site_current");
                String serverSite = "";
                // With no saved site, the default site is chosen (and saved). With a saved site
                // and area division on, the saved value is parsed and reordered by operator, and
                // it falls back to SiteOffer's first site if the match is unknown to SiteOffer.
                if (site_current == null || "".equals(site_current)) {
                    serverSite = selectDefaultSite();
                } else {
                    if (HsConfiguration.getInstance().getParamConfig().getBoolean("need_site_area_division")
                           ) {
                        String comparedSite = Tool.parseSite(site_current);
                        serverSite = matchSite(comparedSite);
                        //如果运营商匹配失败，使用默认站点
                        if (TextUtils.isEmpty(SiteOffer.getInstance().findSite(serverSite, 0))) {
                            serverSite = SiteOffer.getInstance().getSite(0);
                        }
                    } else {
                        serverSite = site_current;
                    }
                }

                // tcp连接为1，其他为0
                int connectType = 0;
                // "tcp" selects connect type 1 and any other value selects 0. The runtime
                // "network_type" value is expected to be non-null here.
                if (configuration.getRuntimeConfig().getConfig("network_type").equals("tcp")) {
                    connectType = 1;
                }
                //连接服务器
                if (!MacsNetManager.connectTradeServers(serverSite, connectType)) {
                    String newSite = selectDefaultSite();
                    DtkConfig.getInstance().getServerList().clear();
                    if (!MacsNetManager.connectTradeServers(newSite, connectType)) {
                        updateProgress(true, "连接服务器失败!");
                        if (!NetworkUtils.isNetworkAvailable()) {//没网
                            showNetworkSettingDialog();
                        } else if (!resetSiteIfNeeded()) {
                            showConnectFailedDialog();
                        }
                        return;
                    }
                }
                updateProgress(true, "检查参数配置...");
                // The parameter reply reaches mHandler with function id 300, and the rest of
                // startup continues from there.
                configuration.getParamConfig().requestParams(mHandler);
                verifyTradeScheme();
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("danger_levle", "false");
            }
        }.start();
    }


    /**
     * 根据当前网络选择站点
     */
    private String selectDefaultSite() {
        // The first offered site is saved as "site_current" before any matching, so later launches
        // start from it. With area division on, a non-empty operator match, such as "A,B,C" from
        // matchSite, replaces the return value but not the saved value.
        String site = SiteOffer.getInstance().getSite(0);//默认第一个站点
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("site_current", site);
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("need_site_area_division")) {
            String comparedSite = site;
            String serverSite = matchSite(comparedSite);
            if (!TextUtils.isEmpty(serverSite)) {
                site = serverSite;
            }
        }
        return site;
    }

    /**
     * 弹出连接服务器失败对话框
     */
    private void showConnectFailedDialog() {
        // isDialogShowing lets only one retry dialog exist at a time, since both connectServer and
        // mHandler can call this. The flag is cleared in the button listener after either button.
        if (isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("信息提示").setMessage(
                "连接服务器失败，是否再次尝试连接？");
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
                killProcess();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                //用户选择重试
                connectServer();
            }
            isDialogShowing = false;
        };
        builder.setPositiveButton("连接", clickListener);
        builder.setNegativeButton("退出", clickListener);
        if (!this.isFinishing()) {
            // The builder may be built on the worker thread, but it is shown through mHandler,
            // which runs on the main thread because it was created in a field initializer of the
            // activity.
            mHandler.post(() -> showNonCancelableDialog(builder));
        }
    }

    /**
     * setCancelable(false) on the created dialog means back and outside taps cannot dismiss it, so
     * one of its buttons must be chosen.
     */
    private static void showNonCancelableDialog(AlertDialog.Builder builder) {
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * 获取所有有推荐站点的运营商
     */
    private ArrayList<String> getOperatorSites() {
        // Collects the cm, ct and un site lists from the parameter table in that order and skips
        // empty ones; each entry is itself a comma-separated site list.
        ArrayList<String> list = new ArrayList<>();
        String cmWeb = HsConfiguration.getInstance().getParamConfig().getConfig("site_cm");
        if (!TextUtils.isEmpty(cmWeb)) {
            list.add(cmWeb);
        }
        String cuWeb = HsConfiguration.getInstance().getParamConfig().getConfig("site_ct");
        if (!TextUtils.isEmpty(cuWeb)) {
            list.add(cuWeb);
        }
        String ctWeb = HsConfiguration.getInstance().getParamConfig().getConfig("site_un");
        if (!TextUtils.isEmpty(ctWeb)) {
            list.add(ctWeb);
        }
        return list;

    }

    /**
     * 根据当前运营商和anySite匹配合适站点
     */
    private String matchSite(String anySite) {
        // Keeps only the first entry of anySite and moves the operator list that contains it to
        // the front, with that list's other entries appended. Example: anySite "A,X" with lists
        // ["B,A:1,C"] gives "A,B,C", because "A:1" contains "A" and is skipped. When several lists
        // match, the last one wins; with no match the result is just "A".
        if (TextUtils.isEmpty(anySite)) {
            return "";
        }
        String[] sites = anySite.split(",");
        ArrayList<String> webSites = getOperatorSites(); //含有推荐站点的webSites
        anySite = sites[0];
        String result = anySite;
        for (String websSite : webSites) {
            if (websSite.contains(anySite)) {
                //抽出和站点匹配的推荐站点
                String[] matchSites = websSite.split(",");
                //把匹配的站点放在首位
                StringBuilder sb = new StringBuilder(anySite);
                for (String matchSite : matchSites) {
                    if (!matchSite.contains(anySite)) {
                        sb.append(",").append(matchSite);
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A pending recheck (set when the network dialog was shown) restarts the whole app on
        // return, for example from the system network settings. Otherwise it only records that the
        // splash is in the foreground.
        if (recheckSiteFlag) {
            recheckSiteFlag = false;
            BaseModuleTools.restartApp(SplashActivity.this);
        } else {
            Keys.isSplashResumed = true;
        }
    }

    @Override
    protected void onPause() {
        Keys.isSplashResumed = false;
        super.onPause();
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without an INetworkEvent object are ignored. Function id 300 marks the
            // parameter package reply and drives the rest of startup.
            if (msg.obj == null) {
                return;
            }
            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent netEvent = (INetworkEvent) msg.obj;
                HsLog.debug("==============" + netEvent.getEventId());
                if (netEvent.getReturnCode() == 0) {
                    //param package
                    if (netEvent.getFunctionId() == 300) {
                        UserLogUtils.getInstance().writeLog("参数更新成功");
                        configuration.getParamConfig().handleNetworkEvent(netEvent);
                        // After the parameters are applied, server addresses are reloaded, popups
                        // are requested, and the quote and cloud tokens are fetched; this happens
                        // before any upgrade decision, so those requests start even on a forced
                        // upgrade.
                        ServerAddr.load();
                        CenterControlPopupAboutHelper.requestPopups();
                        //取服务器站点并且连接行情服务器
                        requestQuoteToken();
                        requestCloudToken();
                        //判断版本是否需要提示
                        final String sug_ver = configuration.getParamConfig().getConfig("c_update_sug_ver");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("版本升级");
                        builder.setMessage(configuration.getParamConfig().getConfig("c_update_str"));
                        builder.setCancelable(false);
                        final String c_update_force_ver = configuration.getParamConfig().getConfig("c_update_force_ver");
                        String jump_url = HsConfiguration.getInstance().getParamConfig().getConfig("new_stock_calendar_quote_url");
                        // The parameter holds two comma-separated base URLs. For example "u1,u2"
                        // gives WebPacket "u1" and HttpTDCQuotePacket "u2"; fewer than two parts
                        // clears both. A null value would throw here.
                        if(jump_url.split(",").length<2) {
                            WebPacket.setBaseUrl("");
                            HttpTDCQuotePacket.setBaseUrl("");
                        }else{
                            WebPacket.setBaseUrl(jump_url.split(",")[0]);
                            HttpTDCQuotePacket.setBaseUrl(jump_url.split(",")[1]);
                        }
                        if (!isQuoteConnecting) {
                            updateProgress(true, "连接行情服务器...");
                        }
                        // A result of at least 0 means the build is not below the forced version.
                        // Then, if it is below the suggested version, a dialog offers a background
                        // download or continuing; both buttons mark the parameter update done and
                        // call tryEnterMain. With no suggestion needed, both steps run at once.
                        if (Tool.compareVersion("6.3.6.1", c_update_force_ver) >= 0) {
                            //当前版本不低于强制升级版本

                            if (Tool.compareVersion("6.3.6.1", sug_ver) < 0) { //低于建议升级版本

                                final DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        //继续使用
                                        dialog.dismiss();
                                        configuration.markParamUpdateDone();
                                        tryEnterMain();
                                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                        //用户选择升级，后台下载
                                        String downloadUrl = configuration.getParamConfig().getConfig("c_update_url");
                                        Intent serviceIntent = new Intent(SplashActivity.this,
                                                AppUpgradeService.class);
                                        serviceIntent.putExtra("mDownloadUrl", downloadUrl);
                                        startService(serviceIntent);
                                        dialog.dismiss();
                                        configuration.markParamUpdateDone();
                                        tryEnterMain();
                                    }

                                };
                                builder.setPositiveButton("确认升级", clickListener);
                                builder.setNegativeButton("继续使用", clickListener);
                                mHandler.post(builder::show);
                            } else {
                                configuration.markParamUpdateDone();
                                tryEnterMain();
                            }

                        } else {
                            // Forced upgrade: the trade network is closed and the dialog has only
                            // the upgrade button, which starts the download service. tryEnterMain
                            // is never called on this path, so the splash does not move on.
                            MacsNetManager.closeTradeNetwork();
                            //强制升级
                            DialogInterface.OnClickListener listener = (dialog, which) -> {
                                String downloadUrl = configuration.getParamConfig().getConfig("c_update_url");
                                Intent serviceIntent = new Intent(SplashActivity.this,
                                        AppUpgradeService.class);
                                serviceIntent.putExtra("mDownloadUrl", downloadUrl);
                                startService(serviceIntent);
                                dialog.dismiss();
                            };
                            builder.setPositiveButton("确认升级", listener);
                            mHandler.post(builder::show);
                        }
                    }

                } else {
                    // A failed parameter request still lets startup continue from the stored
                    // parameter, requirement and trade-type values. The error number is then also
                    // mapped to a dialog: -101 for the session, -10500, -10300 and -10200 for the
                    // retry dialog, and -10400 for the network dialog.
                    if (netEvent.getFunctionId() == 300) {
                        //参数请求失败时使用本地配置继续
                        requestQuoteToken();
                        requestCloudToken();
                        HsConfiguration.getInstance().getParamConfig().loadStoredValues();
                        HsConfiguration.getInstance().getRequirementConfig().loadConfig();
                        HsConfiguration.getInstance().getTradeInfoConfig().loadTradeTypes();
                        configuration.markParamUpdateDone();
                        CenterControlPopupAboutHelper.requestPopups();
                        tryEnterMain();

                    }
                    // getErrorNo is parsed as an int, so a non-numeric error number would throw
                    // out of handleMessage.
                    int errNo = Integer.parseInt(netEvent.getErrorNo());
                    //session
                    if (errNo == -101) {
                        showNetworkSettingDialog();

                    }
                    //param
                    else if (errNo == -10500 || errNo == -10300 || errNo == -10200) {
                        showConnectFailedDialog();
                    }
                    //param fail
                    else if (errNo == -10400) {
                        showNetworkSettingDialog();
                    }
                }


            }
        }

    }

    ;

    /**
     * Both subscribers run on the main thread. The connect event marks the H5 step done and shows
     * the login progress text only if login has not been reported yet; the login event marks quote
     * login done and tries to proceed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void h5QuoteConnection(EventAction ea) {
        if ("h5_quote_connect_statue".equals(ea.getAction())) {
            isQuoteConnecting = true;
            configuration.markH5LoginDone();
            if (!isQuoteLoggedIn) {
                updateProgress(true, "正在登录行情...");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void h5QuoteLogin(EventAction ea) {
        if ("h5_quote_login_statue".equals(ea.getAction())) {
            isQuoteLoggedIn = true;
            configuration.markQuoteLoginDone();
            tryEnterMain();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes the trade network here; super still handles the key, and onBackPressed
        // then kills the process.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            shutdown();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean shutdown() {
        MacsNetManager.closeTradeNetwork();
        return true;
    }

    public void requestCloudToken() {
        CloudServerInitPacket initPacket = new CloudServerInitPacket();
        // The listener saves the token both in the runtime config and in default SharedPreferences
        // under "access_token".
        initPacket.setListener(this::saveCloudToken);
        initPacket.start();
    }

    private void saveCloudToken(String token) {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("cloud_server_access_tokrn", token);
        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putString("access_token", token).apply();
    }

    /**
     * 请求H5行情的token
     */
    private void requestQuoteToken() {
        //行情token
        WinnerAPIRequest.requestQuoteToken(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The body's "data" field is parsed as a second JSON object to read
                // "access_token", which is saved in default preferences under "quote_access_token"
                // before the code file config is refreshed. Parse errors are only logged, failures
                // are ignored, and the response is closed in every case.
                if (response.isSuccessful()) {
                    try {
                        String resultStr = Objects.requireNonNull(response.body()).string();
                        String dataStr = new com.wellebex.common.json.JSONObject(resultStr).optString("data");
                        com.wellebex.common.json.JSONObject dataJson = new com.wellebex.common.json.JSONObject(dataStr);
                        String access_token = dataJson.optString("access_token");
                        //保存token
                        PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).edit().putString("quote_access_token", access_token).apply();
                        HsConfiguration.getInstance().getCodeFileConfig().refresh();
                    } catch (Exception e) {
                        HsLog.error(e);
                    }
                }
                response.close();
            }
        });
        //云端文件统一下载
        configuration.getCloudFileConfig().refresh();
    }

    /**
     * 判断启动屏，开始行情数据加载
     */
    private void tryEnterMain() {
        // Can be reached from the parameter handler, the upgrade dialog buttons and the quote
        // login event. It returns early until isReadyForH5 is true, and it moves to the main
        // thread because the handler paths may run elsewhere.
        if (!configuration.isReadyForH5()) {
            return;
        }
        runOnUiThread(this::startCountDown);
    }

    /**
     * 进入主页面
     */
    private void startCountDown() {
        updateProgress(false, "");
        // With no advertisement countdown (0 or less), the main page opens at once. Otherwise the
        // detail text becomes clickable and the skip button appears only if the advertisement
        // enables it.
        if (countDown <= 0) {
            enterMain();
        } else {
            detailText.setEnabled(true);
            if (isShowSkip) {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(this::onSkipClicked);
            }
            // The extra 50 ms keeps the first tick's integer division on the whole seconds. For
            // example, countDown 3 gives 3050 ms, so the first tick shows 3 rather than 2; later
            // ticks show 2 and 1 before onFinish.
            countDownTimer = new CountDownTimer((countDown) * 1000 + 50, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long countDown = millisUntilFinished / 1000;
                    skipTimeText.setText(String.format("%s", countDown + ""));
                }

                @Override
                public void onFinish() {
                    disableClicks();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    enterMain();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 跳过
     */
    private void onSkipClicked(View v) {
        disableClicks();
        // countDownTimer is non-null here, because the skip listener is set only in the branch
        // that creates the timer.
        countDownTimer.cancel();
        enterMain();

    }

    private void disableClicks() {
        detailText.setOnClickListener(null);
        detailText.setEnabled(false);
        skipButton.setOnClickListener(null);
        skipButton.setEnabled(false);
    }

    /**
     * 正式进入主页面
     */
    private void enterMain() {

        // An upgraded or fresh install forwards to target "1", and an ordinary launch forwards to
        // "1-4"; the splash then finishes so back does not return to it.
        if (isNewVersion) {
            ForwardUtils.forward(this, "1");
        } else {
            ForwardUtils.forward(this, "1-4");
        }
        finish();

    }


    /**
     * 按照运营商切换行情站点
     */
    private boolean resetSiteIfNeeded() {
        // Only with area division on is the saved site cleared and persisted, so the next launch
        // picks a new site, followed by a restart prompt. The return value tells connectServer
        // whether the failure was handled here (true) or needs the retry dialog (false).
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("need_site_area_division")
                ) {
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("site_current", null);
            HsConfiguration.getInstance().getRuntimeConfig().saveConfig();
        } else {
            return false;
        }
        if (isFinishing()) {
            return true;
        }
        runOnUiThread(this::showRestartDialog);
        return true;
    }

    private void showRestartDialog() {
        AlertTools.showDefaultTitleMessage(SplashActivity.this, "连接服务器失败,请重新启动APP", this::onRestartConfirmed);
    }

    /**
     * 确认后退出应用
     */
    private void onRestartConfirmed(DialogInterface dialog, int which) {
        // The privacy-confirmed flag is set before the process is killed, so it is stored before
        // exit.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
        this.finish();
        killProcess();
        dialog.dismiss();
    }

    /**
     * 弹出提示用户设置网络的对话框
     */
    private void showNetworkSettingDialog() {
        String msg = "网络连接不可用,请到系统设置中打开网络连接!";
        // WAP connections get a message about switching the access point instead of the generic
        // network-unavailable text.
        if (Tool.isWapNetwork(getApplicationContext())) {
            msg = "当前连接为WAP连接，请到系统设置中打开移动网络设置，进入接入点名称，设置接入点为NET。";
        }

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true)
                    .setTitle("网络不可用").setMessage(msg);
            DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                dialog.dismiss();
                // The settings button closes the trade network and opens wireless settings;
                // onResume then restarts the app because showNetworkDialog set recheckSiteFlag.
                // The exit button finishes the activity and kills the process.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 打开设置
                    shutdown();
                    Intent netIntent = new Intent(
                            "android.settings.WIRELESS_SETTINGS");
                    ForwardUtils.startActivity(SplashActivity.this, netIntent);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // 关闭
                    finish();
                    killProcess();
                }

            };
            builder.setPositiveButton("设置", clickListener);
            builder.setNegativeButton("退出", clickListener);
            runOnUiThread(() -> showNetworkDialog(builder));
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    private void showNetworkDialog(AlertDialog.Builder builder) {
        AlertDialog alert = builder.create();
        // setCancelable(false) on the created dialog overrides the builder's setCancelable(true),
        // so only the two buttons close it.
        alert.setCancelable(false);
        alert.show();
        recheckSiteFlag = true;
    }

    /**
     * 结束当前进程
     */
    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // Back on the splash ends the whole process rather than just this activity.
        killProcess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // EventBus registration happens only in continueStartup, so this unregister is reached
        // even on paths that never registered, such as the early finish in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
