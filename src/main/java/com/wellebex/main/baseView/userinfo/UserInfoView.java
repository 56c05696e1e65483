/*
 * Builds the personal-center page: the constructor registers with EventBus, inflates the layout,
 * binds the views and click listeners in initView, then shows or hides menu entries from
 * parameter-config flags in updateMenuVisibility. onPageShow fills the header from the runtime
 * config: a masked phone number, the nickname and a circular avatar loaded with Glide. For one
 * channel it also queries bound accounts over HTTP, which fills the static bindAccountList and
 * BindAccountconfig. onClick sends each entry to a page id through ForwardUtils, and sends
 * logged-out users to the login route with the intended target attached. The logout dialog posts a
 * UserLogoutEvent, which onUserLogout handles on the main thread by clearing the stored login data
 * and redrawing the header; logPageDestroy unregisters from EventBus.
 */
package com.wellebex.main.baseView.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.UserLogoutEvent;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * <功能详细描述>个人中心
 *
 */

public class UserInfoView extends BaseView implements View.OnClickListener {
    /**
     * View references are looked up once from rootView in initView. updateMenuVisibility and
     * onPageShow use them directly, so initView must run first, and the constructor ensures that
     * order.
     */
    private ImageView messageButton;
    private ImageView userImage;
    private TextView nickName;
    private TextView mobilePhone;
    private View quoteSetting;
    private View tradeSetting;
    private View systemSetting;
    private View baiilSearch;
    private View publicityEntry;
    private View serviceTelephone;
    private View feedbackEntry;
    private View bopLayout;
    private View customService;
    private View onlineService;
    private View loginOut;

    /**
     * Shared by all instances and written from the HTTP response callback in queryBindAccounts. It
     * stays null until a successful, non-empty response arrives and is reset to null on logout, so
     * readers must check for null.
     */
    public static List<BindAccountModel> bindAccountList;


    /**
     * The order matters here: rootView must be inflated before initView looks up its children, and
     * the fields must be set before updateMenuVisibility changes their visibility. The
     * isRegistered check stops a second registration, which EventBus rejects by throwing.
     */
    public UserInfoView(Context context, String id, Bundle data) {
        super(context, id, data);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated with a null parent, so the root element's layout_* attributes are not applied
        // until rootView is attached somewhere.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_my_user_info, null);

        initView();
        updateMenuVisibility();
    }

    /**
     * Called only from the constructor, so later changes to the parameter config do not show until
     * a new view is built. Each entry and its divider read the same flag, so they appear or
     * disappear together.
     */
    private void updateMenuVisibility() {

        // 是否显示推广入口
        publicityEntry.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_extension") ? View.VISIBLE : View.GONE);
        findView(R.id.uer_publicity_divide).setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_extension") ? View.VISIBLE : View.GONE);
        // 是否显示意见反馈入口
        feedbackEntry.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_feedback") ? View.VISIBLE : View.GONE);
        findView(R.id.user_feedback_divide).setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_feedback") ? View.VISIBLE : View.GONE);
        // 是否显示业务办理入口
        bopLayout.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_ywbl") ? View.VISIBLE : View.GONE);

        customService.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_my_custom_service") ? View.VISIBLE : View.GONE);
        findView(R.id.custom_service_divide).setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_my_custom_service") ? View.VISIBLE : View.GONE);

        // The flag is true when the URL is empty, so the entry and its divider are hidden in that
        // case and shown otherwise. onClick passes the same config value as the page URL.
        boolean onLineServiceVisible = Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig(

                "online_mine_service_url"));

        onlineService.setVisibility(onLineServiceVisible ? View.GONE : View.VISIBLE);
        findView(R.id.online_service_divide).setVisibility(onLineServiceVisible ? View.GONE : View.VISIBLE);

        // The hot-line flag is checked first. With the flag on, the entry is still hidden when no
        // number is configured, which matches the empty-number check in onClick.
        if (serviceTelephone != null) {
            if (!HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_hot_line")) {
                serviceTelephone.setVisibility(View.GONE);
                findView(R.id.service_telphone_divide).setVisibility(View.GONE);
            } else {
                serviceTelephone
                        .setVisibility(TextUtils.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone")) ? View.GONE : View.VISIBLE);
                findView(R.id.service_telphone_divide)
                        .setVisibility(TextUtils.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone")) ? View.GONE : View.VISIBLE);
            }
        }

        // Only the exact string "Y" shows the message button. A missing value or any other text
        // hides it.
        if ("Y".equals(HsConfiguration.getInstance().getParamConfig().getConfig("home_message_center_show"))) {
            messageButton.setVisibility(View.VISIBLE);
        } else {
            messageButton.setVisibility(View.GONE);
        }

    }

    /**
     * Besides binding the fields, this sets visibility that depends on the channel and attaches
     * every click listener. It runs once, from the constructor.
     */
    @Override
    protected void initView() {
        messageButton = (ImageView) rootView.findViewById(R.id.message_btn);
        userImage = (ImageView) rootView.findViewById(R.id.user_image);
        nickName = (TextView) rootView.findViewById(R.id.nick_name);
        mobilePhone = (TextView) rootView.findViewById(R.id.mobile_phone);
        quoteSetting = rootView.findViewById(R.id.quote_seeting);
        tradeSetting = rootView.findViewById(R.id.trade_seeting);
        systemSetting = rootView.findViewById(R.id.system_seeting);
        baiilSearch = rootView.findViewById(R.id.baiil_search);
        publicityEntry = rootView.findViewById(R.id.uer_publicity);
        serviceTelephone = rootView.findViewById(R.id.service_telphone);
        feedbackEntry = rootView.findViewById(R.id.user_feedback);
        bopLayout = rootView.findViewById(R.id.bop_layout);
        customService = rootView.findViewById(R.id.custom_service);
        onlineService = rootView.findViewById(R.id.online_service);
        loginOut = rootView.findViewById(R.id.login_out);
        // This entry and its divider show only when Tool.getChannelId returns this one channel id.
        baiilSearch.setVisibility("tzyjpaqh".equals(Tool.getChannelId()) ? View.VISIBLE : View.GONE);
        findView(R.id.baiil_search_divide).setVisibility("tzyjpaqh".equals(Tool.getChannelId()) ? View.VISIBLE : View.GONE);
        messageButton.setOnClickListener(this);
        String cloudChannel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
        // For these three cloud channels the header gets no click listeners, so tapping the name,
        // avatar or phone does nothing, and the imageView3 view is hidden. onPageShow treats the
        // same three channels specially by showing an empty name instead of the login prompt.
        if ("tzyjzsqh".equals(cloudChannel) || "nanzheng_qh".equals(cloudChannel) || "tzyjccqhx".equals(cloudChannel)) {
            rootView.findViewById(R.id.imageView3).setVisibility(View.GONE);
        } else {
            nickName.setOnClickListener(this);
            rootView.findViewById(R.id.top_layout).setOnClickListener(this);
            userImage.setOnClickListener(this);
            mobilePhone.setOnClickListener(this);
        }

        // These listeners are attached to every entry. Whether the user can reach an entry depends
        // only on the visibility set in updateMenuVisibility.
        quoteSetting.setOnClickListener(this);
        publicityEntry.setOnClickListener(this);
        systemSetting.setOnClickListener(this);
        baiilSearch.setOnClickListener(this);
        tradeSetting.setOnClickListener(this);
        serviceTelephone.setOnClickListener(this);
        feedbackEntry.setOnClickListener(this);
        bopLayout.setOnClickListener(this);
        customService.setOnClickListener(this);
        onlineService.setOnClickListener(this);
        loginOut.setOnClickListener(this);
    }

    /**
     * Redraws the header from the runtime config each time the page is shown, and again after
     * logout through onUserLogout. When logged out, it resets the name, avatar and phone and hides
     * the phone and logout entries; when logged in, it shows them and fills them from stored
     * values.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
            String cloudChannel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
            if ("tzyjzsqh".equals(cloudChannel) || "nanzheng_qh".equals(cloudChannel) || "tzyjccqhx".equals(cloudChannel)) {
                nickName.setText("");
            } else {
                nickName.setText("登录/注册");
            }
            userImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_img));
            mobilePhone.setText("");
            mobilePhone.setVisibility(View.GONE);
            loginOut.setVisibility(View.GONE);
        } else {
            mobilePhone.setVisibility(View.VISIBLE);
            loginOut.setVisibility(View.VISIBLE);
            String phone = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
            if (phone != null) {
                // Masks the four digits after the first three of an 11-character number, e.g.
                // "13812345678" shows "138****5678".
                if (phone.length() == 11) {
                    String phoneReplace = phone.substring(0, 3) + "****" + phone.substring(7);
                    mobilePhone.setText(phoneReplace);
                } else if (phone.length() == 14) {
                    if (phone.startsWith("+86")) {
                        // With the "+86" prefix the same digits sit three places later, e.g.
                        // "+8613812345678" shows "+86138****5678". Any other length or prefix is
                        // shown unmasked.
                        String phoneReplace = phone.substring(0, 6) + "****" + phone.substring(10);
                        mobilePhone.setText(phoneReplace);
                    } else {
                        mobilePhone.setText(phone);
                    }
                } else {
                    mobilePhone.setText(phone);
                }
            } else {
                // A missing number clears any number left over from an earlier login.
                mobilePhone.setText("");
            }
            if (nickName != null) {
                String nickname = HsConfiguration.getInstance().getUserNickname();
                // An empty stored nickname shows the fixed placeholder text instead of a blank
                // name.
                if (Tool.isEmpty(nickname)) {
                    nickName.setText("昵称");
                } else {
                    nickName.setText(nickname);
                }
            }
            // Bound accounts are fetched only for this channel. The request is asynchronous, so
            // the static list and BindAccountconfig change after this method has returned.
            if ("yaqhhq".equals(Tool.getChannelId())) {
                queryBindAccounts();
            }
            String headImage = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_head_image");
            // An empty stored URL shows the default head image. Otherwise Glide loads the URL as a
            // bitmap and shows the placeholder while it loads.
            if (Tool.isEmpty(headImage)) {
                userImage.setImageResource(R.drawable.default_head_img);
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(headImage)
                        .placeholder(R.drawable.am_grzx_icon_03)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(userImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // The loaded bitmap is copied into a new mutable ARGB_8888 bitmap
                                // before it is wrapped, so the rounded drawable does not keep the
                                // instance Glide manages. A null or recycled bitmap leaves
                                // whatever the view already shows, usually the placeholder.
                                if (resource != null && !resource.isRecycled()) {
                                    Bitmap avatarCopy = resource.copy(
                                            Bitmap.Config.ARGB_8888, true);
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), avatarCopy);
                                    circularBitmapDrawable.setCircular(true);
                                    userImage.setImageDrawable(circularBitmapDrawable);
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Chooses the action from the clicked view's id, and one empty Intent carries any extras to
     * ForwardUtils. Guarded entries check isMobileLoggedIn. When the user is logged out, they
     * forward to the route the existing comments mark as login and put next_activity_id set to the
     * page the user meant to open.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        if (id == R.id.message_btn) {
            // 消息中心
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context,
                        "1-22");
            } else {
                // 前往登录
                intent.putExtra("next_activity_id",
                        "1-22");
                ForwardUtils.forward(context,
                        "1-50-4", intent);
            }

        } else if (id == R.id.top_layout || id == R.id.user_image || id == R.id.nick_name
                || id == R.id.mobile_phone) {
            //前往账户管理界面
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                // Unlike the other guarded entries, this login forward sets no next_activity_id,
                // so the intent reaches the login route with no extras.
                ForwardUtils.forward(context,
                        "1-50-6-3");
            } else {
                // 前往登录
                ForwardUtils.forward(context,
                        "1-50-4", intent);
            }

        } else if (id == R.id.quote_seeting) {
            //行情设置
            ForwardUtils.forward(context, "2-23-1");
        } else if (id == R.id.trade_seeting) {
            //交易设置
            ForwardUtils.forward(context, "2-23-2");
        } else if (id == R.id.system_seeting) {
            //系统设置
            ForwardUtils.forward(context, "2-23-3");
        } else if (id == R.id.uer_publicity) {
            //我的推广
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context,
                        "1-28");
            } else {
                // 前往登录
                intent.putExtra("next_activity_id",
                        "1-28");
                ForwardUtils.forward(context,
                        "1-50-4", intent);
            }

        } else if (id == R.id.service_telphone) {
            //客服电话
            String phone = HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
            HsLog.debug("电话号码", phone);
            // An empty or missing number stops here with a toast. Otherwise an ACTION_DIAL intent
            // opens the dialer with the number filled in but does not place the call.
            if (TextUtils.isEmpty(phone)) {
                Tool.showToast("号码为空");
                return;
            }
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
            // NEW_TASK is set because the intent may be started from a context outside the current
            // task. Any exception from starting it, such as no app handling the dial intent, is
            // only logged.
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ForwardUtils.startActivity(HsActivityManager.getInstance().getCurrentActivity(), phoneIntent);
            } catch (Exception e) {
                HsLog.debug(e.getMessage());
            }
        } else if (id == R.id.user_feedback) {

            //意见反馈
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context,
                        "1-21-31-41");
            } else {
                // 前往登录
                intent.putExtra("next_activity_id",
                        "1-21-31-41");
                ForwardUtils.forward(context,
                        "1-50-4", intent);
            }
        } else if (id == R.id.bop_layout) {
            //我的业务
            if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                // 前往登录
                intent.putExtra("next_activity_id",
                        "2-57");
                ForwardUtils.forward(context,
                        "1-50-4", intent);
            } else {
                //前往我的业务页面
                ForwardUtils.forward(context, "2-57");
            }
        } else if (id == R.id.custom_service) {
            // Unlike most entries, this one has no login check: it always forwards and passes only
            // the page title.
            intent.putExtra("activity_title_key", "我的客服");
            ForwardUtils.forward(context, "1-38", intent);
        } else if (id == R.id.online_service) {
            //H5页面，在线客服
            intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig(
                    "online_mine_service_url"));
            intent.putExtra("activity_title_key", "在线客服");
            ForwardUtils.forward(context, "1-90", intent);
        } else if (id == R.id.login_out) {
            //退出
            FutureTradeDialog.getInstance().createDialog(context, 18, "是否退出登录");
            FutureTradeDialog.getInstance().show();
            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FutureTradeDialog.getInstance().dismiss();
                    EventBus.getDefault().post(new UserLogoutEvent(true));
                }
            });
        }
    }

    /**
     * 清理登录信息
     */
    protected void clearLoginInfo() {
        // Clears the head image, password and registration flag, then saves them with saveConfig.
        // onUserLogout sets more runtime keys after this save.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_password", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
        HsConfiguration.getInstance().getRuntimeConfig().saveConfig();
    }

    /**
     * Sends a GET to the person-center server address from the parameter config, with the client
     * id, app type and phone as query parameters and an access token header. All results are
     * handled in the Callback below.
     */
    private void queryBindAccounts() {
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("personcenter_server_addr") + "/clienttrans/queryYALC";
        Map<String, String> params = new HashMap<>();
        Map<String, String> head = new HashMap<>();
        params.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        params.put("app_type", "115");
        params.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
        head.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        OkHttpUtils.get(url, params, head, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.debug("shi----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        // Any successful response first clears the old list and both
                        // BindAccountconfig selections. So an empty array, a non-array body or a
                        // parse exception leaves all three null.
                        bindAccountList = null;
                        BindAccountconfig.currentBindAccount = null;
                        BindAccountconfig.defaultBindAccount = null;
                        JSONArray array = JSONArray.parseArray(json);
                        if (array != null && array.size() > 0) {
                            // Entries are collected in a local list, and the static field is set
                            // only after every element has parsed. Readers therefore never see a
                            // partly filled list.
                            List<BindAccountModel> bindAccountList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                BindAccountModel model = parseBindAccount(object);
                                String fundAccount = model.getFundAccount();
                                bindAccountList.add(model);
                                // An account of type "1" with a non-blank fund account becomes
                                // currentBindAccount, and type "7" becomes defaultBindAccount.
                                // When several match, the last one in the array wins: types [1, 7,
                                // 1], all with fund accounts, give the third as current and the
                                // second as default.
                                if ("1".equals(model.getAccountType()) && !Tool.isEmpty(fundAccount) && fundAccount.trim().length() > 0) {
                                    BindAccountconfig.currentBindAccount = model;
                                }
                                if ("7".equals(model.getAccountType()) && !Tool.isEmpty(fundAccount) && fundAccount.trim().length() > 0) {
                                    BindAccountconfig.defaultBindAccount = model;
                                }
                            }
                            UserInfoView.bindAccountList = bindAccountList;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a non-success status the body is parsed as a JSON object and its
                    // error_info text is shown as a toast. If the body fails to parse, or the
                    // field is empty, nothing is shown.
                    String error = null;
                    try {
                        error = JSONObject.parseObject(response.body().string()).getString("error_info");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!Tool.isEmpty(error)) {
                        Tool.showToast(error);
                    }
                }
                // The response is closed after both branches have read the body.
                response.close();
            }
        });
    }

    /**
     * Copies each listed string field from the JSON object into a new model. fastjson getString
     * returns null for an absent key, so any field may be null, which the fund-account check in
     * queryBindAccounts allows for.
     */
    public BindAccountModel parseBindAccount(JSONObject object) {
        BindAccountModel bindAccount = new BindAccountModel();
        bindAccount.setAppClientId(object.getString("app_client_id"));
        bindAccount.setFundAccount(object.getString("fund_account"));
        bindAccount.setAppType(object.getString("app_type"));
        bindAccount.setClientName(object.getString("client_name"));
        bindAccount.setIdKind(object.getString("id_kind"));
        bindAccount.setIdNo(object.getString("id_no"));
        bindAccount.setCountType(object.getString("count_type"));
        bindAccount.setAccountType(object.getString("account_type"));
        bindAccount.setTradingDesks(object.getString("trading_desks"));
        return bindAccount;
    }

    /**
     * Acts only on events whose isLogout is true. It clears the stored credentials and bound
     * accounts, logs out of trading when user_login_type is "1", and turns off auto login. It also
     * clears the nickname and head image, then redraws the header through onPageShow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogout(UserLogoutEvent event) {
        if (event != null && event.isLogout()) {
            clearLoginInfo();
            bindAccountList = null;
            if (HsConfiguration.getInstance().getParamConfig().getConfig("user_login_type").equals("1")) {
                HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
            }
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
            HsConfiguration.getInstance().setUserNickname("");
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
            onPageShow();

        }
    }

    /**
     * Back navigation from this page is always allowed.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Unregistering stops EventBus from delivering logout events to a destroyed view. The
     * isRegistered check mirrors the guarded register in the constructor.
     */
    @Override
    public void logPageDestroy() {
        super.logPageDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
