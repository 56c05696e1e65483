/*
 * Runs the bank–futures transfer screen: it builds a tabbed ViewPager of transfer pages and a
 * fund-flow page, then loads the bank list either from the current session or from the network.
 * Every child view shares one response handler, networkHandler, which dispatches replies by
 * function id and updates the matching page. When the "is_special_bank_transfer" flag is set and
 * the session type is "3", the pages are only built after a popup login succeeds or an earlier
 * bank session matches the fund account. initTabsAndPages must run before loadBankInfo, because
 * loadBankInfo fills transfer views that initTabsAndPages creates.
 */
package com.wellebex.trade.bank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsAccountBalanceQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsBankAccountQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsBankFutuTransBillPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.MacsReConnectedEvent;
import com.wellebex.common.model.BankBody;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.view.FundFlowView;
import com.wellebex.trade.bank.view.IDialogInterface;
import com.wellebex.trade.bank.view.OptionTransferView;
import com.wellebex.trade.bank.view.TransferView;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.widget.view.FuturesBankTabView;
import com.kingstar.info.infomanager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FuturesBankActivity extends TradeAbstractActivity implements
		View.OnClickListener, IDialogInterface {

	/**
	 * 银行转账类型： 转账的银行类型
	 */
	public static final String FUTURESBANKRMB = "0";
	public static final String FUTURESBANKDOLLOR = "1";
	public static final String FUTURESBANKHKDOLLOR = "2";
	private ViewPager viewPager;
	private FuturesBankTabView tabView;
	private ArrayList<View> pageViews;
	private ArrayList<String> tabTitles;
	/**
	 * Updated both by page swipes and by tab clicks; the 1011 response reads it to decide which
	 * transfer page to clear.
	 */
	private int currentPage = 0;// 当前页面
	private String entrustNo;
	/**
	 * Null means the bank list has not been loaded yet, and loadBankInfo then sends a query; an
	 * empty array means the account has no banks.
	 */
	private BankBody[] bankInfos;
	private TransferView rmbTransferView;
	private TransferView dollarTransferView;
	private OptionTransferView optionTransferView;
	private OptionTransferView secondOptionTransferView;
	private FundFlowView fundFlowView;// 资金流水

	private PopupWindow popupWindow;// 登录弹出窗
	/**
	 * Becomes true once the login popup has been shown or the pages have been built, so repeated
	 * focus changes do not build them again.
	 */
	private boolean popupShown = false;
	private Button returnButton;
	private Button submitButton;
	private EditText accountInput;
	private EditText passwordInput;
	private LinearLayout rootLayout;

	private FutsLoginPacket loginPacket;

	/**
	 * 登陆成功
	 */
	private boolean loginSucceeded = false;

	private Button accountButton;

	/**
	 * The EventBus registration here is undone in onDestroy. tabView must be looked up before
	 * initTabsAndPages runs, since that method sets its titles, and rootLayout later anchors the
	 * login popup.
	 */
	@Override
	protected void onWellebexInitPage() {
		super.onWellebexInitPage();
		EventBus.getDefault().register(this);
		viewPager = (ViewPager) findViewById(R.id.future_bank_viewpager);
		tabView = (FuturesBankTabView) findViewById(R.id.future_bank_tab);
		if ("1".equals(HsConfiguration.getInstance().getParamConfig()
				.getConfig("app_theme_style"))) {
			tabView.setSelectColor(ColorUtils.getThemeColor());
		}
		rootLayout = (LinearLayout) findViewById(R.id.ids);
		initTabsAndPages();
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup main) {
		// Inflates into getMainLayout() rather than into the passed-in container.
		View.inflate(context, R.layout.futures_bank_view, getMainLayout());
	}

	/**
	 * 查询银行信息
	 */
	private void loadBankInfo() {
		// Prefers the list cached in the session; only a missing list triggers a network query,
		// and the 452 reply fills bankInfos later. getBankType always returns 1, so the query goes
		// through the first branch.
		if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
			bankInfos = HsConfiguration.getInstance().getTradeInfoConfig()
					.getCurrentSession().getBankInfos(getBankType());

		}
		if (bankInfos == null) {
			showProgressDialog();
			if (getBankType() == 1) {
				RequestAPI.queryBankAccounts(networkHandler);
			} else if (getBankType() == 2) {
				RequestAPI.queryBankAccounts(networkHandler);
			}
			return;
		} else {
			// A non-null but empty list shows a dialog whose confirm button closes the activity,
			// so the screen cannot stay open without a bank.
			if (bankInfos.length == 0) {
				FutureTradeDialog.getInstance().createDialog(FuturesBankActivity.this, 0x12,
						"您没有银期转账相关银行！请确认");
				FutureTradeDialog.getInstance().getConfirmButton()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								FutureTradeDialog.getInstance().dismiss();
								finish();
							}
						});
				return;
			}
			// Both transfer pages receive the same bank array.
			rmbTransferView.setBankInfo(bankInfos);
			dollarTransferView.setBankInfo(bankInfos);
		}
	}

	@SuppressLint("HandlerLeak")
	private HsHandler networkHandler = new HsHandler() {

		@Override
		public void handleResponse(final Message msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Messages without an INetworkEvent are dropped before the progress dialog is
					// dismissed, so the dialog stays until onFinish.
					if (msg.obj == null || !(msg.obj instanceof INetworkEvent)) {
						return;
					}
					dismissProgressDialog();
					INetworkEvent networkEvent = (INetworkEvent) msg.obj;

					int errorNo = networkEvent.getReturnCode();
					// A non-zero return code shows the server's error text and skips dispatch by
					// function id.
					if (errorNo != 0) {
						String message = networkEvent.getErrorInfo();
						showFutureDialog(message);
					} else {
						int function = networkEvent.getFunctionId();
						byte[] data = networkEvent.getMessageBody();
						if (function == 452) {
							if (data != null) {
								FutsBankAccountQuery query = new FutsBankAccountQuery(
										data);
								int count = query.getRowCount();
								// No rows or no data set means the account has no banks, and the
								// list is left unchanged.
								if (count == 0 || query.getDataSet() == null) {
									showFutureDialog("您没有银期转账相关银行！请确认");
									return;
								}
								// The cursor is reset once, then advanced once per loop pass, so
								// pass i reads row i.
								query.beforeFirst();
								bankInfos = new BankBody[count];
								for (int i = 0; i < count; i++) {
									query.nextRow();
									bankInfos[i] = new BankBody();
									bankInfos[i]
											.setBankNo(query.getBankNo());
									bankInfos[i]
											.setBankName(query.getBankName());
									bankInfos[i].setMoneyType(query.getMoneyType());
									bankInfos[i].setBankAccount(query.getBankAccount());
									bankInfos[i]
											.setFundAccount(query
													.getInfoByParam("fund_account"));
									// Falls back to the "showpassword" field when the typed getter
									// returns blank.
									String showPassWord = query.getShowPassword();
									if (showPassWord == null
											|| showPassWord.trim().length() <= 0) {
										showPassWord = query
												.getInfoByParam("showpassword");
									}
									bankInfos[i].setShowPassword(showPassWord);
								}

								// The list is cached in the session so later visits skip the
								// query. The views then read it back through getBankInfos(1)
								// rather than from the local array.
								HsConfiguration.getInstance()
										.getTradeInfoConfig().getCurrentSession()
										.setBankInfos(bankInfos);
								rmbTransferView.setBankInfo(HsConfiguration
										.getInstance().getTradeInfoConfig()
										.getCurrentSession()
										.getBankInfos(1));
								dollarTransferView
										.setBankInfo(HsConfiguration
												.getInstance()
												.getTradeInfoConfig().getCurrentSession()
												.getBankInfos(1));
							}
						} else if (function == 1011) {
							FutsBankFutuTransBillPacket packet = new FutsBankFutuTransBillPacket(
									data);
							// Error number "0" means the transfer order was accepted. Only pages 0
							// and 1 have inputs to clear, and the refresh flag tells other trade
							// screens to reload.
							if (packet.getErrorNo().equals("0")) {
								showFutureDialog("转账委托成功，请查询流水！");
								if (currentPage == 0) {
									rmbTransferView.clearInputs();
								} else if (currentPage == 1) {
									dollarTransferView.clearInputs();
								}
								HsConfiguration.getInstance()
										.getTradeInfoConfig().setNeedRefresh(true);

							} else {
								String message = "转账委托失败！\n" + packet.getErrorInfo();
								showFutureDialog(message);
							}
						} else if (function == 1013) {
							if (data != null) {
								FutsAccountBalanceQuery query = new FutsAccountBalanceQuery(
										data);
								// Function 1013 is a balance reply; a reply with no rows is
								// treated as a failure before the error number is checked.
								if (query.getRowCount() <= 0 || query.getDataSet() == null) {
									String message = "获取银行余额失败!\n"
											+ query.getErrorInfo();
									showFutureDialog(message);
									return;
								}
								String status = query.getErrorNo();
								if (status.equals("0")) {
									query.beforeFirst();
									String balance = "";
									query.nextRow();
									// Sessions of type "3" show the "fetch_balance" field; all
									// others show "occur_balance".
									if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSessionType().equals("3")) {
										balance = query.getInfoByParam("fetch_balance");
									} else {
										balance = query.getInfoByParam("occur_balance");
									}
									// A blank balance with an entrust number means the request was
									// accepted but not yet answered. For example, balance "" and
									// entrust "123" sends a receipt query for "123" and shows that
									// number to the user.
									if (balance == null
											|| balance.trim().length() <= 0) {
										entrustNo = query.getEntrustNo();
										if (entrustNo.trim().length() > 0) {
											queryTransferResult(entrustNo);
											String message = "委托成功, 请到转账流水界面查询, 委托编号:"
													+ entrustNo;
											showFutureDialog(message);
										} else {
											String message = "获取银行余额失败!\n"
													+ query.getErrorInfo();
											showFutureDialog(message);
										}
									} else {
										showBalance(balance);
										// Only the first transfer page is given the balance.
										rmbTransferView.setBalance(balance);
									}
								} else {
									String message = "获取银行余额失败!\n"
											+ query.getErrorInfo();
									showFutureDialog(message);
								}
							}
						} else if (function == 1508) {
							// Reads "fetch_balance" from result index 2 and shows it as the
							// withdrawable amount on the second transfer page.
							TradeQuery query = new TradeQuery(networkEvent.getMessageBody());
							query.setIndex(2);
							String fetchable_balance = query.getInfoByParam("fetch_balance");
							dollarTransferView.setDesirableFund(fetchable_balance);
						} else if (function == 1012
								|| function == 418
								|| function == 2) {
							// Replies 1012, 418 and 2 are passed on with their id so the fund-flow
							// view can tell which query they answer.
							function = networkEvent.getFunctionId();
							byte[] body = networkEvent.getMessageBody();
							if (body != null) {
								fundFlowView.onQueryResponse(body, function);
							}
						}
					}
				}

			});
		}

		// Dismisses the progress dialog even when the reply was dropped above.
		@Override
		public void onFinish() {
			dismissProgressDialog();
		}
	};

	/**
	 * After a reconnect, reissues requests through the shared handler; disconnect events are
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateCharContent(MacsReConnectedEvent event) {
		if (!event.isConnected())
			return;
		if (networkHandler == null)
			return;
		RequestAPI.requestAfterReconnect(networkHandler);
	}

	/**
	 * The receipt reply comes back to networkHandler like every other query.
	 */
	private void queryTransferResult(String entrustNo) {
		RequestAPI.queryTransferReceipt(entrustNo,
				2,
				networkHandler);
	}

	protected void setDefaultDataSet(TradeQuery request) {
	}

	private void showBalance(String balance) {
		String message = "银行余额为：" + balance;
		showFutureDialog(message);
	}

	/**
	 * The pattern gives the date, a space, the time with seconds, and a trailing space;
	 * createSession stores this as the login time.
	 */
	public String getCurrentTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss ");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void showDialog() {
		showProgressDialog();
	}

	/**
	 * Serves the fixed pageViews list. instantiateItem returns the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		// 切换页卡时，提供要显示原来位置视图
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		// 建立页卡时，提供要显示的新位置视图
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		// 判断当前是否是由instantiateItem方法产生的
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The analytics event fires only when moving onto page 2 from another page, not when
			// page 2 is selected again.
			if (currentPage != 2 && position == 2) {
				MobclickAgentUtils.onEvent(FuturesBankActivity.this, "pipelineQuery");
			}
			currentPage = position;
			// Pages 3 and 4 exist only for the "yaqhhq" channel, so the views may be null here.
			if (position == 3) {
				if (optionTransferView != null) {
					optionTransferView.queryBalance();
				}
			}
			if (position == 4) {
				if (secondOptionTransferView != null) {
					secondOptionTransferView.queryBalance();
				}
			}
			// The fund-flow page reloads each time it is selected.
			if (position == 2 && fundFlowView != null) {
				fundFlowView.refresh();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// The tab indicator follows the partial scroll offset, not only settled pages.
			tabView.updateIndicator(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		// Passes the literal key "common_question_url" as the URL extra, while the header item
		// passes the configured value for that key.
		if (buttonId == R.id.account_button) {// 常见问题
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("key_url", "common_question_url");
			intent.putExtra("activity_title_key", "常见问题");
			startActivity(intent);

		}
	}

	@Override
	public CharSequence getCustomeTitle() {
		return getString(R.string.activity_title_future_bank);
	}

	@Override
	protected void createTitleView() {
		super.createTitleView();
		// The added item has type "head_text", which onHeaderClick handles.
		if (HsConfiguration.getInstance().getParamConfig()
				.getBoolean("common_question_show")) {
			mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("head_text", "常见问题")});
		}
	}

	@Override
	public void onHeaderClick(String type) {
		if (type.equals("head_text")) {
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("key_url",
					HsConfiguration.getInstance().getParamConfig()
							.getConfig("common_question_url"));
			intent.putExtra("activity_title_key", "常见问题");
			startActivity(intent);
		} else {
			super.onHeaderClick(type);
		}
	}

	/**
	 * Always returns 1, which selects the first bank type everywhere it is used.
	 */
	private int getBankType() {
		return 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		// Closes any open keyboard popups before pausing and then drops the reference.
		if (mSoftKeyBoard != null && mSoftKeyBoard.isKeyboardShowing()) {
			mSoftKeyBoard.dismissPopups();
		}
		mSoftKeyBoard = null;
		super.onPause();
	}

	/**
	 * Dialog type 8 is used for every plain message on this screen.
	 */
	public void showFutureDialog(String message) {
		FutureTradeDialog.getInstance().createDialog(this, 8,
				message);
		FutureTradeDialog.getInstance().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Session session = HsConfiguration.getInstance().getTradeInfoConfig()
				.getCurrentSession();
		// Without a current session, nothing on this screen can be queried, so it closes.
		if (session == null) {
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, both gained and lost, and only when the special-transfer
		// flag is configured.
		if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_special_bank_transfer")) {
			checkSpecialBankLogin(hasFocus);
		}

	}

	private void checkSpecialBankLogin(boolean hasFocus) {
		Session session = HsConfiguration.getInstance().getTradeInfoConfig()
				.getCurrentSession();
		if (session != null && session.getSessionType().equals("3")) {
			// When the popup takes focus, the activity loses it. If focus comes back, for example
			// after the return button dismissed the popup, and login has not succeeded, the
			// activity closes.
			if (popupShown && hasFocus && !loginSucceeded) {
				finish();
			}
			Session futuresession = session.getBankSession();
			if (futuresession != null) {

				String accountId = futuresession.getLoginInfo().get(
						"account_content");
				String passWord = futuresession.getLoginInfo().get(
						"password");
				// An existing bank session whose "account_content" equals the session's fund
				// account skips the popup and builds the pages directly.
				if (!popupShown
						&& session.getFundAccount().equals(accountId)) {
					initTabsAndPages();
					popupShown = true;
					loginSucceeded = true;
				}
			}
			if (!popupShown) {
				initPopuptWindow();
				// Full-screen popup anchored to the top of rootLayout; the listeners below are
				// attached after it is shown.
				popupWindow.showAtLocation(rootLayout, Gravity.TOP, 0, 0);
				popupShown = true;

				returnButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						finish();

					}
				});
				submitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Resets loginSucceeded before validating; both fields must be non-blank
						// after trimming before doLogin runs.
						popupShown = true;
						loginSucceeded = false;
						String futuresAccountContent = accountInput
								.getEditableText().toString();
						String futuresPassword = passwordInput
								.getEditableText().toString();
						if (Tool.isTrimEmpty(futuresAccountContent)) {
							TradeTools.showToastText("资金账号不能为空");
							return;
						}
						if (Tool.isTrimEmpty(futuresPassword)) {
							TradeTools.showToastText("交易密码不能为空");
							return;
						}
						doLogin(futuresAccountContent, futuresPassword);
					}
				});
			}
		} else {
			// Sessions not of type "3" need no bank login and build the pages once.
			if (!popupShown) {
				initTabsAndPages();
				popupShown = true;
			}
		}
		if (!popupShown) {
			initTabsAndPages();
			popupShown = true;
		}
	}

	/**
	 * The popup is created focusable, so it receives the key input for the account and password
	 * fields.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.reserve_monney_popwindow, null, false);
		bindPopupViews(popupWindow_view);
		popupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					return false;
				}
				return false;
			}
		});

	}

	/**
	 * 获取弹出框中控件
	 *
	 */
	private void bindPopupViews(View view) {
		returnButton = (Button) view.findViewById(R.id.reture);
		submitButton = (Button) view.findViewById(R.id.submits);
		accountInput = (EditText) view.findViewById(R.id.edittext_name);
		passwordInput = (EditText) view.findViewById(R.id.edittext_password);
	}

	/**
	 * Rebuilds all tabs and pages on every call, including after a successful popup login. Titles
	 * and pages must stay in the same order and count: three normally and five for the "yaqhhq"
	 * channel.
	 */
	private void initTabsAndPages() {
		pageViews = new ArrayList<View>();
		tabTitles = new ArrayList<>();
		tabTitles.add("银行转期货");
		tabTitles.add("期货转银行");
		tabTitles.add("流水查询");
		if ("yaqhhq".equals(Tool.getChannelId())) {
			tabTitles.add("期货转期权");
			tabTitles.add("期货转银行");
		}
		tabView.setTitles(tabTitles);
		tabView.buildTabs(0);
		tabView.setBackgroundColor(getResources().getColor(R.color.color_f6f6f8));

		// The second argument tells the two transfer views apart; both send their requests through
		// networkHandler.
		rmbTransferView = new TransferView(this, 0, networkHandler);
		dollarTransferView = new TransferView(this,
				1, networkHandler);
		fundFlowView = new FundFlowView(this);
		fundFlowView.setHandler(networkHandler);

		pageViews.add(rmbTransferView);
		pageViews.add(dollarTransferView);
		pageViews.add(fundFlowView);
		if ("yaqhhq".equals(Tool.getChannelId())) {
			optionTransferView = new OptionTransferView(this, 1);
			secondOptionTransferView = new OptionTransferView(this, 2);
			pageViews.add(optionTransferView);
			pageViews.add(secondOptionTransferView);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.addOnPageChangeListener(pageChangeListener);

		tabView.setTitleClickListener(new FuturesBankTabView.onTitleClickListener() {

			@Override
			public void onTitleClick(int tabPosition) {
				// Tab clicks set currentPage directly as well as through the page listener.
				viewPager.setCurrentItem(tabPosition);
				currentPage = tabPosition;
			}
		});

		// Runs last, because it fills the transfer views created above.
		loadBankInfo();
	}

	/**
	 * Each comma-separated entry of "trade_servers_list" is split on ':' into four fields. Field 3
	 * is the server name, field 2 the front id and field 0 the subsystem number; for example
	 * "a:b:c:d" maps d to c and d to a.
	 */
	private void doLogin(String futuresAccountContent, String futuresPassword) {
		String tradeServersList = HsConfiguration.getInstance()
				.getParamConfig()
				.getConfig("trade_servers_list");
		Map<String, String> frontIdMap = new HashMap<String, String>();
		Map<String, String> subNoMap = new HashMap<String, String>();
		String t[] = tradeServersList.split(",");
		for (int i = 0; i < t.length; i++) {
			String tmp[] = t[i].split(":");
			if (tmp[1] != null) {
				frontIdMap.put(tmp[3], tmp[2]);
				subNoMap.put(tmp[3], tmp[0]);
			}
		}
		loginPacket = new FutsLoginPacket();
		// The same input content "1" is stored in the session built by createSession.
		loginPacket.setInputContent("1");

		loginPacket.setAccountContent(futuresAccountContent);
		loginPacket.setPassword(futuresPassword);
		loginPacket.setOpStation(HsConfiguration.getInstance().getRuntimeConfig()
				.getDeviceId());
		loginPacket.setInfoByParam("trade_server", Tool.formatTradeServer(frontIdMap
				.get("金仕达")));
		loginPacket.setInfoByParam("subsystem_no", subNoMap.get("金仕达"));
		String trade_server = frontIdMap.get("金仕达");
		// appId和authCode；
		String penetrating_regulation_message = HsConfiguration.getInstance()
				.getParamConfig()
				.getConfig("penetrating_regulation_message");
		// Each comma-separated entry has the form server:appId:authCode, and only entries whose
		// first field equals the chosen trade server add the app id, auth code and device system
		// info.
		if (!Tool.isEmpty(penetrating_regulation_message)) {
			String tmpPenetrating_regulation_message[] = penetrating_regulation_message
					.split(",");
			for (int i = 0; i < tmpPenetrating_regulation_message.length; i++) {
				String tmp[] = tmpPenetrating_regulation_message[i].split(":");
				if (tmp[0].equals(trade_server)) {

					loginPacket.setInfoByParam("app_id", tmp[1]);
					loginPacket.setInfoByParam("auth_code", tmp[2]);
					loginPacket.setInfoByParam("app_sys_info", infomanager
							.getSystemInfo(HsConfiguration.getInstance()
									.getContext()));
				}
			}

		}
		// The reply goes to loginHandler, not networkHandler, so it never reaches the transfer
		// dispatch.
		RequestAPI.sendRequest(loginPacket, loginHandler);
	}

	/**
	 * Success needs both a zero return code and error number "0". loginSucceeded is set true so
	 * the focus regained after the popup closes does not finish the activity. The new session is
	 * attached as the current session's bank session, and the pages are then rebuilt.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			INetworkEvent mNetworkEvent = (INetworkEvent) msg.obj;
			dismissProgressDialog();
			if (mNetworkEvent.getReturnCode() == 0
					&& mNetworkEvent.getErrorNo()
							.equals("0")) {
				popupWindow.dismiss();
				loginSucceeded = true;
				Session session = createSession(mNetworkEvent);
				HsConfiguration.getInstance().getTradeInfoConfig()
						.getCurrentSession().setBankSession(session);
				initTabsAndPages();
			} else {
				// On failure, both inputs are cleared and the popup stays open for another
				// attempt.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						accountInput.setText("");
						passwordInput.setText("");
						TradeTools.showToastText("登录失败，请重新登录");
					}
				});
			}

		}
	};

	/**
	 * Runs on a timer thread and shows the login-failed toast from there.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			TradeTools.showToastText("登录失败，请重新登录");
			loginHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	// 产生session
	private Session createSession(INetworkEvent networkEvent) {
		// Returns null unless the function id is 200 or 28017 and the reply carries a non-blank
		// "fund_account".
		Session session = null;
		int functionId = networkEvent.getFunctionId();
		if (functionId == 200
				|| functionId == 28017) {

			TablePacket packet = new TablePacket(networkEvent.getMessageBody());
			String fund_account = packet.getInfoByParam("fund_account");
			if (fund_account == null || fund_account.trim().length() <= 0) {
				TradeTools.showToastText(packet.getErrorInfo());
				Log.i("返回值", "getTradeSession: " + packet.getErrorInfo());
				return null;
			}
			Map<String, String> extend = new HashMap<String, String>();
			extend.put("fund_account", fund_account);
			String branch_no = packet.getInfoByParam("branch_no");
			if (branch_no != null && branch_no.trim().length() > 0) {
				extend.put("branch_no", branch_no);
				extend.put("op_branch_no", branch_no);
			}
			extend.put("client_id", packet.getInfoByParam("client_id"));
			extend.put("init_date", packet.getInfoByParam("init_date"));
			extend.put("client_name", packet.getInfoByParam("client_name"));
			extend.put("client_rights", packet.getInfoByParam("client_rights"));
			extend.put("input_content", "1");
			extend.put("content_type", "0");
			// The typed account and password are read back from the popup fields;
			// checkSpecialBankLogin later compares "account_content" with the fund account.
			extend.put("account_content", accountInput.getText().toString());
			extend.put("password", passwordInput.getText().toString());
			// Trade server and subsystem number are fixed values here, not the ones chosen in
			// doLogin.
			extend.put("trade_server", "trade_futures_default");
			extend.put("subsystem_no", "111");
			extend.put("SessionNo", packet.getInfoByParam("SessionNo"));
			extend.put("UserCode", packet.getInfoByParam("UserCode"));
			extend.put("UserParam1", packet.getInfoByParam("UserParam1"));
			extend.put("UserParam2", packet.getInfoByParam("UserParam2"));
			extend.put("UserParam3", packet.getInfoByParam("UserParam3"));
			session = new Session();
			session.setLoginInfo(extend);
			// The trade type is a copy of the first configured trade type.
			TradeType tradeType = HsConfiguration.getInstance()
					.getTradeInfoConfig().getTradeTypes()
					.get(0).copy();
			packet.getInfoByParam("asset_type");
			session.setTradeType(tradeType);
			session.setAccountType("1");
			session.setAccountTypeName("资金账号");
			session.setLoginTime(getCurrentTime());
			session.setAlertType("1");
			session.setRapidTradeFlag("1");
		}
		return session;
	}

}
