/*
 * Builds and runs a trade login screen. It inflates the title bar and form, then reads counter
 * (server) entries, trade types, saved accounts and stored passwords from configuration and the
 * local key-value database, and fills the inputs from them. onWellebexInitPage wires the views
 * first and calls loadLoginData after that, because every loading step writes into those views and
 * dialogs. Pressing login goes through a permission prompt and then doLogin, which checks the risk
 * confirmation, duplicate sessions and empty fields, builds a FutsLoginPacket with optional
 * regulatory device info, and hands it to TradeLoginProcess. The reply side is exposed as public
 * methods: getTradeSession turns a reply into a Session, saveAccount persists account, password
 * and recent-account data, and clear resets the password and the progress dialog.
 */
package com.wellebex.trade.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.quote.dialog.BottomDialog;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.MyCount;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.HSBase64;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.TradeAccountUtils;
import com.wellebex.permission.IPermissionsCallback;
import com.wellebex.permission.PermissionUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.widget.dialog.CustomDialog;
import com.wellebex.widget.dialog.HsAlertDialog;
import com.wellebex.widget.view.wheel.base.WheelItem;
import com.wellebex.widget.view.wheel.dialog.BottomWheelDialog;
import com.wellebex.winner.skin_module.SkinManager;
import com.kingstar.info.infomanager;
import com.sfit.ctp.info.DeviceInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeLoginActivity extends TradeAbstractActivity implements View.OnClickListener {

    /**
     * Two days in milliseconds (2 × 24 × 60 × 60 × 1000 = 172,800,000). After the user refuses the
     * permission prompt, checkPermissionsAndLogin skips the prompt and logs in directly until this
     * much time has passed since the stored refusal time.
     */
    private static final long PERMISSION_REFUSE_INTERVAL = 2 * 24 * 60 * 60 * 1000L;

    // 账号列表
    List<String> accountNames = new ArrayList<>();
    /**
     * Parallel to accountNames: entry j holds the counter index (position in counterTypeNames) of
     * the recent account at position j. loadRecentAccounts clears and refills both lists together
     * so their positions stay aligned.
     */
    List<Integer> accountIndexes = new ArrayList<>();
    /**
     * Maps each entry's position in the trade_servers_list parameter to its fifth colon-separated
     * field. Only the map's size is read later, to decide whether a counter name is shown on
     * selection and whether a session records a server flag and counter type.
     */
    private Map<Integer, String> serverFlags = new HashMap<>();

    /**
     * Display labels of the current trade type's login inputs, taken from
     * TradeType.LoginInput.toString() in setupAccountInputs and handed to loginInputDialog.
     */
    private ArrayList<String> loginInputLabels = new ArrayList<>();

    private ImageView logoView;
    private View loginContainer;
    private RelativeLayout counterTypeLayout;
    private RelativeLayout tradeTypeLayout;
    private TextView accountTypeText;
    private TextView counterType;
    private AutoCompleteTextView accountEdit;
    private EditText passwordEdit;
    private TextView lockText;
    private TextView lockTime;
    private TextView tradeTypeText;
    private TextView openAccountText;
    private Button tradeLoginButton;
    private ImageView savePasswordIcon;
    private Spinner tradeTypeSpinner;
    private LinearLayout extConfigContainer;

    /**
     * Index into the configured trade type list. It is also the suffix of the database keys
     * remember, account, acctype and branchno, so saved login data is kept per trade type index.
     */
    private int selectedTradeTypeIndex;
    /**
     * Trade type used to filter recent accounts and to fill the login packet and the session.
     * setupCounterTypes starts it as the first configured type; setupTradeType, the spinner
     * listener and the trade type dialog replace it.
     */
    private TradeType currentTradeType;
    /**
     * Created in initViews as non-cancelable. showLoginProcessdialog opens it, and the error
     * returns in doLogin that happen after it is shown, as well as the failure path in
     * getTradeSession, dismiss it.
     */
    private Dialog loginProgressDialog;
    private BottomDialog counterTypeDialog;
    private BottomDialog tradeTypeDialog;
    private BottomWheelDialog<WheelItem> lockTimeDialog;
    private BottomDialog loginInputDialog;

    /**
     * Counter display names in the order of trade_servers_list. counterTypeCodes holds the
     * matching server codes at the same positions, and accountIndexes and selectedAccountPos are
     * positions into these lists.
     */
    private ArrayList<String> counterTypeNames = new ArrayList<>();
    private ArrayList<String> counterTypeCodes = new ArrayList<>();
    /**
     * Server code for the counter name shown in accountTypeText. It feeds the stored-password key,
     * the login packet's trade_server and the session's trade_server.
     */
    private Map<String, String> serverCodeByName = new HashMap<>();
    /**
     * Subsystem number (first colon field of a server entry) keyed by counter name. It is sent as
     * subsystem_no in the login packet and stored in the session.
     */
    private Map<String, String> subsystemNoByName = new HashMap<>();
    /**
     * Names of all configured trade types, duplicates included, shown by tradeTypeDialog. A
     * position in this list equals the index into the configured type list, which the dialog
     * callback relies on.
     */
    private ArrayList<String> tradeTypeNames = new ArrayList<>();
    /**
     * Wheel position of the keep-online duration. buildLockTimeItems sets it to the entry matching
     * the lockTime label, and showLockTimeDialog restores it when the wheel is built.
     */
    private int lockTimeIndex = 0;
    private CheckBox riskCheckBox;
    private Intent intent;
    private View titleView;
    /**
     * Text for the risk disclosure dialog, read from trade_risk_term_url_str. It falls back to the
     * risk_warnings string resource when that parameter is empty, and doLogin requires the risk
     * box whenever this text is non-empty.
     */
    private String riskTermUrl;
    /**
     * Created with the no-argument constructor while the activity is built, so posted tasks run on
     * that thread's looper. It is used for the delayed auto-dismiss of the progress dialog.
     */
    private Handler handler = new Handler();
    private TextView warnText;

    /**
     * 选中柜台的序号
     */
    private int selectedAccountPos;
    /**
     * Runs when a counter is picked from counterTypeDialog, with the picked position i. It records
     * i, may clear the account text, shows the picked name and applies setQhysb, clears the
     * password outside the tzyjqhysb channel, and reloads the recent accounts filtered by the new
     * counter.
     */
    private BottomDialog.Dialogcallback counterTypeCallback = new BottomDialog.Dialogcallback() {
        @Override
        public void dialogdo(int i) {
            selectedAccountPos = i;
            // Only the last iteration can clear the field: the account text is emptied when the
            // last recent account's counter index differs from i. For example, indexes [0, 2] with
            // i = 0 clear it, while [2, 0] with i = 0 leave it.
            for (int j = 0; j < accountNames.size() && accountNames.size() != 0; j++) {
                accountIndexes.get(j);
                if (accountIndexes.get(j) != i) {
                    if (j == accountNames.size() - 1) {
                        accountEdit.setText("");
                    }
                }
            }
            // The name is shown only when server entries were parsed, so with an empty server list
            // the label keeps its previous text.
            if (serverFlags.size() != 0 && selectedAccountPos != -1 && counterTypeNames.size() != 0) {
                accountTypeText.setText(counterTypeNames.get(i));
                setQhysb(counterTypeNames.get(i));
            }
            if (!"tzyjqhysb".equals(Tool.getChannelId())) {
                passwordEdit.setText("");
            }
            // This must come after the label update, because loadRecentAccounts matches stored
            // accounts against the server code of the label now shown.
            loadRecentAccounts();
        }
    };

    /**
     * Page setup entry. It initialises and binds UIUtils before initViews, whose logo resizing
     * reads UIUtils scale factors, and registers for skin changes. It then loads data into the
     * views that were just built.
     */
    @Override
    protected void onWellebexInitPage() {
        UIUtils.getInstance(this);
        UIUtils.getInstance().bindActivity(this);
        initViews();
        SkinManager.getInstance().register(this);
        // In the day skin, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR makes the status-bar icons dark so they
        // stay visible, combined with a layout that extends under the status bar.
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
            this
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        loadLoginData();
    }

    /**
     * Chooses one of two title layouts. When tl_simulate is on and tl_simulate_url is non-empty,
     * the layout with a simulated-trade button is used; otherwise the plain one is used. The title
     * is inserted at index 0 of the main layout so it sits above the content.
     */
    @Override
    protected void createTitleView() {
        preCreateTitleView();
        String pa_simulate_url = HsConfiguration.getInstance().getParamConfig().getConfig("tl_simulate_url");
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tl_simulate") && !TextUtils.isEmpty(pa_simulate_url)) {
            titleView = getLayoutInflater().inflate(R.layout.trade_login_title_pa_layout, null);
            titleView.findViewById(R.id.btn_simulate_trade)
                    .setOnClickListener(v -> openSimulateTrade(pa_simulate_url, v));
        } else {
            titleView = getLayoutInflater().inflate(R.layout.trade_login_title_layout, null);
        }
        titleView.findViewById(R.id.back_img).setOnClickListener(this::onBackClicked);
        getMainLayout().addView(titleView, 0);
        // The height fix-up waits for the first layout pass, when the status bar height is known,
        // and the listener removes itself so it runs once. For example, if 44dp converts to 132 px
        // and immersive mode reports a 72 px status bar, the title gets 72 px of top padding and a
        // minimum height of 204 px.
        titleView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int minHeight = Tool.dpToPx(44.0F);
                                if (BaseModuleTools.isImmersiveEnabled()) {
                                    setImmersiveMode(true);
                                    int status_height = getBaseLayout().getStatusBarHeight();
                                    if (status_height > 0) {
                                        minHeight += status_height;
                                        titleView.setPadding(0, status_height, 0, 0);
                                    }
                                } else {
                                    // Outside immersive mode the minimum height stays at 44dp, and
                                    // only the system bar tint is set.
                                    setSystemBarTint(false);
                                }
                                titleView.setMinimumHeight(minHeight);
                                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
    }

    /**
     * Opens the simulated trading page through the central control handler from the current
     * foreground activity, after appending the showHead=false query to the configured address. The
     * view argument is not used.
     */
    private static void openSimulateTrade(String evt, View v) {
        CenterControlData data = new CenterControlData();
        data.setEvt(evt + "?showHead=false");
        CenterControlUtils.handleIconClick(data, HsActivityManager.getInstance().getCurrentActivity());
    }

    private void onBackClicked(View v) {
        this.finish();
    }

    /**
     * Inflates the form into the main layout. The title that createTitleView adds at index 0 ends
     * up above it.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        View.inflate(context, R.layout.future_trade_login_activity, getMainLayout());
    }

    /**
     * Looks up the views, sets this activity as click listener, builds the dialogs, and applies
     * skin and parameter settings. The three BottomDialog instances are created here and get their
     * items later in loadLoginData, so this method has to run first.
     */
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.tl_app_logo);
        counterTypeLayout = (RelativeLayout) findViewById(R.id.counter_type_layout);
        tradeTypeLayout = (RelativeLayout) findViewById(R.id.trade_type_layout);
        accountTypeText = (TextView) findViewById(R.id.counter_type_text);
        counterType = (TextView) findViewById(R.id.counter_type);
        tradeTypeText = (TextView) findViewById(R.id.trade_type_text);
        accountEdit = (AutoCompleteTextView) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        lockText = (TextView) findViewById(R.id.lock_text);
        lockTime = (TextView) findViewById(R.id.lock_time);
        openAccountText = (TextView) findViewById(R.id.open_account);
        tradeLoginButton = (Button) findViewById(R.id.trade_login);

        savePasswordIcon = (ImageView) findViewById(R.id.save_password);
        // The save-password icon starts selected. Its selected state is the remember-password
        // choice that saveAccount reads, and the account watcher updates it from the stored
        // password record.
        savePasswordIcon.setSelected(true);
        tradeTypeSpinner = (Spinner) findViewById(R.id.tradetypespinner);
        extConfigContainer = (LinearLayout) findViewById(R.id.ext_config_container);
        loginContainer = findViewById(R.id.login_container);
        counterTypeLayout.setOnClickListener(this);
        tradeTypeLayout.setOnClickListener(this);
        lockText.setOnClickListener(this);
        lockTime.setOnClickListener(this);
        openAccountText.setOnClickListener(this);
        tradeLoginButton.setOnClickListener(this);
        savePasswordIcon.setOnClickListener(this);

        loginProgressDialog = CustomDialog.createProgressDialog(this, "");
        loginProgressDialog.setCancelable(false);
        loginProgressDialog.setCanceledOnTouchOutside(false);

        tradeTypeDialog = new BottomDialog(this, false);
        loginInputDialog = new BottomDialog(this, false);
        counterTypeDialog = new BottomDialog(this, false, true);

        // Suggestions from the recent-account adapter appear after one typed character.
        accountEdit.setThreshold(1);
        riskCheckBox = findViewById(R.id.confirm_risk);
        warnText = findViewById(R.id.warn_text);

        // The risk box and warning start visible. applyPaConfig and applyRegisterConfig run
        // afterwards and may hide them and pre-check the box.
        riskCheckBox.setVisibility(View.VISIBLE);
        warnText.setVisibility(View.VISIBLE);
        setRiskWarningText(warnText);
        // 有当前账户保存的风险设置
        if ("1".equals(PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).getString("is_fengxian_show", ""))) {
            riskCheckBox.setChecked(true);
        }
        riskCheckBox.setOnClickListener(this::onRiskCheckClicked);
        // Hint colours follow the skin: light grey in the day skin, darker grey otherwise.
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
            accountEdit.setHintTextColor(0xffbebebe);
        } else {
            accountEdit.setHintTextColor(0xff646363);
        }
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
            passwordEdit.setHintTextColor(0xffbebebe);
        } else {
            passwordEdit.setHintTextColor(0xff646363);
        }
        // With asset_view on, the account field is pre-filled from the runtime fund_account. This
        // happens before the watcher is attached, so no password lookup runs for that value.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view")) {
            accountEdit.setText(HsConfiguration.getInstance().getRuntimeConfig().getConfig("fund_account"));
        }
        accountEdit.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {
                    }

                    // Runs on every account edit. The stored-password record is keyed by the
                    // server code of the shown counter plus the account text, the same key
                    // saveLocalAccountInfo writes. No record means selected icon and empty
                    // password; an empty value means the user chose not to save, so the icon is
                    // unselected; any other value is filled in as the password. Any exception from
                    // the lookup is ignored and the following steps still run.
                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            DBUtils dataBaseUtil = DBUtils.getInstance(getApplicationContext());
                            String serverCode =
                                    serverCodeByName.get(accountTypeText.getText().toString());
                            // If the shown counter name has no server code, the map returns null
                            // and string concatenation produces a key starting with "null".
                            String key = serverCode + s.toString();
                            if (dataBaseUtil.getValue(key) == null) {
                                savePasswordIcon.setSelected(true);
                                passwordEdit.setText("");
                            } else {
                                if ("".equals(dataBaseUtil.getValue(key))) {
                                    savePasswordIcon.setSelected(false);
                                    passwordEdit.setText("");
                                } else {
                                    savePasswordIcon.setSelected(true);
                                    passwordEdit.setText(dataBaseUtil.getValue(key));
                                }
                            }
                        } catch (Exception e) {
                        }
                        // When the typed text equals a recent account, selectedAccountPos follows
                        // that account's counter index. If several entries match, the last one
                        // wins; if no counter names exist, nothing changes.
                        if (accountNames.size() == 0) {
                            return;
                        }
                        for (int i = 0; i < accountNames.size(); i++) {
                            if (accountNames.get(i).equals(s.toString())) {
                                if (counterTypeNames.size() == 0) {
                                    return;
                                }

                                selectedAccountPos = accountIndexes.get(i);
                            }
                        }
                    }
                });
        // These parameter overrides run after the default setup above, so their visibility and
        // checked states take precedence.
        applyPaConfig();
        applyRegisterConfig();
    }

    /**
     * Shows the risk dialog when the user ticks the box, but only while the warning has not yet
     * been recorded as shown for this device id, and only if riskTermUrl has text. Otherwise a
     * tick just toggles the box.
     */
    private void onRiskCheckClicked(View v) {
        if (!Tool.isRiskWarningShown(HsConfiguration.getInstance().getRuntimeConfig().getDeviceId())) {
            if (riskCheckBox.isChecked()
                    && !(riskTermUrl == null || "".equals(riskTermUrl))) {
                showRiskDialog(v);
            }
        }
    }

    /**
     * Applies optional branding parameters, all skipped unless tl_pa_switch is on. They cover logo
     * visibility and size, counter label, open-account text and position, a tag on the login
     * button, and hiding of the risk box (which then counts as checked) and of the warning. They
     * also add extra shortcut entries from tl_ext_config.
     */
    private void applyPaConfig() {
        ParamConfig paramConfig = HsConfiguration.getInstance().getParamConfig();
        if (!paramConfig.getBoolean("tl_pa_switch")) {
            return;
        }
        // 设置是否显示logo
        logoView.setVisibility(paramConfig.getBoolean("tl_hide_logo") ? View.GONE : View.VISIBLE);
        if (logoView.getVisibility() == View.VISIBLE) {
            // The logo image is the drawable named login_logo in this package, looked up by name
            // at runtime.
            Glide.with(this)
                    .load(
                            getResources()
                                    .getIdentifier("login_logo", "drawable", getPackageName()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(logoView);
            // After the first layout the logo is made square, with its configured width divided by
            // the larger of the two UIUtils scale factors. For example, width 300 with horizontal
            // scale 1.5 and vertical scale 1.2 gives 200 × 200.
            logoView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    logoView
                                            .getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    ViewGroup.LayoutParams lp = logoView.getLayoutParams();
                                    int width = lp.width;
                                    int newWidth = width;
                                    if (UIUtils.getInstance().getHorizontalScale() > UIUtils.getInstance().getVerticalScale()) {
                                        newWidth =
                                                Math.round(width / UIUtils.getInstance().getHorizontalScale());
                                    } else {
                                        newWidth =
                                                Math.round(width / UIUtils.getInstance().getVerticalScale());
                                    }
                                    lp.width = newWidth;
                                    lp.height = newWidth;
                                    logoView.setLayoutParams(lp);
                                }
                            });
        }
        // 柜台标签
        if (!TextUtils.isEmpty(paramConfig.getConfig("tl_ct_hint"))) {
            counterType.setText(paramConfig.getConfig("tl_ct_hint"));
        }
        // 开户按钮
        if (!TextUtils.isEmpty(paramConfig.getConfig("tl_oa_hint"))) {
            openAccountText.setText(paramConfig.getConfig("tl_oa_hint"));
        }
        if (!TextUtils.isEmpty(paramConfig.getConfig("tl_oa_position"))) {
            if ("center".equals(paramConfig.getConfig("tl_oa_position"))) {
                openAccountText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        // 登录按钮背景
        if (!TextUtils.isEmpty(paramConfig.getConfig("tl_li_bg"))) {
            tradeLoginButton.setTag(paramConfig.getConfig("tl_li_bg"));
        }
        // 隐藏风险提示
        if (paramConfig.getBoolean("tl_hide_rt")) {
            // Hiding the box also checks it, so doLogin's risk gate passes without any user
            // action.
            riskCheckBox.setVisibility(View.GONE);
            riskCheckBox.setChecked(true);
        }
        // 隐藏warntext
        if (paramConfig.getBoolean("tl_hide_wt")) {
            warnText.setVisibility(View.GONE);
        }
        // 底部其他配置项
        if (!TextUtils.isEmpty(paramConfig.getConfig("tl_ext_config"))) {
            // tl_ext_config is a JSON array of objects with id, txt, ico and action fields, laid
            // out two per row. Rows are rounded up: 5 entries give 3 rows, and the third row stops
            // at index 5, where optJSONObject returns null. A parse error is caught and leaves the
            // container with whatever rows were added before it.
            try {
                JSONArray array = new JSONArray(paramConfig.getConfig("tl_ext_config"));
                int row = array.length() % 2 == 0 ? (array.length() / 2) : (array.length() / 2 + 1);
                // Each cell is fixed to half of the screen width minus twice the container's right
                // padding, plus 10dp.
                int viewWidth = (Tool.getScreenWidth(getActivity()) - (loginContainer.getPaddingRight() * 2)) / 2 + Tool.dpToPx(10.0F);
                for (int i = 0; i < row; i++) {
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setPadding(Tool.dpToPx(5.0F), Tool.dpToPx(10.0F), Tool.dpToPx(5.0F), Tool.dpToPx(10.0F));
                    for (int j = 0; j < 2; j++) {
                        JSONObject obj = array.optJSONObject((i * 2) + j);
                        if (obj == null) {
                            break;
                        }
                        TextView textView = new TextView(getActivity());
                        // The view id is the resource id named by the entry's id field;
                        // getIdentifier returns 0 for an unknown name.
                        textView.setId(getResources().getIdentifier(obj.optString("id"), "id", getPackageName()));
                        textView.setText(obj.optString("txt"));
                        textView.setTag("skin:" + "tc_646363_A8A8A8" + ":textColor");
                        textView.setSingleLine();
                        // The text size is 40 raw pixels (COMPLEX_UNIT_PX), so it does not scale
                        // with screen density.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0F);
                        textView.setCompoundDrawablePadding(Tool.dpToPx(10.0F));
                        // The left icon is the drawable named by the entry's ico field plus "_"
                        // and the current skin name. For example, ico "help" in the day skin looks
                        // up help_day.
                        String icoId = obj.optString("ico") + "_" + SkinManager.getInstance().getCurrentSkinName();
                        int drawableId = getResources().getIdentifier(icoId, "drawable", getPackageName());
                        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                        // Each cell's click goes to a TradeLoginExtListener built with the entry's
                        // action string.
                        textView.setOnClickListener(new TradeLoginExtListener(obj.optString("action")));
                        textView.setMinWidth(viewWidth);
                        textView.setMaxWidth(viewWidth);
                        linearLayout.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    extConfigContainer.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the open-account link and the trade-type row only when their parameters are true. When
     * trade_risk_term_download_url is empty, the risk box and warning are hidden and the box is
     * checked, so doLogin does not ask for confirmation.
     */
    private void applyRegisterConfig() {
        ParamConfig paramConfig = HsConfiguration.getInstance().getParamConfig();
        openAccountText.setVisibility(paramConfig.getBoolean("is_login_show_register") ? View.VISIBLE : View.GONE);
        tradeTypeLayout.setVisibility(paramConfig.getBoolean("trade_type_num_limit") ? View.VISIBLE : View.GONE);
        if (Tool.isEmpty(paramConfig.getConfig("trade_risk_term_download_url"))) {
            riskCheckBox.setVisibility(View.GONE);
            warnText.setVisibility(View.GONE);
            riskCheckBox.setChecked(true);
        }
    }

    /**
     * Each time the screen returns to the foreground it records an analytics event, reconnects the
     * service network if it is not connected, and re-derives selectedAccountPos.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgentUtils.onEvent(this, "tradeLoginEnter");
        if (MacsNetManager.isServiceConnected() == false) {
            MacsNetManager.connectServiceNetwork();
        }
        selectServerPosition();
    }

    /**
     * Loads screen data in a fixed order. Trade types are loaded first if the config holds none;
     * then come counters (which also set currentTradeType and may finish the activity), the trade
     * type selection, saved inputs, the counter passed by the caller, and recent accounts, which
     * need the counter label set earlier. A login_account extra then overrides the account field.
     */
    private void loadLoginData() {
        intent = this.getIntent();
        if (HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size() == 0) {
            HsConfiguration.getInstance().getTradeInfoConfig().loadTradeTypes();
        }
        setupCounterTypes();

        setupTradeType();

        setupAccountInputs();
        restoreCounterType();
        loadRecentAccounts();
        String accountStr = intent.getStringExtra("login_account");
        if (!Tool.isTrimEmpty(accountStr)) {
            accountEdit.setText(accountStr);
        }
        // trade_timeinterval is stored in seconds and shown in whole minutes; for example, "900"
        // shows 15分钟. A non-numeric value makes Integer.parseInt throw here.
        int timeOut = Integer.parseInt(HsConfiguration.getInstance().getRuntimeConfig().getConfig("trade_timeinterval"));
        lockTime.setText((timeOut / 60) + "分钟");
        // When the parameter is empty, the risk_warnings string resource is used instead.
        riskTermUrl = HsConfiguration.getInstance().getParamConfig().getConfig("trade_risk_term_url_str");
        if (Tool.isEmpty(riskTermUrl)) {
            riskTermUrl = getResources().getString(R.string.risk_warnings);
        }
    }

    /**
     * Builds the login-input choices from currentTradeType and restores the remembered account for
     * selectedTradeTypeIndex. When remember<index> is "true", the saved account is used unless the
     * caller passed login_account, and focus moves to the password. Otherwise the password is
     * cleared, except in the tzyjqhysb channel.
     */
    private void setupAccountInputs() {
        ArrayList<TradeType.LoginInput> inputs = currentTradeType.getLoginInputs();
        if (inputs == null) {
            inputs = new ArrayList<>();
        } else {
            inputs = (ArrayList<TradeType.LoginInput>) inputs.clone();
        }

        ArrayAdapter<TradeType.LoginInput> adapter =
                new ArrayAdapter<>(
                        this,
                        R.layout.custom_simple_spinner_item,
                        inputs.toArray(new TradeType.LoginInput[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (int i = 0; inputs.toArray(new TradeType.LoginInput[0]).length > i; ++i) {
            TradeType.LoginInput loginInput = inputs.toArray(new TradeType.LoginInput[0])[i];
            loginInputLabels.add(loginInput.toString());
        }
        loginInputDialog.setItems(loginInputLabels);
        DBUtils dataBaseUtil = DBUtils.getInstance(getApplicationContext());
        if ("true".equals(dataBaseUtil.getValue("remember" + selectedTradeTypeIndex))) {
            if (getIntent().getStringExtra("login_account") == null) {
                String email = dataBaseUtil.getValue("account" + selectedTradeTypeIndex);
                if (!Tool.isTrimEmpty(email)) {
                    accountEdit.setText(email);
                }
            }
            String branchNo = dataBaseUtil.getValue("branchno" + selectedTradeTypeIndex);
            String accountType = dataBaseUtil.getValue("acctype" + selectedTradeTypeIndex);
            try {
                if (branchNo != null) {
                    branchNo = Integer.parseInt(branchNo) + "";
                }
            } catch (NumberFormatException exception) {
            }
            try {
                if (accountType != null) {
                    accountType = Integer.parseInt(accountType) + "";
                }
            } catch (NumberFormatException exception) {
            }

            passwordEdit.requestFocus();
        } else {
            // 清空密码
            if (!"tzyjqhysb".equals(Tool.getChannelId())) {
                passwordEdit.setText("");
            }
        }
        // When the screen is opened to add another account, the field is emptied and focused so a
        // remembered account is not reused.
        if (intent.getBooleanExtra("add_stock_account_login", false)) {
            accountEdit.setText("");
            accountEdit.requestFocus();
        }
    }

    /**
     * Applies the login_countertype extra: the first counter whose server code equals it becomes
     * the shown counter. An unknown code leaves the current label.
     */
    private void restoreCounterType() {
        String criteriaCode = getIntent().getStringExtra("login_countertype");
        if (Tool.isEmpty(criteriaCode)) {
            return;
        }
        for (int i = 0; i < counterTypeCodes.size(); i++) {
            if (criteriaCode.equals(counterTypeCodes.get(i))) {
                accountTypeText.setText(counterTypeNames.get(i));
                setQhysb(counterTypeNames.get(i));
                break;
            }
        }
    }

    /**
     * Rebuilds the recent-account suggestions from the comma-separated winner_trade_account value.
     * An entry is kept only when all of these hold: its trade type value and first login input
     * content match currentTradeType, its counter code equals the server code of the shown
     * counter, and it is marked remembered. Entries that parse to null are skipped.
     */
    private void loadRecentAccounts() {
        DBUtils dataBaseUtil = DBUtils.getInstance(this);
        String val = dataBaseUtil.getValue("winner_trade_account");
        if (val == null) {
            return;
        }
        int tradeTypeValue = 0;
        String tradeTypeKey = "";

        if (currentTradeType != null) {
            tradeTypeValue = currentTradeType.getType();
            // With no current trade type, both filters stay at 0 and "", so only entries stored
            // with those values match.
            tradeTypeKey = currentTradeType.getLoginInputs().get(0).inputContent;
        }

        String[] accountStrs = val.split(",");

        if (!accountNames.isEmpty()) {
            accountNames.clear();
            accountIndexes.clear();
        }
        if (accountStrs.length > 0) {
            for (String accountStr : accountStrs) {

                TradeAccount account = TradeAccount.parse(accountStr);
                if (account != null) {
                    if (account.getTradeType() == tradeTypeValue
                            && account.getInputContent().equals(tradeTypeKey)) {

                        String countCode = account.getCounterType();
                        String serverCode = getServerCodeFor(accountTypeText.getText().toString());
                        if (serverCode != null && serverCode.equals(countCode)) {
                            if (account.isRemembered()) {
                                accountNames.add(account.getAccount());
                                accountIndexes.add(getCounterTypeIndex(account));
                            }
                        }
                    }
                }
            }
        }
        // The dropdown layout follows the skin: the night layout for the night skin, the day
        // layout otherwise.
        int resId = R.layout.trade_login_account_dropdown_item_day;
        if (SkinManager.getInstance().getCurrentSkinName().equals("night")) {

            resId = R.layout.trade_login_account_dropdown_item_night;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, resId, accountNames);
        accountEdit.setAdapter(arrayAdapter);
        boolean adddingaccount = getIntent().getBooleanExtra("add_stock_account_login", false);
        // An empty account field is filled with the first matching account only if that account's
        // counter is the one shown. A login_account extra overrides it, and when adding an account
        // the cursor is moved to the end.
        if (accountNames.size() != 0) {
            if (Tool.isTrimEmpty(accountEdit.getText().toString())
                    && accountTypeText.getText().toString().equals(counterTypeNames.get(accountIndexes.get(0)))) {
                accountEdit.setText(accountNames.get(0));
            }
            if (getIntent().getStringExtra("login_account") != null) {
                accountEdit.setText(getIntent().getStringExtra("login_account"));
            }
            if (adddingaccount) {
                accountEdit.setSelection(accountEdit.getText().length());
            }
        }
        // For the account now in the field, the label follows its saved counter index.
        // selectedAccountPos changes only when that index lies inside counterTypeNames.
        for (int j = 0; j < accountNames.size(); j++) {
            if (accountNames.size() == 0) {
                break;
            }
            if (accountNames.get(j).equals(accountEdit.getText().toString())) {
                if (counterTypeNames.size() != 0) {
                    accountTypeText.setText(counterTypeNames.get(accountIndexes.get(j)));
                    setQhysb(counterTypeNames.get(accountIndexes.get(j)));
                }
                if (counterTypeNames.size() > accountIndexes.get(j)) {
                    selectedAccountPos = accountIndexes.get(j);
                }
            }
        }
    }

    /**
     * Reads the configured trade types and trade_servers_list. With no trade types it shows a
     * toast and finishes the activity. Otherwise it fills the spinner with distinct type names
     * and, when a server list exists, parses it into the counter lists and maps and shows an
     * initial counter; an empty server list hides the counter row.
     */
    private void setupCounterTypes() {
        if (HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size() == 0) {
            TradeTools.showToastText("未配置交易！");
            this.finish();
            return;
        }
        currentTradeType = HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(0);
        if (HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size() > 0) {

            // tradeTypeSpinner
            ArrayList<String> tradeTypeNames = new ArrayList<>();
            for (int i = 0; i < HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size(); i++) {
                String tradeTypeName =
                        HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(i).getName();

                if (!tradeTypeNames.contains(tradeTypeName)) {
                    tradeTypeNames.add(
                            HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(i).getName());
                }
            }
            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(
                            this,
                            R.layout.custom_simple_spinner_item,
                            tradeTypeNames.toArray(new String[0]));
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tradeTypeSpinner.setAdapter(arrayAdapter);

            // counterTypes
            String serverList = HsConfiguration.getInstance().getParamConfig().getConfig("trade_servers_list");
            if (Tool.isTrimEmpty(serverList)) {
                counterTypeLayout.setVisibility(View.GONE);
            } else {
                // Each entry is split on ':' into fields: [0] subsystem number, [2] server code,
                // [3] display name, [4] flag. For example, "S1:x:C01:Alpha:1" adds code C01 and
                // name Alpha, maps Alpha to C01 and to S1, and stores flag "1" at the entry's
                // position.
                String[] strServers = serverList.split(",");
                for (int i = 0; i < strServers.length; i++) {
                    String[] items = strServers[i].split(":");
                    if (items[1] == null) {
                        continue;
                    }
                    counterTypeCodes.add(items[2]);
                    counterTypeNames.add(items[3]);
                    serverCodeByName.put(items[3], items[2]);
                    subsystemNoByName.put(items[3], items[0]);
                    serverFlags.put(i, items[4]);
                }
                counterTypeDialog.setItems(counterTypeNames);
                // The initial counter is the first one when nothing is saved. Otherwise it is the
                // counter of the first stored account, which is the newest because
                // saveWinnerAccount puts new records in front. If that entry parses to null, the
                // label keeps its previous text.
                if (counterTypeNames.get(0) != null || counterTypeNames.get(1) != null) {
                    String val = DBUtils.getInstance(this).getValue("winner_trade_account");
                    if (Tool.isTrimEmpty(val)) {

                        accountTypeText.setText(counterTypeNames.get(0));
                        setQhysb(counterTypeNames.get(0));
                    } else {
                        String[] accountStrs = val.split(",");
                        if (accountStrs.length > 0) {
                            TradeAccount account = TradeAccount.parse(accountStrs[0]);
                            if (account != null) {
                                accountTypeText.setText(counterTypeNames.get(getCounterTypeIndex(account)));
                                setQhysb(counterTypeNames.get(getCounterTypeIndex(account)));
                            }
                        } else {
                            accountTypeText.setText(counterTypeNames.get(0));
                            setQhysb(counterTypeNames.get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the initial trade type index. A tradeType extra of 1, or no extra, means the saved
     * tradetype index from the database is used; any other value is taken as the index itself. An
     * index beyond the spinner's count falls back to 0.
     */
    private void setupTradeType() {
        DBUtils dataBaseUtil = DBUtils.getInstance(getApplicationContext());
        int tradeType = getIntent().getIntExtra("tradeType", 1);
        String tradeTypeSelection = dataBaseUtil.getValue("tradetype");

        if (tradeType == 1) {
            if (tradeTypeSelection != null) {
                try {
                    selectedTradeTypeIndex = Integer.parseInt(tradeTypeSelection);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            selectedTradeTypeIndex = tradeType;
        }

        if (tradeTypeSpinner.getCount() > selectedTradeTypeIndex) {

            tradeTypeSpinner.setSelection(selectedTradeTypeIndex);
            currentTradeType = HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(selectedTradeTypeIndex);
        } else {
            tradeTypeSpinner.setSelection(0);
            currentTradeType = HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(0);
        }

        // Fills the dialog names and sets the label to TradeType.getTypeName(2). The dialog
        // callback in onClick replaces the label when the user chooses another entry.
        for (int i = 0; HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size() > i; ++i) {
            tradeTypeNames.add(HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(i).getName());
        }
        tradeTypeDialog.setItems(tradeTypeNames);
        tradeTypeText.setText(TradeType.getTypeName(2));
        setQhysb(TradeType.getTypeName(2).toString());

        // Spinner changes reload recent accounts for the new type; reselecting the current index
        // does nothing.
        tradeTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        if (selectedTradeTypeIndex != position) {
                            selectedTradeTypeIndex = position;
                            if (position < HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size()) {
                                currentTradeType =
                                        HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(position);
                                loadRecentAccounts();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Reads the same extra again, this time with -1 as default, and selects the spinner entry
        // whose text equals that type's name.
        int tradeType2 = intent.getIntExtra("tradeType", -1);
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) tradeTypeSpinner.getAdapter();
        if (tradeType2 != -1) {
            String tradeTypeStr2 = TradeType.getTypeName(tradeType2);
            int position = adapter.getPosition(tradeTypeStr2);
            // a trade type that is not configured (添加账号 passes 1) keeps the selection
            if (position >= 0) {
                tradeTypeSpinner.setSelection(position);
            }
        }
        // With account binding enabled, the default bound account (flag "1" and a non-empty fund
        // account) fills the account field. If several qualify, the last one wins.
        if (Tool.isBindAccountEnabled())
            for (int i = 0; i < HsConfiguration.getInstance().getBindAccountConfig().getAccountList().size(); i++) {
                BindAccountModel accountModel =
                        HsConfiguration.getInstance().getBindAccountConfig().getAccountList().get(i);
                if ("1".equals(accountModel.getDefaultFlag()) && !Tool.isTrimEmpty(accountModel.getFundAccount())) {
                    accountEdit.setText(accountModel.getFundAccount());
                    passwordEdit.requestFocus();
                }
            }
    }

    /**
     * Only when selectedAccountPos is 0 is it replaced, by the position of the first
     * trade_servers_list entry whose text contains the shown counter name. Any other value is
     * kept.
     */
    private void selectServerPosition() {
        String serverList = HsConfiguration.getInstance().getParamConfig().getConfig("trade_servers_list");
        String[] strServers = new String[0];
        if (!Tool.isTrimEmpty(serverList)) {
            strServers = serverList.split(",");
        }
        if (selectedAccountPos == 0) {
            for (int i = 0; i < strServers.length; i++) {
                if (strServers[i].contains(accountTypeText.getText().toString())) {
                    selectedAccountPos = i;
                    break;
                }
            }
        }
    }

    /**
     * Exceptions from the superclass teardown are logged instead of rethrown, so the progress
     * dialog is still dismissed afterwards.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception error) {
            HsLog.error(error.getMessage());
        }
        dismissLoginProcessdialog();
    }

    public void dismissLoginProcessdialog() {
        if (loginProgressDialog != null) {
            if (loginProgressDialog.isShowing()) {
                loginProgressDialog.dismiss();
            }
        }
    }

    /**
     * In the tzyjqhysb channel, a name containing either of two fixed substrings fills the account
     * and password fields with fixed text; in other channels nothing happens. Setting the account
     * text triggers the watcher, so its password lookup runs first and is then overwritten.
     */
    public void setQhysb(String s) {
        if ("tzyjqhysb".equals(Tool.getChannelId())) {
            if (s.contains("恒生") || s.contains("UF")) {
                accountEdit.setText("YOUR_DEMO_ACCOUNT");
                passwordEdit.setText("YOUR_DEMO_PASSWORD");
            }
        }
    }

    /**
     * Routes clicks by view id. The save-password icon toggles and shows a toast, and the login
     * button goes through checkPermissionsAndLogin. The other ids open the account-opening flow,
     * the counter chooser, the trade type chooser or the lock-time wheel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_password) {
            if (savePasswordIcon.isSelected()) {
                savePasswordIcon.setSelected(false);
                TradeTools.showToastText("不保存密码");
            } else {
                savePasswordIcon.setSelected(true);
                TradeTools.showToastText("保存密码");
            }
        } else if (id == R.id.trade_login) {
            checkPermissionsAndLogin();
        } else
            // 开通账户
            if (id == R.id.open_account) {
                openAccount();
            } else
                // 选择柜台
                if (id == R.id.counter_type_layout) {
                    counterTypeDialog.setCallback(counterTypeCallback);
                    counterTypeDialog.show();
                } else
                    // 切换交易类型
                    if (id == R.id.trade_type_layout) {
                        // Unlike the spinner listener, this callback changes currentTradeType
                        // without reloading recent accounts.
                        tradeTypeDialog.setCallback(
                                position -> {
                                    tradeTypeText.setText(tradeTypeNames.get(position));
                                    setQhysb(tradeTypeNames.get(position));
                                    if (selectedTradeTypeIndex != position) {
                                        selectedTradeTypeIndex = position;
                                        if (position < HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().size()) {
                                            currentTradeType =
                                                    HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(position);
                                        }
                                    }
                                });
                        tradeTypeDialog.show();
                    } else if (id == R.id.lock_text || id == R.id.lock_time) {
                        // The wheel dialog is built once and reused; later clicks only show it
                        // again.
                        if (lockTimeDialog == null) {
                            showLockTimeDialog();
                        }
                        lockTimeDialog.show();
                    }
    }

    private void openAccount() {
        OpenAccountUtil.startAccountOpening();
    }

    private void showLockTimeDialog() {
        lockTimeDialog = new BottomWheelDialog<>(getActivity());
        lockTimeDialog.show();
        lockTimeDialog.setTitle("保持在线时长");
        lockTimeDialog.setCancelButton("取消", null);
        lockTimeDialog.setOkButton("确定", (view1, item) -> onLockTimeConfirmed(view1, item));
        lockTimeDialog.setTextColor(ColorUtils.getWheelTextColor());
        lockTimeDialog.setMaskLineColor(ColorUtils.getWheelMaskLineColor());
        lockTimeDialog.setMaskRectColor(ColorUtils.getWheelMaskRectColor());
        lockTimeDialog.setWheels(buildLockTimeItems());
        lockTimeDialog.setSelectedIndex(lockTimeIndex);
    }

    /**
     * Takes the chosen text, such as "30分钟", shows it, and stores 30 minutes through
     * setSharedPreference. A null item gives empty text, on which Integer.parseInt throws.
     */
    private boolean onLockTimeConfirmed(View view, WheelItem item) {
        String text = "";
        if (item != null) {
            text += item.getText();
        }
        lockTime.setText(text);
        setSharedPreference(Integer.parseInt(text.replace("分钟", "")));
        return false;
    }

    /**
     * Stores the duration in seconds (15 becomes "900") under trade_timeinterval, calls
     * MyCount.restart, and sets flag "true" in the loginUser preferences.
     */
    public void setSharedPreference(int time) {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_timeinterval", time * 60 + "");
        MyCount.restart();
        SharedPreferences.Editor editor =
                getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit();
        editor.putString("flag", "true");
        editor.apply();
    }

    /**
     * Splits the fixed list into six items, since String.split drops the trailing empty string
     * after the last comma. lockTimeIndex becomes the position of the item equal to the lockTime
     * label; a label of "15分钟" gives 2. With no match, the index keeps its previous value.
     */
    private WheelItem[] buildLockTimeItems() {
        String temp = "1分钟,5分钟,15分钟,30分钟,60分钟,120分钟,";
        String[] items = temp.split(",");
        WheelItem wheelItems[] = new WheelItem[items.length];
        for (int i = 0; i < wheelItems.length; i++) {
            if (lockTime.getText().equals(items[i])) {
                lockTimeIndex = i;
            }
            wheelItems[i] = new WheelItem(items[i]);
        }
        return wheelItems;
    }

    /**
     * Returns field [2] of the first trade_servers_list entry whose text contains the given name.
     * It returns null when the list is empty or nothing matches. Matching is a substring test on
     * the whole entry, not an equality test on the name field.
     */
    private String getServerCodeFor(String status) {
        String serverCode = null;
        String serverList = HsConfiguration.getInstance().getParamConfig().getConfig("trade_servers_list");
        if (!Tool.isTrimEmpty(serverList)) {
            for (String str : serverList.split(",")) {
                if (str.contains(status)) {
                    serverCode = str.split(":")[2];
                    break;
                }
            }
        }
        return serverCode;
    }

    /**
     * Returns the position in counterTypeCodes of the account's counter code. A null account or an
     * unknown code gives 0, so such accounts are listed under the first counter.
     */
    private int getCounterTypeIndex(TradeAccount account) {
        int index = 0;
        if (account != null) {
            String counterType = account.getCounterType();
            for (int i = 0; i < counterTypeCodes.size(); i++) {
                if (counterType.equals(counterTypeCodes.get(i))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * When mobile or location permission is missing and at least two days have passed since the
     * last refusal, a dialog explains the permissions first. Cancelling, granting and denying all
     * end in doLogin; cancelling or denying also stores the current time, which suppresses the
     * prompt for the next two days. A missing or unparsable refusal time counts as 0, so the
     * prompt appears.
     */
    private void checkPermissionsAndLogin() {
        final boolean hasMobilePermissions =
                PermissionUtils.checkMobilePermissions(this);
        final boolean hasLocationPermissions =
                PermissionUtils.checkLocationPermissions(this);
        if (!hasMobilePermissions || !hasLocationPermissions) {
            long lastRefuseTime = 0;
            try {
                String lastRefuse =
                        HsConfiguration.getInstance()
                                .getRuntimeConfig()
                                .getConfig("trade_last_permissions_refuse_time");
                lastRefuseTime = Long.parseLong(lastRefuse);
            } catch (Exception e) {
                HsLog.debug(e.getMessage());
            }
            long lastInterval = System.currentTimeMillis() - lastRefuseTime;
            if (lastInterval >= PERMISSION_REFUSE_INTERVAL) {
                String title = "权限申请";
                String noticeMsg = "为履行中国证监会交易的报送义务与APP所提供服务，在交易登录时，我们需采集您以下权限：" + "\n";
                String mobileMsg = "";
                SpannableStringBuilder sp = new SpannableStringBuilder();

                StringBuilder mIMEI = new StringBuilder();
                sp.append(noticeMsg);
                // The first four characters of each notice are bolded. The location span starts
                // after the mobile text, whose length is 0 when only location is missing, so the
                // offsets fit both cases.
                if (!hasMobilePermissions) {
                    mobileMsg =
                            PermissionUtils.getNoticeMessage("MobilePermissions");
                    mIMEI.append(mobileMsg.split("\n")[0]);
                    sp.append(mobileMsg);
                    // 加粗
                    sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), noticeMsg.length(), noticeMsg.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!hasLocationPermissions) {
                    String locationMsg =
                            PermissionUtils.getNoticeMessage("LocationPermissions");
                    mIMEI.append(locationMsg.split("\n")[0]);
                    sp.append(locationMsg);
                    sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), noticeMsg.length() + mobileMsg.length(), noticeMsg.length() + mobileMsg.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                new HsAlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(sp, Gravity.START)
                        .setNegativeButton(
                                "取消",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    HsConfiguration.getInstance()
                                            .getRuntimeConfig()
                                            .setConfig(
                                                    "trade_last_permissions_refuse_time",
                                                    "" + System.currentTimeMillis());
                                    doLogin();
                                })
                        .setPositiveButton(
                                "允许",
                                (dialog, which) -> {
                                    // 申请权限
                                    dialog.dismiss();
                                    IPermissionsCallback callback =
                                            new IPermissionsCallback() {
                                                @Override
                                                public void granted() {
                                                    doLogin();
                                                }

                                                @Override
                                                public void denied(String[] permissions) {
                                                    HsConfiguration.getInstance()
                                                            .getRuntimeConfig()
                                                            .setConfig(
                                                                    "trade_last_permissions_refuse_time",
                                                                    "" + System.currentTimeMillis());
                                                    doLogin();
                                                }
                                            };
                                    PermissionUtils.requestMobileAndLocationPermissions(this, callback);
                                })
                        .show();

            } else {
                doLogin();
            }
        } else {
            doLogin();
        }
    }

    /**
     * Runs the login checks in order and stops at the first failure: unconfirmed risk terms, an
     * account already logged in on the same server, then an empty account or password. Only after
     * these does it show the progress dialog, fill the packet, add regulatory device data when the
     * server is listed, and send the packet.
     */
    private void doLogin() {
        MobclickAgentUtils.onEvent(this, "tradeLogin");
        // The risk gate applies whenever riskTermUrl has text. Config that hides the risk box also
        // checks it, which lets this pass.
        if (riskTermUrl.length() > 0 && !riskCheckBox.isChecked()) {
            FutureTradeDialog.getInstance().createDialog(this, 8, getResources().getString(R.string.trade_risk_term_check));
            FutureTradeDialog.getInstance().show();
            return;
        }
        MobclickAgentUtils.onEvent(this, "trade_login");
        String counterType = getServerCodeFor(accountTypeText.getText().toString());
        // A session with the same fund account and the same server code counts as already logged
        // in; both input fields are then cleared.
        for (Session ss : HsConfiguration.getInstance().getTradeInfoConfig().getSessions()) {
            if (ss != null) {
                if (accountEdit.getText().toString().equals(ss.getFundAccount())
                        && Objects.equals(counterType, ss.getTradeServer())) {
                    FutureTradeDialog.getInstance().createDialog(this, 8, "当前账号已登录");
                    FutureTradeDialog.getInstance().show();
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    return;
                }
            }
        }
        FutsLoginPacket loginPacket = new FutsLoginPacket();
        String account = accountEdit.getText().toString();
        loginPacket.setEntrustWay("1");
        loginPacket.setTradeTypeCode(currentTradeType.getTypeCode());
        // The branch number is fixed at "1001", the same value saveAccount stores under branchno.
        loginPacket.setBranchNo("1001");
        String password = passwordEdit.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            FutureTradeDialog.getInstance().createDialog(this, 8, "账号，密码不能为空！");
            FutureTradeDialog.getInstance().show();
            return;
        }
        showLoginProcessdialog();
        loginPacket.setInputContent(currentTradeType.getLoginInputs().get(0).inputContent);
        loginPacket.setAccountContent(account);
        loginPacket.setPassword(password);
        loginPacket.setOpStation(HsConfiguration.getInstance().getRuntimeConfig().getDeviceId());
        loginPacket.setInfoByParam("trade_server", Tool.formatTradeServer(serverCodeByName.get(accountTypeText.getText())));
        loginPacket.setInfoByParam("subsystem_no", subsystemNoByName.get(accountTypeText.getText()));
        // 判断是否接入证监会报送
        String curServerCode = serverCodeByName.get(accountTypeText.getText());
        String regulations = HsConfiguration.getInstance().getParamConfig().getConfig("penetrating_regulation_message");
        if (!Tool.isEmpty(regulations)) {
            String[] regulationArr = regulations.split(",");
            for (int i = 0; i < regulationArr.length; i++) {
                String[] arr = regulationArr[i].split(":");
                if (arr[0].equals(curServerCode)) {
                    String server_ctp_flag = getServerFlag(serverCodeByName.get(accountTypeText.getText().toString()));
                    loginPacket.setInfoByParam("app_id", arr[1]);
                    loginPacket.setInfoByParam("auth_code", arr[2]);
                    if ("1".equals(server_ctp_flag)) {

                        String strLocalSysInfo = "";
                        try {
                            strLocalSysInfo = infomanager.getSystemInfo(HsActivityManager.getInstance().getCurrentActivity());
                        } catch (Exception e) {
                            HsLog.error(e);
                        }
                        // With is_promit_systemcollection_error on, empty device info stops the
                        // login with the configured message and closes the progress dialog. With
                        // it off, the login goes on with empty info.
                        if (Tool.isTrimEmpty(strLocalSysInfo) && HsConfiguration.getInstance().getParamConfig().getBoolean("is_promit_systemcollection_error")) {
                            FutureTradeDialog
                                    .getInstance()
                                    .createDialog(
                                            HsActivityManager.getInstance().getCurrentActivity(),
                                            0,
                                            HsConfiguration.getInstance()
                                                    .getParamConfig()
                                                    .getConfig("promit_systemcollection_error_string"));
                            FutureTradeDialog.getInstance().show();
                            loginProgressDialog.dismiss();
                            return;
                        }
                        try {
                            loginPacket.setInfoByParam("app_sys_info", strLocalSysInfo);
                        } catch (Exception e) {
                            HsLog.error(e);
                        }
                    } else
                        // 如果为CTP协议，将UDI发送给服务
                        if ("3".equals(server_ctp_flag)) {

                            String strLocalSysInfo =
                                    HsConfiguration.getInstance().getRuntimeConfig().getConfig("ctp_app_sys_info");
                            // The encoded device info is cached in runtime config under
                            // ctp_app_sys_info, so later logins skip collection. A failure leaves
                            // the value empty, and the check below then applies.
                            if (Tool.isTrimEmpty(strLocalSysInfo)) {
                                try {
                                    strLocalSysInfo = HSBase64.encode(
                                            Objects.requireNonNull(DeviceInfoManager.getDeviceInfo(HsActivityManager.getInstance().getCurrentActivity())));

                                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("ctp_app_sys_info", strLocalSysInfo);
                                } catch (Exception e) {
                                    HsLog.error(e);
                                }
                            }
                            if (Tool.isTrimEmpty(strLocalSysInfo)
                                    && HsConfiguration.getInstance()
                                    .getParamConfig()
                                    .getBoolean("is_promit_systemcollection_error")) {
                                FutureTradeDialog
                                        .getInstance()
                                        .createDialog(
                                                HsActivityManager.getInstance().getCurrentActivity(),
                                                0,
                                                HsConfiguration.getInstance()
                                                        .getParamConfig()
                                                        .getConfig("promit_systemcollection_error_string"));
                                FutureTradeDialog.getInstance().show();
                                loginProgressDialog.dismiss();
                                return;
                            }
                            loginPacket.setInfoByParam("app_sys_info", strLocalSysInfo);

                        } else {
                            HsSysInfoUtils.getInstance().collect(HsActivityManager.getInstance().getCurrentActivity());
                            // Abnormal types "1" and "3" block the login only when
                            // is_promit_systemcollection_error is on. Otherwise the info, its
                            // integrity value and the abnormal type are all sent.
                            if (("1".equals(HsSysInfoUtils.getInstance().getAbnormalType())
                                    || "3".equals(HsSysInfoUtils.getInstance().getAbnormalType()))
                                    && HsConfiguration.getInstance()
                                    .getParamConfig()
                                    .getBoolean("is_promit_systemcollection_error")) {
                                FutureTradeDialog
                                        .getInstance()
                                        .createDialog(
                                                HsActivityManager.getInstance().getCurrentActivity(),
                                                8,
                                                HsConfiguration.getInstance()
                                                        .getParamConfig()
                                                        .getConfig("promit_systemcollection_error_string"));
                                FutureTradeDialog.getInstance().show();
                                loginProgressDialog.dismiss();
                                return;
                            }
                            loginPacket.setInfoByParam("app_sys_info", HsSysInfoUtils.getInstance().getSysInfo());
                            loginPacket.setInfoByParam(
                                    "app_sys_info_integrity", HsSysInfoUtils.getInstance().getSysInfoIntegrity());
                            loginPacket.setInfoByParam("app_abnormal_type", HsSysInfoUtils.getInstance().getAbnormalType());
                        }
                }
            }
        }
        // The packet is stored in TradeLoginProcess first, and then the request is sent.
        TradeLoginProcess.setLoginPacket(loginPacket);
        TradeLoginProcess.sendLoginRequest();
    }

    /**
     * Shows the progress dialog only if it is not already showing, and schedules its dismissal
     * 8,000 ms later whether or not a reply has arrived.
     */
    public void showLoginProcessdialog() {
        if (loginProgressDialog != null) {
            if (!loginProgressDialog.isShowing()) {
                loginProgressDialog.show();
                handler.postDelayed(this::dismissLoginDialogDelayed, 8000);
            }
        }
    }

    private void dismissLoginDialogDelayed() {
        dismissLoginProcessdialog();
    }

    /**
     * Returns field [4] of the first server entry whose field [2] equals serverCode. It returns ""
     * when nothing matches or the list is empty. With the entry "S1:x:C01:Alpha:1", code C01 gives
     * "1".
     */
    private String getServerFlag(String serverCode) {
        String server_ctp_flag = "";
        String serverList = HsConfiguration.getInstance().getParamConfig().getConfig("trade_servers_list");
        if (!Tool.isTrimEmpty(serverList)) {
            String[] strServers = serverList.split(",");

            for (int i = 0; i < strServers.length; i++) {
                String servers = strServers[i].split(":")[2];

                if (servers.equals(serverCode)) {
                    server_ctp_flag = strServers[i].split(":")[4];
                    break;
                }
            }
        }
        return server_ctp_flag;
    }

    /**
     * Persists a successful login in four steps. The recent-account record goes through
     * TradeAccountUtils (posted to the UI thread), and the password record follows the
     * save-password icon. The per-trade-type remember, account, acctype, branchno and tradetype
     * keys are written in one transaction, and the winner_trade_account list comes last.
     */
    public void saveAccount(Session session) {
        DBUtils dataBaseUtil = DBUtils.getInstance(getApplicationContext());
        runSaveAccount(dataBaseUtil, true, session);
        saveLocalAccountInfo(savePasswordIcon.isSelected(), session);
        // Locks on the DBUtils instance while the five writes run in one transaction.
        // setTransactionSuccessful before endTransaction commits them together.
        synchronized (dataBaseUtil) {
            dataBaseUtil.getDatabase().beginTransaction();
            dataBaseUtil.saveValue("remember" + selectedTradeTypeIndex, "true", null);

            dataBaseUtil.saveValue("account" + selectedTradeTypeIndex, accountEdit.getText().toString(), null);
            dataBaseUtil.saveValue("acctype" + selectedTradeTypeIndex, 0 + "", null);
            dataBaseUtil.saveValue("branchno" + selectedTradeTypeIndex, "1001", null);
            dataBaseUtil.saveValue("tradetype", selectedTradeTypeIndex + "", null);
            dataBaseUtil.getDatabase().setTransactionSuccessful();
            dataBaseUtil.getDatabase().endTransaction();
        }

        saveWinnerAccount(true);
    }

    private void runSaveAccount(DBUtils dataBaseUtil, boolean remember, Session session) {
        // The record is built inside the posted block, so it reads the account text as it is when
        // the block runs. Its fields are the account, the trade type value, an empty field, the
        // session's trade_server and the remember flag, joined by commas.
        runOnUiThread(() -> {
            int acctype = 0;
            acctype = session.getTradeType().getType();
            TradeAccountUtils.saveAccount(
                    dataBaseUtil,
                    accountEdit.getText().toString()
                            + ","
                            + acctype
                            + ","
                            + ""
                            + ","
                            + (String) session.getLoginInfo().get("trade_server")
                            + ","
                            + remember,
                    remember);
        });
    }

    /**
     * The key is the session's server code followed by its account content, the same key the
     * account watcher reads. Remembering stores the password. Not remembering stores "", so the
     * watcher unselects the icon next time instead of treating the account as having no record.
     */
    private void saveLocalAccountInfo(boolean isRemember, Session session) {
        String key =
                session.getTradeServer()
                        + session.getAccountContent();
        String value = session.getPassword();
        DBUtils dataBaseUtil = DBUtils.getInstance(getApplicationContext());
        if (isRemember) {
            if (dataBaseUtil.getValue(key) == null) {
                dataBaseUtil.insertValue(key, value, "");
            } else {
                dataBaseUtil.updateValue(key, value, "");
            }
        } else {

            if (dataBaseUtil.getValue(key) == null) {

                dataBaseUtil.insertValue(key, "", "");
            } else {
                dataBaseUtil.updateValue(key, "", "");
            }
        }
    }

    /**
     * Puts the current account's record at the front of the comma-separated winner_trade_account
     * list. Any stored entry containing the first six colon fields of the new record is removed
     * first, so saving an account again moves it to the front; setupCounterTypes relies on this
     * order.
     */
    private void saveWinnerAccount(boolean accountIsSaved) {

        int tradeTypeValue = currentTradeType.getType();
        ArrayList<TradeType.LoginInput> logins = currentTradeType.getLoginInputs();
        String tradeTypeKey = logins.get(0).inputContent;
        String account = accountEdit.getText().toString();
        String counterCode = getServerCodeFor(accountTypeText.getText().toString());
        String stringToSave =
                TradeAccount.format(
                        tradeTypeValue,
                        tradeTypeKey,
                        "1001",
                        account,
                        selectedAccountPos,
                        counterCode,
                        true);
        String[] strSaveSet = stringToSave.split(":");
        String key = "";
        // If the formatted record has fewer than six fields, the key stays "". Every entry
        // contains "", so all old entries are removed.
        if (strSaveSet.length >= 6) {
            key =
                    strSaveSet[0]
                            + ":"
                            + strSaveSet[1]
                            + ":"
                            + strSaveSet[2]
                            + ":"
                            + strSaveSet[3]
                            + ":"
                            + strSaveSet[4]
                            + ":"
                            + strSaveSet[5];
        }
        DBUtils dataBaseUtil = DBUtils.getInstance(this);
        String val = dataBaseUtil.getValue("winner_trade_account");
        if (val == null || Tool.isTrimEmpty(val)) {
            DBUtils.getInstance(this).insertValue("winner_trade_account", stringToSave, null);
        } else {
            for (String s : val.split(",")) {
                if (s.contains(key)) {
                    val = val.replace(s, "");
                }
            }
            val = stringToSave + "," + val;
            DBUtils.getInstance(this).updateValue("winner_trade_account", val, null);
        }

        // Passing false clears the account field after saving; saveAccount passes true.
        if (!accountIsSaved) {
            accountEdit.setText("");
        }
    }

    /**
     * Builds a Session from a login reply with function id 28017; other ids return null. An empty
     * fund_account means failure: the error text is shown as a toast, the progress dialog is
     * closed and null is returned. Otherwise the login info collects the reply fields, the current
     * trade type's first login input, the typed password, and the shown counter's server and
     * subsystem.
     */
    public Session getTradeSession(INetworkEvent event) {
        Session tradeSession = null;
        if (event.getFunctionId() == 28017) {
            FutsLoginPacket recvPacket = new FutsLoginPacket(event.getMessageBody());
            String fundAccount = recvPacket.getInfoByParam("fund_account");

            if (fundAccount == null || fundAccount.trim().length() <= 0) {
                TradeTools.showToastText(recvPacket.getErrorInfo());
                loginProgressDialog.dismiss();
                return null;
            }

            Map<String, String> userMap = new HashMap<String, String>(10);
            userMap.put("fund_account", fundAccount);

            String branchNo = recvPacket.getInfoByParam("branch_no");
            if (branchNo != null && branchNo.trim().length() > 0) {
                userMap.put("branch_no", branchNo);
                userMap.put("op_branch_no", branchNo);
            }

            TradeType tradeType = currentTradeType;
            userMap.put("client_id", recvPacket.getInfoByParam("client_id"));
            userMap.put("init_date", recvPacket.getInfoByParam("init_date"));
            userMap.put("client_name", recvPacket.getInfoByParam("client_name"));
            userMap.put("client_rights", recvPacket.getInfoByParam("client_rights"));
            userMap.put("SessionNo", recvPacket.getInfoByParam("SessionNo"));
            userMap.put("UserCode", recvPacket.getInfoByParam("UserCode"));
            userMap.put("UserParam1", recvPacket.getInfoByParam("UserParam1"));
            userMap.put("UserParam2", recvPacket.getInfoByParam("UserParam2"));
            userMap.put("UserParam3", recvPacket.getInfoByParam("UserParam3"));
            userMap.put("input_content", tradeType.getLoginInputs().get(0).inputContent);
            userMap.put("content_type", tradeType.getLoginInputs().get(0).contentType);
            userMap.put("account_content", recvPacket.getAccountContent());
            userMap.put("password", passwordEdit.getText().toString());
            userMap.put(
                    "trade_server", serverCodeByName.get(accountTypeText.getText().toString()));
            userMap.put("subsystem_no", subsystemNoByName.get(accountTypeText.getText().toString()));
            userMap.put("entrust_safety", "1");
            tradeSession = new Session();
            tradeSession.setLoginInfo(userMap);
            tradeSession.setFuturesAccounts(new TradeQuery(event.getMessageBody()));
            tradeSession.setTradeType(tradeType);
            tradeSession.setSessionType(tradeType.getSessionType());
            tradeSession.setLoginMode(getLoginMode());
            tradeSession.setAccountLabel(getFundAccountLabel());
            tradeSession.setLoginTime(getCurrentTime());
            // The server flag and counter type are set only when server entries were parsed. The
            // counter type is the flag field of the current server entry.
            if (serverFlags.size() != 0) {
                tradeSession.setServerFlagEnabled("1");
                tradeSession.setCounterType(getServerFlag(serverCodeByName.get(accountTypeText.getText().toString())));
            }
        }
        return tradeSession;
    }

    /**
     * Formats the current local time with the pattern "yyyyMMdd HH:mm:ss ", trailing space
     * included, for use as the session login time.
     */
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * Can be called from any thread, because the reset is posted to the UI thread before it
     * touches views.
     */
    public void clear() {
        runOnUiThread(this::clearInputs);
    }

    private void clearInputs() {
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
        if (loginProgressDialog != null) {
            loginProgressDialog.dismiss();
        }
    }

    /**
     * Builds the warning sentence and makes only the middle title part clickable. The span starts
     * at the length of the first part and ends after the title, drawn in the _4888e6 colour.
     * LinkMovementMethod is what lets the span receive clicks.
     */
    private void setRiskWarningText(TextView warnText) {
        String entrust_risk = "注意： 您对“电子交易风险”的确认表明您已经理解并将遵守";
        String announce = "《电子交易风险揭示书》";
        String entrust_behavior = "的各项条款进行交易操作，同时承担相应的风险并根据相应的服务内容承担对应的收费标准。";

        String cs = entrust_risk + announce + entrust_behavior;

        SpannableString spanText = new SpannableString(cs);
        ClickableSpan clickableSpan =
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A click does nothing when riskTermUrl is empty.
                        if (riskTermUrl == null || "".equals(riskTermUrl)) {

                        } else {
                            showRiskDialog(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color._4888e6));
                    }
                };
        spanText.setSpan(
                clickableSpan,
                entrust_risk.length(),
                entrust_risk.length() + announce.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.setText(spanText);
        warnText.setHighlightColor(getResources().getColor(R.color.transparent));
        warnText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the risk dialog with riskTermUrl, or with the risk_warnings resource when riskTermUrl
     * is blank. It marks the warning as shown for this device before display and wires agree and
     * decline to set the checkbox.
     */
    private void showRiskDialog(View widget) {

        if (!Tool.isTrimEmpty(riskTermUrl)) {
            FutureTradeDialog.getInstance().createDialog(this, 4, riskTermUrl);
        } else {
            FutureTradeDialog.getInstance()
                    .createDialog(
                            this,
                            4,
                            getResources().getString(R.string.risk_warnings));
        }
        Tool.setRiskWarningShown(HsConfiguration.getInstance().getRuntimeConfig().getDeviceId());
        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(this::onRiskAgreed);
        FutureTradeDialog.getInstance().getCancelButton().setOnClickListener(this::onRiskDeclined);
        FutureTradeDialog.getInstance().show();
    }

    /**
     * Agreeing checks the box and stores "1" under is_fengxian_show, so initViews restores the
     * checked state next time.
     */
    private void onRiskAgreed(View v) {
        riskCheckBox.setChecked(true);
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).edit();
        editor.putString("is_fengxian_show", "1");
        editor.apply();
        FutureTradeDialog.getInstance().dismiss();
    }

    /**
     * Declining unchecks the box, so doLogin will stop at the risk gate.
     */
    private void onRiskDeclined(View v) {
        FutureTradeDialog.getInstance().dismiss();
        riskCheckBox.setChecked(false);
    }

    /**
     * Constant login mode stored on every session that getTradeSession builds.
     */
    private String getLoginMode() {
        return "1";
    }

    private String getFundAccountLabel() {
        return "资金账号";
    }

    @Override
    public CharSequence getCustomeTitle() {
        return "交易登录";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
