/*
 * Builds the personal-center page: the constructor picks one of three layouts by channel id and
 * theme config, initView binds the views and sends their clicks to onClick, and
 * updateMenuVisibility hides menu rows according to config flags. Each time the page shows,
 * onPageShow switches between the logged-out and logged-in layouts, masks the phone number, loads
 * a circular avatar with Glide and, for one channel, fetches bound trade accounts into the static
 * bindAccountList and BindAccountconfig. Most menu clicks check mobile login first; when logged
 * out they forward to "1-50-4" and carry the intended target in the next_activity_id extra. Logout
 * goes through EventBus: the confirm dialog posts UserLogoutEvent, and onUserLogout clears stored
 * user data and reruns onPageShow.
 */
package com.wellebex.main.baseView.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.VerticalScrollView;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.UserLogoutEvent;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Des3Filter;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.message.model.MessageModel;
import com.wellebex.main.message.model.MessageModelInterface;
import com.wellebex.widget.superTextView.SuperTextView;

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
 * Page view driven by BaseView's lifecycle; the view fields are set once in initView and read on
 * every later show and click, so initView must run before onPageShow or onClick.
 */
public class MyUserInfoYA extends BaseView {

    private LinearLayout personLayout; // 个人信息布局
    private TextView loginButton; // 登录按钮
    private TextView phoneView; //手机号

    private VerticalScrollView scrollView;
    private ImageView futureImageView; //进入期货功能页面图片
    private ImageView wealthImageView; //进入财富功能页面图片
    private TextView myinfoNameView;
    private LinearLayout titleLayout; //标题文字
    private LinearLayout functionLayout;
    private LinearLayout phoneLayout;
    private LinearLayout futureFunctionLayout;
    private LinearLayout wealthFunctionLayout;
    private LinearLayout topAccountLayout; //顶部功能界面
    private LinearLayout exitLayout; //退出布局
    private RelativeLayout topLayout;

    private SuperTextView allMoneyView;//我的资产
    private SuperTextView accountAnalysisView;//账户分析
    private SuperTextView futureTradeView;//期货交易
    private SuperTextView simulationTradeView;//模拟交易
    private SuperTextView simulationReservationView;
    private SuperTextView updateIdView;//修改身份信息
    private SuperTextView addBankView;//添加银行卡
    private SuperTextView changeBankView;//绑定银行卡
    private SuperTextView myActivitiesView;//我的活动
    private SuperTextView myCollectionView;//我的收藏
    private SuperTextView myInteralView;//我的预约
    private SuperTextView serverAndFeedbackView;//我的客服
    private SuperTextView businessHandlingView;//业务办理
    private SuperTextView myFeedbackView;//我的反馈
    private SuperTextView calculatorView; //保证金计算器
    private SuperTextView qrCodeSpreadView;//二维码推广
    private SuperTextView systemSetUpView;//系统设置
    private SuperTextView serviceTelphoneView;//客服电话
    private SuperTextView accountSettingView,riskTestView,helpCenterView,signView,inviteView,couponView,aboutUsView,newsView,vipView,pointsView;
    private SuperTextView extraMenuView;
    private SuperTextView otherMenuView;
    private ImageView messageView; //顶部消息
    private ImageView messageImageView; //底部消息
    private ImageView userIconView; //用户头像
    /**
     * Static, so one list is shared by every instance and by any code that reads it;
     * queryBindAccounts replaces it and onUserLogout resets it to null.
     */
    public static List<BindAccountModel> bindAccountList; //绑定账户信息

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this view; onPageShow uses it to apply the unread-count result on that thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * Registers for EventBus first so the logout event posted from this page's own dialog reaches
     * onUserLogout; the isRegistered check keeps a second register call from being made.
     */
    public MyUserInfoYA(Context context, String windowId, Bundle extras) {
        super(context, windowId, extras);
        
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Wrapper that fills the parent; because it is passed as the root to inflate, the chosen
        // layout is attached inside it and inflate returns this wrapper, which becomes rootView.
        LinearLayout viewLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        viewLayout.setLayoutParams(params);
        //该版本使用新的个人中心页面
        if ("yaqhhq".equals(Tool.getChannelId())) {

            rootView = (LinearLayout) inflater.inflate(R.layout.new_person_message_layout, viewLayout);
            LinearLayout llLayoutNewHall = (LinearLayout) rootView.findViewById(R.id.ll_my_activity);
            llLayoutNewHall.setOnClickListener(this);
            // The same local variable is reused for each row because it is only needed long enough
            // to attach this view as the click listener.
            llLayoutNewHall = (LinearLayout) rootView.findViewById(R.id.ll_my_shoucang);
            llLayoutNewHall.setOnClickListener(this);
            llLayoutNewHall = (LinearLayout) rootView.findViewById(R.id.ll_my_order);
            llLayoutNewHall.setOnClickListener(this);

        } else {
            if ("1".equals( HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
                rootView = (LinearLayout) inflater.inflate(R.layout.new_person_message_layout_blue, viewLayout);
            }else{
                rootView = (LinearLayout) inflater.inflate(R.layout.new_person_message_hytlayout, viewLayout);
            }
        }
        // Set after inflation so it applies to whichever of the three layouts was chosen.
        rootView.setBackgroundColor(0xffeeeeee);
        // The order matters: updateMenuVisibility dereferences the SuperTextView fields, which are
        // null until initView has looked them up.
        initView();
        updateMenuVisibility();
    }
    /**
     * 根据配置文件控制菜单显示隐藏
     */
    private void updateMenuVisibility(){
        // Each row is shown only when its boolean flag in the param config is true, and otherwise
        // removed from layout with GONE. These calls run after initView, so they override the
        // VISIBLE that initView sets on serverAndFeedbackView.
        qrCodeSpreadView.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_extension") ? View.VISIBLE : View.GONE);
        myFeedbackView.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_feedback") ? View.VISIBLE : View.GONE);
        businessHandlingView.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_ywbl") ? View.VISIBLE : View.GONE);
        serverAndFeedbackView.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_my_custom_service") ? View.VISIBLE : View.GONE);
        // The container row is toggled by the same flag as the SuperTextView, so that the whole
        // block disappears and not just its text.
        rootView.findViewById(R.id.ll_server_and_feedback).setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_my_custom_service") ? View.VISIBLE : View.GONE);
        // The phone row is shown only when a non-empty number is configured under
        // "sercices_telephone", the same key that onClick dials.
        if(serviceTelphoneView!=null)serviceTelphoneView.setVisibility(!TextUtils.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone")) ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        // Every lookup goes through rootView, so each id has to exist in the layout the
        // constructor inflated; the two views found below are null-checked because some layouts
        // may not contain them.
        scrollView = (VerticalScrollView) rootView.findViewById(R.id.myinfo_scollview);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.myinfo_top_layout);
        topAccountLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_top_account_layout);
        loginButton = (TextView) rootView.findViewById(R.id.login_btn);
        personLayout = (LinearLayout) rootView.findViewById(R.id.my_person);
        phoneView = (TextView) rootView.findViewById(R.id.myinfo_phone);
        phoneLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_phone_layout);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_title_layout);
        functionLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_function_layout);
        exitLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_exit);
        futureFunctionLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_future_function_layout);
        futureImageView = (ImageView) rootView.findViewById(R.id.myinfo_future_view);
        wealthFunctionLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_wealth_function_layout);
        wealthImageView = (ImageView) rootView.findViewById(R.id.myinfo_wealth_view);
        messageView = (ImageView) rootView.findViewById(R.id.myinfo_message_view);
        userIconView = (ImageView) rootView.findViewById(R.id.myinfo_home_top_user_icon);

        allMoneyView = (SuperTextView) rootView.findViewById(R.id.all_monney);
        accountAnalysisView = (SuperTextView) rootView.findViewById(R.id.account_analysis);
        futureTradeView = (SuperTextView) rootView.findViewById(R.id.future_trade);
        simulationTradeView = (SuperTextView) rootView.findViewById(R.id.simulation_trade);
        simulationReservationView = (SuperTextView) rootView.findViewById(R.id.simulation_reservation);
        updateIdView = (SuperTextView) rootView.findViewById(R.id.update_id);
        addBankView = (SuperTextView) rootView.findViewById(R.id.add_bank);
        changeBankView = (SuperTextView) rootView.findViewById(R.id.change_bank);

        businessHandlingView = (SuperTextView) rootView.findViewById(R.id.bussiness_handling);
        myFeedbackView = (SuperTextView) rootView.findViewById(R.id.my_feedback);
        if(null!=businessHandlingView)businessHandlingView.setOnClickListener(this);
        if(null!=myFeedbackView)myFeedbackView.setOnClickListener(this);

        myinfoNameView = (TextView) rootView.findViewById(R.id.myinfo_name);
        myActivitiesView = (SuperTextView) rootView.findViewById(R.id.my_activities);
        myCollectionView = (SuperTextView) rootView.findViewById(R.id.my_collection);
        myInteralView = (SuperTextView) rootView.findViewById(R.id.my_interal);
        serverAndFeedbackView = (SuperTextView) rootView.findViewById(R.id.server_and_feedback);
        // Forced visible here; updateMenuVisibility later applies the config flag.
        serverAndFeedbackView.setVisibility(View.VISIBLE);
        qrCodeSpreadView = (SuperTextView) rootView.findViewById(R.id.qr_code_spread);
        systemSetUpView = (SuperTextView) rootView.findViewById(R.id.system_set_up);
        serviceTelphoneView = (SuperTextView) rootView.findViewById(R.id.service_telphone);
        // findView is used here the same way as rootView.findViewById; in the blue theme this text
        // and two icons are recolored to match.
        TextView  tvLoginOut = (TextView) findView(R.id.tv_login_out);
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            tvLoginOut.setTextColor(0xFF3491F6);
            myFeedbackView.setIconResource(R.drawable.my_feedback_blue);
            systemSetUpView.setIconResource(R.drawable.my_setting_blue);
        }
        // 保证金计算器，仅特定版本显示
        calculatorView =  (SuperTextView) rootView.findViewById(R.id.jisuan);
        // Only the "tzyjpaqh" channel makes the calculator visible here; every other channel keeps
        // the visibility set in the layout.
        if ("tzyjpaqh".equals(Tool.getChannelId())) {
            calculatorView.setVisibility(View.VISIBLE);
        }
        messageImageView =  (ImageView) rootView.findViewById(R.id.iv_myinfo_message_view);
        // Both the function layouts and their images are registered, and onClick treats each pair
        // as one target, so a tap on either one opens the same page.
        futureFunctionLayout.setOnClickListener(this);
        futureImageView.setOnClickListener(this);
        wealthFunctionLayout.setOnClickListener(this);
        wealthImageView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findView(R.id.myinfo_user_icon).setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        allMoneyView.setOnClickListener(this);
        accountAnalysisView.setOnClickListener(this);
        futureTradeView.setOnClickListener(this);
        simulationTradeView.setOnClickListener(this);
        simulationReservationView.setOnClickListener(this);
        updateIdView.setOnClickListener(this);
        addBankView.setOnClickListener(this);
        changeBankView.setOnClickListener(this);
        myActivitiesView.setOnClickListener(this);
        myCollectionView.setOnClickListener(this);
        myInteralView.setOnClickListener(this);
        serverAndFeedbackView.setOnClickListener(this);
        qrCodeSpreadView.setOnClickListener(this);
        systemSetUpView.setOnClickListener(this);
        serviceTelphoneView.setOnClickListener(this);
        calculatorView.setOnClickListener(this);
        // Only the bottom message icon is null-checked, because it may be absent from the inflated
        // layout; the other listeners assume their views exist.
        if(null!=messageImageView)messageImageView.setOnClickListener(this);
        // 根据滚动位置切换标题栏与功能区的显示和透明度
        scrollView.setOnScrollChanged(new VerticalScrollView.OnScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // At exactly 60 the title is made visible but fully transparent, which starts the
                // fade without any visible change.
                if(t == 60){
                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.setAlpha(0);
                    functionLayout.setAlpha(1);
                }else if(t > 60 && t < 200){
                    titleLayout.setVisibility(View.VISIBLE);
                    // The fraction runs linearly from 0 to 1 over the 140 pixels. For example, at
                    // t = 130 it is (130 - 60) / 140 = 0.5, so both layouts are at half opacity.
                    titleLayout.setAlpha((t - 60) / (float) 140);
                    functionLayout.setAlpha(1 - ((t - 60) / (float) 140));
                    functionLayout.setVisibility(View.VISIBLE);
                }else if(t > 200){
                    titleLayout.setAlpha(1);
                    titleLayout.setVisibility(View.VISIBLE);
                    functionLayout.setAlpha(0);
                    // INVISIBLE and not GONE, so the function area keeps its space and the content
                    // below does not jump.
                    functionLayout.setVisibility(View.INVISIBLE);
                }else if(t < 60){
                    functionLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.INVISIBLE);
                    titleLayout.setAlpha(0);
                    functionLayout.setAlpha(1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Shared by most branches to carry extras such as next_activity_id or activity_title_key.
        // The first three branches return early, which leaves the common path below for the menu
        // rows.
        Intent nextIntent = new Intent();
        if(v.getId() == R.id.my_person){
            ForwardUtils.forward(context, "1-50-6-3");
            return;
        }else if(v.getId() == R.id.login_btn){
            // When already logged in this opens the same target as the person row; otherwise it
            // goes to "1-50-4" with no next_activity_id, so nothing is queued after login.
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()){
                ForwardUtils.forward(context, "1-50-6-3");
            } else {
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
            return;
        }else if(v.getId() == R.id.myinfo_user_icon){
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()){
                ForwardUtils.forward(context, "1-50-6-3");
            } else {
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
            return;
        }
        //我的资产
        else if (v.getId() == R.id.all_monney) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-50-1-1", nextIntent);
            } else {
                nextIntent.putExtra("next_activity_id", "1-50-1-1");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
        }
        //期货交易
        else if (v.getId() == R.id.future_trade) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                if (Tool.hasBoundAccount()) {
                    if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                        UiManager.getInstance().openPage("trade",null);
                    } else {
                        nextIntent.putExtra("next_activity_id", "trade");
                        ForwardUtils.forward(context, "1-21-1", nextIntent);
                    }
                } else {
                    ForwardUtils.forward(context, "1-50-1-1-1");
                }
            } else {
                nextIntent.putExtra("next_activity_id", "1-21-1");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
        }//我的预约
        else if (v.getId() == R.id.my_interal){
                if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                    if (Tool.hasBoundAccount()) {
                        nextIntent.putExtra("activity_title_key", "我的预约");
                        ForwardUtils.forward(context, "1-50-1-1-7", nextIntent);
                    } else {
                        ForwardUtils.forward(context, "1-50-1-1-1");
                    }
                } else {
                    Intent nextIntent2 = new Intent();
                    nextIntent2.putExtra("next_activity_id", "1-50-1-1-7");
                    ForwardUtils.forward(context, "1-50-4", nextIntent2);
                }
        }// 我的客服
        else if (v.getId() == R.id.server_and_feedback){
            // No login check; the title extra names the page that "1-38" opens.
            nextIntent.putExtra("activity_title_key", "我的客服");
            ForwardUtils.forward(context, "1-38", nextIntent);
        }//拨打客服电话
        else if (v.getId() == R.id.service_telphone) {
            String number = HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
            HsLog.debug("电话号码",number);
            if (!TextUtils.isEmpty(number)) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. NEW_TASK is set because the intent is started through the activity
                // that HsActivityManager reports as current.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ForwardUtils.startActivity(HsActivityManager.getInstance().getCurrentActivity(), intent);
                } catch (Exception e) {
                    Tool.showToast("无法拨打电话");
                }
            }else{
                Tool.showToast("号码为空");
            }
        }
        else if (v.getId() == R.id.qr_code_spread) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-28");
            } else {
                nextIntent.putExtra("next_activity_id", "1-28");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
        }//系统设置
        else if (v.getId() == R.id.system_set_up) {

            // Opens settings with no login check and no extras.
            ForwardUtils.forward(context, "2-23-3");

        }//保证金计算器
        else if (v.getId() == R.id.jisuan) {
            // The URL comes from the "baozhengjin_url" param, and "1-90" receives it in key_url
            // along with the page title; there is no login check.
            nextIntent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("baozhengjin_url"));
            nextIntent.putExtra("activity_title_key", "保证金计算");
            ForwardUtils.forward(context, "1-90", nextIntent);

        } else if (v.getId() == R.id.myinfo_message_view || v.getId() == R.id.iv_myinfo_message_view) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-22");
            } else {
                nextIntent.putExtra("next_activity_id", "1-22");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }

        } else if (v.getId() == R.id.myinfo_future_function_layout || v.getId() == R.id.myinfo_future_view) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-50-1-1-4", nextIntent);
            } else {
                nextIntent.putExtra("next_activity_id", "1-50-1-1-4");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
        } else if (v.getId() == R.id.myinfo_wealth_function_layout || v.getId() == R.id.myinfo_wealth_view) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-50-1-1-5", nextIntent);
            } else {
                nextIntent.putExtra("next_activity_id", "1-50-1-1-5");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
        } else if (v.getId() == R.id.bussiness_handling) {
            // When logged in, the user's phone number from the runtime config is encrypted with
            // Des3Filter and URL-encoded into the page address passed to "2-57"; when logged out,
            // "2-57" is queued behind "1-50-4" like the other rows.
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                String userPhone = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
                nextIntent.putExtra("url", "http://203.0.113.10:8082/palmHall-front/index.html?mobile="+ Uri.encode(Des3Filter.Companion.encrypt(userPhone))+"&user_impType=android");
                nextIntent.putExtra("vediostring", "10000000000,PASSWORD_PLACEHOLDER,www.cloudroom.com");
                ForwardUtils.forward(context, "2-57", nextIntent);
            }else{
                nextIntent.putExtra("next_activity_id", "2-57");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }

        }else if (v.getId() == R.id.my_feedback) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(context, "1-21-31-41");
            } else {
                nextIntent.putExtra("next_activity_id", "1-21-31-41");
                ForwardUtils.forward(context, "1-50-4", nextIntent);
            }
        }
        else if (v.getId() == R.id.myinfo_exit) {
            FutureTradeDialog.getInstance().createDialog(context,18, "是否退出登录");
            FutureTradeDialog.getInstance().show();
            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FutureTradeDialog.getInstance().dismiss();
                    // Delivered to this class's own onUserLogout because it is registered in the
                    // constructor; that handler does the clearing and refreshes the page.
                    EventBus.getDefault().post(new UserLogoutEvent(true));
                }
            });
        }else if(v.getId() == R.id.my_activities ){
            Tool.showToast("敬请期待");
        }else if(v.getId() == R.id.my_collection){
            Tool.showToast("敬请期待");
        }
    }

    /**
     * Blanks the avatar URL and stored password, marks the user as not registered, and persists
     * those three values with saveConfig.
     */
    protected void clearUserInfo() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_password", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
        HsConfiguration.getInstance().getRuntimeConfig().saveConfig();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        String show = HsConfiguration.getInstance().getParamConfig().getConfig("home_message_center_show");
        // The message icons are used only when "home_message_center_show" is "Y"; in every other
        // case only the bottom icon is hidden, and the top icon keeps its previous visibility.
        if("Y".equals(show)){
            messageImageView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()){
                // The unread count arrives through a callback, so the icon update is posted to
                // uiHandler and applied on that handler's thread.
                MessageModel.queryUnreadCount(new MessageModelInterface() {
                    @Override
                    public void onUnreadCount(final int unreadCount) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Login is checked again when the result is applied, because the
                                // user may log out while the query is pending; a logged-out user
                                // always gets the plain icon.
                                if (unreadCount > 0 && HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                                    messageView.setImageResource(R.drawable.home_message_unread_icon);
                                    messageImageView.setImageResource(R.drawable.home_message_unread_icon);
                                } else {
                                    messageView.setImageResource(R.drawable.home_message_icon);
                                    messageImageView.setImageResource(R.drawable.home_message_icon);
                                }
                            }
                        });
                    }
                });
            }else{
                messageView.setImageResource(R.drawable.home_message_icon);
                messageImageView.setImageResource(R.drawable.home_message_icon);
            }
        }else {
            messageImageView.setVisibility(View.GONE);
        }

        // Logged out: the top banner is shown, the account area, phone row and exit row are
        // hidden, and the scroll view is pushed down 164dp so it does not sit under the banner.
        if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
            topLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.GONE);
            topAccountLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
            params.topMargin = Tool.dpToPx(164);
            scrollView.setLayoutParams(params);
        } else {
            // Logged in: the banner is hidden and the margin is reset to 0, undoing the 164dp
            // offset from a previous logged-out show.
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
            params.topMargin = 0;
            scrollView.setLayoutParams(params);
            topAccountLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.VISIBLE);
            exitLayout.setBackgroundColor(0xFFFFFFFF);
            topLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            //手机号显示前三位****后四位
            String phone = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
            // Keeps the first three and the last characters from index 7 onward, so the phone
            // number must be at least 7 characters long. For example, "12345678901" becomes
            // "123****8901".
            phone = phone.substring(0,3) + "****" + phone.substring(7);
            phoneView.setText(phone);

            // Null-checked because not every layout has a name view; a blank nickname shows the
            // fixed label "昵称".
            if(myinfoNameView != null){
                String nickName = HsConfiguration.getInstance().getUserNickname();
                if(Tool.isEmpty(nickName)){
                    myinfoNameView.setText("昵称");
                }else{
                    myinfoNameView.setText(nickName);
                }
            }
            //查询绑定的交易账户
            if ("yaqhhq".equals(Tool.getChannelId())) {
                // Only the "yaqhhq" channel fetches bound accounts, so for other channels
                // bindAccountList keeps whatever value it had before.
                queryBindAccounts();
            }

            String imageUrl = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_head_image");
            // With no stored URL, the themed default icon is set at once; Glide is still asked to
            // load the empty URL below, and the placeholder covers that case.
            if (Tool.isEmpty(imageUrl)) {
                if ("1".equals( HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
                    userIconView.setImageResource(R.drawable.am_grzx_icon_03_blue);
                }else{
                    userIconView.setImageResource(R.drawable.am_grzx_icon_03);
                }
            }
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(imageUrl);
            // 默认图片
            requestBuilder.placeholder("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style")) ? R.drawable.am_grzx_icon_03_blue : R.drawable.am_grzx_icon_03);
            // Replaces the default bitmap target so the avatar is shown as a circle; the circular
            // drawable replaces anything set earlier on userIconView.
            requestBuilder.centerCrop().into(new BitmapImageViewTarget(userIconView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    // A null or recycled bitmap is ignored, which leaves the placeholder or
                    // default icon in place.
                    if(bitmap == null || bitmap.isRecycled())return;
                    // A mutable ARGB_8888 copy is handed to RoundedBitmapDrawable, so the drawable
                    // does not hold the bitmap Glide delivered.
                    Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    RoundedBitmapDrawable drawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), bmp);
                    drawable.setCircular(true);
                    userIconView.setImageDrawable(drawable);
                }
            });
        }
    }


    @Override
    public void onPageHide() {
    }

    /**
     * Sends a GET to the server from "personcenter_server_addr" with the stored client id, a fixed
     * app_type of "115" and the user's phone number, with the stored token in the header. The
     * result replaces bindAccountList and the current and default accounts in BindAccountconfig.
     */
    private void queryBindAccounts() {
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("personcenter_server_addr") + "/clienttrans/queryYALC";
        Map<String, String> params = new HashMap<>();
        Map<String, String> head = new HashMap<>();
        String clientId2 = HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2");
        String access_token = HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn");
        params.put("client_id", clientId2);
        params.put("app_type", "115");
        params.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
        head.put("access_token", access_token);
        OkHttpUtils.get(url, params, head, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.debug("shi----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // All three shared values are cleared before parsing. If parsing throws or the
                // array is empty, they stay null and not at the result of a previous query.
                if (response.isSuccessful()) {
                    try {
                        String responseBody = response.body().string();
                        bindAccountList = null;
                        BindAccountconfig.currentBindAccount = null;
                        BindAccountconfig.defaultBindAccount = null;
                        JSONArray jsonArray = JSONArray.parseArray(responseBody);
                        if (null != jsonArray && jsonArray.size() > 0) {
                            List<BindAccountModel> list = new ArrayList<>();
                            for (int i = 0;i<jsonArray.size();i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Every entry is added to the list. An entry whose fund account is
                                // non-blank becomes the current account when account_type is "1"
                                // and the default account when it is "7"; if several match, the
                                // last one in the array wins.
                                BindAccountModel model = parseBindAccount(jsonObject);
                                String clientId = model.getFundAccount();
                                list.add(model);
                                if ("1".equals(model.getAccountType()) && !Tool.isEmpty(clientId) && clientId.trim().length() > 0) {    //设置
                                    BindAccountconfig.currentBindAccount = model;
                                }
                                if ("7".equals(model.getAccountType()) && !Tool.isEmpty(clientId) && clientId.trim().length() > 0) {    //设置
                                    BindAccountconfig.defaultBindAccount = model;
                                }
                            }
                            // The list is published only after the loop ends, so readers never see
                            // a partly filled list.
                            bindAccountList = list;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a non-success status the body is read as a JSON object, and its
                    // error_info, when non-empty, is shown as a toast.
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    String errorInfo = jsonObject.getString("error_info");
                    if (!Tool.isEmpty(errorInfo))
                        Tool.showToast(errorInfo);
                }
                // Closed after both branches so the response body is released.
                response.close();
            }
        });
    }

    /**
     * Copies nine string fields from one array element into a new model; fastjson's getString
     * returns null for a missing key, so absent fields stay null.
     */
    public BindAccountModel parseBindAccount(JSONObject object) {
        BindAccountModel bindAccountModel = new BindAccountModel();
        String app_client_id = object.getString("app_client_id");
        String fund_account = object.getString("fund_account");
        String app_type = object.getString("app_type");
        String client_name = object.getString("client_name");
        String id_kind = object.getString("id_kind");
        String id_no = object.getString("id_no");
        String count_type = object.getString("count_type");
        String trading_desks = object.getString("trading_desks");
        String account_type = object.getString("account_type");
        bindAccountModel.setAppClientId(app_client_id);
        bindAccountModel.setFundAccount(fund_account);
        bindAccountModel.setAppType(app_type);
        bindAccountModel.setClientName(client_name);
        bindAccountModel.setIdKind(id_kind);
        bindAccountModel.setIdNo(id_no);
        bindAccountModel.setCountType(count_type);
        bindAccountModel.setAccountType(account_type);
        bindAccountModel.setTradingDesks(trading_desks);
        return bindAccountModel;
    }

    /**
     * Runs on the main thread because it changes views through onPageShow, and the event may be
     * posted from anywhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogout(UserLogoutEvent userLogoutEvent) {
        // Only an event flagged as logout acts; a null event or a false flag is ignored.
        if (userLogoutEvent != null && userLogoutEvent.isLogout()) {
            clearUserInfo();
            bindAccountList = null;
            // Trade login is ended only when "user_login_type" is "1"; in every other case the
            // trade session is left alone.
            if (HsConfiguration.getInstance().getParamConfig().getConfig("user_login_type").equals("1")) {
                HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
            }
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
            HsConfiguration.getInstance().setUserNickname("");
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image","");
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed","false");
            // Redraws straight away so the page switches to the logged-out layout without waiting
            // for the next show.
            onPageShow();
        }
    }


    @Override
    public void logPageDestroy() {
        super.logPageDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onCustomEvent(String event) {

    }
}
