/*
 * Lists the futures positions of the current trade session and keeps their floating profit up to
 * date. A TradeQuery comes in through setChicangData, either from a caller or from the
 * eventHandler hold-query reply. It is filtered and bound to the adapter, and it starts a quote
 * request. The priceUpdateHandler reply fills the upper-case price caches, rebuilds the
 * FutureCodeMessage rows, runs getHoldProfit and pushes the totals to the trade panel; receiveAuto
 * repeats this on each pushed price. A quick reverse sends a closing order through messageHandler,
 * and its confirmation may send a reopening order that is answered on eventHandler. setTradeView
 * and setCallBack must run before data arrives, and setRealTimeData before a reverse click,
 * because those paths use the values without null checks.
 */
package com.wellebex.trade.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsContractBailQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.hswidget.AutofitTextView;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.receiver.BackHandOpenHandler;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.RiskUtils;
import com.wellebex.business.utils.SchemeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.constant.Keys;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.PingCangModel;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.trade.R;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.adapter.FutureDataSetTableAdapter;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.model.FutureCodeMessage;
import com.wellebex.trade.query.view.DataSetTableView;
import com.wellebex.trade.utils.TradeTools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 期货持仓视图。
 */
public class FutureChicangView extends LinearLayout implements AdapterView.OnItemClickListener, AutoPushListener, HoldItemClick {
	public static final String CHARSET = "utf-8";

	/** 反手开仓匹配时限（毫秒） */
	private static final long ORDER_TIMEOUT_MS = 10_000L;

	/** 无对应列时的占位索引 */
	private static final int NO_SELECTION = -1;

	/** 空标题占位符 */
	private static final String EMPTY_TITLE = "empty";

	/**
	 * Cursor-style result set of the current positions: setIndex picks the row that getInfoByParam
	 * reads, so every reader moves the cursor first. setChicangData replaces it and filters it in
	 * place.
	 */
	protected TradeQuery tradeQuery;
	/**
	 * Last query handed to setTradeQuery and returned by getLastQuery; after setChicangData it is
	 * the same object as tradeQuery.
	 */
	private TradeQuery lastQuery;

	// 反手操作相关
	private long requestTime;
	/**
	 * The first-leg packet of a split close, kept so that handleNetworkMessage can resend the same
	 * object with the remaining amount and direction "2" once the first leg is confirmed.
	 */
	private FutsEntrustConfirmPacket pendingPacket;
	/**
	 * Copy of the reverse message for the second leg of a split, with its amount set to
	 * enableAmount minus todayOpenAmount; it is stored under the second leg's request id.
	 */
	private FutureFanShouMessage pendingMessage;

	// 拆分委托相关
	/** 是否等待拆分第二部分委托 */
	private boolean pendingSplit = false;
	/**
	 * Request id of the leg that closes today's positions (direction "4") on F3/F5 exchanges.
	 */
	private int splitRequestId;
	/**
	 * Request id of an unsplit close or of the remaining leg; like splitRequestId, it is the key
	 * into TradeRunTimeValue.backHandMessages that the 1004 reply looks up by event id.
	 */
	private int reverseRequestId;
	/**
	 * Parsed from enable_amount and today_open_amount in submitReverseOrder and read again when
	 * the second leg is sent, so they must hold between the two legs.
	 */
	private int enableAmount = 0;
	private int todayOpenAmount = 0;

	/**
	 * List position of the row last expanded by selectRow; the listeners collapse it after
	 * forwarding, and the hold-query reply resets it to -1.
	 */
	public int expandedPosition = -1;

	// 交易信息
	private String orderTypeCode;
	/**
	 * Contract code resolved through CodeMessage, or replaced by a 1510 reply; used in the reverse
	 * packet and in buildFanShouMessage.
	 */
	private String productCode;
	/**
	 * Contract code of the row chosen in selectRow, passed as "code" to the condition-order and
	 * stop-profit pages.
	 */
	private String selectedCode;
	/**
	 * Direction text of the selected row. stopProfitListener maps any value containing 买 or 多 to
	 * "1" and everything else to "2", so the initial empty string yields "2".
	 */
	private String entrustBs = "";
	/**
	 * Set through setPrices. submitReverseOrder stops when sellPrice is empty, whatever the
	 * position side, and later refuses when the price for the position's own side is empty or "0".
	 */
	private String buyPrice, sellPrice;
	/**
	 * Row of tradeQuery for the selected position; each action listener and submitReverseOrder
	 * call tradeQuery.setIndex(selectedIndex) before reading contract fields.
	 */
	private int selectedIndex;
	/**
	 * Written as the futures direction of the reverse packet; both reverse paths set it to 2 just
	 * before submitReverseOrder, and the F3/F5 branches overwrite the packet value.
	 */
	private int actionType;

	protected ListView listView;
	private LinearLayout bottomLayout;
	/**
	 * Bottom bar cells: row count, the sum of real_amount, and total floating profit truncated to
	 * a whole number.
	 */
	private TextView bottomCountView, bottomAmountView, bottomProfitView;
	/**
	 * Created on the first bindHoldAdapter call; later refreshes reuse it, and setProfitMap shares
	 * positionProfits with it for per-row profit display.
	 */
	protected FutureDataSetTableAdapter<ChicangItemView> holdAdapter;

	/**
	 * Host context, expected to be an Activity because bindHoldAdapter casts it for runOnUiThread;
	 * progress dialogs and touch interception act only when it is an AbstractBaseActivity.
	 */
	private Context context;
	/**
	 * Read once when the view is built; "1" makes reverse orders and reverse messages carry a seat
	 * number.
	 */
	private String seatFlag = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatSupportFlag();
	/**
	 * Minimum price step of the contract, used by the "超价" price mode: with a best ask of 3500 and
	 * a step of 1, a short position is reversed at 3501.0.
	 */
	private float priceOffset = 0;
	/**
	 * Up to the first six display-column titles from setTitles; slots beyond the column count stay
	 * null and are skipped when matching.
	 */
	private String[] titles;
	/**
	 * Quote snapshot from setRealTimeData; submitReverseOrder reads its depth and limit prices
	 * directly, while buildFanShouMessage checks it for null.
	 */
	private Realtime realtime;
	protected Handler chiCangHandler;

	/**
	 * Trade panel that receives row selections, refresh requests, forward notices and money
	 * updates; most calls on it have no null check.
	 */
	private FutureTradeMiddleListener tradeListener;
	public boolean rowExpanded = false;	//展开状态
	/**
	 * Display indexes matched to titles by setTitles, padded with NO_SELECTION entries.
	 */
	public ArrayList<Integer> columnIndexes;
	private ArrayList<String> columnNames;

	/** 股票列表 */
	private ArrayList<Stock> stockList = new ArrayList<>();

	// 行情价格缓存
	private Map<String, String> latestPrices = new ConcurrentHashMap<>();
	/**
	 * Previous-close cache keyed by upper-case code; the 3001 quote reply fills it and receiveAuto
	 * only overwrites keys that are already present.
	 */
	private Map<String, String> prevClosePrices = new HashMap<>();
	/**
	 * Settlement cache with the same keys and update rules as prevClosePrices; it is filled from
	 * getSettlementPrice.
	 */
	private Map<String, String> prevSettlePrices = new HashMap<>();
	/**
	 * Floating profit per position, keyed by upper-case future code plus entrust_bs plus
	 * hedge_type, so a long and a short in the same contract get separate entries.
	 */
	private Map<String, Double> positionProfits = new HashMap<>();

	// 持仓信息
	private List<FutureCodeMessage> holdMessages = new CopyOnWriteArrayList<>();

	private List<StockInfoNew> stockInfoList = new ArrayList<>();
	/**
	 * Rebuilt from stockList on every getCodeInfos call, so the push service sees the contracts of
	 * the latest quote request.
	 */
	private CopyOnWriteArrayList<StockInfoNew> codeInfoList = new CopyOnWriteArrayList<>();
	/**
	 * Upper-case future code mapped to the set of entrust_bs values held, excluding hedge_type "1"
	 * rows; it is sent to the trade panel after each data load.
	 */
	private HashMap<String, HashSet<String>> directionsByCode = new HashMap<>();
	/** 持仓回调 */
	public CallBackChiCang callBack = null;

	/**
	 * Time of the last hold query. Starting at -1 lets the first requestHoldData call pass the
	 * 2000 ms gate.
	 */
	private long lastRefreshTime = -1;
	/**
	 * 行情查询回调Handler
	 */
	private Handler priceUpdateHandler = new Handler() {
		// Handles quote replies from H5DataCenter. The 4001 branch refreshes names and prices of
		// codes already in stockList and replaces only prices that are already cached. The 3001
		// branch rebuilds all three price caches from scratch and then reloads the whole hold
		// view.
		public void handleMessage(Message msg) {

			// 更新现价
			if (msg.what == 3001 || msg.what == 4001) {
				ArrayList<Realtime> mSrvRealtimeList = new ArrayList<Realtime>();
				DataCenterMessage tdxDataCenterMsg = (DataCenterMessage) msg.obj;
				// getData receives an empty list and returns the parsed quotes; only the returned
				// list is read.
				List<Realtime> realtimes = tdxDataCenterMsg.getData(mSrvRealtimeList);
				if (msg.what == 4001) {
					for (int i = 0; i < realtimes.size(); i++) {
						for (int j = 0; j < stockList.size(); j++) {
							Realtime rt = realtimes.get(i);
							Stock srvStock = realtimes.get(i).getStock();
							if (stockList.get(j).getCode().equals(srvStock.getCode())) {
								stockList.get(j).setStockName(srvStock.getStockName());
								stockList.get(j).getmCodeInfoNew().setStockName(srvStock.getStockName());
								stockList.get(j).setNewPrice(rt.getNewPrice());
								stockList.get(j).setPrevClosePrice(rt.getPrevClosePrice());
								stockList.get(j).setPrevSettlementPrice(rt.getPrevSettlementPrice());
								stockList.get(j).setNewPrice(rt.getNewPrice());
								stockList.get(j).setChiCang(rt.getChiCang());
								stockList.get(j).setRiZeng(rt.getRiZeng() + "");
								stockList.get(j).setAmount(rt.getTotalVolume() + "");
								// Only codes already cached are replaced, so a 4001 reply never
								// adds a new code to latestPrices.
								if (latestPrices.containsKey(srvStock.getCode().toUpperCase())) {
									latestPrices.remove(srvStock.getCode().toUpperCase());
									latestPrices.put(srvStock.getCode().toUpperCase(), rt.getNewPrice() + "");
								}
							}
						}
						// Runs once per quote in the reply, because it sits inside the outer loop;
						// each run rebuilds the messages and recomputes profit.
						refreshHoldViews();
					}
				} else if (msg.what == 3001) {
					// Cleared first so that codes no longer held drop out of the cache before the
					// new quotes are written.
					latestPrices.clear();
					for (int i = 0; i < realtimes.size(); i++) {
						for (int j = 0; j < stockList.size(); j++) {
							Stock srvStock = realtimes.get(i).getStock();
							if (stockList.get(j).getCode().equals(srvStock.getCode())) {
								stockList.get(j).setStockName(srvStock.getStockName());
								stockList.get(j).getmCodeInfoNew().setStockName(srvStock.getStockName());
								stockList.get(j).setNewPrice(((float) realtimes.get(i).getNewPrice()));
								stockList.get(j).setPrevClosePrice((float) realtimes.get(i).getPrevClosePrice());
								stockList.get(j).setPrevSettlementPrice((float) realtimes.get(i).getPrevSettlementPrice());
								stockList.get(j).setNewPrice((float) realtimes.get(i).getNewPrice());
								stockList.get(j).setChiCang(realtimes.get(i).getChiCang());
								stockList.get(j).setRiZeng( realtimes.get(i).getRiZeng() +"");
								stockList.get(j).setAmount( realtimes.get(i).getTotalVolume()+"");
								// Keys are upper-cased to match the lookups in getHoldProfit and
								// receiveAuto.
								latestPrices.put(srvStock.getCode().toUpperCase(), realtimes.get(i).getNewPrice() + "");
								prevClosePrices.put(srvStock.getCode().toUpperCase(), realtimes.get(i).getPrevClosePrice() + "");
								prevSettlePrices.put(srvStock.getCode().toUpperCase(), String.valueOf(realtimes.get(i).getSettlementPrice()));
							}
						}
					}
					// Rebuilds messages, profit, titles, adapter and bottom bar, and re-registers
					// for pushed quotes now that prices exist.
					reloadHoldData();
				}
			}
		}
	};


	public void setCallBack(CallBackChiCang callBack) {
		this.callBack = callBack;
	}

	/**
	 * Must be set before any hold data or click arrives, since those paths call the listener
	 * directly.
	 */
	public void setTradeView(FutureTradeMiddleListener chicang) {
		this.tradeListener = chicang;
	}

	/**
	 * The only constructor; it inflates the layout at once, so child views exist as soon as the
	 * view is built.
	 */
	public FutureChicangView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the layout into this view and caches the list and bottom-bar views. The column
	 * lists are created here so that setTitles can clear them on every load.
	 */
	private void initViews() {
		FutureChicangView.inflate(context, R.layout.future_trade_chicang_view_new, this);

		listView = (ListView) findViewById(android.R.id.list);
		bottomLayout = (LinearLayout) findViewById(R.id.chicang_bottom);
		bottomCountView = (TextView) findViewById(R.id.bottom_tv0);
		bottomAmountView = (TextView) findViewById(R.id.bottom_tv2);
		bottomProfitView = (TextView) findViewById(R.id.bottom_tv5);
		// The profit cell may shrink its text to fit, but not below 12 dp.
		if (bottomProfitView instanceof AutofitTextView) {
			((AutofitTextView) bottomProfitView).setMinTextSize(Tool.dpToPx(12.0F));
		}
		listView.setOnItemClickListener(this);

		columnNames = new ArrayList<String>();
		columnIndexes = new ArrayList<Integer>();
	}

	/**
	 * Intent most recently built by an action listener; each listener replaces it before
	 * forwarding.
	 */
	private Intent forwardIntent;

	/*点击反手功能*/
	private View.OnClickListener reverseClickListener = new View.OnClickListener() {
		// Runs only after the risk test passes. With "trade_confirm" off, it closes any open
		// shared dialog and submits at once; with it on, it shows a confirmation naming the
		// configured "fanshou_price" mode, and the confirm button submits.
		public void onClick(View v) {
			UserLogUtils.getInstance().logEvent("反手");

			String priceMode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("fanshou_price");

			if (RiskUtils.checkRiskTest()) {
				if (!HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_confirm")) {
					actionType = 2;
					// FutureTradeDialog is a shared instance, so a dialog left open by an earlier
					// action is closed before the order goes out.
					if (null != FutureTradeDialog.getInstance()) {
						FutureTradeDialog.getInstance().dismiss();
					}
					submitReverseOrder();
				} else {
					String s = "确定快捷反手？"+"\n"+"反手下单方式["+priceMode+"]";
					FutureTradeDialog.getInstance().createDialog(context, 18, s);
					// The confirm listener is replaced on each click, so one confirmation triggers
					// a single submit.
					FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actionType = 2;
							MobclickAgentUtils.onEvent(context, "tradeBackHand");
							FutureTradeDialog.getInstance().dismiss();
							submitReverseOrder();

						}
					});
					FutureTradeDialog.getInstance().show();
				}
			}
		}
	};

	/*反手委托回调Handler*/
	Handler messageHandler = new HsHandler() {
		@Override
		public void handleResponse(Message msg) {
			handleNetworkMessage(msg);
		}

		@Override
		public void onFinish() {
		}
	};

	/*反手开仓委托及持仓查询回调Handler*/
	HsHandler eventHandler = new HsHandler() {
		@Override
		public void handleResponse(Message msg) {
			// Replies to the reverse opening order (1004) and to the hold query (1503) land here;
			// other function ids are ignored.
			if (msg.obj == null) {
				return;
			}

			if (msg.obj instanceof INetworkEvent) {
				INetworkEvent networkEvent = (INetworkEvent) msg.obj;

				switch (networkEvent.getFunctionId()) {
					case 1004:
						FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket(networkEvent.getMessageBody());
						String EntrustNo = packet.getEntrustNo();
						String s = null;
						// The entrust number appears only when it is non-blank; after the dialog,
						// the trade panel is told to refresh and that an entrust succeeded.
						if (null != EntrustNo && EntrustNo.trim().length() > 0) {
							s = "委托成功" + "\n" + "委托编号：" + EntrustNo;
						} else {
							s = "委托成功";
						}
						FutureTradeDialog.getInstance().createDialog(context, 8, s);
						FutureTradeDialog.getInstance().show();
						MobclickAgentUtils.onEvent(context, "trade_ID");
						tradeListener.onRefresh();
						tradeListener.onTradeEvent(Keys.TRADE_ENTRUST_SUCCESS);
						break;

					case 1503:
						TradeQuery data = new TradeQuery(networkEvent.getMessageBody());
						HashMap<String, Object> record = new HashMap<String, Object>();
						Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
						// Without a session the reply is dropped before anything is cached or
						// shown.
						if (session == null) {
							return;
						}
						// The cache key is the client id concatenated with the fund account, and
						// the map holds only this one entry.
						String key = session.getClientId() + session.getFundAccount();
						record.put(key, data);
						HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setHoldQuery(data);
						HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setHoldQueryMap(record);
						// Expansion state is reset because row positions in the new data may refer
						// to different positions.
						expandedPosition = -1;
						rowExpanded = false;
						setChicangData(data);
						break;
				}
			}
		}

		@Override
		public void onFinish() {
		}
	};

	private View.OnClickListener rowButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag carries the row position: the row is collapsed, remembered as selected and
			// scrolled into view.
			if (v.getTag() != null) {
				if (Tool.isNumber(v.getTag().toString())) {
					setRowExpanded(Integer.parseInt(v.getTag().toString()), false);
				}
				rowExpanded = false;
				selectedIndex = Integer.parseInt(v.getTag().toString());
				listView.setSelection(Integer.parseInt(v.getTag().toString()));
			}
		}
	};

	private View.OnClickListener conditionOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserLogUtils.getInstance().logEvent("条件单");

			// Forwarding happens only when the risk test passes; the contract code of the selected
			// row builds the page URL, and beforeForward lets the panel prepare before leaving.
			if (RiskUtils.checkRiskTest()) {
				tradeQuery.setIndex(selectedIndex);
				String contractCode = tradeQuery.getInfoByParam("contract_code");
				forwardIntent = new Intent();
				forwardIntent.putExtra("title", "条件单");
				forwardIntent.putExtra("URL", Tool.getConditionOrderUrl(contractCode));
				forwardIntent.putExtra("code", selectedCode);
				tradeListener.beforeForward();
				ForwardUtils.forward(context, "2-8-16", forwardIntent);
			}

		}
	};

	private View.OnClickListener stopProfitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserLogUtils.getInstance().logEvent("止盈止损");

			MobclickAgentUtils.onEvent(context, "tradeProfitLoss");

			if (RiskUtils.checkRiskTest()) {
				tradeQuery.setIndex(selectedIndex);
				String contractCode = tradeQuery.getInfoByParam("contract_code");
				forwardIntent = new Intent();
				forwardIntent.putExtra("title", "止盈止损");
				// Example: "多" or "买入" gives "1", and "卖出" gives "2"; the value picks the side of
				// the stop-profit/stop-loss page.
				String bullorbear = entrustBs.indexOf("买") != -1 || entrustBs.indexOf("多") != -1 ? "1" : "2";
				forwardIntent.putExtra("URL", Tool.getStopProfitLossUrl(contractCode, bullorbear));
				forwardIntent.putExtra("code", selectedCode);
				tradeListener.beforeForward();
				ForwardUtils.forward(context, "2-8-17", forwardIntent);
			}
			// The row collapses even when the risk test fails and nothing is forwarded.
			setRowExpanded(expandedPosition, false);
		}
	};

	private View.OnClickListener exerciseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserLogUtils.getInstance().logEvent("期权行权");

			// Unlike the order actions, exercise and abandon run no risk test; they pass the
			// contract code and a pager value to the target page.
			tradeQuery.setIndex(selectedIndex);
			String contractCode = tradeQuery.getInfoByParam("contract_code");
			forwardIntent = new Intent();
			forwardIntent.putExtra("title", "期权行权");
			forwardIntent.putExtra("pager", "exercise");
			forwardIntent.putExtra("code", contractCode);
			tradeListener.beforeForward();
			ForwardUtils.forward(context, "4-1", forwardIntent);
			setRowExpanded(expandedPosition, false);
		}
	};

	private View.OnClickListener abandonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserLogUtils.getInstance().logEvent("放弃行权");

			tradeQuery.setIndex(selectedIndex);
			String contractCode = tradeQuery.getInfoByParam("contract_code");
			forwardIntent = new Intent();
			forwardIntent.putExtra("title", "放弃行权");
			forwardIntent.putExtra("pager", "abandon");
			forwardIntent.putExtra("code", contractCode);
			tradeListener.beforeForward();
			ForwardUtils.forward(context, "4-2", forwardIntent);
			setRowExpanded(expandedPosition, false);
		}
	};

	private View.OnClickListener arbitrageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 打开套利说明页面
			String url = HsConfiguration.getInstance().getParamConfig().getConfig("arbitrage_explain_url");
			if (TextUtils.isEmpty(url)) {
				ToastTools.showToast(context, "未配置套利说明地址");
				return;
			}

			// Opened through the center-control dispatcher against the activity currently in
			// front.
			CenterControlData data = new CenterControlData();
			data.setEvt(url);
			data.setText("套利说明");
			CenterControlUtils.handleIconClick(data, HsActivityManager.getInstance().getCurrentActivity());
		}
	};

	// 保证金和盈亏缓存
	float chiCangMargin = 0, totalProfit = 0, chiCangSurplus = 0, reserveValue = 0;
	/**
	 * Today's profit against previous close, rounded half-up to 2 decimals by getHoldProfit and
	 * sent by pushMarginAndProfit; it is "0" until the first computation.
	 */
	String profitText = "0";

	/**
	 * Records the query for getLastQuery and, when a callback is registered, tells it that the
	 * query changed.
	 */
	public void setTradeQuery(TradeQuery data) {
		this.lastQuery = data;

		if (callBack != null) {
			callBack.onQueryChanged();
		}
	}

	/** 按配置的反手价格方式提交反手委托 */
	private void submitReverseOrder() {
		// Taken before any check, so the 10 000 ms window in confirmReverseOrder counts from the
		// click even if this attempt stops early.
		requestTime = System.currentTimeMillis();
		if (Tool.isEmpty(sellPrice)) {
			TradeTools.showToastText("价格没有返回，请稍后重试");
			return;
		}
		tradeQuery.setIndex(selectedIndex);
		// The contract code is upper-cased before lookup; an unknown contract stops the reverse
		// with a toast.
		CodeMessage codeMessage = Tool.getCodeMessage(tradeQuery.getInfoByParam("contract_code").toUpperCase());
		if (codeMessage == null) {
			TradeTools.showToastText("请输入有效合约");
			return;
		}
		orderTypeCode = codeMessage.getExchangeType();
		productCode = codeMessage.getCode();
		String enableAmountText = tradeQuery.getInfoByParam("enable_amount");
		String todayOpenAmountText = tradeQuery.getInfoByParam("today_open_amount");
		FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
		// Every reverse packet carries opposite_flag "1".
		packet.setInfoByParam("opposite_flag", "1");
		packet.setContractCode(productCode);
		// The side is the inverse of the position: a 买入 position is closed with "2", and anything
		// else with "1".
		packet.setEntrustBs("买入".equals(tradeQuery.getInfoByParam("entrust_bs")) ? "2" : "1");
		packet.setFuturesDirection("" + actionType);
		String hedgeType = tradeQuery.getInfoByParam("hedge_type");
		// A missing hedge type defaults to "0", as in buildFanShouMessage.
		if (Tool.isEmpty(hedgeType)) {
			packet.setHedgeType("0");
		} else {
			packet.setHedgeType(hedgeType);
		}
		// The full enable_amount is closed unless the F3/F5 split below changes it.
		packet.setEntrustAmount(enableAmountText);
		String priceMode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("fanshou_price");
		// Refreshed before pricing so that "超价" uses this contract's step.
		updatePriceOffset(productCode);
		String price;
		// Price by mode. "对手价" takes the best ask for a short and the best bid otherwise, and
		// falls back to the last price when that level is 0. Example: a short with ask 0 and last
		// 3500 gives "3500.0".
		if ("对手价".equals(priceMode)) {
			if ("卖出".equals(tradeQuery.getInfoByParam("entrust_bs"))) {
				price = realtime.getSellItems().get(0).price == 0 ? realtime.getNewPrice() + "" : realtime.getSellItems().get(0).price + "";
			} else {
				price = realtime.getBuyItems().get(0).price == 0 ? realtime.getNewPrice() + "" : realtime.getBuyItems().get(0).price + "";
			}
		} else if ("排队价".equals(priceMode)) {
			// "排队价" takes the position's own side of the book, with no fallback when that level is
			// 0.
			price = "卖出".equals(tradeQuery.getInfoByParam("entrust_bs")) ? realtime.getBuyItems().get(0).price + "" : realtime.getSellItems().get(0).price + "";
		} else if ("市价".equals(priceMode)) {
			// "市价" takes the up limit for a short and the down limit otherwise; the branches below
			// may replace this.
			price = "卖出".equals(tradeQuery.getInfoByParam("entrust_bs")) ? realtime.getUpLimitPrice() + "" : realtime.getDownLimitPrice() + "";
		} else if ("超价".equals(priceMode)) {
			// "超价" crosses by one step: ask plus priceOffset for a short, bid minus priceOffset
			// otherwise.
			price = "卖出".equals(tradeQuery.getInfoByParam("entrust_bs")) ? realtime.getSellItems().get(0).price + priceOffset + "" : realtime.getBuyItems().get(0).price - priceOffset + "";
		} else {
			price = realtime.getNewPrice() + "";
		}
		// Market orders outside F3/F5 go out at price "0" with entrust_prop F1 (FG on F4) and
		// time_condition "3".
		if ("市价".equals(priceMode) && !"F3".equals(orderTypeCode) && !"F5".equals(orderTypeCode)) {
			packet.setFutuEntrustPrice("0");
			packet.setInfoByParam("entrust_prop", "F1");
			if ("F4".equals(orderTypeCode)) {
				packet.setInfoByParam("entrust_prop", "FG");
			}
			packet.setInfoByParam("time_condition", "3");
			price = "0";
		}
		// On F3/F5 a market order is sent as a limit at the down limit for 买入 or the up limit for
		// 卖出; any other direction keeps the price chosen above.
		if ("市价".equals(priceMode) && ("F3".equals(orderTypeCode) || "F5".equals(orderTypeCode))) {
			if ("买入".equals(tradeQuery.getInfoByParam("entrust_bs"))) {
				packet.setFutuEntrustPrice("" + realtime.getDownLimitPrice());
				price = "" + realtime.getDownLimitPrice();
			} else if ("卖出".equals(tradeQuery.getInfoByParam("entrust_bs"))) {
				packet.setFutuEntrustPrice("" + realtime.getUpLimitPrice());
				price = "" + realtime.getUpLimitPrice();
			}
		}
		// Formatting to the contract's price precision replaces every price set earlier on the
		// packet, including the "0" of a market order.
		String entrustPrice = Tool.formatDecimal(Tool.getPricePrecision(productCode), price);
		packet.setFutuEntrustPrice(entrustPrice);
		String checkPrice;
		if ("买入".equals(tradeQuery.getInfoByParam("entrust_bs"))) {
			checkPrice = this.buyPrice;
		} else {
			checkPrice = sellPrice;
		}
		// The panel price for the position's own side must be present and non-zero, otherwise a
		// dialog explains that the reverse cannot run now.
		if (Tool.isEmpty(checkPrice)) {
			FutureTradeDialog.getInstance().createDialog(context, 8, "价格为空 暂时无法进行反手操作");
			FutureTradeDialog.getInstance().show();
			return;
		}
		if ("0".equals(checkPrice)) {
			FutureTradeDialog.getInstance().createDialog(context, 8, "价格为0 暂时无法进行反手操作");
			FutureTradeDialog.getInstance().show();
			return;
		}
		// Normalized only here, so the F3/F4/F5 checks above use the CodeMessage value, while the
		// checks below and buildFanShouMessage use the normalized one.
		orderTypeCode = Tool.normalizeExchangeType(orderTypeCode);
		packet.setExchangeType(orderTypeCode);
		// A seat number is added only when seat support is on and the exchange has exactly one
		// seat.
		if ("1".equals(seatFlag)) {
			List<Session.SeatModel> seats = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatList(orderTypeCode);
			if (seats != null && seats.size() == 1) {
				packet.setSeatNo(seats.get(0).getSeatNo());
			}
		}
		String futuresAccount = null;
		if (HsConfiguration.getInstance().getTradeInfoConfig() != null) {
			Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
			if (session != null) {
				// The futures account depends on both the exchange and the packet's hedge type.
				futuresAccount = session.getFuturesAccount(orderTypeCode, packet.getInfoByParam("hedge_type"));
			}
		}
		packet.setFuturesAccount(futuresAccount);
		// Built before sending so that it can be stored under the request id that the 1004 reply
		// will carry.
		FutureFanShouMessage message = buildFanShouMessage(tradeQuery, entrustPrice);
		// Outside F3/F5 one request closes everything and no second leg is pending.
		if (!"F3".equals(orderTypeCode) && !"F5".equals(orderTypeCode)) {
			pendingSplit = false;
			reverseRequestId = RequestAPI.sendRequest(packet, messageHandler);
			TradeRunTimeValue.backHandMessages.put(reverseRequestId, message);
		} else {
			// F3/F5 split by today's versus older positions. enable 5, today 5: one request of 5
			// with direction "4". enable 5, today 3: 3 now with "4", and 2 later with "2". enable
			// 5, today 0: one request of 5 with "2". When enable is below today, no request is
			// sent.
			enableAmount = Integer.parseInt(enableAmountText);
			todayOpenAmount = Integer.parseInt(todayOpenAmountText);
			if (enableAmount == todayOpenAmount) {
				packet.setEntrustAmount(todayOpenAmountText);
				packet.setFuturesDirection("4");
				pendingSplit = false;
				splitRequestId = RequestAPI.sendRequest(packet, messageHandler);
				message.setAmount(todayOpenAmount);
				TradeRunTimeValue.backHandMessages.put(splitRequestId, message);
			} else if (enableAmount > todayOpenAmount) {
				if (todayOpenAmount > 0) {
					// 先平今仓，成功后再平剩余部分
					packet.setEntrustAmount(todayOpenAmountText);
					packet.setFuturesDirection("4");
					message.setAmount(todayOpenAmount);
					pendingSplit = true;
					// The first-leg packet object itself is kept and changed for the second leg
					// once the first is confirmed.
					pendingPacket = packet;
					// A copy keeps the second leg's amount from changing the first leg's message.
					pendingMessage = message.copy();
					pendingMessage.setAmount(enableAmount - todayOpenAmount);
					splitRequestId = RequestAPI.sendRequest(packet, messageHandler);
					TradeRunTimeValue.backHandMessages.put(splitRequestId, message);
				} else {
					packet.setEntrustAmount(String.valueOf(enableAmount - todayOpenAmount));
					packet.setFuturesDirection("2");
					pendingSplit = false;
					reverseRequestId = RequestAPI.sendRequest(packet, messageHandler);
					message.setAmount(enableAmount - todayOpenAmount);
					TradeRunTimeValue.backHandMessages.put(reverseRequestId, message);
				}
			}
		}
	}

	/**
	 * Every reply first closes the progress dialog and collapses the expanded row, before the
	 * return code is checked.
	 */
	protected void handleNetworkMessage(Message msg) {
		INetworkEvent networkEvent = (INetworkEvent) msg.obj;
		dismissProgressDialog2();
		setRowExpanded(expandedPosition, false);
		rowExpanded = false;
		// A non-zero return code ends handling with the error text as a toast, and the stored
		// reverse message stays in the map.
		if (networkEvent.getReturnCode() != 0) {
			dismissProgressDialog2();
			TradeTools.showToastText(networkEvent.getErrorInfo());
			return;
		}

		int functionId = networkEvent.getFunctionId();
		byte[] data = networkEvent.getMessageBody();
		if (data == null) {
			return;
		}

		switch (functionId) {
			// Bail-query reply: an error with text shows a tip and stops; with at least one row,
			// the exchange type and contract code are taken from the reply.
			case 1510: {
				FutsContractBailQuery packet = new FutsContractBailQuery(data);
				if (!"0".equals(packet.getErrorNo())) {
					if (packet.getErrorInfo() != null && packet.getErrorInfo().length() > 0) {
						dismissProgressDialog2();
						Tool.showTipDialog(context, packet.getErrorInfo());
						return;
					}
				}
				if (packet.getDataSet() != null && packet.getRowCount() >= 1) {
					orderTypeCode = packet.getExchangeType();
					productCode = packet.getContractCode();
				}
			}
			break;

			case 1004:
			{
				FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket(data);
				// An error number of "0" or empty counts as success.
				if ("0".equals(packet.getErrorNo()) || "".equals(packet.getErrorNo())) {
					if (packet.getDataSet() != null) {
						dismissProgressDialog2();

						// The second leg is sent only after the first leg's success reply;
						// clearing the flag first keeps the second leg's own reply from sending a
						// third request.
						if (pendingSplit) {
							pendingSplit = false;
							pendingPacket.setEntrustAmount(String.valueOf(enableAmount - todayOpenAmount));
							pendingPacket.setFuturesDirection("2");
							reverseRequestId = RequestAPI.sendRequest(pendingPacket, messageHandler);

							TradeRunTimeValue.backHandMessages.put(reverseRequestId, pendingMessage);
						}
						tradeListener.onRefresh();
						tradeListener.onTradeEvent(Keys.TRADE_ENTRUST_SUCCESS);
						final String entrustNo = packet.getEntrustNo();
						// Finds the reverse message stored under this request id; without one, no
						// reverse open follows, though the panel has already been refreshed.
						final FutureFanShouMessage message = TradeRunTimeValue.backHandMessages.get(networkEvent.getEventId());
						if (message == null) {
							return;
						}
						// Stamps the reply time and entrust number, saves the message to the
						// session with a timer, and tries the matching reverse open.
						message.setSystem_time(System.currentTimeMillis());
						message.setEntrust_no(entrustNo);
						setFanShouMap(message);
						confirmReverseOrder(tradeListener, message);
						// Removed so each request's message is handled once.
						TradeRunTimeValue.backHandMessages.remove(networkEvent.getEventId());
						String s = null;
						if (null != entrustNo && entrustNo.trim().length() > 0) {
							s = "委托编号：" + entrustNo + " 反手平仓委托成功";
							FutureTradeDialog.getInstance().createDialog(context, 8, s);
						}
						FutureTradeDialog.getInstance().show();
						MobclickAgentUtils.onEvent(context, "trade_ID");
					}
				} else {
					// On a failed entrust the stored message is dropped and the error is shown
					// with the dialog title.
					TradeRunTimeValue.backHandMessages.remove(networkEvent.getEventId());
					dismissProgressDialog2();
					FutureTradeDialog.getInstance().createDialog(context, 8, context.getResources().getString(R.string.trade_dialog_title) + "\n" + packet.getErrorInfo());
					FutureTradeDialog.getInstance().show();
					return;
				}
			}
		}

	}

	/**
	 * Sends the reverse open only when the panel's map holds this entrust number, its recorded
	 * time is within ORDER_TIMEOUT_MS of requestTime, and the amounts match. Example: requestTime
	 * 1000 and recorded 9000 gives 8000, within the window; amounts 3 and 3 then send it and
	 * remove the entry from both maps.
	 */
	private void confirmReverseOrder(FutureTradeMiddleListener listener, FutureFanShouMessage message) {
		HashMap<String, FutureFanShouMessage> msgMap = listener.getBackHandMessages();
		if (msgMap != null && !msgMap.isEmpty() && msgMap.containsKey(message.getEntrust_no())) {
			FutureFanShouMessage recorded = msgMap.get(message.getEntrust_no());
			if (recorded == null) {
				return;
			}
			if (recorded.getSystem_time() - requestTime > ORDER_TIMEOUT_MS) {
				return;
			}
			if (recorded.getAmount() == message.getAmount()) {
				requestBackHand(message);
				HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFanShouMessageMap().remove(recorded.getEntrust_no());
				listener.getBackHandMessages().remove(recorded.getEntrust_no());
			}
		}
	}

	/**
	 * Sends the opening order through BackHandOpenHandler; its reply arrives as function 1004 on
	 * eventHandler.
	 */
	public void requestBackHand(FutureFanShouMessage msg) {
		BackHandOpenHandler backHand = new BackHandOpenHandler();
		backHand.sendReverseOrder(msg, eventHandler);
	}

	/**
	 * A null dataset is ignored; otherwise the rows are bound to the adapter with the row-action
	 * listeners.
	 */
	public void refreshHoldList(TradeQuery dataset, boolean calculate, HoldItemClick listener) {
		if (dataset == null) {
			return;
		}

		bindHoldAdapter(dataset, true, listener);

		dataset.getRowCount();
	}

	/**
	 * The first call creates the adapter and attaches it to the list; later calls swap the data
	 * and notify on the UI thread through the Activity.
	 */
	protected void bindHoldAdapter(TradeQuery dataset, boolean bottomButton, HoldItemClick listener) {
		if (holdAdapter == null) {
			holdAdapter = new FutureDataSetTableAdapter<>(context, ChicangItemView.class, listener);
			holdAdapter.setData(dataset, rowButtonListener, "操作", getQhChicangBottomButton());
			setListAdapter(holdAdapter);
		} else {
			holdAdapter.setData(dataset, rowButtonListener, "操作", getQhChicangBottomButton());
			((Activity) context).runOnUiThread (new Runnable() {
				@Override
				public void run() {
					holdAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * 获取期货持仓底部按钮
	 */
	public List<View.OnClickListener> getQhChicangBottomButton() {
		// The adapter receives the six row actions in this order: reverse, condition order, stop
		// profit, exercise, abandon, arbitrage.
		List<View.OnClickListener> quoteButtonNames = new ArrayList<>();
		quoteButtonNames.add(reverseClickListener);
		quoteButtonNames.add(conditionOrderListener);
		quoteButtonNames.add(stopProfitListener);
		quoteButtonNames.add(exerciseListener);
		quoteButtonNames.add(abandonListener);
		quoteButtonNames.add(arbitrageListener);
		return quoteButtonNames;
	}

	public void setListAdapter(ListAdapter adapter) {
		synchronized (this) {
			listView.setAdapter(adapter);
		}
	}

	public void setFanShouMap(FutureFanShouMessage message) {
		// Entries without an entrust number are ignored. Keys are trimmed, a map is created when
		// the session has none, and a BackHandOpenHandler timer is started for the message.
		if (message.getEntrust_no() == null) {
			return;
		}
		Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
		Map<String, FutureFanShouMessage> map = session.getFanShouMessageMap();
		if (map == null) {
			map = new HashMap<String, FutureFanShouMessage>();
		}
		map.put(message.getEntrust_no().trim(), message);
		session.setFanShouMessageMap(map);
		BackHandOpenHandler backHand = new BackHandOpenHandler();
		backHand.startTimer(message);
	}

	/**
	 * Describes the reopening order from the row the cursor is on. Its side keeps the position's
	 * own direction ("买入" or "1" gives "1", otherwise "2"), its amount is enable_amount, and both
	 * close and open prices are the formatted entrust price.
	 */
	private FutureFanShouMessage buildFanShouMessage(TradeQuery dataset, String entrustPrice) {
		String entrust_prop = HsConfiguration.getInstance().getRuntimeConfig().getConfig("fanshou_price");
		FutureFanShouMessage result = new FutureFanShouMessage();
		String futuProductCode = productCode;
		String exchType = this.orderTypeCode;

		String entrustBs = dataset.getInfoByParam("entrust_bs");
		int amount = Integer.parseInt(dataset.getInfoByParam("enable_amount"));
		String kaiCangPrice = "";
		if (realtime != null) {
			if ("对手价".equals(entrust_prop)) {
				kaiCangPrice = "卖出".equals(dataset.getInfoByParam("entrust_bs")) ? realtime.getSellItems().get(0).price + "" : realtime.getBuyItems().get(0).price + "";
			} else if ("排队价".equals(entrust_prop)) {
				kaiCangPrice = "卖出".equals(dataset.getInfoByParam("entrust_bs")) ? realtime.getBuyItems().get(0).price + "" : realtime.getSellItems().get(0).price + "";
			} else if ("市价".equals(entrust_prop)) {
				kaiCangPrice = "卖出".equals(dataset.getInfoByParam("entrust_bs")) ? realtime.getUpLimitPrice() + "" : realtime.getDownLimitPrice() + "";
			} else if ("超价".equals(entrust_prop)) {
				kaiCangPrice = "卖出".equals(dataset.getInfoByParam("entrust_bs")) ? realtime.getSellItems().get(0).price + priceOffset + "" : realtime.getBuyItems().get(0).price - priceOffset + "";
			} else {
				kaiCangPrice = realtime.getNewPrice() + "";
			}
		}

		String entrust_bs = "买入".equals(entrustBs) || "1".equals(entrustBs) ? "1" : "2";
		if ("1".equals(seatFlag)) {
			result.setSeat_no(dataset.getInfoByParam("seat_no"));
		}
		// Market mode adds entrust_prop F1 (FG on F4) and time_condition "3", except on F3/F5,
		// matching the packet rules.
		if ("市价".equals(entrust_prop)) {
			if (!"F3".equals(exchType) && !"F5".equals(exchType)) {
				result.setEntrust_prop("F1");
				if ("F4".equals(exchType)) {
					result.setEntrust_prop("FG");
				}
				result.setTime_condition("3");
			}
		}
		String hedge_type = dataset.getInfoByParam("hedge_type");
		if (Tool.isEmpty(hedge_type)) {
			result.setHedge_type("0");
		} else {
			result.setHedge_type(hedge_type);
		}
		result.setContract_code(futuProductCode);
		result.setEntrust_bs(entrust_bs);
		result.setAmount(amount);
		result.setPing_price(entrustPrice);
		result.setKaicang_price(entrustPrice);
		result.setCurFExchType(exchType);
		return result;
	}

	private void showProgressDialog2() {
		if (context instanceof AbstractBaseActivity) {
			((AbstractBaseActivity) context).showProgressDialog();
		}
	}

	/**
	 * Acts only when the host is an AbstractBaseActivity.
	 */
	private void dismissProgressDialog2() {
		if (context instanceof AbstractBaseActivity) {
			((AbstractBaseActivity) context).dismissProgressDialog();
		}
	}

	/**
	 * Selects a row: when any of the first three key indexes lies beyond the column count, it logs
	 * and stops. Otherwise it resolves a display code (combo code, then future code, then the raw
	 * code) and asks the trade panel to accept the selection. Only then does it store the
	 * selection, toggle expansion and scroll.
	 */
	protected void selectRow(final int position, View view) {
		DataSetTableView rowView = (DataSetTableView) view;
		int[] index = ((TradeQuery) rowView.getDataSet()).getKeyIndexes();
		if (index == null || index.length == 0) {
			return;
		}
		String selectedCode = null;
		String entrustBS = null;

		boolean haveRight = false;
		if (index[0] >= tradeQuery.getColumnCount() || index[1] >= tradeQuery.getColumnCount() || index[2] >= tradeQuery.getColumnCount()) {
			HsLog.error(FutureChicangView.class.getSimpleName(), "TradeQuery cloumn index is invalidate!!!!");
		} else {
			tradeQuery.setIndex(position);
			selectedCode = tradeQuery.getInfoByParam("contract_code");
			entrustBS = tradeQuery.getInfoByParam("entrust_bs");
			String stockBalance = tradeQuery.getInfoByParam("enable_amount");
			String hedgeType = tradeQuery.getInfoByParam("hedge_type");
			String code = Tool.getComboCode(selectedCode);
			if (Tool.isEmpty(code)) {
				code = Tool.getFutureCode(selectedCode);
			}
			if (Tool.isEmpty(code)) {
				code = selectedCode;
			}
			// The order panels show the contract by its name (the code when the table has none).
			String name = Tool.getContractDisplayName(code);
			haveRight = tradeListener.onHoldSelected(selectedCode, Tool.isEmpty(name) ? code : name, entrustBS, stockBalance, hedgeType);
		}
		if (!haveRight) {
			return;
		}
		if (selectedCode == null || entrustBS == null) {
			return;
		}
		this.selectedCode = selectedCode;
		this.entrustBs = entrustBS;
		this.selectedIndex = position;

		// Expansion is read from the row's second child so that the toggle matches what is on
		// screen, even for a recycled view.
		if (rowView.getChildCount() > 1 && rowView.getChildAt(1) != null) {
			rowExpanded = rowView.getChildAt(1).getVisibility() == View.VISIBLE;
		}
		rowExpanded = !rowExpanded;
		setRowExpanded(position, rowExpanded);
		expandedPosition = position;


		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: position 7 with first visible 3 is child 4; a bottom at 1200 in a 1000
				// px list scrolls 200 px over 100 ms. The 200 ms delay lets the expanded row lay
				// out first.
				int hightPos = position - listView.getFirstVisiblePosition();
				if(listView.getChildAt(hightPos) == null) {return;}
				int d = listView.getChildAt(hightPos).getBottom() - listView.getHeight();
				if (d > 0) {
					listView.smoothScrollBy(d, 100);
				}
			}
		}, 200);
	}

	/**
	 * Does nothing before the adapter exists.
	 */
	public void setRowExpanded(int position, boolean expand) {
		if (holdAdapter != null) {
			holdAdapter.setExpanded(position, expand);
			holdAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set by onHoldItemClick; clicks from the list itself keep the last value, which enables or
	 * blocks the double-click path.
	 */
	private boolean quickClickEnabled;
	private int clickedPosition;
	private View clickedView;
	/**
	 * Last click uptime per list position, created on the first click.
	 */
	HashMap<Integer, Long> lastClickTimes;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Broadcasts locally so that open keyboards close, clears scheme state and asks the panel
		// to refresh withdrawals before the row is handled.
		Intent intent = new Intent("dismissKeyBoard");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		clickedView = v;
		clickedPosition = position;
		SchemeUtils.getInstance().setFromScheme(false);
		SchemeUtils.getInstance().setSchemeUrl("");
		tradeListener.refreshWithdraw();

		if (lastClickTimes == null) {
			lastClickTimes = new HashMap<Integer, Long>();
		}

		// dClickTime stays 0 on the first click at a position. Clicks at 1000 and 1400 ms give 400
		// and open the stock page when quick clicks are enabled; a 600 ms gap selects the row
		// instead.
		long dClickTime = 0;
		long time = SystemClock.uptimeMillis();
		if (lastClickTimes.containsKey(clickedPosition)) {
			dClickTime = time - lastClickTimes.get(clickedPosition);
			lastClickTimes.put(clickedPosition, time);
		} else {
			lastClickTimes.put(clickedPosition, time);
		}

		if (dClickTime <= 500 && dClickTime != 0 && quickClickEnabled) {
			openStockPage(position, v);
		} else {
			selectRow(clickedPosition, clickedView);
		}
	}

	/**
	 * 双击持仓后进入下单页面
	 */
	public void openStockPage(int position, View v) {
		// Opens the order page for a row. A missing product type is inferred from the code: one
		// containing "&" gives "3", six characters or fewer give "1", and longer codes give "2".
		tradeQuery.setIndex(position);
		String code = tradeQuery.getInfoByParam("contract_code");
		String hedgeType = tradeQuery.getInfoByParam("hedge_type");
		String futuProductType = tradeQuery.getInfoByParam("futu_product_type");
		if (Tool.isEmpty(futuProductType) && code != null) {
			if (!code.contains("&")) {
				if (code.length() <= 6) {
					futuProductType = "1";
				} else {
					futuProductType = "2";
				}
			} else {
				futuProductType = "3";
			}
		}
		String stockName = "";
		String market = "";
		Stock stock = new Stock();
		CodeMessage codeMessage = Tool.getCodeMessage(code);
		if (codeMessage != null) {
			code = codeMessage.getCode();
			stockName = codeMessage.getName();
			market = Tool.normalizeExchangeType(codeMessage.getExchangeType());
			stock.setStockName(stockName);
		}
		String stockCode = Tool.getFutureCode(code);
		String stockType = Tool.getStockType(stockCode, market, futuProductType);
		if (!Tool.isEmpty(stockCode) && !Tool.isEmpty(stockType)) {
			stockCode = stockCode.toUpperCase();
			stock.setCodeAndType(stockCode, stockType);
		}

		// Falls back to selecting the row when the panel has no current stock or no stock code
		// could be resolved.
		if (tradeListener.getCurrentStock() == null) {
			selectRow(position, v);
			return;
		}
		HsConfiguration.getInstance().setShareStockList(new ArrayList<>());

		if (TextUtils.isEmpty(stock.getCode())) {
			selectRow(position, v);
			return;
		}
		// The action depends on the host's class name. The main activity forwards to "1-6" with
		// the stock, showing a hedge-order hint first for product type 1 with hedge type 1. The
		// detail activity selects the row, and other hosts do nothing more.
		if (context.toString().contains("HsMainActivity")) {
			if ("1".equals(futuProductType) && "1".equals(hedgeType)) {
				ToastTools.showToast(context, "请在三键下单界面交易保值单");
			}
			tradeListener.beforeForward();
			Intent intent = new Intent();
			intent.putExtra("stock_key", stock);
			ForwardUtils.forward(context, "1-6", intent);
		} else if (context.toString().contains("MyStockDetail53Activity")) {
			selectRow(position, v);
		}
	}

	/**
	 * 构建持仓信息。
	 *
	 * @param query 交易查询数据
	 * @return 持仓信息列表
	 */
	private List<FutureCodeMessage> buildHoldMessages(TradeQuery query) {
		// Builds one FutureCodeMessage per row and moves the query's cursor. The local named
		// productCode carries real_amount.
		List<FutureCodeMessage> holdMessages = new ArrayList<FutureCodeMessage>();
		for (int i = 0; i < query.getRowCount(); i++) {
			TradeQuery data = query;
			data.setIndex(i);
			FutureCodeMessage message = new FutureCodeMessage();
			String code = data.getInfoByParam("contract_code");
			CodeMessage codeMessage = Tool.getCodeMessage(code);
			String currentPrice = data.getInfoByParam("av_position_price");
			String costPrice = data.getInfoByParam("futu_average_price");
			String canTrade = data.getInfoByParam("enable_amount");
			String productCode = data.getInfoByParam("real_amount");
			String amountPerHand = data.getInfoByParam("amount_per_hand");
			String cellCanSell_per = "";
			String cellCanSell = "";
			// A missing amount_per_hand falls back to the contract multiplier, or to "0" for an
			// unknown contract, which makes that row's profit 0.
			if (Tool.isEmpty(amountPerHand)) {
				if (codeMessage == null) {
					amountPerHand = "0";
				} else {
					cellCanSell_per = Tool.formatNumber(codeMessage.getMinPriceStep() + "");
					amountPerHand = codeMessage.getContractMultiplier() + "";
				}
			}
			cellCanSell = data.getInfoByParam("tas_current_amount");
			// A non-numeric tas_current_amount counts as 0, so the whole real amount enters the
			// profit.
			try {
				message.setTas_current_amount(Integer.parseInt(cellCanSell));
			} catch (Exception exception) {
				message.setTas_current_amount(0);
			}
			Tool.getDecimalDigits(cellCanSell_per);
			String directionInfo = data.getInfoByParam("entrust_bs");
			message.setContract_code(code);
			message.setHedge_type(data.getInfoByParam("hedge_type"));
			message.setFutuProductType(data.getInfoByParam("futu_product_type"));
			message.setAv_position_price(currentPrice);
			message.setFutu_average_price(costPrice);
			message.setEnable_amount(canTrade);
			message.setAmount_per_hand(amountPerHand);
			message.setEntrust_bs(directionInfo);
			message.setReal_amount(productCode);
			holdMessages.add(message);
		}
		return holdMessages;
	}




	/**
	 * Gives one text view the header background and text colors.
	 */
	private void setTextViewSkin(@IdRes int viewId) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		textView.setTextColor(ColorUtils.getHeaderTextColor());
	}

	/**
	 * 设置颜色
	 */
	public void applySkin() {

		this.setBackgroundColor(ColorUtils.getListBackgroundColor());
		listView.setBackgroundColor(ColorUtils.getListBackgroundColor());
		findViewById(R.id.chicang_title).setBackgroundColor(ColorUtils.getTitleBackgroundColor());

		((TextView) findViewById(R.id.tv0)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		((TextView) findViewById(R.id.tv1)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		((TextView) findViewById(R.id.tv2)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		((TextView) findViewById(R.id.tv3)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		((TextView) findViewById(R.id.tv4)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		((TextView) findViewById(R.id.tv5)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
		((TextView) findViewById(R.id.tv0)).setTextColor(ColorUtils.getHeaderTextColor());
		((TextView) findViewById(R.id.tv1)).setTextColor(ColorUtils.getHeaderTextColor());
		((TextView) findViewById(R.id.tv2)).setTextColor(ColorUtils.getHeaderTextColor());
		((TextView) findViewById(R.id.tv3)).setTextColor(ColorUtils.getHeaderTextColor());
		((TextView) findViewById(R.id.tv4)).setTextColor(ColorUtils.getHeaderTextColor());
		((TextView) findViewById(R.id.tv5)).setTextColor(ColorUtils.getHeaderTextColor());

		findViewById(R.id.chicang_bottom_layout).setBackgroundColor(ColorUtils.getBottomBackgroundColor());
		bottomLayout.setBackgroundColor(ColorUtils.getTitleBackgroundColor());
		setTextViewSkin(R.id.bottom_tv0);
		setTextViewSkin(R.id.bottom_tv1);
		setTextViewSkin(R.id.bottom_tv2);
		setTextViewSkin(R.id.bottom_tv3);
		setTextViewSkin(R.id.bottom_tv4);
		((TextView) findViewById(R.id.bottom_tv5)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());

		listView.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
		listView.setDividerHeight(1);

		// While moving, the host is told to intercept touches, and this stops on up or cancel;
		// returning false leaves scrolling to the list.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AbstractBaseActivity activity = null;
				if (context instanceof AbstractBaseActivity) {
					activity = (AbstractBaseActivity) context;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: {
						if (activity != null) {
							activity.setInterceptTouch(true);
						}
					}
					break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						if (activity != null) {
							activity.setInterceptTouch(false);
						}
					}
					break;
				}
				return false;
			}
		});
	}

	public void setFutureChiCangHandler(Handler chiCangHandler) {
		this.chiCangHandler = chiCangHandler;
	}

	/**
	 * Reads display-column titles (blank ones become "empty"), keeps the first six, pads the names
	 * to six and maps each title to its index. For every non-matching name scanned before the
	 * match, NO_SELECTION is added. Example: names [A, B] and title B add -1, then B's index.
	 */
	private void setTitles(TradeQuery dataset) {
		columnIndexes.clear();
		columnNames.clear();
		int lens = dataset.getRowCount();
		if (lens < 0) {
			return;
		}
		dataset.setIndex(1);
		int[] indexs = dataset.getDisplayIndexes();
		for (int i : indexs) {
			if (Tool.isEmpty(dataset.getColumnTitle(i))) {
				columnNames.add(EMPTY_TITLE);
			} else {
				columnNames.add(dataset.getColumnTitle(i));
			}
		}
		titles = new String[6];
		for (int i = 0; i < columnNames.size(); i++) {
			if (i < 6) {
				titles[i] = columnNames.get(i);
			}
		}
		while (columnNames.size() < 6) {
			columnNames.add(EMPTY_TITLE);
		}
		for (String title : titles) {

			if (!Tool.isEmpty(title)) {
				for (int i = 0; i < columnNames.size(); i++) {
					if (title.equals(columnNames.get(i))) {
						try {
							columnIndexes.add(indexs[i]);
							break;
						} catch (Exception e) {

						}
					} else {
						columnIndexes.add(NO_SELECTION);
					}
				}
			}
		}
	}

	/** 查询持仓，两次查询至少间隔2秒 */
	public void requestHoldData() {
		// Queries only when the session supports seats ("1") and more than 2000 ms have passed
		// since the last query. A call at 5000 after one at 3500 is skipped; the reply lands on
		// eventHandler.
		Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
		if (session != null && "1".equals(session.getSeatSupportFlag())) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastRefreshTime > 2000) {
				lastRefreshTime = currentTime;
				RequestAPI.queryFuturesHold(eventHandler);
			}
		}
	}


	/**
	 * 设置持仓数据
	 */
	public void setChicangData(TradeQuery data) {
		// Order matters: reset the cursor, drop filtered rows, notify, rebuild titles, rebind,
		// then sync stop-loss flags and request quotes.
		if (data == null) {
			return;
		}
		this.tradeQuery = data;
		this.tradeQuery.reset();
		filterQuery(tradeQuery);
		setTradeQuery(tradeQuery);
		setTitles(tradeQuery);
		refreshHoldList(tradeQuery, true, this);

		UserLogUtils.getInstance().writeLog("刷新持仓" + tradeQuery.getDataSource().getSize());


		// Held flags on every stop-loss model are cleared here, set again for contracts still held
		// and checked at the end of this method.
		HashMap<String, PingCangModel> info = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getPingCangMap();
		for (Iterator<Map.Entry<String, PingCangModel>> iter = info.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry<String, PingCangModel> entry = iter.next();
			PingCangModel value = entry.getValue();
			value.setShortHeld(false);
			value.setLongHeld(false);
			info.put(entry.getKey(), value);
		}

		// With no rows, the caches and totals are cleared and the empty list and bar are shown;
		// the code below still runs and clears stop orders for directions no longer held.
		if (tradeQuery.getRowCount() == 0) {
			holdMessages.clear();
			latestPrices.clear();
			stockInfoList.clear();
			stockList.clear();

			/*无持仓时清零*/
			chiCangMargin = 0;
			chiCangSurplus = 0;
			totalProfit = 0;
			setTitles(tradeQuery);
			refreshHoldList(tradeQuery, true, this);

			holdAdapter.setProfitMap(positionProfits);
			updateBottomBar();
			setTradeQuery(tradeQuery);
		}
		TradeQuery localTradeQuery = tradeQuery;
		directionsByCode.clear();
		if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
			HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getHoldDirections();
		}
		HashSet<String> directions = new HashSet<>();
		if (tradeQuery != null) {
			int length = tradeQuery.getRowCount();
			for (int i = 0; length > i; i++) {
				tradeQuery.setIndex(i);
				if ("1".equals(tradeQuery.getInfoByParam("hedge_type"))) {	//跳过hedge_type为1的持仓
					continue;
				}
				// Example: a long and a short row in the same contract give the set {买入, 卖出} for
				// that code.
				String code = Tool.getFutureCode(tradeQuery.getInfoByParam("contract_code").toUpperCase());
				String entrustBs = tradeQuery.getInfoByParam("entrust_bs");
				directions = directionsByCode.get(code.toUpperCase());
				if (directions == null || directions.size() == 0) {
					directions = new HashSet<String>();
				}
				directions.add(entrustBs);
				directionsByCode.put(code.toUpperCase(), directions);
			}
		}
		tradeListener.updateChicangBsList(directionsByCode);
		// Called without a null check, so setCallBack must precede the first load.
		callBack.onHoldDataLoaded();

		if (localTradeQuery.getRowCount() > 0) {
			stockList.clear();
			latestPrices.clear();
			stockInfoList.clear();
			StringBuilder tempTypes = new StringBuilder();
			String type = "";
			// Each row whose code and type resolve adds a Stock for the quote request; when a
			// row's CodeMessage is missing, type keeps the value from the last row that resolved.
			for (int i = 0; i < localTradeQuery.getRowCount(); i++) {
				localTradeQuery.setIndex(i);
				String code = localTradeQuery.getInfoByParam("contract_code");
				// this.tradeQuery is the same object as localTradeQuery, so this reads the current
				// row.
				String entrustBs = this.tradeQuery.getInfoByParam("entrust_bs");
				CodeMessage codeMessage = Tool.getCodeMessage(code);
				if (codeMessage != null) {
					code = codeMessage.getCode();
					type = codeMessage.getCodeType();
				}
				String stockCode = Tool.getFutureCode(code);
				/*查询行情*/
				String stockType = type;
				if (!Tool.isEmpty(stockCode) && !Tool.isEmpty(stockType)) {
					Stock stock = new Stock();
					stock.setCodeAndType(stockCode.toUpperCase(), stockType);
					stockList.add(stock);
				}

				if (info.containsKey(stockCode.toUpperCase())) {
					PingCangModel model = info.get(stockCode.toUpperCase());
					// A "1" in stopDirections marks a long stop and "0" a short one; a long row
					// ("1", "买入" or "多") sets longHeld when "1" is present.
					if (model.getStopDirections().contains("1") && ( "1".equals(entrustBs) || "买入".equals(entrustBs) || "多".equals(entrustBs)) ){
						model.setLongHeld(true);
					}
					if (model.getStopDirections().contains("0") && ( "2".equals(entrustBs) || "卖出".equals(entrustBs) || "空".equals(entrustBs)) ){
						model.setShortHeld(true);
					}
					info.put(stockCode.toUpperCase(), model);
				}


			}

			/*发送行情*/
			if (stockList.size() > 0) {
				// The reply arrives on priceUpdateHandler as message 3001.
				H5DataCenter.getInstance().queryStockQuotes(stockList, priceUpdateHandler, "");
			}
		}

		// For each model, a direction that has a stop but no position has its strategy cleared and
		// its digit removed. Example: stopDirections "10" with only the long held clears the short
		// and leaves "1".
		for (Iterator<Map.Entry<String, PingCangModel>> iter = info.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, PingCangModel> entry = iter.next();

			PingCangModel value = entry.getValue();
			HashMap<String, String> clearParams = new HashMap<String, String>();


			if (value.isLongHeld() == false && value.getStopDirections().contains("1")  ) {
				clearParams.put("contract_code",value.getContractCode());
				clearParams.put("bull_or_bear","1");
				UserLogUtils.getInstance().writeLog("需要撤销多方向止损单");
				DrawLineTradeUtils.clearStopLossStrategy(clearParams);
				value.setStopDirections(value.getStopDirections().replaceAll("1", ""));
			}

			if (value.isShortHeld() == false && value.getStopDirections().contains("0")  ) {
				clearParams.put("contract_code",value.getContractCode());
				clearParams.put("bull_or_bear","0");
				UserLogUtils.getInstance().writeLog("需要撤销空方向止损单");
				DrawLineTradeUtils.clearStopLossStrategy(clearParams);
				value.setStopDirections(value.getStopDirections().replaceAll("0", ""));
			}


			info.put(entry.getKey(), value);

		}


	}

	/**
	 * onQueryChanged follows each setTradeQuery call; onHoldDataLoaded follows each setChicangData
	 * once the directions reach the panel.
	 */
	public interface CallBackChiCang {
		void onQueryChanged();
		void onHoldDataLoaded();
	}

	/**
	 * Deletes rows whose fourth display column is "0", and rows with a non-empty product type
	 * other than 1, 2 or 3. A row with three or fewer display columns reuses the previous row's
	 * value. Rows are deleted from the highest index down: flagged rows 1 and 3 are removed as 3,
	 * then 1.
	 */
	private TradeQuery filterQuery(TradeQuery data) {
		int lens = data.getRowCount();
		HashMap<Integer, Integer> rowCache = new HashMap<Integer, Integer>();
		if (lens < 1) {
			return data;
		}
		String canCancel = "";
		int index = 0;
		for (int row = 0; row < lens; row++) {
			data.setIndex(row);

			int[] curIndexs = data.getDisplayIndexes();
			if (curIndexs.length > 3) {
				canCancel = Tool.nullToEmpty(data.getInfoByColumn(curIndexs[3])).trim();
			}
			if ("0".equals(canCancel)) {
				rowCache.put(index, row);
				index++;
			} else {
				String code = data.getInfoByParam("contract_code");
				String futuProductType = data.getInfoByParam("futu_product_type");
				if (!Tool.isEmpty(futuProductType) && !"1".equals(futuProductType) && !"2".equals(futuProductType) && !"3".equals(futuProductType)) {
					rowCache.put(index, row);
					index++;
				}
			}
		}
		int length = rowCache.size();
		for (int i = length - 1; i >= 0; i--) {
			data.deleteRow(rowCache.get(i));
		}

		return data;
	}

	@Override
	public void receiveAuto(Realtime realtime) {
		/*收到行情自动推送*/
		if (realtime == null || latestPrices == null) {
			return;
		}
		// A price equal, as a string, to the cached one is ignored; otherwise the cache is updated
		// and the totals are recomputed and pushed.
		if (latestPrices.containsKey(realtime.getCode().toUpperCase()) && latestPrices.get(realtime.getCode().toUpperCase()).equals(realtime.getNewPrice() + "")) {
			return;
		} else {
			latestPrices.put(realtime.getCode().toUpperCase(), realtime.getNewPrice() + "");
			// Settlement and close are refreshed only for codes already cached by a quote reply.
			if (prevSettlePrices.containsKey(realtime.getCode().toUpperCase())) {
				prevSettlePrices.remove(realtime.getCode().toUpperCase());
				prevSettlePrices.put(realtime.getCode().toUpperCase(), String.valueOf(realtime.getSettlementPrice()));
			}

			if (prevClosePrices.containsKey(realtime.getCode().toUpperCase())) {
				prevClosePrices.remove(realtime.getCode().toUpperCase());
				prevClosePrices.put(realtime.getCode().toUpperCase(), realtime.getPrevClosePrice() + "");
			}
			getHoldProfit();
			pushMarginAndProfit();

			// Posted through messageHandler so that the adapter and bottom bar update on that
			// handler's thread.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					holdAdapter.notifyDataSetChanged();
					updateBottomBar();
				}
			});
		}
	}

	/**
	 * @描述 计算持仓盈亏
	 */
	public synchronized void getHoldProfit() {
		// Synchronized because both the quote replies and receiveAuto call it. Positions without a
		// cached latest price get a 0 entry and add nothing to the totals.
		String code = "";
		if (holdMessages == null || holdMessages.size() == 0) {
			return;
		}

		float chiCangProtfitNew = 0;	//持仓盈亏（均价与现价差）
		float chiCangSurplusNew = 0;	//当日盈亏（昨收与现价差）
		float chiCangMarginNew = 0;		//亏损持仓的浮动盈亏合计
		float chiCangProtfitNewEx = 0;		//浮动盈亏合计

		for (int i = 0; i < holdMessages.size(); i++) {

			FutureCodeMessage message = null;
			try {
				message = holdMessages.get(i);
			} catch (Exception e) {
				HsLog.debug(e.getMessage());
			}
			if (message == null) {
				continue;
			}

			code = message.getContract_code();
			if (code == null) {
				continue;
			}
			code = Tool.getFutureCode(code.toUpperCase());
			if (code == null || holdMessages.size() == 0) {
				continue;
			}

			String entrustBs = message.getEntrust_bs();
			String hedgeType = message.getHedge_type();
			// Seeding 0 gives the adapter a value for every position even before its quote
			// arrives.
			if (!positionProfits.containsKey(code.toUpperCase() + entrustBs + hedgeType)) {
				positionProfits.put(code.toUpperCase() + entrustBs + hedgeType, 0d);
			}

			if (latestPrices.isEmpty() || !latestPrices.containsKey(code.toUpperCase())) {
				continue;
			}

			String futuAveragePrice = message.getAv_position_price();
			String futuAverageMarginPrice = message.getFutu_average_price();
			String futuRealAmount = message.getReal_amount();
			double averagePrice = 0, averageMarginPrice = 0;

			int realAmount = 0, amountPerHand = 0;
			if (!Tool.isEmpty(futuAveragePrice)) {
				averagePrice = Tool.parseDouble(futuAveragePrice, (double) 0);
			}
			if (!Tool.isEmpty(futuAverageMarginPrice)) {
				averageMarginPrice = Tool.parseDouble(futuAverageMarginPrice, (double) 0);
			}
			if (!Tool.isEmpty(futuRealAmount)) {
				realAmount = Tool.parseInt(futuRealAmount, (int) 0);
			}
			if (!Tool.isEmpty(message.getAmount_per_hand())) {
				amountPerHand = Tool.parseInt(message.getAmount_per_hand(), (int) 0);
			}
			if (!positionProfits.containsKey(code.toUpperCase() + entrustBs + hedgeType)) {
				positionProfits.put(code.toUpperCase() + entrustBs + hedgeType, 0d);
			}

			String latestPrice = latestPrices.get(code.toUpperCase());
			String prevClosePrice = "0", prevSettlePrice = "0";
			if (prevClosePrices != null && prevClosePrices.containsKey(code.toUpperCase())) {
				prevClosePrice = prevClosePrices.get(code.toUpperCase());
			}
			if (prevSettlePrices != null && prevSettlePrices.containsKey(code.toUpperCase())) {
				prevSettlePrice = prevSettlePrices.get(code.toUpperCase());
			}
			if (!Tool.isEmpty(latestPrice)) {
				double price = Double.parseDouble(latestPrice);

				double prevClose = prevClosePrice != null ? Double.parseDouble(prevClosePrice) : 0;
				int curAmount = 0;
				double prevSettle = 0;
				curAmount = message.getTas_current_amount();
				if (prevSettlePrice != null) {
					prevSettle = Double.parseDouble(prevSettlePrice);
				}
				// A short ("卖出" or "2") gains when the price falls. Example: average 3500, price
				// 3490, real 5, tas 1, 10 per hand gives 10 × 4 × 10 = 400.
				if (holdMessages.size() != 0 && i < holdMessages.size() && ("卖出".equals(message.getEntrust_bs()) || "2".equals(message.getEntrust_bs()))) {
					if (averagePrice != 0 && price != 0) {
						positionProfits.remove(code.toUpperCase() + entrustBs + hedgeType);
						// The price difference is taken in BigDecimal and then multiplied as a
						// double.
						positionProfits.put(code.toUpperCase() + entrustBs + hedgeType, BigDecimal.valueOf(averagePrice).add(BigDecimal.valueOf(-price)).doubleValue() * (realAmount - curAmount) * amountPerHand);
					}
					if (averageMarginPrice != 0 && price != 0 && !"2".equals(message.getFutuProductType()) && !code.contains("&")) {
						chiCangProtfitNew += (averageMarginPrice - price) * (realAmount - curAmount) * amountPerHand;
					}
					if (averageMarginPrice != 0 && price != 0) {
						chiCangSurplusNew += (prevClose - price) * (realAmount - curAmount) * amountPerHand;
					}
				} else {

					// A long gains when the price rises: average 3500, price 3490, 4 lots and 10
					// per hand give -400, which also counts in the loss total.
					if (averagePrice != 0 && price != 0) {
						positionProfits.remove(code.toUpperCase() + entrustBs + hedgeType);
						positionProfits.put(code.toUpperCase() + entrustBs + hedgeType, BigDecimal.valueOf(price).add(BigDecimal.valueOf(-averagePrice)).doubleValue() * (realAmount - curAmount) * amountPerHand);
					}
					// This total uses futu_average_price and skips product type "2" and codes
					// containing "&".
					if (averageMarginPrice != 0 && price != 0 && !"2".equals(message.getFutuProductType()) && !code.contains("&")) {
						chiCangProtfitNew += (price - averageMarginPrice) * (realAmount - curAmount) * amountPerHand;
					}
					if (averageMarginPrice != 0 && price != 0) {
						chiCangSurplusNew += (price - prevClose) * (realAmount - curAmount) * amountPerHand;
					}
				}
				if (positionProfits.containsKey(code.toUpperCase() + entrustBs + hedgeType)) {
					Double profit = positionProfits.get(code.toUpperCase() + entrustBs + hedgeType);
					if (profit != null) {
						chiCangProtfitNewEx += profit.floatValue();
						if (profit.floatValue() < 0) {
							chiCangMarginNew += profit.floatValue();
						}
					}
				}
			}

		}

		// Rounded to 2 decimals: totalProfit is the sum of all position profits, and
		// chiCangSurplus is the sum of the negative ones only.
		totalProfit = Float.parseFloat(String.format("%.2f", chiCangProtfitNewEx));
		chiCangSurplus = Float.parseFloat(String.format("%.2f", chiCangMarginNew));

		// The futu_average_price total is rounded to a whole number and sent to the panel as the
		// money change.
		chiCangMargin = Math.round(Float.parseFloat(String.format("%.2f", chiCangProtfitNew)));
		profitText = new BigDecimal(chiCangSurplusNew).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * @描述 向交易界面推送盈亏以及保证金
	 */
	public void pushMarginAndProfit() {
		// Sends the rounded margin figure and the 2-decimal profit text to the trade panel.
		tradeListener.updateMoneyChange(getChicangMargin());
		tradeListener.updateDingShiFuYing(profitText);
	}

	@Override
	public void onHoldItemClick(View v, int position, boolean quickClick) {
		// Records whether quick clicks are on and then routes through onItemClick with a null
		// parent.
		this.quickClickEnabled = quickClick;
		onItemClick(null, v, position, 0);
	}

	public TradeQuery getLastQuery() {
		return lastQuery;
	}

	/**
	 * 返回行情推送所需的合约信息
	 */
	@Override
	public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
		// Rebuilt on each call from the contracts of the latest quote request.
		codeInfoList.clear();
		for (int i = 0; i < stockList.size(); i++) {
			codeInfoList.add(stockList.get(i).getmCodeInfoNew());
		}
		return codeInfoList;
	}

	/**
	 * Registers only when the adapter exists and prices are cached; unregistering first avoids a
	 * double registration.
	 */
	public void startAutoPush() {
		if (holdAdapter != null && latestPrices.size() > 0) {
			AutoPushUtil.unregisterListener(this);
			AutoPushUtil.registerListener(this);
		}
	}

	public void stopAutoPush() {
		if (holdAdapter != null && latestPrices.size() > 0) {
			AutoPushUtil.unregisterListener(this);
		}

	}

	/** 行已展开时收起选中行 */
	public void collapseActiveRow() {
		// Collapses the selected row only when it is marked expanded; collapseSelectedRow does so
		// unconditionally.
		if (holdAdapter != null && rowExpanded) {
			holdAdapter.setExpanded(selectedIndex, false);
			holdAdapter.notifyDataSetChanged();
		}
	}

	/** 收起选中行 */
	public void collapseSelectedRow() {
		if (holdAdapter != null) {
			holdAdapter.setExpanded(selectedIndex, false);
			holdAdapter.notifyDataSetChanged();
		}
	}

	public void setPrices(String buyPrice, String sellPrice) {
		// Bid and ask from the trade panel; submitReverseOrder checks them before any reverse goes
		// out.
		this.buyPrice = buyPrice;
		this.sellPrice = sellPrice;
	}

	public void updatePriceOffset(String code) {
		// An unknown contract keeps the previous step.
		CodeMessage codeMessage = Tool.getCodeMessage(code);
		if (codeMessage == null) {
			return;
		}
		priceOffset = codeMessage.getMinPriceStep();
	}

	public void setRealTimeData(Realtime realtime) {
		this.realtime = realtime;
	}

	public TradeQuery getTradeQuery() {
		return this.tradeQuery;
	}

	/** 刷新持仓视图（重新构建消息 + 刷新adapter + 更新底部栏） */
	private void refreshHoldViews() {
		// Rebuilds the messages from the current rows, recomputes and pushes the totals, then
		// posts the adapter and bar refresh through eventHandler.
		holdMessages.clear();
		holdMessages.addAll(buildHoldMessages(tradeQuery));
		getHoldProfit();
		pushMarginAndProfit();
		holdAdapter.setProfitMap(positionProfits);
		eventHandler.post(new Runnable() {
			@Override
			public void run() {
				holdAdapter.notifyDataSetChanged();
				updateBottomBar();
			}
		});
	}

	/** 底部合计栏更新 */
	private void updateBottomBar() {
		// Example: rows with real_amount 3 and 2 show "合计(2)" and "5".
		int length = 0;
		int sumRealAmount = 0;
		if (tradeQuery != null) {
			length = tradeQuery.getRowCount();
			bottomLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < length; i++) {
				tradeQuery.setIndex(i);
				int realAmount = Tool.parseInt(tradeQuery.getInfoByParam("real_amount"), 0);
				sumRealAmount += realAmount;
			}
		}
		// The cast truncates toward zero, so 123.75 shows 123, and -0.6 shows 0 in the neutral
		// color.
		int profit = (int) totalProfit;
		bottomCountView.setText("合计(" + length + ")");
		bottomAmountView.setText(String.valueOf(sumRealAmount));
		bottomProfitView.setText(Tool.formatDecimal(profit, 0));
		if (profit > 0) {
			bottomProfitView.setTextColor(ColorUtils.getUpColor());
		} else if (profit < 0) {
			bottomProfitView.setTextColor(ColorUtils.getDownColor());
		} else {
			bottomProfitView.setTextColor(ColorUtils.getEqualColor());
		}
	}

	public double getChicangMargin() {
		return chiCangMargin;
	}

	public double getChicangSurplus() {
		return chiCangSurplus;
	}

	/** 重新加载持仓数据并重新注册行情推送 */
	private void reloadHoldData() {
		// Same rebuild as refreshHoldViews plus titles and adapter binding, run synchronously, and
		// ends by re-registering for pushed quotes.
		holdMessages.clear();
		holdMessages.addAll(buildHoldMessages(tradeQuery));
		getHoldProfit();
		pushMarginAndProfit();
		setTitles(tradeQuery);
		refreshHoldList(tradeQuery, true, this);
		holdAdapter.setProfitMap(positionProfits);
		updateBottomBar();
		setTradeQuery(tradeQuery);
		AutoPushUtil.unregisterListener(this);
		AutoPushUtil.registerListener(this);
	}

	/** 释放Handler回调并停止行情推送 */
	public void releaseHandlers() {
		// Drops pending messages and runnables on all three handlers and stops pushed quotes, so
		// no late reply touches the view.
		eventHandler.removeCallbacksAndMessages(null);
		messageHandler.removeCallbacksAndMessages(null);
		priceUpdateHandler.removeCallbacksAndMessages(null);
		AutoPushUtil.unregisterListener(this);
	}
}
