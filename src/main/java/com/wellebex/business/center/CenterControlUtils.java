/*
 * Routes a tapped home-icon entry (CenterControlData) to a screen by the scheme of its evt URL:
 * gmu links open a GMU web page, http and richtext links open an in-app web container or an
 * external browser, and native or page links go either to a whitelist dispatcher or to a jump-id
 * table. Before routing, query parameters are copied into the Intent and login needs are checked.
 * When a login must come first, a local broadcast receiver is registered so handleIconClick runs
 * again with the same data once a login-success action arrives. All state is static: the Context
 * from the latest click, the single pending receiver, and the risk-assessment URL that a
 * main-thread Handler builds from an OkHttp reply, so the click path must set the context before
 * the dispatch, login and risk paths read it.
 */
package com.wellebex.business.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.model.AccountObject;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.RiskRequset;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.MiniPtogramConfig;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.ChannelUtil;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.RSAUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.manager.GmuManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据传入的数据做页面的跳转。分原生页面跳转和webview跳转。
 * 原生页面根据activity id 使用intent跳转。
 */

public class CenterControlUtils {

    //登录成功后会发送BroadcastReceiver的Action，在此Action通知完成后，BroadcastReceiver完成,在通知后BrocastReceiver将被注销
    public final static String tradeLoginSuccess = "trade_login_success";
    /**
     * Action that marks a completed mobile (user) login. A receiver registered for
     * tradeLoginSuccess also listens for this action, so either one resumes the intercepted click.
     */
    public final static String userLoginSuccess = "user_login_success";

    /**
     * Holds at most one receiver at a time. Because registerLoginReceiver unregisters the old one
     * first, a second intercepted click replaces the first and only the latest click resumes after
     * login.
     */
    private static BroadcastReceiver loginReceiver = null;
    /**
     * Set on every handleIconClick call, before any checks. The resumed click,
     * dispatchByActivityId, openAccountLogin, selectMatchingAccount and messageHandler all forward
     * through this reference, so it keeps pointing at the last caller until the next click.
     */
    private static Context context;
    /**
     * Written by messageHandler in cases 1, 2 and 3 and read at the end of handleMessage, where it
     * is forwarded to page "2-70" as "key_url".
     */
    private static String pendingUrl = "";

    /**
     * 如果跳转需要在登录后进行，注册BroadcastReceiver，如果通知消息存在icon_home_data,则在登录后继续使用该数据进行跳转。
     */
    public static void registerLoginReceiver(Context context, String action) {
        // Drops any earlier receiver first, which keeps the one-pending-resume rule described on
        // loginReceiver.
        unregisterLoginReceiver(context);
        // The anonymous receiver replays the original click. interceptForLogin puts the data under
        // "icon_home_data" on the Intent it forwards to the login page, and the login flow is
        // expected to broadcast it back under that key.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the broadcast has no extras, nothing happens and the receiver stays
                // registered for the next matching broadcast.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object object = bundle.get("icon_home_data");
                    // Replays with the static context saved from the first click, not the
                    // receiver's own Context. A missing "icon_home_data" extra casts to null, and
                    // handleIconClick then returns at once.
                    CenterControlUtils.handleIconClick((CenterControlData) object, CenterControlUtils.context);
                    // Unregisters after one delivery, so the replay runs only once per
                    // registration.
                    CenterControlUtils.unregisterLoginReceiver(context);
                }
            }
        };
        // The filter always holds the requested action. For a trade login it also adds the
        // user-login action, because a user login can come before the trade login.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        if (action.equals(tradeLoginSuccess)) {
            intentFilter.addAction(userLoginSuccess);
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, and it must
        // be unregistered through the same manager, as unregisterLoginReceiver does.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Does nothing when no receiver is pending. It clears the field afterward, so a repeated call
     * is a no-op.
     */
    public static void unregisterLoginReceiver(Context context) {
        if (loginReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        loginReceiver = null;
    }

    /**
     * 处理IconHome点击事件，根据CenterControlData内的evt跳转到对应的页面,这里有NATIVE（页面ID） URL（https）两种类型处理
     */


    public static void handleIconClick(CenterControlData iconHomeData, Context mActivity) {

        // Saved before the null and empty checks, so later static users see this caller even when
        // the click is ignored.
        context = mActivity;
        if (iconHomeData == null) {
            return;
        }
        String url = iconHomeData.getEvt();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        // A value with no scheme, such as a bare page id "1-21", returns silently without
        // feedback.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme))
            return;

        // Matches any scheme that starts with "gmu". The length check below returns for an evt no
        // longer than "gmu:", where nothing would follow the prefix.
        if (scheme != null && scheme.startsWith("gmu")) {
            /*打开GMU页面*/
            if (url.length() <= "gmu".length() + 1)
                return;
            String gmuInfo = url.substring("gmu".length() + 1) + "/index.html";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("startPage", gmuInfo);
            } catch (Exception e) {
                HsLog.error(e);
            }
            Bundle param = new Bundle();
            // Turns off caching for this GMU open. Login checks and query copying are skipped
            // entirely on this path.
            param.putBoolean("bundle_key_need_cache", false);
            GmuManager.getInstance().openGmu(mActivity, "gmu://web", jsonObject, param);
            return;
        }

        String loginFlag;
        if (uri.toString().contains("/#")) {
            Uri uriTemp = Uri.parse(uri.toString().replace("/#", ""));
            // Every other query parameter becomes a String extra on intent. Those extras travel on
            // to the login page, the web container, or the native bundle, depending on which
            // branch runs.
            loginFlag = copyParamsAndGetFlag(intent, uriTemp, "login_flag", uriTemp.getQueryParameterNames().iterator());
        } else {
            loginFlag = copyParamsAndGetFlag(intent, uri, "login_flag", uri.getQueryParameterNames().iterator());
        }

        // The login check runs before the account check. A true result means a login page was
        // opened, and the receiver registered there will call this method again after login.
        if (interceptForLogin(iconHomeData, mActivity, intent, uri, loginFlag)) {
            return;
        }

        // isAccountAllowed shows its own toast when it refuses, so this return needs no message.
        if (!isAccountAllowed(iconHomeData))
            return;

        String activityId = uri.getHost();
        if (activityId != null) {
            activityId = activityId.replaceAll("\r", "").replaceAll("\n", "").trim();
        }

        // A null intent makes the helper only read preHandle, without copying the parameters a
        // second time. It reads the original uri, so a preHandle placed after "/#" is not seen.
        String preHandleStr = copyParamsAndGetFlag(null, uri, "preHandle", uri.getQueryParameterNames().iterator());
        boolean preHandle;
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case, and false for
            // null or any other text.
            preHandle = Boolean.parseBoolean(preHandleStr);
        } catch (Exception e) {
            e.printStackTrace();
            preHandle = false;
        }

        // && binds tighter than ||. Native links reach dispatchByActivityId when preHandle is true
        // or the host is whitelisted. Icon id "2-80" on one specific channel is sent there
        // whatever its scheme.
        if (("native".equals(scheme) && (preHandle || isWhitelistedId(activityId)))
                || "2-80".equals(iconHomeData.getId()) && "tzyjjxqh".equals(Tool.getChannelId())) {
            dispatchByActivityId(iconHomeData, activityId);

        } else if (scheme != null && (scheme.startsWith("http") || scheme.equals("richtext"))) {

            boolean open = false;
            // The external browser is used only for http(s) links whose query has
            // openType=browser, as checked by isBrowserOpen.
            if (scheme.startsWith("http") && isBrowserOpen(uri)) {
                try {
                    /*使用外部浏览器打开*/
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // If no activity resolves ACTION_VIEW, a chooser titled "请选择浏览器" is shown
                    // instead. Any exception leaves open false, so the link falls through to the
                    // in-app web container.
                    boolean canOpen = intent.resolveActivity(mActivity.getPackageManager()) != null;
                    if (canOpen) {
                        // ForwardUtils.startActivity launches the resolved browser activity
                        // directly from the caller's Context.
                        ForwardUtils.startActivity(mActivity, intent);
                    } else {
                        Intent chooserIntent = Intent.createChooser(intent, "请选择浏览器");
                        mActivity.startActivity(chooserIntent);
                    }
                    // open is set only after one of the two launches returned without an
                    // exception.
                    open = true;
                } catch (Exception e) {
                }
            }

            if (open) {
                return;
            }


            // prepareUrl always sets "key_url", either the evt as given or the rewritten
            // account-analysis URL.
            prepareUrl(iconHomeData, url, intent);
            // With no text, only richtext pages hide the title bar. Otherwise the text becomes the
            // page title.
            if (Tool.isEmpty(iconHomeData.getText())) {
                boolean needNoTitle = scheme.equals("richtext");
                intent.putExtra("no_title", needNoTitle);
            } else
                intent.putExtra("activity_title_key", iconHomeData.getText());
            intent.putExtra("icon_home_id", iconHomeData.getId());
            // The data's intents map is copied after the query parameters, so a key present in
            // both keeps the map's value.
            Map<String, String> mapIntents = iconHomeData.getIntents();
            if (mapIntents != null) {
                Iterator<String> iterator = mapIntents.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = mapIntents.get(key);
                    intent.putExtra(key, value);
                }
            }
            // A "control_web_title" extra, from the query or from the intents map, replaces any
            // title set above.
            if (intent.hasExtra("control_web_title")) {
                String title = intent.getStringExtra("control_web_title");
                intent.putExtra("activity_title_key", title);
            }

            // Entries whose type is "native" still open in the web container here, but they are
            // told not to fetch rich text.
            if ("native".equals(iconHomeData.getType()))
                intent.putExtra("key_need_request_richtext", false);
            // resolveTargetPage picks the container id and may rewrite "key_url" to strip a
            // no_cache marker.
            ForwardUtils.forward(mActivity, resolveTargetPage(intent), intent);
        } else if (scheme != null && (scheme.equals("native") || scheme.equals("page"))) {
            // Reached for native links that are neither whitelisted nor preHandle, and for page
            // links. Their copied query parameters become the bundle for openJumpId.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (!Tool.isEmpty(iconHomeData.getTitle())) {
                bundle.putString("title_name", iconHomeData.getTitle());
            }
            // The host, trimmed above, is the id that openJumpId looks up.
            bundle.putString("jumpId", activityId);
            openJumpId(bundle, mActivity);
        } else {
            // Shown for any scheme not handled above, for example ftp or mailto.
            Tool.showToast("当前版本不支持，请更新到最新版本。");
        }
    }

    /*
     * 判断账户是否符合账户的条件
     * */
    private static boolean isAccountAllowed(@NonNull CenterControlData iconHomeData) {
        // Entries without an id always pass. Only id "2-100" has a rule below.
        if (iconHomeData.getId() == null) {
            return true;
        }

        final String CURRENT_ID = iconHomeData.getId();


        boolean isAllowed = true;

        // Any id other than "2-100" keeps isAllowed true.
        switch (CURRENT_ID) {
            case "2-100":
                // The rule applies only when a trade login exists. Without one, "2-100" passes
                // here and login handling is left to interceptForLogin.
                if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {

                    String clientType = "";
                    // Maps the session's trade type code to a client type: "2" or "4" become "5",
                    // "3" stays "3", and any other code leaves the value empty.
                    switch (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeTypeCode()) {
                        case "2":
                        case "4":
                            clientType = "5";
                            break;
                        case "3":
                            clientType = "3";
                            break;
                    }
                    // An empty client type, meaning a code outside 2, 3 and 4, refuses the click
                    // with the not-supported toast.
                    if (!("5".equals(clientType) || "3".equals(clientType))) {
                        isAllowed = false;
                        String toast = HsConfiguration.getInstance().getContext().getString(R.string.zhfx_not_supported);
                        Tool.showToast(toast);
                    }

                    // On one specific channel, client type "3" is refused as well. The two checks
                    // cannot both fire, because the first needs an empty type and this one needs
                    // "3".
                    if ("tzyjdyqh".equals(Tool.getChannelId()) && "3".equals(clientType)) {  //该渠道账户分析不支持期权
                        isAllowed = false;
                        String toast = HsConfiguration.getInstance().getContext().getString(R.string.zhfx_not_supported);
                        Tool.showToast(toast);
                    }
                }
                break;
        }
        return isAllowed;
    }

    /*
     * 返回true表示需要登录，登录后处理走逻辑会再次调用处理方法
     * */
    private static boolean interceptForLogin(CenterControlData iconHomeData, Context mActivity, Intent intent, Uri uri, String loginFlag) {
        // The data's needLogin value sets the default flag: "1" means user login, "2" means user
        // then trade login, and anything else means 0.
        String loginFlag2 = iconHomeData.getNeedLogin();
        int g_flag = 0;
        if ("1".equals(loginFlag2)) {
            g_flag = 1;
        } else if ("2".equals(loginFlag2)) {
            g_flag = 2;
        }


        // A login_flag in the URL overrides the default, and "0" turns interception off. For
        // example, needLogin "2" with login_flag=0 gives 0. A value such as "3" leaves the default
        // unchanged.
        if ("0".equals(loginFlag)) {
            g_flag = 0;
        } else if ("1".equals(loginFlag)) {
            g_flag = 1;
        } else if ("2".equals(loginFlag)) {
            g_flag = 2;
        }


        // With flag 0 the click goes on with no login check.
        if (g_flag == 0)
            return false;

        // Clicks from these cloud channels are never intercepted, whatever the flag says.
        String channelId = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
        if ("tzyjzsqh".equals(channelId) || "nanzheng_qh".equals(channelId) || "tzyjccqhx".equals(channelId)) {
            //这些渠道不做登录拦截
            return false;
        }

        // Flag 1 needs only a mobile login. The data rides along to login page "1-50-4", and the
        // userLoginSuccess receiver replays the click.
        if (1 == g_flag) {
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                intent.putExtra("icon_home_data", iconHomeData);
                ForwardUtils.forward(mActivity, "1-50-4", intent);
                registerLoginReceiver(mActivity, CenterControlUtils.userLoginSuccess);
                return true;
            }
        } else {
            // Flag 2 without a mobile login chains two pages: mobile login, then trade login
            // "1-21-1", then the icon's own id, recorded as next ids.
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                intent.putExtra("icon_home_data", iconHomeData);
                intent.putExtra("next_activity_id", "1-21-1");
                intent.putExtra("next_next_activity_id", iconHomeData.getId());
                ForwardUtils.forward(mActivity, "1-50-4", intent);
                registerLoginReceiver(mActivity, CenterControlUtils.tradeLoginSuccess);
                return true;
            } else {
                // When the target itself is the trade login page and the user is logged in,
                // openTradeAccount takes over and routing stops here.
                if ("1-21-1".equals(uri.getHost())) {
                    openTradeAccount(new Bundle(), mActivity, uri.getHost(), intent);
                    return true;
                } else {
                    // With no trade session, the trade login opens with trade_type 2, and the
                    // tradeLoginSuccess receiver replays the click afterward.
                    Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                    if (session == null) {
                        intent.putExtra("icon_home_data", iconHomeData);
                        intent.putExtra("trade_type", 2);
                        intent.putExtra("next_activity_id", iconHomeData.getId());
                        ForwardUtils.forward(mActivity, "1-21-1", intent);
                        registerLoginReceiver(mActivity, CenterControlUtils.tradeLoginSuccess);
                        return true;
                    } else {
                        // A session already exists, so it is set as current again and routing
                        // continues.
                        HsConfiguration.getInstance().getTradeInfoConfig().setCurrentSession(session);
                    }
                }
            }
        }
        return false;
    }


    /*
     * 根据bundle中的jumpId打开对应的页面
     * */
    private static void openJumpId(Bundle bundle, Context context) {
        // The id comes from the "jumpId" that handleIconClick put in the bundle. The other bundle
        // entries are the copied query parameters and an optional title.
        String activityId = bundle.getString("jumpId");

        // init is called before each lookup so the mapping is filled before containsKey reads it.
        ViewMapping.init();
        // Ids in ViewMapping open as in-app UI pages through UiManager. Unmapped ids fall to the
        // explicit cases below, and anything else goes to ForwardUtils by id.
        if (ViewMapping.getMapping().containsKey(activityId)) { // 原生的跳转实现
            // When config asset_view is off, "1-21" needs a mobile login and then a trade login
            // before the trade page opens. Each missing login opens its login page and returns.
            if (!HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view") && activityId.equals("1-21")) {
                if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                    Intent intent = new Intent();
                    intent.putExtra("next_activity_id", "1-21-1");
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-4", intent);
                    return;
                }
                if (!HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-21-1");
                    return;
                }
                openUiPage("trade", null);
            } else {
                // On one specific channel, "1-21-31" opens straight to tab index 3.
                if ("1-21-31"
                        .equals(activityId)
                        && "tzyjghls".equals(Tool.getChannelId())) {
                    bundle.putInt("index", 3);
                    bundle.putBoolean("directJump", true);
                }
                openUiPage(activityId, bundle);
            }
            // 从这两个页面跳转时关闭当前页面
            if (context instanceof AbstractBaseActivity) {
                AbstractBaseActivity activity = (AbstractBaseActivity) context;
                String currentId = activity.getActivityId();
                if ("1-4-1".equals(currentId) || "unknown_id".equals(currentId)) {
                    activity.finish();
                }
            }
        } else if ("1-7".equals(activityId)) {
            bundle.putInt("index", 1);
            bundle.putBoolean("directJump", true);
            bundle.putString("quote_page_id", "2-4-1");
            openUiPage("1-21-31", bundle);
            if (context instanceof AbstractBaseActivity) {
                AbstractBaseActivity activity = (AbstractBaseActivity) context;
                String currentId = activity.getActivityId();
                if ("1-4-1".equals(currentId) || "unknown_id".equals(currentId)) {
                    activity.finish();
                }
            }
        } else if (activityId.equals("2-37")) {
            // The phone number is appended with "&", so the configured question_url is expected to
            // carry its own "?" query already.
            Intent intent = new Intent();
            intent.putExtra(
                    "key_url",
                    HsConfiguration.getInstance().getParamConfig().getConfig("question_url")
                            + "&tel="
                            + HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone"));
            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), activityId, intent);
        } else if (activityId.equals("1-21-52")) {
            // Opens "1-21-4-14-7" as trade type 1. It first needs a mobile login, then a trade
            // login when no session exists, and records the later page as next_activity_id.
            Intent intent = new Intent();
            intent.putExtra("tradeType", 1);
            intent.putExtra("isAccountEnable", true);
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                intent.putExtra("next_activity_id", "1-21-1");
                ForwardUtils.forward(context, "1-50-4", intent);
            } else {
                String loginActivityID = "";
                if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
                    loginActivityID = "1-21-1";
                    intent.putExtra("next_activity_id",
                            "1-21-4-14-7");
                } else {
                    loginActivityID = "1-21-4-14-7";
                }

                ForwardUtils.forward(context, loginActivityID, intent);
            }
        } else if (activityId.equals("3-2")) { // 投教学院
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("info_model_type"))) {
                Intent intent = new Intent();

                // The URL comes straight from param config, with no login or account data added.
                intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("investor_education_url"));
                intent.putExtra("activity_title_key", "投教学院");

                ForwardUtils.forward(context, "1-90", intent);
            } else {
                // A JSON error while building the GMU options is only logged, and the GMU opens
                // with whatever fields were set.
                JSONObject object = new JSONObject();
                try {
                    object.put("title", "投教学院");
                    object.put("startPage", "info.vhost.light.com/model/general_model.html?user_impType=android&levelType=1&title=投教学院&chnl=tzyjcloudqh");
                    object.put("navBarType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GmuManager.getInstance().openGmu(context, "web", "WebZiXun", object, null);
            }
        } else if ("2-58".equals(activityId)) {
            Intent intent = new Intent();
            intent.putExtra("icon_home_id", "2-58");
            intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("winnner_list_url"));
            ForwardUtils.forward(context, "2-58", intent);
        } else if (activityId
                .equals("1-21-4-6")) {
            Intent intent = new Intent();
            intent.putExtra("trade_type", 1);
            intent.putExtra("index", 3);

            // forwardSingleTop is used here, while the other cases use plain forward.
            ForwardUtils.forwardSingleTop(context,
                    "1-21-4", intent);
        } else if ("2-32".equals(activityId)) {
            // Loads a bundled asset page rather than a configured URL.
            Intent intent = new Intent();
            intent.putExtra(
                    "key_url",
                    "file:///android_asset/www/hyqh/information/xianhuoyewu.html");
            intent.putExtra("activity_title_key", "现货业务");
            ForwardUtils.forward(context, "2-32", intent);
        } else if ("2-31".equals(activityId)) {
            String url = HsConfiguration.getInstance().getParamConfig().getConfig("overseas_inverstment_url");
            Intent intent = new Intent();
            intent.putExtra("key_url", url);
            intent.putExtra("activity_title_key", "境外投资");
            ForwardUtils.forward(context, "2-31", intent);
        }
        else if ("2-33".equals(activityId)) {
            ForwardUtils.forward(context, "2-33");
        }
        else if ("2-35".equals(activityId)) {
            ForwardUtils.forward(context, "2-35");
        } else if (activityId.equals("1-21-1")) {

            Intent jumpIntent = new Intent();
            jumpIntent.putExtras(bundle);
            // Removes every copied extra whose value is "1-21-1", so a stored next id does not
            // send the user back to the same login. For example, extras {jumpId:"1-21-1",
            // next_activity_id:"1-21-1", x:"1"} keep only x.
            for (String key : bundle.keySet()) { //清除需要登陆账户、但没登陆时，记录的登陆后跳转的activityId，
                if (bundle.get(key) != null &&
                        bundle.get(key).equals("1-21-1")) {
                    jumpIntent.removeExtra(key);
                }

            }
            // Without a mobile login, the user logs in first and then continues to the trade login
            // as trade type 1.
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                jumpIntent.putExtra("next_activity_id", "1-21-1");//做完用户登录后，登录交易
                jumpIntent.putExtra("trade_type", 1);
                ForwardUtils.forward(context, "1-50-4", jumpIntent);
            } else {
                // openTradeAccount receives the original bundle, adds login=true, and merges it
                // into jumpIntent before it forwards.
                openTradeAccount(bundle, context, activityId, jumpIntent);
            }
        } else if (activityId.equals("2-70")) {

            // Risk assessment "2-70" needs a mobile login and then a trade login, with each
            // missing step chained through next ids. Once both exist, the client id is sent to the
            // risk query.
            Intent intentRisk = new Intent();
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                if (!HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                    intentRisk.putExtra("next_activity_id", "2-70");
                    ForwardUtils.forward(context, "1-21-1", intentRisk);
                } else {
                    // The result arrives later through messageHandler, which opens "2-70" with the
                    // URL it builds.
                    requestRiskCheck(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getClientId());
                }
            } else {
                intentRisk.putExtra("next_activity_id", "1-21-1");
                intentRisk.putExtra("next_next_activity_id", "2-70");
                ForwardUtils.forward(context, "1-50-4", intentRisk);
            }
        } else {
            // Unknown ids are forwarded as they are, with the bundle extras, and ForwardUtils
            // decides what the id opens.
            Intent jumpIntent = new Intent();
            jumpIntent.putExtras(bundle);
            ForwardUtils.forward(context, activityId, jumpIntent);
        }
    }

    /*
     * 判断链接参数是否要求使用浏览器打开
     * */
    private static boolean isBrowserOpen(Uri uri) {
        Iterator<String> iterator;
        Uri uriTemp = uri;
        // Both iterator and uriTemp refer to the same parsed URI, so the value lookup below
        // matches the names being iterated.
        if (uri.toString().contains("/#")) {
            uriTemp = Uri.parse(uri.toString().replace("/#", ""));
            iterator = uriTemp.getQueryParameterNames().iterator();
        } else {
            iterator = uri.getQueryParameterNames().iterator();
        }


        // Only the exact name openType with value "browser" counts. openType=Browser or a missing
        // value returns false.
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("openType".equals(key) && "browser".equals(uriTemp.getQueryParameter(key)))
                return true;
        }
        return false;
    }

    /*
     * 将其余参数拷贝到intent，返回指定参数的值
     * */
    private static String copyParamsAndGetFlag(Intent intent, Uri uri, String match, Iterator<String> iterator) {
        // Returns null when match is absent. getQueryParameterNames gives each name once, and
        // getQueryParameter returns its first value.
        String fetchedFlag = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The matched name is never copied into the intent, so login_flag and preHandle are
            // not passed as extras.
            if (key.equals(match)) {
                fetchedFlag = uri.getQueryParameter(key);
            } else if (intent != null) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
        // For example, "?login_flag=1&a=2&a=3" returns "1" and adds extra a="2".
        return fetchedFlag;
    }

    /*
     * 根据目标URL 和 云端配置解析页面
     * */
    public static String resolveTargetPage(Intent intent) {
        // Chooses a web container id from "key_url" and config, and may rewrite "key_url" in the
        // Intent.
        String url = intent.getStringExtra("key_url");
        if (url != null && !url.contains("richtext")) {
            // For non-richtext URLs, either light-container config flag selects "1-90-3". That
            // check comes before the no_cache handling, so a no_cache marker is kept in that case.
            if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_future_light_control")) {
                return "1-90-3";
            }

            if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_use_light_web_container")) {
                return "1-90-3";
            }
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?no_cache=1")) {
                intent.putExtra("key_url", url.replace("?no_cache=1", ""));
                return "1-190";
            }

            if (url.contains("&no_cache=1")) {
                intent.putExtra("key_url", url.replace("&no_cache=1", ""));
                return "1-190";
            }
        }
        // Null, empty and plain URLs all use the default container "1-90".
        return "1-90";
    }

    /*
     * 处理账户分析信息，以及其他特殊处理
     * */
    private static void prepareUrl(CenterControlData iconHomeData, String url, Intent intent) {
        if (url.endsWith("?login_flag=1")
                || url.endsWith("?login_flag=2")
                || url.endsWith("?login_flag=0")
                || url.endsWith("?login_flag=3")) {
            if (url.endsWith("?login_flag=1")) {
                url = url.replace("?login_flag=1", "");
            } else if (url.endsWith("?login_flag=2")) {
                url = url.replace("?login_flag=2", "");
            } else if (url.endsWith("?login_flag=0")) {
                url = url.replace("?login_flag=0", "");
            } else if (url.endsWith("?login_flag=3")) {
                url = url.replace("?login_flag=3", "");
            }
        }

        // The account-analysis entry is recognised either by id "2-100" or by its display text.
        if ("2-100".equals(iconHomeData.getId()) || "账户分析".equals(iconHomeData.getText())) {
            // Same code mapping as in isAccountAllowed: "2" or "4" becomes "5", "3" stays "3", and
            // with no session the value is empty.
            String clientType = "";
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
                switch (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeTypeCode()) {
                    case "2":
                    case "4":
                        clientType = "5";
                        break;
                    case "3":
                        clientType = "3";
                        break;
                }
            }


            Session currentSession = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            // Without a session, the fund account is empty and the parameters below are still
            // added.
            String createAccount = currentSession != null
                    ? currentSession.getLoginInfo().get("fund_account") : "";
            // Appends with "?", so this assumes the URL has no query left after the login_flag
            // strip above.
            url = url + "?fund_account=" + createAccount +
                    "&client_id=" + HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2") +
                    "&market_type=" + HsConfiguration.getInstance().getParamConfig().getConfig("zhfx_market_type") +
                    "&trading_desks=" + clientType +
                    "&channel_id=" + HsConfiguration.getInstance().getParamConfig().getConfig("bs_channel_id");

            String enc_token = "";
            try {
                // The token text is the fund account, "////", and the local time as
                // yyyyMMddHHmmss, for example "123////20240101093000" for 09:30:00. It is
                // encrypted with the utility's default key and IV.
                enc_token = AES128CBCNoPaddingCrptUtil.encrypt(createAccount + "////" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), AES128CBCNoPaddingCrptUtil.DEFAULT_KEY,
                        AES128CBCNoPaddingCrptUtil.DEFAULT_IV);
                // "+" is replaced with %2B so the value keeps its plus signs when it is read as a
                // query parameter. If encryption throws, the token stays empty and "&enc_token="
                // is still appended.
                enc_token = enc_token.replaceAll("\\+", "%2B");
            } catch (Exception e) {
            }

            // Appended after the other parameters, so enc_token is always the last query value.
            url = url + "&enc_token=" + enc_token;

            // need_quit is set only for the account-analysis page.
            intent.putExtra("need_quit", true);
        }

        // "key_url" is written on every call, rewritten or not. resolveTargetPage reads it next.
        intent.putExtra("key_url", url);
    }

    /*
     * 打开交易账户，已有账户登录时选择对应账户
     * */
    private static void openTradeAccount(Bundle bundle, Context context, String activityId, Intent jumpIntent) {
        // Marks the bundle for login. Every path below that forwards merges this bundle into
        // jumpIntent first.
        bundle.putBoolean("login", true);

        // When no trade login exists, the target page opens directly with the bundle.
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {//多账户的处理
            List<Session> sessionList = HsConfiguration.getInstance().getTradeInfoConfig().getSessions();
            HashMap<String, Boolean> sucAcctMap = new HashMap<String, Boolean>();
            // Keys are "fundAccount,typeId" for each session that is logged in, for example
            // "123,2".
            if (sessionList.size() > 0) {
                for (Session session : sessionList) {
                    sucAcctMap.put(session.getFundAccount() + "," + session.getTradeType().getTypeId(), true); //资金账号和类型标识登陆成功的用户
                }
            }
            DBUtils dbUtils = DBUtils.getInstance(context);
            HashMap<String, Boolean> chkMap = new HashMap();
            ArrayList<AccountObject> accountObjects = new ArrayList<>();
            if (dbUtils != null) {
                // The saved history has the format "account,type,remark|account,type,remark". For
                // example, "123,2,a|456,3,b" gives two AccountObjects, labelled with
                // accountTypeName.
                String periAcct = dbUtils.getValue("account_his_list");//得到保存的账号
                if (!Tool.isEmpty(periAcct)) {

                    String[] acctArray = periAcct.split("\\|");//分割每个账户
                    for (int i = 0; i < acctArray.length; i++) {
                        // Each entry must have three comma-separated parts. Fewer parts throw
                        // ArrayIndexOutOfBoundsException.
                        String[] acctdata = acctArray[i].split(",");
                        // A repeated account and type pair keeps only its first remark.
                        if (!chkMap.containsKey(acctdata[0] + "," + acctdata[1])) {
                            chkMap.put(acctdata[0] + "," + acctdata[1], true);
                            AccountObject obj = new AccountObject(acctdata[0], acctdata[1], accountTypeName(acctdata[1]), "", false, false);
                            obj.setRemark(acctdata[2]);
                            // An account is marked logged in when the same account and type has a
                            // live session.
                            if (sucAcctMap.containsKey(acctdata[0] + "," + acctdata[1]))
                                obj.setLoggedIn(true);
                            accountObjects.add(obj);
                        }
                    }
                }
            }

            Session mSession = null;
            // The first session with account flag "0" triggers selectMatchingAccount, and the loop
            // stops there. With an empty session list, nothing opens.
            if (sessionList.size() > 0) {
                for (int i = 0; i < sessionList.size(); i++) { //如果已经有账户登陆成功，直接选择
                    mSession = sessionList.get(i);
                    if (mSession.getAccountFlag().equals("0")) {
                        selectMatchingAccount(accountObjects);
                        break;
                    }
                }

                // mSession is the session the loop stopped on, or the last one in the list. When
                // its flag is not "0", the target page opens with the bundle instead.
                if (!mSession.getAccountFlag().equals("0")) {
                    jumpIntent.putExtras(bundle);
                    ForwardUtils.forward(context, activityId, jumpIntent);
                }



            }

        } else {
            // Same direct open as the not-logged-in case above.
            jumpIntent.putExtras(bundle);
            ForwardUtils.forward(context, activityId, jumpIntent);
        }
    }

    /**
     * 获取账户类型的名称
     */
    private static String accountTypeName(String acctype) {
        // Maps a numeric type code to its display name. For example, "3" gives the margin-trading
        // label.
        try {
            int atype = Integer.parseInt(acctype);
            switch (atype) {
                case 1:
                    return "普通交易";
                case 2:
                    return "期货交易";
                case 3:
                    return "融资融券";
                case 4:
                    return "股票期权";
            }
        } catch (Exception p) {

        }
        // Non-numeric text, null, or a code outside 1 to 4 all give the unknown-type label.
        return "未知类型";
    }

    /**
     * 选择列表中和默认账户相同的资金账户和登陆账户
     */
    public static void selectMatchingAccount(ArrayList<AccountObject> accountObjects) {

        // Looks for an account object that matches a session flagged "0". When it finds one, it
        // makes that session current, remembers it in the database, and opens the trade page.
        List<Session> sessionList = HsConfiguration.getInstance().getTradeInfoConfig().getSessions();
        if (sessionList != null && sessionList.size() > 0) {
            int sCnt = sessionList.size();
            for (int i = 0; i < sCnt; i++) {
                Session mSession = sessionList.get(i);

                // Only sessions flagged "0" are checked.
                if (mSession.getAccountFlag().equals("0")) {

                    for (int j = 0; j < accountObjects.size(); j++) {

                        // The first check uses the account number only. Type and login state are
                        // checked on the lines below.
                        if (accountObjects.get(j).getAccount().equals(mSession.getFundAccount())) {
                            AccountObject iobject = accountObjects.get(j);
                            if (iobject.isLoggedIn()) {

                                // The branch code holds the trade type id here, as set by
                                // openTradeAccount. The match needs that id plus either the fund
                                // account or the account content.
                                if (String.valueOf(sessionList.get(i).getTradeType().getTypeId()).equals(iobject.getBranchCode()) && (mSession.getFundAccount().equals(iobject.getAccount()) || mSession.getAccountContent().equals(iobject.getAccount()))) {
                                    HsConfiguration.getInstance().getTradeInfoConfig().setCurrentSession(mSession);
                                    DBUtils dbUtils = DBUtils.getInstance(context);
                                    // Locks the shared DBUtils instance and wraps the four writes
                                    // in one transaction so they are stored together.
                                    synchronized (dbUtils) {
                                        dbUtils.getDatabase().beginTransaction();
                                        String local = iobject.getBranchCode();
                                        List<TradeType> tradeTypes = HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes();
                                        // Converts the type id into its index in the trade type
                                        // list. For example, with type ids [1,2,3], branch code
                                        // "2" becomes "1" and gives the keys "remember1",
                                        // "account1" and "acctype1". If no type matches, the raw
                                        // id is used.
                                        for (int k = 0; k < tradeTypes.size(); k++) { //找到该账户对应tradetype的索引
                                            if (local.equals(String.valueOf(tradeTypes.get(k).getTypeId()))) {
                                                local = String.valueOf(k);
                                                break;
                                            }
                                        }

                                        // These keys tie the remembered account to the trade-type
                                        // slot chosen above.
                                        dbUtils.saveValue("remember" + local, "true", null);
                                        dbUtils.saveValue("account" + local, iobject.getAccount(), null);
                                        dbUtils.saveValue("acctype" + local, iobject.getRemark(), null);
                                        dbUtils.saveValue("tradetype", String.valueOf(local), null);
                                        dbUtils.getDatabase().setTransactionSuccessful();
                                        dbUtils.getDatabase().endTransaction();
                                    }
                                    // This break leaves only the account loop. The session loop
                                    // goes on, so every "0" session that matches opens the trade
                                    // page.
                                    openUiPage("trade", null); //打开交易
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class. The
     * OkHttp callbacks post here so the UI work runs on that thread.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Message codes: 0 is an error text, 1 means no assessment record, 2 means a record
            // exists, and 3 means the record is valid. requestRiskCheck sends 0 to 2, and case 2
            // sends 3.
            final int err_code = 0, check_result = 1, risk_result = 2, third_result = 3;
            switch (msg.what) {
                // Shows the error text in a dialog. The confirm button gets an empty listener, and
                // the forward at the end is skipped for this code.
                case err_code:
                    String msgsub = (String) msg.obj;
                    FutureTradeDialog.getInstance().createDialog(context, 0, msgsub);
                    FutureTradeDialog.getInstance().show();
                    // Replaces whatever listener createDialog set on the confirm button.
                    FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case check_result:
                    String msgstring = (String) msg.obj;
                    try {
                        // Drops the first and last characters to read one object out of a
                        // one-element array text. For example, "[{\"id_no\":\"x\"}]" becomes
                        // "{\"id_no\":\"x\"}".
                        JSONObject jsonObject = new JSONObject(msgstring.substring(1, msgstring.length() - 1));

                        // The identity and risk fields are stored on the current session, so a
                        // trade session must exist when this message is handled.
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_kind", jsonObject.getString("id_kind"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_no", jsonObject.getString("id_no"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_risk_level", jsonObject.getString("corp_risk_level"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("invest_advice", jsonObject.getString("invest_advice"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("risk_client_name", jsonObject.getString("client_name"));

                        String url = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.h5RiskUrl);
                        StringBuffer sb = new StringBuffer(url);
                        // The client id and id number are encrypted and then URL-encoded. An
                        // exception stops the chain, and the URL keeps only the parts appended so
                        // far.
                        sb.append("?").append("client_id=");
                        try {
                            // full_name is URL-encoded twice so it stays encoded after one decode.
                            // For example, "a b" becomes "a+b" and then "a%2Bb".
                            sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getClientId()), "UTF-8"))
                                    .append("&").append("id_no=").append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(jsonObject.getString("id_no")), "UTF-8"))
                                    .append("&").append("full_name=").append(URLEncoder.encode(URLEncoder.encode(jsonObject.getString("client_name"), "UTF-8"), "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pendingUrl = sb.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case risk_result:
                    //存在评测记录
                    String msgstring2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject2 = new JSONObject(msgstring2.substring(1, msgstring2.length() - 1));

                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_kind", jsonObject2.getString("id_kind"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_no", jsonObject2.getString("id_no"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_risk_level", jsonObject2.getString("corp_risk_level"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_valid_flag", jsonObject2.getString("risk_valid_flag"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("invest_advice", jsonObject2.getString("invest_advice"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("risk_client_name", jsonObject2.getString("client_name"));
                        //检查是否有效
                        String url = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.h5RiskResultUrl);
                        // A valid record ("1") posts code 3 and returns, so this message opens
                        // nothing. The page opens when code 3 is handled.
                        if (jsonObject2.getString("risk_valid_flag").equals("1")) { //评测有效
                            messageHandler.sendEmptyMessage(third_result);
                            return;
                        } else {
                            // An expired or invalid record builds the result URL, with the same
                            // encoded fields as case 1 plus resource=qh.
                            StringBuffer sb = new StringBuffer(url);
                            sb.append("?").append("client_id=");
                            try {
                                sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getClientId()), "UTF-8"))
                                        .append("&").append("id_no=").append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(jsonObject2.getString("id_no")), "UTF-8"))
                                        .append("&").append("full_name=").append(URLEncoder.encode(URLEncoder.encode(jsonObject2.getString("client_name"), "UTF-8"), "UTF-8"))
                                        .append("&").append("resource=qh");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pendingUrl = sb.toString();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached after case 2 finds a valid record. It fills pendingUrl from h5RiskUrl
                // using literal client id, id number and name values rather than session data,
                // encrypted and encoded as in case 1.
                case third_result:
                    String url = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.h5RiskUrl);
                    StringBuffer sb = new StringBuffer(url);
                    sb.append("?").append("client_id=");
                    try {
                        sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt("100000000"), "UTF-8"))
                                .append("&").append("id_no=").append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt("000000199001010000"), "UTF-8"))
                                .append("&").append("full_name=").append(URLEncoder.encode(URLEncoder.encode("张三"), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingUrl = sb.toString();
                    break;
            }
            // Each code other than 0 that reaches here opens page "2-70" with pendingUrl and the
            // assessment title.
            if (msg.what != err_code) {
                Intent it = new Intent();
                it.putExtra("key_url", pendingUrl);
                it.putExtra("activity_title_key", "适当性评测");
                ForwardUtils.forward(context, "2-70", it);
            }

        }
    };

    /**
     * Posts the client id with fixed organ_flag and paper_type values. The callbacks run off the
     * main thread, so results go through messageHandler.
     */
    private static void requestRiskCheck(String client_id2) {
        Map<String, String> params = new HashMap<>();
        // The session's client id is sent under the name client_id.
        params.put("client_id", client_id2);
        params.put("organ_flag", "0");
        params.put("paper_type", "1");
        OkHttpUtils.post(RiskRequset.searchCustomerUrl, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure turns into error message 0 with a retry hint.
                messageHandler.obtainMessage(0, "网络请求失败，请稍后重试").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status sends no message, so nothing is shown and the response
                // is only closed.
                if (response.isSuccessful()) {
                    final String reply_msg = response.body().string();
                    HsLog.debug(reply_msg);

                    try {
                        Message msg = new Message();
                        JSONObject jsonObject1 = new JSONObject(reply_msg);

                        // flag "0" means success. count "0" means no record and gives message 1,
                        // and any other count gives message 2.
                        if (jsonObject1.get("flag").equals("0")) {
                            if (jsonObject1.get("count").equals("0")) { //无评测记录
                                // With no record, the session is marked with "-1" for validity and
                                // risk level before the handler runs.
                                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_valid_flag", "-1");
                                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_risk_level", "-1");
                                msg.obj = jsonObject1.get("data");
                                msg.what = 1;
                                messageHandler.sendMessage(msg);

                            } else {

                                msg.obj = jsonObject1.get("data");
                                msg.what = 2;
                                messageHandler.sendMessage(msg);

                            }
                        } else {
                            // Any other flag passes error_info to the error dialog.
                            msg.obj = jsonObject1.get("error_info");
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The response is closed after the body has been read, and also when the status
                // was not successful.
                response.close();
            }


        });
    }

    /**
     * Handles the whitelisted ids, plus the forced "2-80" case, using the static context set by
     * handleIconClick.
     */
    private static void dispatchByActivityId(CenterControlData iconHomeData, String activityId) {
        /*分类处理白名单内ID*/
        if ("2-80".equals(iconHomeData.getId())) {
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-50-4");
            } else {
                Intent mIntent = new Intent();
                mIntent.putExtra("url", iconHomeData.getEvt());
                ForwardUtils.forward(context, "2-57", mIntent);
            }
        } else if ("2-57".equals(activityId)) {
            // "2-57" needs a mobile login first, and it resumes through next_activity_id.
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                Intent intent = new Intent();
                intent.putExtra("next_activity_id", "2-57");
                ForwardUtils.forward(context, "1-50-4", intent);
            } else {
                ForwardUtils.forward(context, "2-57");
            }
        } else if ("2-59".equals(activityId)) {
            // Three states: no mobile login chains to trade login and then "2-59", a missing trade
            // session goes to trade login, and otherwise the page opens.
            Intent intent = new Intent();
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                intent.putExtra("next_activity_id",
                        "1-21-1");
                intent.putExtra("next_next_activity_id",
                        "2-59");
                ForwardUtils.forward(context, "1-50-4", intent);
            } else if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {

                intent.putExtra("next_activity_id", "2-59");
                ForwardUtils.forward(context, "1-21-1", intent);
            } else {
                ForwardUtils.forward(context, "2-59");
            }
        } else if ("2-16".equals(activityId)) {
            // Account opening goes through openAccountLogin, which decides whether a mobile login
            // is needed.
            handleAccountAuthRequired(iconHomeData, activityId);
        } else if ("3-11".equals(activityId)) { // 打开小程序
            // If launching the mini program throws, the not-supported toast is shown and the error
            // is logged.
            try {
                MiniPtogramConfig miniConfig = new MiniPtogramConfig(context);
                miniConfig.launchMiniProgram();
            } catch (Exception e) {
                Tool.showToast("当前版本不支持，请更新到最新版本。");
                HsLog.error(e);
            }
        } else if ("1-21".equals(activityId)) {
            // Opens the trade tab only after both logins. backToMainActivity then shows it on the
            // main screen.
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn() == false) { //需要用户先登陆
                Intent it = new Intent();
                it.putExtra("next_activity_id", "1-21-1");
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "1-50-4", it);
            } else if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn() == false) {
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "1-21-1");
            } else {
                openUiPage("trade", null);
                HsActivityManager.getInstance().backToMainActivity();
            }

        } else if ("1-21-1".equals(activityId)) {
            //  登录账户拦截一次
            Intent jumpIntent = new Intent();
            // The login flag goes on the Intent in both branches, so the trade login page sees the
            // same request.
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn() == false) { //需要用户先登陆
                jumpIntent.putExtra("next_activity_id", "1-21-1");//做完用户登录后，登录交易
                jumpIntent.putExtra("login", true);
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "1-50-4", jumpIntent);

            } else {
                jumpIntent.putExtra("login", true);
                ForwardUtils.forward(context, "1-21-1", jumpIntent);
            }
        } else if ("2-8-15".equals(activityId)) {
            // Records an analytics event, then opens the condition-order page with an empty
            // contract_code.
            MobclickAgentUtils.onEvent(context, "quote_cloud_condition_sheet");
            Intent intent = new Intent();
            intent.putExtra("title", iconHomeData.getText());
            // The contract code is appended with "&", so the base URL must already have a query.
            intent.putExtra("URL", Tool.getConditionOrderUrl() + "&contract_code=");
            ForwardUtils.forward(context, "2-8-16", intent);

        } else if ("2-8-16".equals(activityId)) {
            MobclickAgentUtils.onEvent(context, "quote_cloud_condition_sheet");
            Intent intent = new Intent();
            intent.putExtra("title", iconHomeData.getText());
            intent.putExtra("isview", "false");
            intent.putExtra("URL", Tool.getConditionQueryUrl());
            ForwardUtils.forward(context, "2-8-16", intent);
        } else if ("2-8-17".equals(activityId)) {
            MobclickAgentUtils.onEvent(context, "trade_stop_by_profit_only");
            Intent intent = new Intent();
            intent.putExtra("title", iconHomeData.getText());
            intent.putExtra("isview", "false");
            intent.putExtra("URL", Tool.getStopProfitLossUrl());
            ForwardUtils.forward(context, "2-8-17", intent);
        } else if ("1-21-31".equals(activityId)) {
            // Builds the same bundle that openJumpId would, including the tab index 3 for one
            // specific channel, then returns to the main screen.
            Bundle bundle = new Bundle();
            bundle.putString("jumpId", activityId);
            if ("tzyjghls".equals(Tool.getChannelId())) {
                bundle.putInt("index", 3);
                bundle.putBoolean("directJump", true);
            }
            if (!Tool.isEmpty(iconHomeData.getTitle())) {
                bundle.putString("title_name", iconHomeData.getTitle());
            }
            openUiPage(activityId, bundle);
            HsActivityManager.getInstance().backToMainActivity();
        } else if ("1-18".equals(activityId)) {
            Bundle bundle = new Bundle();
            bundle.putString("jumpId", activityId);
            if (!Tool.isEmpty(iconHomeData.getTitle())) {
                bundle.putString("title_name", iconHomeData.getTitle());
            }
            openUiPage(activityId, bundle);
            HsActivityManager.getInstance().backToMainActivity();
        } else if ("2-100".equals(activityId)) {
            // The account-analysis URL comes only from config. An empty value opens nothing.
            String tradeAccountAnalysisUrl = HsConfiguration.getInstance().getParamConfig().getConfig("trade_account_analysis_url");
            if (TextUtils.isEmpty(tradeAccountAnalysisUrl)) {
                return;
            }
            String fundAccount = null;//资金账号
            String client_id2 = ""; //登录用户的客户号标识
            String markectType = "";//市场标识
            String trade_desks = ""; //交易端代码 5 -期货 3 - 期权
            String channel_id = ""; //渠道标识
            Uri.Builder builder;

            builder = new Uri.Builder()
                    .encodedPath(tradeAccountAnalysisUrl);
            // fund_account is added only when the session has login info with that key.
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null
                    && HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo() != null
                    && HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("fund_account") != null) {
                fundAccount = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("fund_account");
                builder.appendQueryParameter("fund_account", fundAccount);

            }
            client_id2 = HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2");
            builder.appendQueryParameter("client_id", client_id2);

            // trading_desks is added only with a session, using the same code mapping as
            // prepareUrl.
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
                switch (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeTypeCode()) {
                    case "2":
                    case "4":
                        trade_desks = "5";
                        break;
                    case "3":
                        trade_desks = "3";
                        break;
                }
                builder.appendQueryParameter("trading_desks", trade_desks);
            }

            channel_id = HsConfiguration.getInstance().getParamConfig().getConfig("bs_channel_id");
            builder.appendQueryParameter("channel_id", channel_id);

            markectType = HsConfiguration.getInstance().getParamConfig().getConfig("zhfx_market_type");
            builder.appendQueryParameter("market_type", markectType);

            // builder.toString is wrapped so that a failure leaves url null, and the method then
            // returns.
            String url = null;

            try {
                url = builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // The token needs a fund account. Unlike prepareUrl, it uses the key and IV from
            // config and encodes "+" as %2B in the same way.
            if (fundAccount != null) {
                String enc_token = "";
                try {
                    enc_token = AES128CBCNoPaddingCrptUtil.encrypt(fundAccount + "////" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()),
                            HsConfiguration.getInstance().getParamConfig().getConfig("trade_account_analysis_aes_secret"),
                            HsConfiguration.getInstance().getParamConfig().getConfig("trade_account_analysis_aes_iv"));
                    enc_token = enc_token.replaceAll("\\+", "%2B");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty token, for example after an encryption failure, is left out of the URL
                // entirely.
                if (!TextUtils.isEmpty(enc_token)) {
                    url = url + "&enc_token=" + enc_token;
                }
            }


            Intent jumpIntent = new Intent();
            {
                jumpIntent.putExtra("activity_title_key", iconHomeData.getText());
                jumpIntent.putExtra("key_url", url);
                // The container is chosen by resolveTargetPage in the same way as for ordinary web
                // links.
                String activity = resolveTargetPage(jumpIntent);
                ForwardUtils.forward(context, activity, jumpIntent);
            }
        } else if ("2-72".equals(activityId)) {
            // "2-72" needs a mobile login and receives the user's phone number as "mobile".
            Intent intent = new Intent();
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "1-50-4", intent);
            } else {
                intent.putExtra("mobile", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "2-72", intent);
            }

        } else {
            // Reached when preHandle=true sends a native id that is not on the whitelist to this
            // method.
            Tool.showToast("当前版本不支持，请更新到最新版本。");
        }
    }

    /**
     * Delegates to openAccountLogin.
     */
    private static void handleAccountAuthRequired(CenterControlData iconHomeData, String authActivityId) {
        openAccountLogin();
    }

    /**
     * Ids listed here are sent to dispatchByActivityId instead of openJumpId. "2-80" is not in the
     * list and is matched by icon id instead.
     */
    private static boolean isWhitelistedId(String activityId) {
        //白名单内的id走原生分发处理
        String whitelistedIds[] = new String[]{
                "2-57",
                "2-59",
                "2-16",
                "1-21",
                "1-21-1",
                "2-8-15",
                "2-8-16",
                "2-8-17",
                "3-11",
                "2-100",
                "2-72",
                "1-21-31",
                "1-18"
        };
        // Exact string match. A null id returns false.
        return Arrays.asList(whitelistedIds).contains(activityId);
    }

    /**
     * UiManager opens pages on the main thread. Calls from other threads are posted through the
     * current activity's runOnUiThread.
     */
    private static void openUiPage(final String schemes, final Bundle mBundle) {

        // Called directly on the main thread, so the page opens before this method returns.
        if (isMainThread()) {
            UiManager.getInstance().openPage(schemes, mBundle);
        } else {
            // This needs a current activity from HsActivityManager.
            HsActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UiManager.getInstance().openPage(schemes, mBundle);
                }
            });
        }
    }

    /**
     * Compares the calling thread's Looper with the main Looper. A thread without a Looper gets
     * null, so the result is false.
     */
    private static boolean isMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When config open_account_login_auth is false, account opening starts without any login. When
     * it is true, a mobile login comes first and resumes to "2-16".
     */
    private static void openAccountLogin() {
        boolean canGetTokenFromChannelWebView = HsConfiguration
                .getInstance().getParamConfig()
                .getBoolean("open_account_login_auth");
        // The config flag decides whether a mobile login is required first.
        if (!canGetTokenFromChannelWebView) {
            openAccountOpening();
        } else {
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                Intent intent = new Intent();
                intent.putExtra("next_activity_id", "2-16");
                ForwardUtils.forward(context, "1-50-4", intent);
            } else {
                openAccountOpening();
            }
        }
    }

    /**
     * One specific channel fetches a channel value from the server before opening "2-16". All
     * other channels open it directly.
     */
    private static void openAccountOpening() {
        String channelId = Tool.getChannelId();
        // Only this channel makes the extra request.
        if ("tzyjgtjaqh".equals(channelId)) {
            requestOpenAccountChannel();
        } else {
            ForwardUtils.forward(context, "2-16");
        }
    }

    /**
     * Posts the user's encrypted phone number to the configured URL. Page "2-16" opens after the
     * reply, whatever its outcome.
     */
    private static void requestOpenAccountChannel() {
        String openAccountChannelUrl = HsConfiguration.getInstance()
                .getParamConfig().getConfig("open_account_channel_url");
        Map<String, String> params = new HashMap<String, String>();
        String mobile = "";
        try {
            String ori = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
            // Encrypts the phone number with the embedded RSA public key. If that throws, an empty
            // mobile value is sent.
            mobile = RSAUtils.encryptByPublicKey(ori, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiIzK/4INKaeZkN00nDPJB8BtWnZmNiQH90PpOZ26+1dQKN5D/nrJLHE2UP6z4jwmeykHs9MHsCONI1TpvZKsGP1R5y3lNKXij24K3r89Hsv6VyUZnEEyuOz5+LDAnkcXplHD5NpKKZPC/86mmlytLRu3VrXt50MEA/UllbdaLZC/L72yKzPYKQEQARbNAjfv8vzvzQeXxQeSWHIexZ0sbJxNhDZqP6nd5/bIhsRWLFhxMgz1rewGq0P02fKbA+whNsyyeIV/eB8yd7yMYUnaGS37b2Q9BHRilAoK2FYJxo29rWySxF0nXMq9B4vo1bM/bgBQ1wz6kyMNYIZL+YwVBwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The mobile value is sent even when it is empty.
        params.put("mobile", mobile);
        OkHttpUtils.post(openAccountChannelUrl, params, new okhttp3.Callback() {

            // A network failure still opens account opening, just without a new channel value.
            @Override
            public void onFailure(Call call, IOException e) {
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "2-16");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String departmentid = "";
                // Only a successful response is parsed. The channel comes from data.departmentid,
                // and a parse error keeps the current channel.
                if (response.isSuccessful()) {
                    String resultString = response.body().string();

                    try {
                        com.wellebex.common.json.JSONObject jsonObject = new com.wellebex.common.json.JSONObject(resultString);
                        departmentid = jsonObject.getJSONObject("data").getString(
                                "departmentid");
                        // ChannelUtil.setChannel stores the departmentid as the channel value.
                        ChannelUtil.setChannel(departmentid);
                    } catch (com.wellebex.common.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Closed before forwarding. "2-16" opens in every outcome of onResponse.
                response.close();
                ForwardUtils.forward(HsActivityManager
                        .getInstance().getCurrentActivity(), "2-16");
            }
        });
    }
}
