/*
 * Builds the home page as a vertical stack of widgets chosen by the comma-separated "home_model"
 * config, and passes page lifecycle, network events and pull-to-refresh on to each widget.
 * initView inflates the layout, wires the title bar and scroll listeners, creates each widget
 * through createWidget (which inflates it into widgetContainer), and then calls onCreate on all of
 * them in list order. onPageShow and onShow resume the widgets; onPageShow also collects stock
 * codes from those implementing AutoPushListener into codeInfos. onPageHide and onHide pause the
 * widgets. uiHandler is given to every widget and handles both the questionnaire result and
 * network events, which it passes to all widgets.
 */
package com.wellebex.main.baseView.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.common.model.StockInfoNew;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.hswidget.VerticalScrollView;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.model.QuestionModel;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.advertise.AdvertiseWidget;
import com.wellebex.main.baseView.calendar.HomeFutureCalendarLayoutWidget;
import com.wellebex.main.baseView.homeBottom.HomeBottomLayoutWidget;
import com.wellebex.main.baseView.homeDataCenter.HomeDataCenterWidget;
import com.wellebex.main.baseView.homeProduct.HomeProductWidget;
import com.wellebex.main.baseView.homenews.HomeNewsLayoutWidget;
import com.wellebex.main.baseView.indexwidget.IndexWidget;
import com.wellebex.main.baseView.newslivewidget.NewsLiveWidget;
import com.wellebex.main.baseView.nineCaseWidget.NinecaseWidget;
import com.wellebex.main.baseView.polyvLiveWidget.PolyvLiveWidget;
import com.wellebex.main.baseView.productwidget.ProductInformationWidget;
import com.wellebex.main.control.view.ControlHomeIntegrationWidget;
import com.wellebex.main.control.view.HomeNoticeWidget;
import com.wellebex.main.message.model.MessageModel;
import com.wellebex.main.message.model.MessageModelInterface;
import com.wellebex.widget.dialog.CustomDialog;
import com.wellebex.widget.pullable.PullDownScrollView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeConfigView extends BaseView implements PullDownScrollView.RefreshListener {
    private LinearLayout widgetContainer;
    private ImageView messageCenterButton;
    private ImageView chatMessageButton;

    private PullDownScrollView refreshScrollView;
    /**
     * Resource id applied to the title bar. The scroll listener switches it between transparent
     * and a theme color.
     */
    private int titleBackgroundColor = R.color.transparent;

    /**
     * Widgets in home_model order. Every lifecycle call, refresh and network event is passed to
     * them by iterating this list in that order.
     */
    private ArrayList<DataInterface> widgets = new ArrayList<DataInterface>();

    /**
     * Union of stock codes from AutoPushListener widgets. It is filled in onPageShow and emptied
     * in onPageHide.
     */
    private ArrayList<StockInfoNew> codeInfos = new ArrayList<StockInfoNew>();

    /** Set when the main screen is left while this page shows (onHide); coming back (onShow) refreshes the widgets. */
    private boolean screenLeft;

    public VerticalScrollView scrollView;
    private RelativeLayout titleLayout;
    private View titleSearchLayout;

    /**
     * Static, so every instance shares it. It is 1 once the vertical scroll offset passes 150 and
     * 0 otherwise.
     */
    public static int scrollState = 0;//区分滑动距离

    CustomDialog questionDialog;

    public HomeConfigView(Context context, String id, Bundle bundle) {
        super(context, id, bundle);
        // Any exception from initView is only logged, which can leave the page partly built with
        // fewer widgets.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用于读取当前服务器配置
     */
    protected void refreshHomeConfig() {
        // Asks the trade-info config to reload trade types. onPageShow calls this before it
        // resumes the widgets.
        HsConfiguration.getInstance().getTradeInfoConfig().loadTradeTypes();
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    public void initView() {
        rootView = (ViewGroup) inflater.inflate(R.layout.home_activity, null);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        // The title bar is 47 dp plus the status bar height, with top padding equal to the status
        // bar so its content sits below it. For example, if 47 dp converts to 141 px and the
        // status bar is 72 px, the bar is 213 px tall with 72 px of top padding.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Tool.dpToPx(47) + Tool.getStatusBarHeight());
        titleLayout.setLayoutParams(rlp);
        titleLayout.setPadding(0, Tool.getStatusBarHeight(), 0, 0);

        titleSearchLayout = rootView.findViewById(R.id.title_search_layout);
        chatMessageButton = (ImageView) rootView.findViewById(R.id.home_chat_message);
        // Channel "yaqhhq" shows the chat button and "tzyjhyqh" hides it. Any other channel keeps
        // the visibility set in the layout.
        if ("yaqhhq".equals(Tool.getChannelId())) {
            chatMessageButton.setVisibility(View.VISIBLE);
        } else if ("tzyjhyqh".equals(Tool.getChannelId())) {
            chatMessageButton.setVisibility(View.GONE);
        }
        messageCenterButton = (ImageView) rootView.findViewById(R.id.home_message_center);

        // All four views send clicks to onClick below, which tells them apart by view id.
        titleSearchLayout.setOnClickListener(this);
        findView(R.id.title_search_edittext).setOnClickListener(this);
        chatMessageButton.setOnClickListener(HomeConfigView.this);
        messageCenterButton.setOnClickListener(this);
        scrollView = (VerticalScrollView) rootView.findViewById(R.id.home_acscview);
        scrollView.setOnScrollChanged(new VerticalScrollView.OnScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Past 150 of vertical scroll, the title gets an opaque color: _3491f6 when
                // app_theme_style is "1", otherwise _EB3349. At 150 or less it becomes transparent
                // again.
                if (t > 150) {
                    scrollState = 1;
                    if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
                        titleBackgroundColor = R.color._3491f6;

                    }else{
                        titleBackgroundColor = R.color._EB3349;
                    }
                } else {
                    scrollState = 0;
                    titleBackgroundColor = R.color.transparent;
                }
                titleLayout.setBackgroundResource(titleBackgroundColor);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift, and only when home_model contains "18" as a substring, the last
                // child of the container is measured 350 ms later, after the scroll has had time
                // to settle. If any part of it is visible inside the scroll view, the view scrolls
                // back up by that amount.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //只针对18内容做了处理
                    if (HsConfiguration.getInstance().getParamConfig().getConfig("home_model").contains("18")) {
                        final View child = widgetContainer.getChildAt(widgetContainer.getChildCount() - 1);
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int[] loc = new int[2];
                                int[] scloc = new int[2];

                                child.getLocationInWindow(loc);
                                scrollView.getLocationInWindow(scloc);

                                // Visible height equals the scroll view's bottom edge in window
                                // coordinates minus the child's top. For example, a scroll view at
                                // top 200 with height 1000 and a child top at 1100 gives 100
                                // visible, so the view scrolls up by 100.
                                int showHeight = scloc[1] + scrollView.getHeight() - loc[1];//计算x图形被显示出来多少

                                HsLog.error("scroll", "bottomShowHeight=" + showHeight);
                                if (showHeight > 0) {
                                    scrollView.smoothScrollBy(0, -showHeight);
                                }
                            }
                        }, 350);
                    }

                }
                // Returning false lets the scroll view go on handling the touch itself.
                return false;
            }
        });
        widgetContainer = (LinearLayout) findView(R.id.linearLayout);

        refreshScrollView = (PullDownScrollView) rootView.findViewById(R.id.refresh_root);
        refreshScrollView.setRefreshListener(this);
        refreshScrollView.setPullDownElastic(HsActivityManager.getInstance().getCurrentActivity());
        refreshScrollView.setLoadMoreEnabled(false);
        // The launch date defaults to now, but a stored launch timestamp, parsed as milliseconds,
        // replaces it. A non-numeric value throws NumberFormatException, which ends initView in
        // the constructor's catch.
        String currentTime = Tool.formatTime(System.currentTimeMillis());
        String dateString = HsConfiguration.getInstance().getLaunchTimestamp();
        if (dateString != null) {
            currentTime = Tool.formatTime(Long.parseLong(dateString));
        }
        HsConfiguration.getInstance().setLaunchDate(currentTime);
        String modelString = HsConfiguration.getInstance().getParamConfig().getConfig("home_model");
        // When this flag is true, id "3" is skipped. The check runs before trimming, so an entry "
        // 3" with a leading space is not skipped.
        boolean isHide = HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20");
        String[] types = modelString.split(",");
        for (int i = 0, length = types.length; i < length; i++) {
            String modelId = types[i];
            if (isHide && "3".equals(modelId)) {
                continue;
            }
            // Empty entries, such as those produced by ",,", are skipped. Non-numeric ids parse to
            // 0, which, like any unlisted number, creates no widget. For example, "2, 8,x" yields
            // IndexWidget then HomeNewsLayoutWidget.
            if (!TextUtils.isEmpty(modelId)) {
                int id = parseModelId(modelId.trim());
                DataInterface dataInterface = createWidget(widgetContainer, id);
                if (dataInterface != null) {
                    widgets.add(dataInterface);
                }
            }
        }

        // onCreate runs only after every widget has inflated itself, and in config order.
        for (DataInterface dataInterface : widgets) {
            dataInterface.onCreate();
        }

        Tool.onAppLaunch();
    }

    public void showAgreementDialog() {
        // Runs on every onPageShow. Agreeing runs the privacy questionnaire check; disagreeing
        // does nothing here.
        HomeDialogManager.show(context, new HomeDialogManager.AgreeAgreementCallback() {
            @Override
            public void onAgree() {
                checkPrivacyQuestionnaire();
            }

            @Override
            public void onDisagree() {
            }
        });
    }

    private int parseModelId(String modelId) {
        if (Tool.isNumber(modelId)) {
            return Integer.parseInt(modelId);
        }
        return 0;
    }

    /**
     * Maps a numeric model id to its widget, passing the host activity and uiHandler so the widget
     * can post messages back. getView then adds the widget's layout to rootView, so creation order
     * is on-screen order. Unlisted ids return null and add nothing. context must be an Activity,
     * or the cast throws.
     */
    private DataInterface createWidget(ViewGroup rootView, int modelId) {
        DataInterface dataInterface = null;
        switch (modelId) {
            case 2:
                dataInterface = new IndexWidget((Activity) context, uiHandler);
                break;
            case 3:
                dataInterface = new AdvertiseWidget((Activity) context, uiHandler);
                break;
            case 7:
                dataInterface = new NinecaseWidget((Activity) context, uiHandler);
                break;
            case 8:
                dataInterface = new HomeNewsLayoutWidget((Activity) context, uiHandler);
                break;

            case 13:
                dataInterface = new NewsLiveWidget((Activity) context, uiHandler);
                break;
            case 14:
                dataInterface = new ProductInformationWidget((Activity) context, uiHandler);
                break;
            case 15:
                dataInterface = new HomeNoticeWidget((Activity) context, uiHandler);
                break;
            case 17:
                dataInterface = new HomeFutureCalendarLayoutWidget((Activity) context, uiHandler);
                break;
            case 18:
                dataInterface = new HomeBottomLayoutWidget((Activity) context, uiHandler);
                break;
            case 19:
                dataInterface = new HomeDataCenterWidget((Activity) context, uiHandler);
                break;
            case 21:
                dataInterface = new HomeProductWidget((Activity) context, uiHandler);
                break;
            case 23:
                dataInterface = new ControlHomeIntegrationWidget((Activity) context, uiHandler);
                break;
            case 28:
                dataInterface = new PolyvLiveWidget((Activity) context, uiHandler);
                break;
        }
        if (dataInterface != null) {
            dataInterface.getView(rootView);
        }
        return dataInterface;
    }

    @Override
    public void onPageHide() {
        // Empties the merged stock codes so the next onPageShow rebuilds them, pauses every
        // widget, and closes the shared FutureTradeDialog instance if it is showing.
        codeInfos.clear();
        super.onPageHide();
        for (DataInterface dataInterface : widgets) {
            dataInterface.onPause();
        }
        if (FutureTradeDialog.getInstance().isShowing()) {
            FutureTradeDialog.getInstance().dismiss();
        }
    }

    @Override
    public void onHide() {
        // Pauses widgets but keeps codeInfos. The flag lets onShow resume them only after this has
        // run.
        screenLeft = true;
        for (DataInterface dataInterface : widgets) {
            dataInterface.onPause();
        }
    }

    @Override
    public void onShow() {
        // Resumes only if onHide ran since the last onShow, so repeated onShow calls do not resume
        // the widgets twice.
        if (screenLeft) {
            screenLeft = false;
            for (DataInterface dataInterface : widgets) {
                dataInterface.onResume();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageShow() {
        super.onPageShow();
        // The agreement dialog and the privacy check both start on every page show. The check runs
        // once more if the user agrees.
        showAgreementDialog();
        // The message center button is shown only when home_message_center_show is exactly "Y".
        // For a logged-in user, its icon reflects the unread count, which is fetched
        // asynchronously and applied on the UI thread through uiHandler.
        if (!"Y".equals(HsConfiguration.getInstance().getParamConfig().getConfig("home_message_center_show"))) {
            messageCenterButton.setVisibility(View.GONE);
        } else {
            messageCenterButton.setVisibility(View.VISIBLE);
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                MessageModel.queryUnreadCount(new MessageModelInterface() {
                    @Override
                    public void onUnreadCount(final int count) {
                        uiHandler.post(new Runnable() {
                                           @Override
                                           public void run() {
                                               // Login is checked again on the UI thread because
                                               // the state may have changed while the count was
                                               // being fetched.
                                               if (count > 0 && HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                                                   messageCenterButton.setImageResource(R.drawable.home_message_unread_icon);
                                               } else {
                                                   messageCenterButton.setImageResource(R.drawable.home_message_icon);
                                               }
                                           }
                                       }
                        );
                    }
                });
            } else {
                messageCenterButton.setImageResource(R.drawable.home_message_icon);
            }
        }

        checkPrivacyQuestionnaire();

        // Trade types are reloaded, then widgets resume in list order. Codes from each
        // AutoPushListener are merged in that same order.
        refreshHomeConfig();
        super.onPageShow();
        for (DataInterface dataInterface : widgets) {
            dataInterface.onResume();
            if (dataInterface instanceof AutoPushListener) {
                // Widgets that return a null list add nothing.
                List<StockInfoNew> codeInfolists = ((AutoPushListener) dataInterface).getCodeInfos();
                if (codeInfolists != null) {
                    // Merges each widget's codes without duplicates, using StockInfoNew.equals. The
                    // first list is copied whole, including any repeats it contains.
                    if (codeInfos.isEmpty()) {
                        codeInfos.addAll(codeInfolists);
                    } else {
                        for (StockInfoNew code : codeInfolists) {
                            if (!codeInfos.contains(code)) {
                                codeInfos.add(code);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 个人隐私问卷检查
     */
    private void checkPrivacyQuestionnaire() {
        // The query runs only on channel "yaqhhq", when is_need_individual_privacy is true in the
        // param config and is_confirm_individual_privacy is true in the runtime config. OkHttp
        // calls the callback off the UI thread, so it only counts papers and sends uiHandler
        // message 1 when the total is above 0.
        if ("yaqhhq".equals(Tool.getChannelId())) {
            boolean needIndividualPrivacy = HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_individual_privacy");
            if (needIndividualPrivacy && HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy")) {
                QuestionModel.queryActPapers(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            int papercount = 0;
                            try {
                                JSONObject result = new JSONObject(json);
                                // Adds up the lengths of the "data" arrays across all
                                // dataSetResult entries; for example, entries with 2 and 0 papers
                                // give 2, and the dialog is shown. getJSONArray throws instead of
                                // returning null, so a missing key jumps to the catch, and the
                                // count summed up to that point is still used below.
                                JSONArray paperResults = result.getJSONArray("dataSetResult");
                                if (paperResults != null && paperResults.length() > 0) {
                                    for (int i = 0; i < paperResults.length(); i++) {
                                        JSONObject paperResult = (JSONObject) paperResults.get(i);
                                        if (paperResult != null) {
                                            JSONArray papers = paperResult.getJSONArray("data");
                                            if (papers != null) {
                                                int length = papers.length();
                                                if (length < 0) {
                                                    length = 0;
                                                }
                                                papercount += length;
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (papercount > 0) {
                                uiHandler.sendEmptyMessage(1);
                            }
                        } else {
                            response.close();
                        }
                    }
                });
            }
        }
    }

    private void cancelNotification() {
        // Cancels the notification posted under the id R.drawable.app_icon, running on the UI
        // thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
                manager.cancel(R.drawable.app_icon);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The dialog is built once and reused. Both of its buttons only dismiss it.
                if (questionDialog == null) {
                    questionDialog = new CustomDialog.Builder(context)
                            .setTheme(R.style.BindAlertDialogStyle)
                            .setLayout(R.layout.questionnaire_return_layout)
                            .create();
                    questionDialog.setViewClickListener(R.id.bind_account, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            questionDialog.dismiss();
                        }
                    })
                            .setViewClickListener(R.id.close, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    questionDialog.dismiss();
                                }
                            });
                }
                questionDialog.show();
                // Returning here keeps a message-1 from also being handled as a network event.
                return;
            }
            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                for (DataInterface dataInterface : widgets) {
                    dataInterface.receiveData(event);
                }
            } else {
                // Any failure here, such as context not being an HsMainActivity, is silently
                // ignored.
                try {
                    ((HsMainActivity) context).dismissProgressDialog();
                } catch (Exception e) {
                }
            }
        }
    };

    protected boolean isPullDownEnabled() {
        return true;
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onLoadMore(PullDownScrollView view) {

    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // Pull-to-refresh is passed to each widget that implements RefreshListener, in list order.
        for (DataInterface dataInterface : widgets) {
            if (dataInterface instanceof PullDownScrollView.RefreshListener) {
                PullDownScrollView.RefreshListener refreshListener = (PullDownScrollView.RefreshListener) dataInterface;
                refreshListener.onRefresh(view);
            }
        }
        // The header closes after a fixed 1000 ms, whether or not the widgets' loads have
        // finished. Its label is the current time in "MM-dd HH:mm:ss" format.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Date now = new Date();
                SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm:ss");
                String label = fmt.format(now);
                refreshScrollView.finishRefresh(label);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logged-in users go straight to page "1-22". Others are sent to "1-50-4", with
        // next_activity_id "1-22" added as an intent extra.
        if (id == R.id.home_message_center) {
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                ForwardUtils.forward(this.context, "1-22");
            } else {
                Intent intent = new Intent();
                intent.putExtra("next_activity_id", "1-22");
                ForwardUtils.forward(this.context, "1-50-4", intent);
            }
        } else if (id == R.id.home_chat_message) {
            // Posts the plain string "handchatButton" on the default EventBus, so only subscribers
            // that take String events receive it.
            EventBus.getDefault().post("handchatButton");
        } else if (id == R.id.title_search_layout || id == R.id.title_search_edittext) {
            ((AbstractBaseActivity) context).handleSoftKeyBoard(v);
        }
    }
}
