/*
 * Shows a three-column list of records queried by date range, with a search button and two date
 * fields that are filled only through a date picker. Setup reads the current session's counter
 * type into queryMode. The search button runs loadData, which checks the dates, clears the list
 * and calls loadSearchData to send one or two TradeQuery requests with mHandler as the callback.
 * Replies pass through doHandler to handleMessageData on the UI thread, and setDefaultDataSet
 * builds the titles and adapter from them. The functionId field is shared state: it is set before
 * each request and decides how replies are routed and whether two replies are merged.
 */
package com.wellebex.trade.bank;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.utils.DialogUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.query.adapter.DataSetTableAdapter;
import com.wellebex.trade.query.view.SixInfoViewBsName;
import com.wellebex.trade.utils.TradeTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BankHisFlowActivity extends AbstractBaseActivity {

	//查询的日期状态
	public static final int STATE_TODAY = 0;//查单日
	public static final int STATE_HIS = 1;//查历史
	public static final int STATE_TODAY_AND_HIS = 2;//查今日明细和历史明细
	
	/**
	 * Holding slots for the two replies of a combined query; each is set back to null once both
	 * have arrived and been merged.
	 */
	private TablePacket todayQuery; // 当日
	private TablePacket historyQuery; // 历史
	private String queryConfig;
	/**
	 * Function id of the reply this screen expects; the value 2 marks combined mode, in which both
	 * the 1012 and 418 replies are expected.
	 */
	private int functionId;

	private LinearLayout dateInputLayout;
	
	private EditText startDateEdit;

	private EditText endDateEdit;

	/**
	 * The date field whose click opened the picker; onDateSet writes the chosen date into it.
	 */
	private EditText pickedDateEdit;

	/**
	 * Counter type from the session; it selects the request in loadSearchData, and stays 1 when no
	 * session is present.
	 */
	private int queryMode = 1;

	/**
	 * Recomputed by updateDateState before every mode-2 search.
	 */
	private int dateState = STATE_TODAY;// 0为当日，1为历史，2为当日和历史

	protected ListAdapter mAdapter;

	protected ListView mList;

	protected TextView[] titles;

	protected TradeQuery tradeQuery;
	
	/**
	 * Toast shown for an empty result; an empty string turns the empty-result toast off.
	 */
	protected String mTosatMessage="没有记录!";
	
	/**
	 * Both handleResponse and onFinish dismiss the progress dialog; errors go to
	 * handleErrorResult, which dismisses it as well.
	 */
	protected HsHandler mHandler = new HsHandler() {

		@Override
		public void handleResponse(Message message) {
			dismissProgressDialog();
			doHandler(message);
		}

		@Override
		public void handleErrorCode(INetworkEvent event) {
			handleErrorResult(event);
		}

		@Override
		public void onFinish() {
			dismissProgressDialog();
		}
	};
	
	protected void handleErrorResult(INetworkEvent event) {
		dismissProgressDialog();
		//忽略-1090错误的提示
		if (!Tool.isEmpty(event.getErrorInfo()) && !"-1090".equals(event.getErrorNo())) {
			TradeTools.showToastText(event.getErrorInfo());
		}
	}

	@Override
	protected void onSetContentView(Context context,ViewGroup content) {
		View.inflate(context, R.layout.trade_withdate_activity, getMainLayout());
	}

	@Override
	protected void onWellebexInitPage() {
		mList=(ListView) findViewById(android.R.id.list);
		titles = new TextView[3];
		titles[0] = (TextView) findViewById(R.id.tablethlabel1);
		titles[1] = (TextView) findViewById(R.id.tablethlabel2);
		titles[2] = (TextView) findViewById(R.id.tablethlabel3);

		this.dateInputLayout = (LinearLayout) findViewById(R.id.date_input);
		this.startDateEdit = (EditText) findViewById(R.id.startdateET);
		this.endDateEdit = (EditText) findViewById(R.id.enddateET);

		// With TYPE_NULL and no focus, the soft keyboard never opens, so the text can only come
		// from the picker that opens on click.
		startDateEdit.setInputType(InputType.TYPE_NULL);
		startDateEdit.setOnClickListener(dateClickListener);
		startDateEdit.setFocusable(false);
		endDateEdit.setInputType(InputType.TYPE_NULL);
		endDateEdit.setOnClickListener(dateClickListener);
		endDateEdit.setFocusable(false);
		
		Button btn=(Button) findViewById(R.id.search_btn);
		btn.setOnClickListener(dateClickListener);
		
		queryMode=1;
		if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()!=null) {
			queryMode = Tool.parseInt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType(), 1);
		}		
		if (queryMode == 2) {
			this.queryConfig = "2-8-12";
			this.functionId = 418;
		} else {
			// 查询数据为1-21-6-5
			this.queryConfig = "1-21-6-5";
			this.functionId = 418;
		}

		//隐藏日期输入栏
		if(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()!=null && ("3".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeType()) || "1".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeType()))){
			dateInputLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 校验日期后加载网络数据
	 */
	protected final boolean loadData() {
		
		String strStartDate=startDateEdit.getText().toString();
		String strEndDate=endDateEdit.getText().toString();
		// Checks run only when both fields are filled. The values are compared as yyyyMMdd
		// integers, whose numeric order matches calendar order.
		if(strStartDate.trim().length()>0 && strEndDate.trim().length()>0){
			int startDate=Integer.parseInt(strStartDate);
			int endDate=Integer.parseInt(strEndDate);
			int currDate=Integer.parseInt(Tool.formatDate(Calendar.getInstance()));
			if(endDate<startDate){
				TradeTools.showToastText("截止时间不能早于起始时间！");
				return false;
			}
			if(currDate<startDate){
				TradeTools.showToastText("起始时间不能晚于当前时间！");
				return false;
			}
			if(currDate<endDate){
				TradeTools.showToastText("截止时间不能晚于当前时间！");
				return false;
			}
		}
		// Clears old rows so they are not shown while the new request is pending.
		setListAdapter(null);
		
		try
		{
			loadSearchData();
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void setListAdapter(ListAdapter adapter) {
		synchronized (this) {
			ensureListReady();
			mAdapter = adapter;
			mList.setAdapter(adapter);
		}
	}
	
	private void ensureListReady() {
		if (mList == null) {
			return;
		}
	}
	
	
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId()==R.id.search_btn){
				loadData();
			}else{
				// Both date fields share this listener, so the clicked view tells which field to
				// fill.
				pickedDateEdit = (EditText) v;
				DialogUtils.createDatePickerDialog(BankHisFlowActivity.this,getDateSetListener()).show();
			}
		}
	};

	protected DatePickerDialog.OnDateSetListener getDateSetListener() {
		return new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based. For example, month index 2 becomes 3 and is padded to
				// "03", and day 7 becomes "07", giving an eight-digit yyyyMMdd string.
				int month = monthOfYear + 1;
				String yearS = String.valueOf(year);
				String monthS = month < 10 ? yearS + "0" + month
						: yearS + month;
				String dayS = dayOfMonth < 10 ? monthS + "0" + dayOfMonth
						: monthS + dayOfMonth;
				pickedDateEdit.setText(dayS);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This path leaves functionId at 418 from setup; the 1012 reply still reaches
		// handleMessageData because doHandler always lets event 1012 through.
		if(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()!=null && ("3".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeType()) || "1".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeType()))){
			dateInputLayout.setVisibility(View.GONE);
			loadTodayData();
		}
	}

	/**
	 * 加载网络数据
	 * 
	 * @return
	 */
	protected boolean loadSearchData() {
		showProgressDialog();
		String startDate = startDateEdit.getText().toString();
		String endDate = endDateEdit.getText().toString();
		// Must run before the switch, since dateState decides which request to send.
		updateDateState(startDate, endDate);
		
		if (queryMode == 2) {
			switch (dateState) {
			case 0:
				functionId = 1012;
				loadTodayData();
				break;
			case 1:
				functionId = 418;
				loadHistoryData(startDate, endDate);
				break;
			case 2:
				// 当日和历史两个应答合并显示
				functionId = 2;
				loadTodayAndHistoryData(startDate, endDate);
				break;
			default:
				break;
			}
		} else if (queryMode == 1) {
			// Modes 1, 3 and 4 send a single request that differs only in its first constructor
			// value; the dates are sent as typed, even when empty.
			TradeQuery tradeQuery = new TradeQuery(103, 418);
			tradeQuery.setInfoByParam("start_date", startDate);
			tradeQuery.setInfoByParam("end_date", endDate);
			RequestAPI.sendRequest(tradeQuery, mHandler);
		} else if (queryMode == 3) {
			TradeQuery tradeQuery = new TradeQuery(112, 418);
			tradeQuery.setInfoByParam("start_date", startDate);
			tradeQuery.setInfoByParam("end_date", endDate);
			RequestAPI.sendRequest(tradeQuery, mHandler);
		} else if (queryMode == 4) {
			TradeQuery tradeQuery = new TradeQuery(18, 418);
			tradeQuery.setInfoByParam("start_date", startDate);
			tradeQuery.setInfoByParam("end_date", endDate);
			RequestAPI.sendRequest(tradeQuery, mHandler);
		}
		return true;
	}

	private void loadHistoryData(String startDate, String endDate) {
		TradeQuery tradeQueryForM = new TradeQuery(111, 418);
		tradeQueryForM.setInfoByParam("start_date", startDate);
		// The start date is sent under both "start_date" and "begin_date".
		tradeQueryForM.setInfoByParam("begin_date", startDate);
		tradeQueryForM.setInfoByParam("end_date", endDate);
		RequestAPI.sendRequest(tradeQueryForM, mHandler);
	}

	private void loadTodayData() {
		TradeQuery tradeQueryForE = new TradeQuery(111, 1012);
		RequestAPI.sendRequest(tradeQueryForE, mHandler);
	}

	private void loadTodayAndHistoryData(String startDate, String endDate) {
		// Sends two requests whose replies may come back in either order; handleMessageData pairs
		// them.
		loadHistoryData(startDate, endDate);
		loadTodayData();
	}

	/**
	 * Compares the raw field text with today's date as yyyyMMdd. Start and end both today gives
	 * STATE_TODAY; end today with another start gives the combined state; anything else, including
	 * an empty end date, gives STATE_HIS.
	 */
	private void updateDateState(String startDate, String endDate) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDate = sdf.format(date);
		// 查单日
		if (startDate.equals(currentDate) && endDate.equals(currentDate)) {
			dateState = STATE_TODAY;
		} else if (endDate.equals(currentDate)){
			dateState = STATE_TODAY_AND_HIS;
		} else {
			dateState = STATE_HIS;
		}
	}

	protected void doHandler(Message msg) {
		// msg.obj is cast to INetworkEvent; replies with a null body are dropped silently.
		INetworkEvent networkEvent = (INetworkEvent) msg.obj;
		final int eventType = networkEvent.getFunctionId();
		final byte[] data = networkEvent.getMessageBody();
		if (data != null) {
			// Runs on the UI thread because handling the reply updates views.
			runOnUiThread(new Runnable() {
				public void run() {
					// A reply goes to handleMessageData when it matches functionId, when in
					// combined mode, or when it is event 1012; all others go to the
					// handleOtherData hook.
					if (eventType != BankHisFlowActivity.this.functionId
							&& functionId !=2
							&& eventType != 1012) {
						handleOtherData(data, eventType);

					} else {
						handleMessageData(data, eventType);
					}
				}

			});
		}
	}
	/**
	 * Left empty here; it receives replies that handleMessageData does not take.
	 */
	protected void handleOtherData(byte[] data, int eventType) {
		
	}
	
	protected void handleMessageData(byte[] data, int eventType) {

		tradeQuery = new TradeQuery(data);
		tradeQuery.setFunctionId(eventType);
		if (tradeQuery != null && tradeQuery.getDataSet() != null) {
			// An empty or "0" error number means success.
			if (Tool.isEmpty(tradeQuery.getErrorNo())|| "0".equals(tradeQuery.getErrorNo())) {
				// In combined mode the today (1012) and history (418) replies can arrive in either
				// order; each is parked in todayQuery or historyQuery and nothing is shown until both are present.
				// Then the history rows are appended to today's rows and both slots are cleared,
				// so the next combined query starts empty.
				if (functionId == 2) {
					if (eventType == 1012) {
						todayQuery = tradeQuery;
					}
					if (eventType == 418) {
						historyQuery = tradeQuery;
					}

					if (todayQuery != null && historyQuery != null) {
						// The empty-result toast fires only when both replies have no rows.
						if (todayQuery.getRowCount() == 0 && historyQuery.getRowCount() == 0&&!Tool.isEmpty(mTosatMessage)) {
							TradeTools.showToastText(mTosatMessage);
						}
						historyQuery.setIndex(-2);
						historyQuery.setIndex(-2);
						todayQuery.append(historyQuery);
						setDefaultDataSet((TradeQuery) todayQuery);
						historyQuery = null;
						todayQuery = null;
					}
				} else if(eventType == 1012 || eventType == 418){
					setDefaultDataSet(tradeQuery);
					if (!Tool.isEmpty(mTosatMessage)&&tradeQuery.getRowCount() == 0){
						TradeTools.showToastText(mTosatMessage);
					}
				}

			}else{
				// Shows the server error text, or mTosatMessage when that text is empty.
				if(!TextUtils.isEmpty(tradeQuery.getErrorInfo())){
					TradeTools.showToastText(tradeQuery.getErrorInfo());
				}else{
					TradeTools.showToastText(mTosatMessage);
				}
			}
		}
	}
	

	/**
	 * Pairs up to six column titles from getDisplayIndexes into three "a/b" headers and trims a
	 * trailing slash. Once a header ends up empty, that header's parent and the parents of all
	 * later headers are hidden. For example, with titles A, B and C, the headers become "A/B", "C"
	 * and "", and the third one is hidden.
	 */
	protected void setListTitles(TradeQuery dataset) {
		if (dataset == null)
			return;
		// Seven slots are allocated, but only the first six are read.
		String[] names = new String[] {"", "", "", "", "", "", ""};
		int[] enameIds = dataset.getDisplayIndexes();
		if (enameIds == null) {
			TradeTools.showToastText("标题信息返回异常");
		} else {
			for (int i = 0; i < enameIds.length && i < names.length; i++) {
				names[i] = dataset.getColumnTitle(enameIds[i]);
			}
			titles[0].setText(names[0] + "/" + names[1]);
			titles[1].setText(names[2] + "/" + names[3]);
			titles[2].setText(names[4] + "/" + names[5]);
			boolean bNeedHide = false;
			for (TextView textView : titles) {
				if (!bNeedHide) {
					String strText = textView.getText().toString();
					if (strText.length() - 1 == strText.indexOf("/")) {
						textView.setText(strText.substring(0, strText
								.indexOf("/")));
					}
				}
				// The hide flag never clears, and no code here makes a hidden parent visible
				// again.
				if ("".equals(textView.getText().toString())) {
					bNeedHide = true;
				}
				if (bNeedHide) {
					ViewParent parent = textView.getParent();
					if (parent != null && parent instanceof View) {
						((View) parent).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	protected void setDefaultDataSet(TradeQuery dataset) {
		setListTitles(dataset);
		// A new adapter is built for each dataset; the rows are drawn by SixInfoViewBsName.
		DataSetTableAdapter<SixInfoViewBsName> adpater = new DataSetTableAdapter(
				getApplicationContext(), SixInfoViewBsName.class);
		
		adpater.setDataSet(dataset);
		setListAdapter(adpater);
	}
	@Override
	public CharSequence getCustomeTitle() {
		// Fixed screen title returned to the base activity.
		return "查单";
	}
}
