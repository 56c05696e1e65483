/*
 * Home page view that embeds a web page and runs the startup prompts. initView inflates the layout
 * and, when the parameter config holds a web_home_url, loads that URL into the container through
 * LightCore with a WebGMUWrapFragment, then records the launch date. Page hide, show and destroy
 * are forwarded to that fragment. Every page show runs the HomeDialogManager consent flow and then
 * a questionnaire query. A response containing any questionnaire items posts message 1 to a
 * Handler that holds the view weakly and shows a dialog that is built once and reused.
 */
package com.wellebex.main.baseView.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.lightcore.LightCore;
import com.wellebex.business.model.QuestionModel;
import com.wellebex.business.webview.WebGMUWrapFragment;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.widget.dialog.CustomDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWebConfigView extends BaseView {
    private WebGMUFragment webFragment;
    private Context hostContext;

    @Override
    protected void initData() {

    }

    public HomeWebConfigView(Context context, String pageName, Bundle bundle) {
        super(context, pageName, bundle);
        // Set before initView, which passes hostContext to LightCore.showPage.
        this.hostContext = context;
        measureDisplay(context);
        initView();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        rootView = (LinearLayout) inflater.inflate(R.layout.home_web_activity, null);

        final FrameLayout frameLayout = rootView.findViewById(R.id.container);
        // The questionnaire response callback posts to this handler, so it must exist before
        // checkQuestionnaire runs.
        questionnaireHandler = new MyHandler(this);
        ParamConfig paramConfig = HsConfiguration.getInstance().getParamConfig();
        String url = null;
        if (!TextUtils.isEmpty(paramConfig.getConfig("web_home_url"))) {
            url = paramConfig.getConfig("web_home_url");
        }

        // Without a configured URL no fragment is created. webFragment then stays null, and the
        // lifecycle methods below skip it.
        if (!TextUtils.isEmpty(url)) {
            Bundle pageBundle = LightCore.createBundle(frameLayout, url);
            webFragment = new WebGMUWrapFragment();
            LightCore.showPage(pageBundle, webFragment, hostContext);
        }

        // Failures here are swallowed so the view is still built. For example, a stored launch
        // timestamp that is not a number makes Long.parseLong throw inside saveLaunchTime.
        try {
            saveLaunchTime();
            Tool.onAppLaunch();
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        // Lifecycle calls reach the fragment only while it is added to its host.
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.onPause();
        }
        //关闭期货弹窗
        if (FutureTradeDialog.getInstance().isShowing()) {
            FutureTradeDialog.getInstance().dismiss();
        }
    }

    @Override
    public void logPageShow(boolean isInitiative) {
        super.logPageShow(isInitiative);
        if (!isInitiative && webFragment != null && webFragment.isAdded()) {
            webFragment.onResume();
        }

        // When consent is already confirmed, HomeDialogManager calls onAgree at once, so
        // checkQuestionnaire runs from that callback as well as from the next line. When consent
        // is still pending, the direct call below returns early and the callback runs it after
        // "同意".
        checkHomeDialogs();
        checkQuestionnaire();
        HsConfiguration.getInstance().getTradeInfoConfig().loadTradeTypes();
    }

    @Override
    public void logPageDestroy() {
        super.logPageDestroy();
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.onDestroy();
        }
    }

    public void checkHomeDialogs() {
        // 隐私政策提示弹窗
        HomeDialogManager.show(context, new HomeDialogManager.AgreeAgreementCallback() {
            @Override
            public void onAgree() {
                // This runs after consent has been stored, so the confirmation condition in
                // checkQuestionnaire now holds.
                checkQuestionnaire();
            }

            @Override
            public void onDisagree() {
                // nothing to do.
            }

        });
    }

    private CustomDialog questionnaireDialog;
    private void checkQuestionnaire() {
        // The questionnaire only applies to one app build
        if (!"yaqhhq".equals(Tool.getChannelId())) {
            return;
        }
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_individual_privacy")
                && HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy")) {
            // The dialog is not shown from this callback. It is posted to questionnaireHandler,
            // which was created on the thread that ran initView.
            QuestionModel.queryActPapers(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    // A failed response only has its body closed. A successful one is read in full
                    // by string().
                    if (response.isSuccessful() && response.body() != null) {
                        // qNum sums the lengths of every "data" array under dataSetResult. For
                        // example, [{data:[a,b]},{},{data:[c]}] gives 2+0+1 = 3 and the dialog is
                        // requested, while missing or empty arrays give 0 and nothing is shown.
                        int qNum = 0;
                        try {
                            JSONObject json_data = new JSONObject(response.body().string());
                            JSONArray array = json_data.optJSONArray("dataSetResult");
                            if (array == null || array.length() == 0) {
                                return;
                            }
                            for (int i = 0,size=array.length(); i < size; i++) {
                                JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    JSONArray data = object.optJSONArray("data");
                                    if (data != null) {
                                        qNum += data.length();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // A parse error leaves qNum at the count reached before it, so a body that
                        // cannot be parsed at all stops here with 0.
                        if (0 == qNum) {
                            return;
                        }
                        questionnaireHandler.sendEmptyMessage(1);
                    } else if (response.body() != null) {
                        response.body().close();
                    }
                }
            });
        }
    }

    private MyHandler questionnaireHandler;

    private static class MyHandler extends Handler{

        /**
         * Held weakly so a pending message does not keep the view alive. A message that arrives
         * after the view has been collected is dropped.
         */
        private WeakReference<HomeWebConfigView> viewRef;

        public MyHandler(HomeWebConfigView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef.get() == null) {
                return;
            }
            // The host context must be an HsMainActivity, because its progress dialog is dismissed
            // before any message case is checked. Any other context type throws
            // ClassCastException.
            HomeWebConfigView view = viewRef.get();
            ((HsMainActivity) view.hostContext).dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    // The dialog and its listeners are built on the first message only, and later
                    // messages show the same instance again. Both of its buttons just dismiss it.
                    if (view.questionnaireDialog == null) {
                        view.questionnaireDialog = new CustomDialog.Builder(view.hostContext).setTheme(R.style.BindAlertDialogStyle).setLayout(R.layout.questionnaire_return_layout).create();
                        final Dialog dialog = view.questionnaireDialog;
                        view.questionnaireDialog.setViewClickListener(R.id.bind_account, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setViewClickListener(R.id.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    view.questionnaireDialog.show();
                    break;
            }
        }
    }

    @Override
    public boolean canGoBack() {
        // Going back is allowed only when is_home_top_dark does not read true in the parameter
        // config.
        return !HsConfiguration.getInstance().getParamConfig().getBoolean("is_home_top_dark");
    }

    private void measureDisplay(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
    }

    private void saveLaunchTime() {
        // The launch date is the stored launch timestamp, parsed as a long in the same unit as
        // System.currentTimeMillis and formatted by Tool.formatTime. When no timestamp is stored,
        // the current time is used.
        String nowStr = Tool.formatTime(System.currentTimeMillis());
        String launchTime = HsConfiguration.getInstance().getLaunchTimestamp();
        if (launchTime != null) {
            nowStr = Tool.formatTime(Long.parseLong(launchTime));
        }
        HsConfiguration.getInstance().setLaunchDate(nowStr);
    }
}
