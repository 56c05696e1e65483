/*
 * Runs a settings screen built from a preference XML. onCreate loads the hierarchy, styles the
 * custom title bar, seeds the checkboxes from the runtime configuration and binds click handlers,
 * many of which forward to other screens by route id through ForwardUtils. Four trade checkboxes
 * show the inverse of their stored runtime flag, and onPreferenceClick flips that stored flag on
 * each tap. The one shared FutureTradeDialog instance is rebuilt for each confirmation: traffic
 * reset, upgrade offer and full data reset, whose work runs on a background thread before a
 * restart prompt is posted back to the UI thread. onResume refreshes the server port, activation
 * label and trade lock time, and the activity registers with HsActivityManager in onCreate and
 * deregisters in finish.
 */
package com.wellebex.setting.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DoubleTextViewOnePreference;
import com.wellebex.business.hswidget.DoubleTextViewPreference;
import com.wellebex.business.hswidget.InfoContentPopup;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.service.AppUpgradeService;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.CodeFileConfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RequirmentConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.DisplayUtil;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.setting.R;
import com.wellebex.widget.toast.HsToast;

import java.io.File;
import java.util.List;

public class UserSetActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	private Preference resetDataPreference = null;// 重置系统
	private DoubleTextViewPreference updatePreference = null; // 检测更新
	private Preference resetFluxPreference = null; // 流量统计
	private Preference codeFilePreference = null; // 下载码表
	private Preference maPreference = null; // ma均线
	private Preference extraPreference = null;
	private Preference otherPreference = null;

	/**
	 * Dialog id matched in onCreateDialog for the text-scale dialog; it differs from resetDialogId
	 * (2), so the two branches never match the same id.
	 */
	protected static final int DIALOG_SET_SYSTEM_TEXT_SIZE = 3;

	/**
	 * Dialog id passed to showDialog by the reset-data preference and matched first in
	 * onCreateDialog.
	 */
	private int resetDialogId = 2;

	protected TextView titleTv;

	protected ImageButton homeBtn;
	protected ImageButton searchBtn;

	/**
	 * Read once when the activity is constructed; the value "1" selects the blue checkbox widgets
	 * and the blue title layout, and any other value keeps the defaults.
	 */
	private String themeStyle = HsConfiguration.getInstance().getParamConfig()
			.getConfig("app_theme_style");

	private ShPrefUtils shPrefUtils;

	/**
	 * Port of the first configured server address, parsed in onCreate and shown on the site-select
	 * row in onResume; it stays null when no address is available.
	 */
	private String serverPort;

	private String activityId;

	/**
	 * Trimmed screen title, set at the end of onCreate; analytics events fire only when it equals
	 * the trade-settings title, and before it is set the comparisons fail because it is null.
	 */
	private String title;

	/**
	 * The search keyboard is built lazily by the toolbar search button and dropped on
	 * configuration changes; both keyboards are checked by the back-key handler and
	 * closeMySoftKeyBoard.
	 */
	protected MySoftKeyBoard mSoftKeyBoard;
	protected MySoftKeyBoard mSoftKeyBoardForEditText;

	/**
	 * Raw lock interval from the runtime configuration, re-read on every onResume and shown there
	 * as whole minutes.
	 */
	private String tradeTimeInterval;

	/**
	 * View inflated for the text-scale dialog; its seek bar and labels are the ones wired up and
	 * finally placed in the dialog window.
	 */
	private View textSettingView;

	/**
	 * Latest seek bar position, 0 to 10, written by the change listener and read by the dialog's
	 * confirm button to compute the new text scale.
	 */
	protected int currentProgress;
	/**
	 * Shared by the back button and the search button; the view id decides which action runs, and
	 * any other id does nothing.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.left_back_button) {
				closeActivity();
			} else if (vid == R.id.search_button) {
				// Builds the keyboard on first use; later clicks reuse it, switching back to mode
				// 2 and refreshing only when it is hidden, and a click while it is showing changes
				// nothing.
				if (mSoftKeyBoard == null) {
					// 创建键盘
					mSoftKeyBoard = new MySoftKeyBoard(UserSetActivity.this, 2);
					mSoftKeyBoard.refreshKeyboard();
				} else if (!mSoftKeyBoard.isKeyboardShowing()) {
					// 键盘未显示时重新切换键盘并刷新
					mSoftKeyBoard.switchKeyboard(2);
					mSoftKeyBoard.refreshKeyboard();
				}
			}
		}
	};

	/**
	 * Only the toolbar back button comes here; the hardware back key goes through onKeyDown
	 * instead, so this analytics event is sent only for the button.
	 */
	protected void closeActivity() {
		if (TextUtils.equals("交易设置", title)) {
			MobclickAgentUtils.onEvent(this, "tradeSettingBack");
		}
		finish();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first so the density adjustment is in place before any layout is inflated.
		DisplayUtil.INSTANCE.applyDensityScale(this);
		// Window features must be requested before content is set, and PreferenceActivity sets its
		// content in super.onCreate, so this call has to come before super.onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		HsActivityManager.getInstance().addActivity(this);

		activityId = getIntent().getStringExtra("activity_id");
		// Current scale rounded to one decimal; the text-scale dialog derives its starting seek
		// bar position from it and overwrites it on confirm.
		textScale = getOnePointDecimal(HsConfiguration.getInstance()
				.getRuntimeConfig().getTextScale());
		String serverAddress = MacsNetManager.getCurrentAddress();
		if (serverAddress != null) {
			// Only the first comma-separated entry is used, and its port is the part after the
			// last colon: "a:8080,b:9090" gives "8080". An entry with no colon becomes the port as
			// a whole.
			String tempAddress = serverAddress.split(",")[0];
			String[] tempAddressArray = tempAddress.split(":");
			serverPort = tempAddressArray[tempAddressArray.length - 1];
		}
		// setFeatureInt can only run after the custom title feature was requested and
		// super.onCreate has run, which is why it comes here.
		if ("1".equals(HsConfiguration.getInstance().getParamConfig()
				.getConfig("app_theme_style"))) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.winner_title_blue);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.winner_title);
		}
		findViewById(R.id.title_view).setVisibility(View.GONE);
		// The hierarchy must be loaded before any findPreference call below, which would otherwise
		// return null.
		addPreferencesFromResource(R.layout.set_main);

		RelativeLayout dataView = (RelativeLayout) findViewById(R.id.title_layout);
		ViewGroup.LayoutParams params = dataView.getLayoutParams();
		// Fixes the custom title bar at 47 dp, converted to pixels, across the full width.
		params.height = Tool.dpToPx(47.0f);
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

		dataView.setLayoutParams(params);
		EditTextPreference textSizePreference = (EditTextPreference) findPreference("pref_content_text_size_key");

		boolean flag = HsConfiguration.getInstance().getParamConfig()
				.getBoolean("source_of_information");
		// Without this flag the text-size preference is removed from the system category.
		// Otherwise the popup's size is seeded from the stored preference, default "16", but only
		// while the popup still reports a negative size.
		if (!flag) {
			PreferenceGroup systemSettingCategory = (PreferenceGroup) findPreference("category_system_setting");
			systemSettingCategory.removePreference(textSizePreference);
		} else {
			String storedTextSize = PreferenceManager.getDefaultSharedPreferences(
					this).getString("pref_content_text_size_key", "16");
			int textSize = InfoContentPopup.getTextSize();
			if (textSize < 0) {
				// parseInt throws if the stored preference is not a whole number.
				textSize = Integer.parseInt(storedTextSize);
				InfoContentPopup.setTextSize(textSize);
			}
		}

		CheckBoxPreference drawLineChicang = (CheckBoxPreference) findPreference("trade_success_popupwindow");
		if ("1".equals(themeStyle)) {
			drawLineChicang
					.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		// The checkbox shows the inverse of the stored flag. onPreferenceClick flips the flag on
		// each click while the checkbox flips itself, so the two stay opposite; the same holds for
		// the three checkboxes below.
		drawLineChicang.setChecked(!Boolean
				.valueOf(HsConfiguration.getInstance().getRuntimeConfig()
						.getBoolean("trade_success_popupwindow")));
		drawLineChicang.setOnPreferenceClickListener(this);

		CheckBoxPreference small_trade_success_notice = (CheckBoxPreference) findPreference("trade_success_notice");
		if ("1".equals(themeStyle)) {
			small_trade_success_notice
					.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		small_trade_success_notice.setChecked(!Boolean
				.valueOf(HsConfiguration.getInstance().getRuntimeConfig()
						.getBoolean("trade_success_notice")));
		small_trade_success_notice.setOnPreferenceClickListener(this);

		// 画持仓线
		CheckBoxPreference small_drawLineChicang = (CheckBoxPreference) findPreference("drawline_chicang");
		if ("1".equals(themeStyle)) {
			small_drawLineChicang
					.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		small_drawLineChicang.setChecked(!Boolean
				.valueOf(HsConfiguration.getInstance().getRuntimeConfig()
						.getBoolean("drawline_chicang")));
		small_drawLineChicang.setOnPreferenceClickListener(this);

		CheckBoxPreference confrimPreference = (CheckBoxPreference) findPreference("trade_confirm");
		if ("1".equals(themeStyle)) {
			confrimPreference
					.setWidgetLayoutResource(R.layout.setting_chicang_checkbox_blue);
		}
		confrimPreference.setChecked(!Boolean
				.valueOf(HsConfiguration.getInstance().getRuntimeConfig()
						.getBoolean("trade_confirm")));
		confrimPreference.setOnPreferenceClickListener(this);

		CheckBoxPreference styleTrade = (CheckBoxPreference) findPreference("trade_style_set");
		if ("1".equals(themeStyle)) {
			styleTrade
					.setWidgetLayoutResource(R.layout.seting_trade_checkbox_blue);
		}
		// Unlike the four checkboxes above, this one mirrors trade_style directly. Its value is
		// written by the change listener, and onPreferenceClick has no branch for this key.
		styleTrade.setChecked(Boolean.valueOf(HsConfiguration.getInstance()
				.getRuntimeConfig().getBoolean("trade_style")));
		styleTrade.setOnPreferenceClickListener(this);
		styleTrade
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						MobclickAgentUtils.onEvent(UserSetActivity.this,
								"userCenter_return_style");
						// Writes the new state as the strings "true" or "false"; returning true
						// lets the checkbox accept the change.
						if (((Boolean) newValue).booleanValue()) {
							HsConfiguration.getInstance().getRuntimeConfig()
									.setConfig("trade_style", "true");
						} else {
							HsConfiguration.getInstance().getRuntimeConfig()
									.setConfig("trade_style", "false");
						}
						return true;
					}
				});

		// 默认委托数量设置
		DoubleTextViewOnePreference dfaultOrderCountSet = (DoubleTextViewOnePreference) findPreference("dfault_order_count_set");
		// Each optional row is wired only if the loaded XML contains it, so a missing key leaves
		// that feature without a handler.
		if (null != dfaultOrderCountSet) {
			dfaultOrderCountSet
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Analytics events for this row and the back-hand price row are sent
							// only when the screen title is the trade-settings title.
							if (TextUtils.equals(title, "交易设置")) {
								MobclickAgentUtils.onEvent(UserSetActivity.this,
										"tradeSettingDefaulForder");
							}
							ForwardUtils.forward(UserSetActivity.this, "1-20-9-1-1");
							return false;
						}
					});
		}

		// 常用指标设置
		DoubleTextViewOnePreference quickIndexSet = (DoubleTextViewOnePreference) findPreference("common_use_index_set");
		if (null != quickIndexSet) {
			quickIndexSet
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-20-5");
							return false;
						}
					});
		}

		// K线数据设置
		DoubleTextViewOnePreference kLineDateSet = (DoubleTextViewOnePreference) findPreference("kline_date_set");
		if (null != kLineDateSet) {
			kLineDateSet
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-80-3");
							return false;
						}
					});
		}

		DoubleTextViewOnePreference prefTradOrder = (DoubleTextViewOnePreference) findPreference("liebiaoyemian");
		if (null != prefTradOrder) {
			prefTradOrder
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-20-8");
							return false;
						}
					});
		}

		// 图标报价
		DoubleTextViewOnePreference prefKline = (DoubleTextViewOnePreference) findPreference("tubiaobaojia");
		if (null != prefKline) {
			prefKline
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-20-7");
							return true;
						}
					});
		}

		DoubleTextViewOnePreference preZhangdieprice = (DoubleTextViewOnePreference) findPreference("zhangdieprice");
		if (null != preZhangdieprice) {
			preZhangdieprice
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-80-4");
							return false;
						}
					});
		}

		DoubleTextViewOnePreference preLogUpload = (DoubleTextViewOnePreference) findPreference("user_log_upload");
		if (null != preLogUpload) {
			preLogUpload
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(UserSetActivity.this,
									UserLogUploadingActivity.class);
							startActivity(intent);
							return false;
						}
					});
		}
		final String privacyUrl = HsConfiguration.getInstance()
				.getParamConfig().getConfig("individual_privacy_url");
		DoubleTextViewOnePreference preInidividualJump = (DoubleTextViewOnePreference) findPreference("privacy_policy");
		if (null != preInidividualJump) {
			// With no privacy URL configured the row is removed from the other-settings group; the
			// click handler is still attached to the removed row, and when shown it forwards the
			// URL with a fixed title.
			if (Tool.isEmpty(privacyUrl)) {
				PreferenceGroup otherPreference = (PreferenceGroup) findPreference("pref_other_key");
				otherPreference.removePreference(preInidividualJump);
			}
			preInidividualJump
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent i = new Intent();
							i.putExtra("activity_title_key", "隐私政策");
							i.putExtra("key_url", privacyUrl);
							ForwardUtils.forward(UserSetActivity.this, "1-90-2", i);
							return false;
						}
					});
		}

		final String agreementUrl = HsConfiguration.getInstance()
				.getParamConfig().getConfig("user_agreement_url");
		DoubleTextViewOnePreference preUserAgreement = (DoubleTextViewOnePreference) findPreference("user_agreement");
		if (null != preUserAgreement) {
			// Same removal rule as the privacy row, applied to the user agreement URL.
			if (Tool.isEmpty(agreementUrl)) {
				PreferenceGroup otherPreference = (PreferenceGroup) findPreference("pref_other_key");
				otherPreference.removePreference(preUserAgreement);
			}
			preUserAgreement
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent i = new Intent();
							i.putExtra("activity_title_key", "用户协议");
							i.putExtra("key_url", agreementUrl);
							ForwardUtils.forward(UserSetActivity.this, "1-90-2", i);
							return false;
						}
					});
		}

		// 重置修改
		resetDataPreference = findPreference("pref_reset_data_key");
		if (resetDataPreference != null) {
			resetDataPreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// onCreateDialog's reset branch builds and shows the confirmation; the
							// actual reset runs only when its confirm button is pressed.
							showDialog(resetDialogId);
							return true;
						}
					});

		}

		// 站点选择
		Preference siteSelectPreference = findPreference("pref_site_select");
		if (null != siteSelectPreference) {
			siteSelectPreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-1");
							return true;
						}
					});
		}

		// 流量统计重置
		resetFluxPreference = findPreference("pref_reset_flux_key");
		if (resetFluxPreference != null) {
			resetFluxPreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {

							// FutureTradeDialog is one shared instance. createDialog must run before its
							// buttons are fetched, and the confirm handler is rebound on every
							// click so it always performs this action.
							FutureTradeDialog.getInstance().createDialog(UserSetActivity.this, 18,
									"确定重置流量统计？");
							FutureTradeDialog.getInstance().getConfirmButton()
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											FutureTradeDialog.getInstance().dismiss();
											// Network traffic is suspended before the stored
											// history is zeroed and the reset time recorded, and
											// the success toast shows after both writes.
											MacsNetManager.suspendNetworks();
											HsConfiguration.getInstance()
													.getRuntimeConfig()
													.setConfig("flow_history",
															"0");
											HsConfiguration
													.getInstance()
													.getRuntimeConfig()
													.setConfig("flow_reset_time",
															Tool.getCurrentTime());
											HsToast.makeText(getApplicationContext(),
													"流量重置成功", HsToast.LENGTH_SHORT)
													.show();
										}
									});
							FutureTradeDialog.getInstance().show();

							return true;
						}
					});
		}

		// 股票代码表下载
		codeFilePreference = findPreference("pref_code_file_download_key");
		if (codeFilePreference != null) {
			codeFilePreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// A forced code-table update; the callback only reports the outcome
							// with a toast.
							HsConfiguration.getInstance()
									.getCodeFileConfig()
									.forceUpdate(
											new CodeFileConfig.CallBack() {

												@Override
												public void onUpdated() {
													Tool.showToast("已重新更新码表");
												}

												@Override
												public void onError(String info) {
													// A null error message falls back to a generic retry
													// message, so the toast never shows null.
													if (info == null) {
														info = "更新码表失败，请重新尝试";
													}
													Tool.showToast(info);

												}
											});
							return true;
						}
					});
		}

		// ma均线
		maPreference = findPreference("ma_set");
		if (maPreference != null) {
			maPreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-80-5");
							return true;
						}
					});
		}
		// 检测更新
		updatePreference = (DoubleTextViewPreference) findPreference("pref_update_key");
		if (updatePreference != null) {
			updatePreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// checkUpdateInfo chooses between a suggested upgrade, a forced
							// upgrade and a toast saying the app is current.
							checkUpdateInfo();
							return true;
						}
					});
		}

		// 反手价设置
		DoubleTextViewOnePreference prefFanShouPrice = (DoubleTextViewOnePreference) findPreference("fanshou_trade_price");
		if (null != prefFanShouPrice) {
			prefFanShouPrice
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							if (TextUtils.equals(title, "交易设置")) {
								MobclickAgentUtils.onEvent(UserSetActivity.this,
										"tradeSettingBackHandPrice");
							}
							Intent intent = new Intent();
							// The forwarded screen receives isdrawprice set to false in its intent
							// extras.
							intent.putExtra("isdrawprice", false);
							ForwardUtils.forward(UserSetActivity.this, "1-80-6",
									intent);
							return true;
						}
					});
		}

		// The help key comes from a string resource, and onPreferenceClick compares against the
		// same resource.
		Preference helpPreference = findPreference(getResources()
				.getString(R.string.pref_help_key));
		if (null != helpPreference) {
			helpPreference.setOnPreferenceClickListener(this);
		}
		// 意见反馈
		Preference feedback = findPreference("feedback");
		if (null != feedback) {
			// The feedback row is removed from the other-settings group unless isshow_feedback is
			// true; only then does it get the shared click handler.
			flag = HsConfiguration.getInstance().getParamConfig()
					.getBoolean("isshow_feedback");
			if (flag) {
				feedback.setOnPreferenceClickListener(this);
			} else {
				PreferenceGroup otherPreference = (PreferenceGroup) findPreference("pref_other_key");
				otherPreference.removePreference(feedback);
			}
		}
		// 问题收集
		Preference problemCollectionPreference = findPreference("problem_collection");
		if (null != problemCollectionPreference) {
			problemCollectionPreference.setOnPreferenceClickListener(this);
		}
		// 关于版本
		Preference aboutVersion = findPreference("about");
		if (null != aboutVersion) {
			aboutVersion.setOnPreferenceClickListener(this);
		}
		// 推送通知设置
		Preference pushNotification = findPreference("push_notification_set");
		if (null != pushNotification) {
			pushNotification.setOnPreferenceClickListener(this);
		}
		homeBtn = (ImageButton) findViewById(R.id.left_back_button);
		homeBtn.setOnClickListener(toolbarClickListener);
		// Picks the back icon with the same "1" theme rule used for the checkbox widgets.
		if (HsConfiguration.getInstance().getParamConfig()
				.getConfig("app_theme_style").equals("1")) {
			homeBtn.setImageResource(R.drawable.gtja_icon_back_day);
		} else {
			homeBtn.setImageResource(R.drawable.home_title_btn_back);
		}

		searchBtn = (ImageButton) findViewById(R.id.search_button);
		searchBtn.setOnClickListener(toolbarClickListener);
		searchBtn.setImageResource(R.drawable.soushuo);
		titleTv = (TextView) findViewById(R.id.title_text);
		// The product-specific title becomes both the visible title and the value the analytics
		// checks compare against.
		title = getCustomeTitle().toString().trim();
		titleTv.setText(title);
	}

	/**
	 * 同步CheckBox的选中状态.
	 */
	private void syncCheckBox(String key, CheckBoxPreference checkBox) {

		boolean flag = HsConfiguration.getInstance().getRuntimeConfig()
				.getBoolean(key);
		if (flag) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

	}

	/**
	 * Rounds to one decimal by scaling by ten, rounding to the nearest integer and scaling back:
	 * 1.26 becomes 12.6, then 13, then 1.3.
	 */
	public float getOnePointDecimal(float value) {

		value = Math.round(value * 10) / 10f;
		return value;
	}

	/**
	 * Handles the reset confirmation and the text-scale dialog. Both build and show their dialogs
	 * directly and then return the default result, so each showDialog call runs this method again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == resetDialogId) {
			// The shared dialog is recreated and its confirm handler rebound here, so confirming
			// runs resetData rather than a handler left from an earlier use.
			FutureTradeDialog.getInstance().createDialog(UserSetActivity.this, 18,
					"重置系统数据会清除已经保存的数据(如自选股等用户数据),确定执行?");

			FutureTradeDialog.getInstance().getConfirmButton()
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FutureTradeDialog.getInstance().dismiss();
							resetData();
						}
					});
			FutureTradeDialog.getInstance().show();
		} else if (id == DIALOG_SET_SYSTEM_TEXT_SIZE) {
			// The seek bar covers one unit of scale in tenths, from a lower bound half a unit
			// below the rounded system scaled density up to one unit above that bound.
			LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			textSettingView = inflaterDl.inflate(
					R.layout.system_text_settting, null);
			final SeekBar seekBar = (SeekBar) textSettingView
					.findViewById(R.id.seekBar1);
			// Ten steps of 0.1 each; the labels jump to positions 0, 5 and 10.
			seekBar.setMax(10);
			final TextView min = (TextView) textSettingView
					.findViewById(R.id.min);
			final TextView mid = (TextView) textSettingView
					.findViewById(R.id.mid);
			final TextView max = (TextView) textSettingView
					.findViewById(R.id.max);

			/** 滑动最小值为系统字体缩放减0.5 */
			final float onePointDecimal = getOnePointDecimal(getOnePointDecimal(Resources
					.getSystem().getDisplayMetrics().scaledDensity) - 0.5f);

			min.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(0);
				}
			});
			mid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(5);
				}
			});
			max.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(10);
				}
			});

			// The starting position is the current scale above the lower bound, in tenths. With
			// scaledDensity 3.0 the bound is 2.5, so a scale of 3.0 gives 30 - 25 = 5. The cast
			// truncates toward zero, and setProgress keeps the result within 0 to 10.
			int initialProgress = (int) (textScale * 10 - (onePointDecimal * 10));

			seekBar.setProgress(initialProgress);

			// All three labels are reset to white and only the label matching the starting
			// position is red; positions between the marks leave all three white.
			min.setTextColor(getResources().getColor(R.color.hs_white));
			mid.setTextColor(getResources().getColor(R.color.hs_white));
			max.setTextColor(getResources().getColor(R.color.hs_white));
			if (initialProgress == 0) {
				min.setTextColor(getResources().getColor(R.color.red));
			} else if (initialProgress == 5) {
				mid.setTextColor(getResources().getColor(R.color.red));
			} else if (initialProgress == 10) {
				max.setTextColor(getResources().getColor(R.color.red));
			}

			// Seeds currentProgress so that confirming without moving the bar keeps the starting
			// scale.
			currentProgress = initialProgress;

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Repeats the label highlight for every change, including programmatic ones
					// from the label clicks and from cancel, and stores the new position.
					min.setTextColor(getResources().getColor(R.color.hs_white));
					mid.setTextColor(getResources().getColor(R.color.hs_white));
					max.setTextColor(getResources().getColor(R.color.hs_white));
					if (progress == 0) {
						min.setTextColor(getResources().getColor(R.color.red));
					} else if (progress == 5) {
						mid.setTextColor(getResources().getColor(R.color.red));
					} else if (progress == 10) {
						max.setTextColor(getResources().getColor(R.color.red));
					}

					currentProgress = progress;
				}
			});

			final Dialog dialog = new Dialog(this, R.style.dialog);
			// Requests 0.8 by 0.25 of the scaled screen size; the two entries become the window
			// width and height below.
			List<Integer> screeSize = Tool.getScaledScreenSize(UserSetActivity.this, 0.8,
					0.25);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(LayoutInflater.from(UserSetActivity.this)
					.inflate(R.layout.system_text_settting, null));
			// The dialog is shown before its window attributes are changed, and the size and
			// centering are applied to the already visible window.
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			lp.width = Integer.parseInt(screeSize.get(0).toString());
			lp.height = Integer.parseInt(screeSize.get(1).toString());
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			// Replaces the window content with textSettingView, whose seek bar and labels were
			// wired above, so the cancel and confirm lookups below find that view's buttons.
			dialogWindow.setContentView(textSettingView);
			TextView cancleTv = (TextView) dialog.findViewById(R.id.cancleText);
			TextView queTv = (TextView) dialog.findViewById(R.id.queText);
			cancleTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancel moves the bar back to the position derived from the unchanged
					// textScale, then closes without saving.
					int resetProgress = (int) (textScale * 10 - (onePointDecimal * 10));
					seekBar.setProgress(resetProgress);
					dialog.dismiss();
				}
			});
			queTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// New scale is the lower bound plus the position in tenths, rounded again:
					// bound 2.5 with position 7 gives 3.2, saved as text_scale.
					textScale = getOnePointDecimal(onePointDecimal
							+ (currentProgress / 10f));

					HsLog.debug("CurrentTextScale", "currentTextScale= "
							+ textScale);
					HsConfiguration.getInstance().getRuntimeConfig()
							.setConfig("text_scale", String.valueOf(textScale));

					dialog.dismiss();
				}
			});
			dialog.show();

		}
		return super.onCreateDialog(id);
	}

	/**
	 * Field initializers run before onCreate, so the 0f here is always replaced by the rounded
	 * configured scale there.
	 */
	private float textScale = 0f;

	/**
	 * 设置Scale.
	 *
	 * @param mScaledDensity
	 *            the new scaled density
	 */
	private void setScaledDensity(float mScaledDensity) {

		getResources().getDisplayMetrics().scaledDensity = mScaledDensity;
	}

	/**
	 * 检测版本信息.
	 */
	protected void checkUpdateInfo() {
		// Compares the built-in version string against the forced and suggested versions from the
		// parameter configuration, using the sign of Tool.compareVersion.
		HsConfiguration configuration = HsConfiguration.getInstance();
		String newVersion = "6.3.6.1";
		String forceVer = configuration.getParamConfig().getConfig(
				"c_update_force_ver");
		String sugVer = configuration.getParamConfig().getConfig(
				"c_update_sug_ver");

		// A non-negative result against the forced version means no forced upgrade; an upgrade is
		// then offered only if the built-in version is below the suggested one, otherwise a toast
		// says the app is current.
		if (Tool.compareVersion(newVersion, forceVer) >= 0) {// 建议升级
			if (Tool.compareVersion(newVersion, sugVer) < 0) {
				// The suggested-upgrade dialog binds both buttons: confirm starts
				// AppUpgradeService with the configured download URL and closes, and cancel only
				// closes.
				FutureTradeDialog.getInstance().createDialog(UserSetActivity.this, 18, "有版本更新");
				FutureTradeDialog.getInstance().getConfirmButton()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 立即更新
								String downloadUrl = HsConfiguration.getInstance()
										.getParamConfig()
										.getConfig("c_update_url");
								Intent service = new Intent(UserSetActivity.this,
										AppUpgradeService.class);
								service.putExtra("mDownloadUrl",
										downloadUrl);
								startService(service);
								FutureTradeDialog.getInstance().dismiss();
							}
						});
				FutureTradeDialog.getInstance().getCancelButton()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 稍后更新
								FutureTradeDialog.getInstance().dismiss();
							}
						});
				FutureTradeDialog.getInstance().show();
			} else {
				// 已是最新版本
				HsToast.makeText(getApplicationContext(), "已是最新版本.",
						1).show();
			}

		} else {// 强制升级
			// Forced path: the trade network is closed before the dialog is shown, and only the
			// confirm button is rebound, starting the same upgrade service.
			MacsNetManager.closeTradeNetwork();
			FutureTradeDialog.getInstance().createDialog(UserSetActivity.this, 18, "有版本更新");
			FutureTradeDialog.getInstance().getConfirmButton()
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 立即更新
							String downloadUrl = HsConfiguration.getInstance()
									.getParamConfig()
									.getConfig("c_update_url");
							Intent service = new Intent(UserSetActivity.this,
									AppUpgradeService.class);
							service.putExtra("mDownloadUrl",
									downloadUrl);
							startService(service);
							FutureTradeDialog.getInstance().dismiss();
						}
					});
			FutureTradeDialog.getInstance().show();
		}
	}

	/**
	 * Upsert keyed by type, code and begin time: a row found by queryTyped is updated, otherwise
	 * a new one is inserted.
	 */
	private void saveVersionRecord(DBUtils dbUtils, String type, String value,
			int code, String beginTime, String endTime, String note) {
		// The lookup uses only type, code and begin time, so a repeat call with the same three
		// keys updates that row instead of adding another.
		if (dbUtils.queryTyped(type, code, beginTime) == null) {
			dbUtils.insertTyped(type, code, value, beginTime, endTime, note);
		} else {
			dbUtils.updateTyped(type, code, value, beginTime, endTime, note);
		}
	}

	/**
	 * Clears caches, stored configuration, credentials, the database, the app's data directory,
	 * portfolio data and preference flags, then prompts for a restart. The work runs on a new
	 * thread so the file and database deletions stay off the UI thread.
	 */
	protected void resetData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Tool.clearLocalCache();
				HsConfiguration.getInstance().getRuntimeConfig().clearConfig();
				HsConfiguration.getInstance().getWinnerDataManager().getCache().clear();
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("histroy_stocks", "");
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("user_head_image", "");
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("user_telephone", "");
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("user_password", "");
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("account_couner_type", "");
				// 将数据库中的保存的密码也清除
				DBUtils dbUtils = DBUtils.getInstance(HsConfiguration
						.getInstance().getContext());
				// Upsert for the stored password: an existing entry is overwritten with empty
				// strings, and a missing one is created empty.
				if (dbUtils.getValue("user_password") == null) {
					dbUtils.insertValue("user_password", "", "");
				} else {
					dbUtils.updateValue("user_password", "", "");
				}

				// 重置时将注册标记设为false
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("is_registed", "false");
				HsConfiguration.getInstance().getRuntimeConfig()
						.clearConfig();

				// Trade sessions are cleared along with the configuration so no trade session
				// outlives the reset.
				HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();

				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("user_auto_login", "false");
				SiteOffer.getInstance().reset();
				HsConfiguration instance = HsConfiguration.getInstance();
				instance.getRuntimeConfig().clearConfig();
				instance.getRuntimeConfig().clearConfig();
				instance.getParamConfig().clearLocalValues();
				instance.getParamConfig().resetAllData();
				// Puts the text-size preference back to "16", the same default onCreate falls back
				// to.
				resetTextSizePref();
				// Writes version records for codes 3 and 4 with empty value and times and note
				// "0", using the upsert above.
				saveVersionRecord(dbUtils, "version", "",
						3, "", "", "0");

				saveVersionRecord(dbUtils, "version", "",
						4, "", "", "0");

				clearAppCache();
				// 删除数据库
				deleteDatabase(
						DBUtils.getInstance(UserSetActivity.this)
								.getDatabaseName());

				MyStockTool.resetMyStocks();

				SharedPreferences instances = PreferenceManager
						.getDefaultSharedPreferences(HsConfiguration
								.getInstance().getContext());
				// Each write opens its own editor and applies it asynchronously; the three keys
				// are independent.
				instances.edit().putInt("SKIN_TYPE", 1).apply();
				instances.edit().putString("is_fengxian_show", "").apply();
				instances.edit().putString("asset_account", "").apply();


				// The parameter configuration writes its guide flags through a fresh editor on the
				// default preferences.
				HsConfiguration.getInstance().getParamConfig()
						.writeGuideFlags(instances.edit());

				// 隐私权政策
				HsConfiguration.getInstance().getRuntimeConfig()
                        .setConfig("is_confirm_individual_privacy", "false");
				HybridCore.getInstance().writeConfig("APP_IS_FIRST_RUNNING", null);
				// Dialogs must be built on the UI thread, so the restart prompt is posted there
				// once the background work above is done.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						FutureTradeDialog.getInstance().createDialog(UserSetActivity.this, 8,
								"重置成功，需要重启系统！");
						// With cancel hidden, the confirm button's restart is the only action the
						// prompt offers.
						FutureTradeDialog.getInstance().hideCancelButton();
						FutureTradeDialog.getInstance().getConfirmButton()
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										FutureTradeDialog.getInstance().dismiss();
										BaseModuleTools.restartApp();
									}
								});
						FutureTradeDialog.getInstance().show();

					}
				});

			}
		}).start();
	}

	/**
	 * If the files directory and its parent exist, the parent (the app's data directory) is
	 * deleted as a whole. Otherwise only the cache directory and the WebView data are removed.
	 */
	private void clearAppCache() {
		try {
			if (getFilesDir() != null && getFilesDir().getParentFile() != null
					&& getFilesDir().getParentFile().exists()) {
				Tool.deleteFile(getFilesDir().getParentFile());
			} else {
				Tool.deleteFile(this.getCacheDir());
				clearWebViewCache();
			}
		} catch (Exception e) {
			// Any exception during deletion is logged by its message only and does not stop the
			// reset thread.
			HsLog.error("HSEXCEPTION", e.getMessage());
		}
	}

	/**
	 * Removes the WebView databases and the three WebView cache directories, each directory only
	 * if it exists.
	 */
	private void clearWebViewCache() {
		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
			File webviewCacheDir = new File(this.getFilesDir().getAbsolutePath()
					+ "/webcache");
			File webviewDataCacheDir = new File(this.getCacheDir()
					.getAbsolutePath() + "/webviewCache");
			// 删除webview 缓存目录
			if (webviewDataCacheDir.exists()) {
				Tool.deleteFile(webviewDataCacheDir);
			}
			// 删除webview 缓存目录
			if (webviewCacheDir.exists()) {
				Tool.deleteFile(webviewCacheDir);
			}
			File cacheGMUFile = new File(this.getFilesDir().getParentFile()
					.getAbsolutePath() + "/app_webview");
			if (cacheGMUFile.exists()) {
				Tool.deleteFile(cacheGMUFile);
			}
		} catch (Exception e) {
			// An exception here skips any deletions not yet done and only prints the stack trace.
			e.printStackTrace();
		}
	}

	/**
	 * 保存设置后的时间间隔.
	 *
	 * @param result
	 *            the new trade time interval
	 */
	private void saveTradeTimeInterval(String result) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		editor.putString("trade_timeinterval", result);
		editor.commit();

	}

	/**
	 * 重置字体大小设置
	 */
	private void resetTextSizePref() {
		// commit writes synchronously, so the default is stored before the reset continues.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		editor.putString("pref_content_text_size_key", "16");
		editor.commit();
	}

	/**
	 * 通过不同的 产品标示获取 自定义 Title.
	 *
	 * @return Title
	 */
	public CharSequence getCustomeTitle() {
		// "stock" products use the desktop item "1-20" title and "future" products use "2-3". Any
		// other type, or a missing item, keeps the default system-settings title.
		String key = HsConfiguration.getInstance().getRequirementConfig()
				.getProductType();
		CharSequence title = "系统设置";
		if (key.equals("stock")) {
			if (HsConfiguration.getInstance().getRequirementConfig()
					.getDeskTopItems()
					.get("1-20") != null) {
				title = ((RequirmentConfig.DeskTopItem) HsConfiguration.getInstance().getRequirementConfig()
						.getDeskTopItems()
						.get("1-20")).getTitle();
			}
		} else if (key.equals("future")) {
			if (HsConfiguration.getInstance().getRequirementConfig()
					.getDeskTopItems()
					.get("2-3") != null) {
				title = ((RequirmentConfig.DeskTopItem) HsConfiguration.getInstance().getRequirementConfig()
						.getDeskTopItems()
						.get("2-3")).getTitle();
			}
		}

		return title;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the port shown follows the value parsed in onCreate.
		DoubleTextViewOnePreference siteSelectPreference = (DoubleTextViewOnePreference) findPreference("pref_site_select");

		if (null != siteSelectPreference) {
			siteSelectPreference.setValueText(serverPort);
		}

		HsConfiguration configuration = HsConfiguration.getInstance();
		String newVersion = "6.3.6.1";
		String sugVer = configuration.getParamConfig().getConfig(
				"c_update_sug_ver");
		Tool.compareVersion(newVersion, sugVer);

		DoubleTextViewPreference pref_is_reg = (DoubleTextViewPreference) findPreference("pref_is_reg");
		if (null != pref_is_reg) {
			// The label reads activated or not activated from the runtime mobile-login state each
			// time the screen resumes.
			pref_is_reg.setValueText((HsConfiguration.getInstance()
					.getRuntimeConfig().isMobileLoggedIn() ? "已"
					: "未")
					+ "激活");
			boolean flag = HsConfiguration.getInstance().getParamConfig()
					.getBoolean("is_forbidden_reg");
			// Once removed, the row is no longer found on later resumes, so the null check above
			// skips this block.
			if (flag) {
				PreferenceGroup otherPreference = (PreferenceGroup) findPreference("pref_is_reg_p");
				otherPreference.removePreference(pref_is_reg);
			}
		}

		// 交易锁定时间
		DoubleTextViewOnePreference pref_trade_lock_time = (DoubleTextViewOnePreference) findPreference("pref_trade_lock_time_key");
		getSharedPreferences("loginUser", MODE_PRIVATE);
		// The interval is stored as a string of seconds and shown in whole minutes: "300" shows
		// "5分钟", and integer division turns "90" into 1 minute. parseInt throws on non-numeric
		// text.
		tradeTimeInterval = HsConfiguration.getInstance().getRuntimeConfig()
				.getConfig("trade_timeinterval");
		if (tradeTimeInterval == null) {
			if (pref_trade_lock_time != null) {
				pref_trade_lock_time
						.setDefaultValue("trade_timeinterval");
			}
		} else {
			if (pref_trade_lock_time != null)
				pref_trade_lock_time.setDefaultValue(tradeTimeInterval);
		}
		if (pref_trade_lock_time != null) {
			if (tradeTimeInterval != null) {
				pref_trade_lock_time
						.setValueText((Integer.parseInt(tradeTimeInterval) / 60) + "分钟");
			}
			// The forwarding handler is rebound on every resume; setting it again simply replaces
			// the previous one.
			pref_trade_lock_time
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							ForwardUtils.forward(UserSetActivity.this, "1-20-2");
							return true;
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理回退操作
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The first back press while either keyboard is showing closes that keyboard and
			// consumes the key. Repeats and presses with no keyboard showing go to the default
			// handling, which finishes the activity.
			if ((mSoftKeyBoard != null && mSoftKeyBoard.isKeyboardShowing())
					|| (mSoftKeyBoardForEditText != null && mSoftKeyBoardForEditText
							.isKeyboardShowing())) {
				closeMySoftKeyBoard();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void closeMySoftKeyBoard() {
		// Only one keyboard is closed per call, the search keyboard first, so the back key never
		// closes the screen while one is open.
		if (mSoftKeyBoard != null && mSoftKeyBoard.isKeyboardShowing()) {
			// 关闭并重置键盘
			mSoftKeyBoard.closeAndReset();
		} else if (mSoftKeyBoardForEditText != null
				&& mSoftKeyBoardForEditText.isKeyboardShowing()) {
			// 关闭并重置键盘
			mSoftKeyBoardForEditText.closeAndReset();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The search keyboard is discarded so the next search click builds a new one for the new
		// configuration; the other keyboard is only closed and reset.
		if (mSoftKeyBoard != null) {
			mSoftKeyBoard.closeAndReset();
			mSoftKeyBoard = null;
		}
		if (mSoftKeyBoardForEditText != null) {
			mSoftKeyBoardForEditText.closeAndReset();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the value in the parameter configuration and also persists it through ShPrefUtils,
	 * which is fetched lazily on first use.
	 */
	public void setConfig(String name, String value) {
		HsConfiguration.getInstance().getParamConfig().setValue(name, value);

		if (shPrefUtils == null) {
			shPrefUtils = ShPrefUtils
					.getInstance(getApplicationContext());
		}
		shPrefUtils.putString(name, value);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Shared handler for the rows bound to this activity. It returns true only for help; every
		// other branch falls through to false.
		String pKey = preference.getKey();
		if (pKey.equals(getResources()
				.getString(R.string.pref_help_key))) {
			ForwardUtils.forward(UserSetActivity.this, "1-19");
			return true;
		} else if ("feedback".equals(pKey)) {
			// Feedback needs a mobile login: logged-in users go straight to the feedback screen,
			// and others go to the login route with the feedback route passed as next_activity_id.
			boolean isLogin = HsConfiguration.getInstance()
					.getRuntimeConfig().isMobileLoggedIn();
			if (isLogin) {
				ForwardUtils.forward(UserSetActivity.this, "1-21-31-41");
			} else {
				Intent intent = new Intent();
				intent.putExtra("next_activity_id", "1-21-31-41");
				ForwardUtils.forward(UserSetActivity.this, "1-50-4", intent);
			}
		} else if ("problem_collection".equals(pKey)) {
			ForwardUtils.forward(UserSetActivity.this, "1-20-15");
		} else if ("about".equals(pKey)) {
			ForwardUtils.forward(UserSetActivity.this, "1-20-4");
		} else if ("push_notification_set".equals(pKey)) {
			ForwardUtils.forward(UserSetActivity.this, "1-20-16");
		} else if ("pref_common_notice_key".equals(pKey)) {
			// Toggles the stored notice switch; the toast tells the user the change takes effect
			// only after the app is restarted.
			if (HsConfiguration.getInstance().getRuntimeConfig()
					.getBoolean("is_common_notice_switch_open")) {
				HsConfiguration
						.getInstance()
						.getRuntimeConfig()
						.setConfig("is_common_notice_switch_open",
								"false");
			} else {
				HsConfiguration
						.getInstance()
						.getRuntimeConfig()
						.setConfig("is_common_notice_switch_open",
								"true");
			}
			Tool.showToast("修改成功，请退出程序，重新进入！");
		} else if ("pref_login_security_key".equals(pKey)) {
			// Toggles the security-info flag in the parameter configuration rather than the
			// runtime configuration.
			if (HsConfiguration.getInstance().getParamConfig()
					.getBoolean("trade_login_show_security_info")) {
				HsConfiguration.getInstance().getParamConfig()
						.setValue("trade_login_show_security_info", "false");
			} else {
				HsConfiguration.getInstance().getParamConfig()
						.setValue("trade_login_show_security_info", "true");
			}
		} else if (pKey.equals("disable_message_service")) {
			// By the time this runs the checkbox has already flipped itself, so its checked state
			// is the new value, stored as "true" or "false".
			boolean value = ((CheckBoxPreference) preference).isChecked();
			HsConfiguration.setConfig(preference.getKey(), String.valueOf(value));
			if (value) {
				// When checked, the row is disabled and shows a closing-in-progress summary.
				preference.setEnabled(false);
				preference.setSummary("正在关闭中.");
				messageHandler.postDelayed(noopTask, 5000L);
			}

		} else if ("pref_recommend_key".equals(pKey)) {
			// 推荐项无需处理
		} else if ("trade_success_popupwindow".equals(pKey)) {
			MobclickAgentUtils.onEvent(UserSetActivity.this,
					"userCenter_return_tips");
			// The four trade toggles below follow one pattern: send the analytics event, read the
			// runtime boolean and write its opposite as a string. The kline_time_set_show toggle
			// uses the same pattern without an event.
			if (Boolean.valueOf(HsConfiguration.getInstance()
					.getRuntimeConfig()
					.getBoolean("trade_success_popupwindow"))) {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("trade_success_popupwindow", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("trade_success_popupwindow", "true");
			}
		} else if ("trade_success_notice".equals(pKey)) {
			MobclickAgentUtils.onEvent(UserSetActivity.this,
					"userCenter_return_tips");
			if (Boolean.valueOf(HsConfiguration.getInstance()
					.getRuntimeConfig()
					.getBoolean("trade_success_notice"))) {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("trade_success_notice", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("trade_success_notice", "true");
			}
		} else if ("drawline_chicang".equals(pKey)) {
			MobclickAgentUtils.onEvent(UserSetActivity.this,
					"userCenter_cost_line");
			if (Boolean.valueOf(HsConfiguration.getInstance()
					.getRuntimeConfig()
					.getBoolean("drawline_chicang"))) {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("drawline_chicang", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("drawline_chicang", "true");
			}
		} else if ("kline_time_set_show".equals(pKey)) {
			if (Boolean.valueOf(HsConfiguration.getInstance()
					.getRuntimeConfig()
					.getBoolean("kline_time_set_show"))) {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("kline_time_set_show", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("kline_time_set_show", "true");
			}
		} else if ("trade_confirm".equals(pKey)) {
			MobclickAgentUtils.onEvent(UserSetActivity.this,
					"userCenter_confirm_again");
			if (Boolean.valueOf(HsConfiguration.getInstance()
					.getRuntimeConfig().getBoolean("trade_confirm"))) {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("trade_confirm", "false");
			} else {
				HsConfiguration.getInstance().getRuntimeConfig()
						.setConfig("trade_confirm", "true");
			}
		}
		return false;
	}

	/**
	 * On an error event, posts a toast and resets the message-service checkbox on the UI thread;
	 * response and finish callbacks do nothing.
	 */
	private HsHandler messageHandler = new HsHandler() {

		@Override
		public void handleErrorCode(final INetworkEvent event) {
			super.handleErrorCode(event);
			// The checkbox is looked up before the post and used inside it; if the row is missing
			// from the hierarchy it is null.
			final CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("disable_message_service");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// One of the two error ids reports a failed bind and re-checks the box, the
					// other reports a failed unbind and unchecks it; any other id only gets the
					// base handling.
					if (event.getEventId() == 731001) {
						HsToast.makeText(UserSetActivity.this,
								R.string.msg_bind_failed, HsToast.LENGTH_SHORT)
								.show();
						checkBox.setChecked(true);
					} else if (event.getEventId() == 731002) {
						HsToast.makeText(UserSetActivity.this,
								R.string.msg_unbind_failed, HsToast.LENGTH_SHORT)
								.show();
						checkBox.setChecked(false);
					}
				}
			});

		}

		@Override
		public void onFinish() {
		}

		@Override
		public void handleResponse(Message msg) {

		}
	};

	private Runnable noopTask = new Runnable() {

		@Override
		public void run() {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
		// Both the toolbar back button and the back key reach this override, so the activity
		// always leaves HsActivityManager, pairing with addActivity in onCreate.
		HsActivityManager.getInstance().removeActivity(this);
	}
}
