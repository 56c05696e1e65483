/*
 * Shows a scrollable list of quote rows and keeps the visible rows live with pushed prices. A
 * header has two column titles that cycle through configured options when tapped. A long press on
 * a row opens a popup to add or remove the stock from the watch list, or to start an order.
 * setData hands in the list; after a layout or a scroll stop, updateVisibleCodes collects the
 * visible rows' code infos into codeInfos and registers or refreshes this view with AutoPushUtil.
 * receiveAuto then patches the matching row and redraws it through the handler. The host must call
 * onResume, onPause and applyPendingUpdate to start and stop pushes, while EventBus events keep
 * titles and skin in step across instances.
 */
package com.wellebex.quote.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.business.manager.HsWinnerBaseManager;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.inter.HsCommonCallBack;
import com.wellebex.common.inter.HsMsgManager;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.MyStockDetail53Activity;
import com.wellebex.quote.base.HomeQuoteBaseView;
import com.wellebex.quote.dialog.MyStockGroupListPopWindow;
import com.wellebex.quote.holder.QuoteListViewHolder;
import com.wellebex.quote.model.QuoteListModel;
import com.wellebex.quote.model.QuoteTitleModel;
import com.wellebex.quote.utils.QuoteViewDecoration;
import com.wellebex.widget.adapter.RAdapter;
import com.wellebex.widget.adapter.RAdapterDelegate;
import com.wellebex.widget.listener.OnItemClickListener;
import com.wellebex.widget.listener.OnItemLongClickListener;
import com.wellebex.widget.view.RViewHolder;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the header, popup and empty view, as a RecyclerView touch
 * observer for finger state, and as the push listener that receives realtime quotes.
 */
public class QuoteListView extends LinearLayout implements View.OnClickListener,
		RecyclerView.OnItemTouchListener,AutoPushListener {

	private RecyclerView stockRecyclerView;
	/**
	 * The list passed to setData, kept by reference; receiveAuto edits its Stock objects in place.
	 * It is null until setData runs.
	 */
	private List<QuoteListModel> dataList;
	private RAdapter<QuoteListModel> adapter;
	private Context context;
	//股票为空时显示的view
	private View emptyView;
	/**
	 * Shown instead of the group header when myStockMode is false.
	 */
	private TextView stockNameView;
	//自选股市场
	private TextView groupNameView;
	private LinearLayout groupLayout;
	//风险值
	private TextView riskValueView;
	//持仓量、成交量等标题
	private TextView amountValueView;
	//加自选
	private TextView zixuanButton;
	//下单
	private TextView xiadanButton;

	/**
	 * Rebuilt by initPopup on each long press; its own touch listener can set it back to null.
	 */
	private PopupWindow popupWindow;
	/**
	 * Created on the first click of the group header; showMarket needs it to exist.
	 */
	private MyStockGroupListPopWindow groupListPopWindow;
	/**
	 * Set at long press from the watch list; onClick uses it to choose add or remove, then flips
	 * it.
	 */
	private boolean inMyStock;
	
	//来源页面标记
	private String fromPage;
	/**
	 * Row index from the last long press; every popup action reads dataList at this index.
	 */
	private int selectedPosition;

	//判断卡片是否在手指拖动中
	private boolean isTouching;

	private SwipeRefreshLayout refreshLayout;

	// 保存订阅的股票代码
	private CopyOnWriteArrayList<StockInfoNew> codeInfos = new CopyOnWriteArrayList<StockInfoNew>();
	/**
	 * Amount-column options built by refreshTitles; their order is the cycle order used by the
	 * header click.
	 */
	private List<QuoteTitleModel> titleModels = new ArrayList<>();

	/**
	 * Its bottom margin is raised for a long press near the bottom and reset when the popup
	 * closes.
	 */
	private RelativeLayout contentLayout;

	// 标志是否正在滑动
	private boolean isScrolling = false;
	/**
	 * Read from the isMyStock XML attribute; the one-argument constructor leaves it false.
	 */
	private boolean myStockMode = false;
	/**
	 * The first onResume skips push registration, since setData registers through its delayed
	 * updateVisibleCodes call.
	 */
	private boolean firstResume = true;

	/**
	 * Every row type maps to QuoteListViewHolder, so the list has a single row layout.
	 */
	RAdapterDelegate adapterDelegate = new RAdapterDelegate() {
		@Override
		public Class<? extends RViewHolder> getViewHolderClass(int type) {
			return QuoteListViewHolder.class;
		}
	};

	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			// Ignores a click whose position is past the current list, for example after the list
			// shrank.
			if(dataList.size()<=position){
				return;
			}
			Stock stock = dataList.get(position).stock;
			// Futures, foreign futures and other foreign markets open the native detail activity,
			// after every stock in the list is stored as the shared stock list.
			if (Tool.isFuturesType(stock.getmCodeInfoNew().getStockTypeCode()) ||Tool.isForeignFuture(stock.getmCodeInfoNew().getStockTypeCode()) ||Tool.isOtherForeignMarket(stock.getmCodeInfoNew().getStockTypeCode())) {
				List<Stock> stockList = new ArrayList<>();
				for (int i = 0; i < dataList.size(); i++) {
					stockList.add(dataList.get(i).stock);
				}
				HsConfiguration.getInstance().setShareStockList(stockList);
				Intent intent = new Intent(context, MyStockDetail53Activity.class);
				intent.putExtra("stock_key", stock);
				context.startActivity(intent);
			} else {
				// All other markets open a web quote page through ForwardUtils.
				stock.setStockName(stock.getmCodeInfoNew().getStockName());
				Intent intent = new Intent();
				String targetUrl = "";
				// Picks an exchange suffix for the code: a type containing XSHG gives ".SS", XSHE
				// gives ".SZ", anything else none. For example, code 600000 with an XSHG type is
				// sent as stock_code=600000.SS.
				if (stock.getmCodeInfoNew().getStockTypeCode().contains("XSHG")) {
					targetUrl = "";
					targetUrl += ".SS";
				} else if (stock.getmCodeInfoNew().getStockTypeCode().contains("XSHE")) {
					targetUrl += ".SZ";
				}
				String userId = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
				// The base URL comes from param config; channel, code, platform and device id are
				// appended as query parameters.
				String web_jumpUrl = HsConfiguration.getInstance().getParamConfig().getConfig("web_stock_market_url");
				web_jumpUrl += "?prod=tzyjhtml5&chnl=" + Tool.getChannelId();
				web_jumpUrl += "&stock_code=" + stock.getmCodeInfoNew().getCode() + targetUrl
						+ "&user_impType=android&openid=" + userId;
				// The "day" skin asks for a white page, and any other skin name asks for black.
				if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
					intent.putExtra("URL", web_jumpUrl +"&skinColor=white");
				} else {
					intent.putExtra("URL", web_jumpUrl +  "&skinColor=black");
				}
				intent.putExtra("title", stock.getStockName());
				intent.putExtra("stock_code", stock.getCode());
				intent.putExtra("stock_key", stock);
				ForwardUtils.forward(context, "1-21-31-10", intent);
			}
		}
	};

	/**
	 * Message codes for the handler: 997 redraws one row, and 998 is the deferred zero-distance
	 * scroll.
	 */
	private final int delayedRefreshWhat = 998;
	private final int itemChangeWhat = 997;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == itemChangeWhat) {
				// The index may be stale if the list shrank since the message was sent. The
				// payload is passed to the holder's bind as a partial update, and change
				// animations are off, so the row redraws in place.
				if ((int) msg.obj < adapter.getItemCount()) {
					adapter.notifyItemChanged((int) msg.obj, "quote-list-item");
				}
			}else if(msg.what == delayedRefreshWhat){
				//如果正在滑动，就不刷新
				if(!isScrolling) {
					// Sent at most once per pending second from receiveAuto, and skipped if the
					// list started moving in the meantime.
					stockRecyclerView.scrollBy(0, 0);
				}
			}
		}
	};


	OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(View view, int position) {
			//这里做弹窗位置处理，避免弹层被底部遮挡
			if(((adapter.getItemCount()-1==position)||(getLastVisiblePosition()-1==position))) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
				int rowHeight = 100;
                try {
                    // Uses the first child's height; if there is no child, the exception is
                    // swallowed and 100 is kept.
                    rowHeight = stockRecyclerView.getChildAt(0).getMeasuredHeight();
                }catch (Exception ex){

                }
				params.bottomMargin = rowHeight;
				contentLayout.setLayoutParams(params);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stockRecyclerView.scrollBy(0,200);
					}
				},200);
			}
			// A new popup is built on each press because its touch listener may have set the field
			// to null.
			initPopup();
			selectedPosition = position;
			// With no data the popup is not shown, although the margin change above may already
			// have been applied.
			if (dataList==null) {
				return false;
			}
			Stock stock = dataList.get(selectedPosition).stock;
			inMyStock = MyStockTool.isMyStock(stock.getmCodeInfoNew());
			if (inMyStock) {
				zixuanButton.setText("删除自选");
			} else {
				zixuanButton.setText("添加自选");
			}

			popupWindow.showAsDropDown(view);
			return false;
		}
	};

	/**
	 * No attributes are read here, so myStockMode stays false and the plain name header shows.
	 */
	public QuoteListView(Context context) {
		super(context);
		initView(context);
	}

	public QuoteListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// The attribute is read before initView, which uses myStockMode to choose the header, and
		// the TypedArray is recycled right after.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.QuoteListView);
		myStockMode = t.getBoolean(R.styleable.QuoteListView_isMyStock, false);
		t.recycle();
		initView(context);
	}

	public QuoteListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.QuoteListView);
		myStockMode = t.getBoolean(R.styleable.QuoteListView_isMyStock, false);
		t.recycle();
		initView(context);
	}

	/**
	 * Views are looked up before refreshTitles, which writes the amount title into
	 * amountValueView. EventBus registration here is matched by the isRegistered check in
	 * onAttachedToWindow, so the view is not registered twice.
	 */
	public void initView(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.quote_list_view, this);
		stockRecyclerView = (RecyclerView) findViewById(R.id.my_stock_rv);
		((SimpleItemAnimator)stockRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		groupLayout = (LinearLayout) findViewById(R.id.group_layout);
		groupNameView = (TextView) findViewById(R.id.group_name);
		groupLayout.setOnClickListener(this);

		stockNameView = (TextView) findViewById(R.id.stock_name);
		if (myStockMode) {
			groupLayout.setVisibility(VISIBLE);
			stockNameView.setVisibility(GONE);
		} else {
			groupLayout.setVisibility(GONE);
			stockNameView.setVisibility(VISIBLE);
		}
		contentLayout = (RelativeLayout) findViewById(R.id.content_zx);
		riskValueView = (TextView) findViewById(R.id.chage_risk_value);
		amountValueView = (TextView) findViewById(R.id.chage_amount_value);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		//修改下拉刷新位置
		refreshLayout.setProgressViewOffset(true, 0,Tool.dpToPx(80));
		//修改刷新圈颜色
		refreshLayout.setColorSchemeColors(Color.parseColor("#ff0000"), Color.parseColor("#0000ff"), Color.parseColor("#00ff00"));

		riskValueView.setOnClickListener(this);
		amountValueView.setOnClickListener(this);
		setupRefreshListener();
		setupAdapter();
		EventBus.getDefault().register(this);

		initPopup();
		this.refreshTitles();
	}

	/**
	 * dataList is still null here, so the adapter starts empty until setData supplies a list
	 * through setDataList.
	 */
	public void setupAdapter() {
		// 设置adapter
		adapter = new RAdapter<QuoteListModel>(context, dataList, adapterDelegate);
		stockRecyclerView.setAdapter(adapter);
		stockRecyclerView.addItemDecoration(new QuoteViewDecoration(context));
		stockRecyclerView.addOnItemTouchListener(this);
		stockRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		stockRecyclerView.addOnScrollListener(scrollListener);
		emptyView = findViewById(R.id.my_stock_empty);
		// Theme value "1" restyles the empty view's add button in blue.
		String activate = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
		if ("1".equals(activate)){
			TextView add_mystock = (TextView) findViewById(R.id.add_mystock);
			add_mystock.setBackground(getResources().getDrawable(R.drawable.mystock_shape_blue));
			add_mystock.setTextColor(getResources().getColor(R.color._3491f6));
		}
		emptyView.setOnClickListener(this);
		adapter.setOnItemClickListener(itemClickListener);
		adapter.setOnItemLongClickListener(itemLongClickListener);
	}

	/**
	 * Stamps every row with the current column flags before binding, so each row knows which
	 * amount and change values to draw. A null or empty list clears the adapter and children and
	 * shows the empty view instead.
	 */
	public void setData(List<QuoteListModel> datas) {
		dataList = datas;
		refreshLayout.setRefreshing(false);
		if (null != datas && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).amountFlag = getAmoundFalg();
				datas.get(i).riskFlag = getRiskFlag();
			}
			adapter.notifyDataSetChanged();
			// The 200 ms delay gives the RecyclerView a layout pass with the new rows. If
			// positions are still unknown, the runnable does nothing, and it registers for pushes
			// because isOnReumse is true.
			updateVisibleCodes(200, true);
			emptyView.setVisibility(GONE);
			adapter.setDataList(datas);
			adapter.notifyDataSetChanged();
			stockRecyclerView.scrollBy(0,1);
		} else {
			adapter.setDataList(null);
			stockRecyclerView.removeAllViews();
			emptyView.setVisibility(VISIBLE);
		}
	}

	// 保存的标题不在当前标题列表中时，取第一个标题
	private String resolveTitle(String saveTitle){
		boolean found = false;
		for(int i=0;i<titleModels.size();i++){
			if(saveTitle.equals(titleModels.get(i).title)) {
				found = true;
				break;
			}
		}
		if(found){
			return saveTitle;
		}else{
			return titleModels.get(0).title;
		}
	}

	/**
	 * Refreshes the pushed stock set only once scrolling stops, so intermediate positions during a
	 * fling never touch the subscription; isScrolling also holds back the deferred redraw.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			//SCROLL_STATE_SETTLING:手指做了抛的动作（手指离开屏幕前，用力滑了一下）
			//SCROLL_STATE_DRAGGING:正在被外部拖拽,一般为用户正在用手指滚动
			//SCROLL_STATE_IDLE:停止
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					updateVisibleCodes(0, false);
					isScrolling = false;
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					isScrolling = true;
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					isScrolling = true;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * parentPage must be set through setParentPage before the user can pull to refresh.
	 */
	private void setupRefreshListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				parentPage.onStart();
			}
		});
	}

	public void setParentPage(HomeQuoteBaseView parentPage) {
		this.parentPage = parentPage;
	}

	public void dismissPopup() {
		if (popupWindow!=null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	//获取第一个可见的item
	public int getFirstVisiblePosition(){
		//返回 当前可见第一个Item的位置
		return ((LinearLayoutManager) stockRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
	}

	//获取最后一个可见的item
	public int getLastVisiblePosition(){
		return ((LinearLayoutManager) stockRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
	}

	/**
	 * change_skin rebinds every row and refreshes the group popup. The two title events rebuild
	 * the header titles and only mark titleDirty; the rows' flags change later in
	 * applyPendingUpdate.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventAction event) {
		if ("change_skin".equals(event.getAction())) {
			this.adapter.notifyDataSetChanged();
			if(groupListPopWindow!=null) {
				groupListPopWindow.refresh();
			}
		}
		else if("update_quote_title".equals(event.getAction())) {
			this.refreshTitles();
			this.titleDirty = true;
		}
		else if("update_quote_title_click".equals(event.getAction())) {
			this.refreshTitles();
			this.titleDirty = true;
		}
	}

	private boolean titleDirty;
	/**
	 * When dirty, it restamps every row's flags, rebinds after 200 ms and clears the flag, then
	 * resumes pushes through onResume. If dataList is null while dirty, it returns early:
	 * titleDirty stays set and onResume is not called.
	 */
	public void applyPendingUpdate(){
		if(this.titleDirty) {
			if(dataList==null){
				return;
			}
			for (int i = 0; i < dataList.size(); i++) {
				dataList.get(i).amountFlag = getAmoundFalg();
				dataList.get(i).riskFlag = getRiskFlag();
			}

			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					stockRecyclerView.scrollBy(0,1);
				}
			},200);
			this.titleDirty = false;
		}
		this.onResume();
	}

	/**
	 * Runs after delay ms on the list's queue. It rebuilds codeInfos from the first to the last
	 * visible row, then on the last row either registers with AutoPushUtil (isOnReumse) or
	 * refreshes the listener's stocks, unless paused. With rows 3..9 visible out of 20, codeInfos
	 * holds 7 entries. If the list has only 5 rows, it stops at index 5, empties codeInfos and
	 * makes no push call.
	 */
	public void updateVisibleCodes(int delay,boolean isOnReumse) {
		stockRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int firstPos = getFirstVisiblePosition();
				int lastPos = getLastVisiblePosition();

				if (firstPos == RecyclerView.NO_POSITION || lastPos == RecyclerView.NO_POSITION) {
					return;
				}
				codeInfos.clear();

				for (int i = firstPos; i <= lastPos; i++) {
					if(dataList==null || i >= dataList.size()){
						codeInfos.clear();
						return;
					}
					codeInfos.add(dataList.get(i).stock.getmCodeInfoNew());
					if (i == lastPos) {
						// 滚动停止后发起刷新
						if (!isPaused) {
							// 通知刷新个股股票推送
							if(isOnReumse){
								AutoPushUtil.registerListener(QuoteListView.this);
							}else{
								AutoPushUtil.refreshListenerStocks(QuoteListView.this);
							}
						}
					}
				}
			}
		},delay);
	}

	public void onResume() {
		this.refreshTitles();
		if(!firstResume){
			// onPause unregisters, so every resume after the first registers again.
			AutoPushUtil.registerListener(this);
		}else{
			firstResume=false;
		}
		isPaused = false;
	}

	public boolean isPaused(){
		return isPaused;
	}

	public void stopRefresh() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	private boolean isPaused;
	/**
	 * Stops pushes, and marks firstResume false so the next onResume registers. isPaused keeps
	 * updateVisibleCodes from calling AutoPushUtil and receiveAuto from redrawing. An open group
	 * popup is closed with its arrow set back to down.
	 */
	public void onPause() {
		AutoPushUtil.unregisterListener(this);
		firstResume = false;
		isPaused = true;
		if (groupListPopWindow != null && groupListPopWindow.isShowing()) {
			Drawable drawable_down = getResources().getDrawable(R.drawable.quote_mystock_down);
			drawable_down.setBounds(Tool.dpToPx(0), 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());
			groupNameView.setCompoundDrawables(null, null, drawable_down, null);
			groupListPopWindow.dismiss();
		}
	}

	public void scrollToPosition(int position){
		// -1 means there is no target, so nothing scrolls.
		if(-1==position){
			return;
		}
		//滑动到指定位置
		((LinearLayoutManager) stockRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
		// Posted, so the visible range is read after the current UI message rather than
		// mid-scroll.
		updateVisibleCodes(0, false);
	}

    @Override
    public void receiveAuto(Realtime realtime) {
        	if(dataList==null){
        	    return;
			}
            for (int j = 0; j < dataList.size(); j++) {
                Stock stock = realtime.getStock();
                if (stock == null || dataList.get(j) == null) {
                    break;
                }

                if (dataList.get(j).stock.getmCodeInfoNew().getCode().equals(stock.getCode())&&
                        stock.getStockTypeCode().contains(dataList.get(j).stock.getmCodeInfoNew().getStockTypeCode()) && !Tool.isOtherForeignMarket(dataList.get(j).stock.getmCodeInfoNew().getStockTypeCode())) {
                    dataList.get(j).stock.setStockName(stock.getStockName());
                    dataList.get(j).stock.getmCodeInfoNew().setStockName(stock.getStockName());

                    dataList.get(j).stock.setNewPrice(realtime.getNewPrice());// 最新价格
                    dataList.get(j).stock.setPrevClosePrice(realtime.getPrevClosePrice());// 昨日收盘价
                    dataList.get(j).stock.setM_highLimmitPirce(realtime.getUpLimitPrice());
                    dataList.get(j).stock.setM_LowLimmitPirce(realtime.getDownLimitPrice());

                    dataList.get(j).stock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
                    dataList.get(j).stock.setAnyPersent(null);
                    dataList.get(j).stock.setChiCang(realtime.getChiCang());
                    dataList.get(j).stock.setRiZeng(realtime.getRiZeng()+ "");
                    dataList.get(j).stock.setAmount(realtime.getTotalVolume()+"");// 成交量
                    dataList.get(j).stock.setZhangdieFu(realtime.getPriceChangePercent());// 涨幅
                    dataList.get(j).stock.setM_Zhangdie(realtime.getPriceChange());
                    // For futures, the position value set above is replaced by the open interest
                    // cast to float.
                    if (Tool.isFuturesType(dataList.get(j).stock.getmCodeInfoNew().getStockTypeCode()) ) {
                        dataList.get(j).stock.setChiCang((float) realtime.getOpenInterest());// 持仓量
                        dataList.get(j).stock.setAmount(realtime.getTotalVolume()+"");// 成交量
                    }

                    //没有暂停并且手指没有按下时才刷新
					if(!isPaused &&!isTouching) {
						// The row index travels through the handler, so the adapter is notified on
						// the handler's thread.
						Message msg = Message.obtain();
						msg.what = itemChangeWhat;
						msg.obj = j;
						handler.sendMessage(msg);
						//如果没滑动也没有在回调延迟时间内
						if (!isScrolling && !handler.hasMessages(delayedRefreshWhat)) {
							handler.sendEmptyMessageDelayed(delayedRefreshWhat, 1000);
						}
					}
                    break;
                }
            }
    }

	@Override
	public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
		return codeInfos;
	}

	/**
	 * 刷新title
	 */
	public void refreshTitles() {
		// Each of the four runtime counters enables its column when odd, and the list is built in
		// the fixed order 持仓量, 成交量, 日增仓, 仓差幅 with types 0 to 3. For example, counters 1, 2, 3, 0
		// enable 持仓量 and 日增仓.
		titleModels.clear();
		//持仓量
		if (HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_chicang") % 2 == 1) {
			QuoteTitleModel titleModel = new QuoteTitleModel();
			titleModel.title = "持仓量";
			titleModel.type = 0;
			titleModels.add(titleModel);
		}
		if (HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_deal") % 2 == 1) {
			//成交量
			QuoteTitleModel titleModel = new QuoteTitleModel();
			titleModel.title = "成交量";
			titleModel.type = 1;
			titleModels.add(titleModel);
		}
		if (HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_rizang") % 2 == 1) {
			//日增仓
			QuoteTitleModel titleModel = new QuoteTitleModel();
			titleModel.title = "日增仓";
			titleModel.type = 2;
			titleModels.add(titleModel);
		}
		if (HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("list_page_set_cangcha") % 2 == 1) {
			//仓差幅
			QuoteTitleModel titleModel = new QuoteTitleModel();
			titleModel.title = "仓差幅(%)";
			titleModel.type = 3;
			titleModels.add(titleModel);
		}

		// The amount title is checked against the enabled titles, while the change title is shown
		// as stored.
		String amoundTitle = resolveTitle(HsConfiguration.getInstance().getRuntimeConfig().getConfig("key_quote_amount_name"));
		amountValueView.setText(amoundTitle);
		String riskTitle = HsConfiguration.getInstance().getRuntimeConfig().getConfig("key_quote_risk_name");
		riskValueView.setText(riskTitle);
	}

	/**
	 * 获取风险指标
	 */
	public int getRiskFlag() {
		// Maps the stored change title to a row flag: 涨跌 gives 0, 涨幅(%) gives 1, anything else -1.
		String title = HsConfiguration.getInstance().getRuntimeConfig().getConfig("key_quote_risk_name");
		if (title.equals("涨跌")) {
			return 0;
		} else if (title.equals("涨幅(%)")) {
			return 1;
		}
		return -1;
	}

	/**
	 * 获取持仓量、成交量等标题的标志
	 */
	public int getAmoundFalg() {
		// The returned type is fixed per title, not its index. With titles [持仓量, 日增仓] and a saved
		// 日增仓, it returns 2; -1 means no enabled title matched.
		String title = HsConfiguration.getInstance().getRuntimeConfig().getConfig("key_quote_amount_name");
		title = resolveTitle(title);
		for (int i = 0; i < titleModels.size(); i++) {
			if (titleModels.get(i).title.equals(title)) {
				return titleModels.get(i).type;
			}
		}
		return -1;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.chage_amount_value) {
			// Finds the current title (the last match wins) and advances cyclically. With three
			// titles showing the third, index 2 equals size-1, so it wraps to 0. If the text is
			// not found, it starts from 0 and moves to 1.
			int selectIndex = 0;
			String currentText = ((TextView)v).getText().toString();
			for(int i=0;i<titleModels.size();i++){
				if(titleModels.get(i).title.equals(currentText)){
					selectIndex = i;
				}
			}
			if(selectIndex!=titleModels.size()-1){
				selectIndex=selectIndex+1;
			}else{
				selectIndex=0;
			}
			amountValueView.setText(titleModels.get(selectIndex).title);
			HsConfiguration.getInstance().getRuntimeConfig().setConfig("key_quote_amount_name", titleModels.get(selectIndex).title);
			// The event tells other instances to refresh; this view then applies the change at
			// once through applyPendingUpdate.
			EventAction event = new EventAction();
			event.setAction("update_quote_title_click");
			EventBus.getDefault().post(event);
			this.titleDirty=true;
			this.applyPendingUpdate();
		} else if (v.getId() == R.id.chage_risk_value) {
			TextView tv = (TextView) v;
			// Flips between the two change titles; any other text is left unchanged, though rows
			// are still restamped.
			String oldText = tv.getText().toString();
			if (oldText.equals("涨跌")) {
				tv.setText("涨幅(%)");
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("key_quote_risk_name", "涨幅(%)");
			} else if (oldText.equals("涨幅(%)")) {
				tv.setText("涨跌");
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("key_quote_risk_name", "涨跌");
			}
			this.titleDirty=true;
			this.applyPendingUpdate();
			EventAction event = new EventAction();
			event.setAction("update_quote_title_click");
			EventBus.getDefault().post(event);
		} else if (v.getId() == R.id.zhuli_zixuan) {
			// Acts on the row from the last long press. When the message manager is enabled and
			// the market is not foreign, the change is also synced remotely with empty callbacks.
			// The local list is then toggled.
			Stock stock = dataList.get(selectedPosition).stock;
			StockInfoNew stockInfo = stock.getmCodeInfoNew();
			if (HsMsgManager.getInstance().isEnabled() && !Tool.isForeignFuture(stockInfo.stockTypeCode) && !Tool.isOtherForeignMarket(stockInfo.stockTypeCode)){
				HsMsgManager.getInstance().getMsgHandler().syncMyStock(context, stock.getCode(), inMyStock, new HsCommonCallBack<String>() {
					@Override
					public void onSuccess(String s) {

					}

					@Override
					public void onFailure(String oldCode, String newCode) {

					}
				});
			}
			if (inMyStock) {
				boolean deleteCodeInfo = MyStockTool.removeMyStock(stockInfo);
				if (deleteCodeInfo && stock.getCodeInfo() != null) {
					Tool.showToast(stock.getStockName() + " 删除成功");
				}
				inMyStock = false;
			} else {
				boolean addCodeInfo = MyStockTool.addMyStock(stockInfo);
				if (addCodeInfo && stock.getCodeInfo() != null) {
					Tool.showToast(stock.getStockName() + " 添加成功");
				}
				inMyStock = true;
			}
			String stockcode = MyStockTool.getMyStockKey(stockInfo);
			EventAction event = new EventAction();
			// The watch list page gets a different action name than other pages for the same
			// change.
			if(fromPage!=null&&fromPage.equals("my_stock_page")){
				event.setAction("update_my_stock_date_now");
			}else {
				event.setAction("update_my_stock_date");
			}
			event.setData(stockcode);
			EventBus.getDefault().post(event);
			popupWindow.dismiss();
		} else if (v.getId() == R.id.zhuli_xiadan) {
			// Rejects Shanghai/Shenzhen, foreign futures and continuous contracts in that order. A
			// user not logged in on mobile is sent to the login page with the follow-up page ids,
			// and returns early after closing the popup.
			if (Tool.isShanghaiShenzhen(dataList.get(selectedPosition).stock.getmCodeInfoNew().getStockTypeCode())) {
				Tool.showToast("沪深市场不支持交易");
			} else if (Tool.isForeignFuture(dataList.get(selectedPosition).stock.getmCodeInfoNew().getStockTypeCode())) {
				Tool.showToast("国外期货不支持交易");
			} else if (Tool.isContinuousContract(dataList.get(selectedPosition).stock.getCodeInfo())) {
				Tool.showToast("连续合约不允许下单");
			} else {
				if(!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()){
					//未登录状态
					Intent intent = new Intent();
					if(Tool.isFuturesType(dataList.get(selectedPosition).stock.getmCodeInfoNew().getStockTypeCode())) {
						intent.putExtra("stock_key", dataList.get(selectedPosition).stock);
					}
					intent.putExtra("next_activity_id","1-21-1");
					intent.putExtra("next_next_activity_id","trade");
					ForwardUtils.forward(context,"1-50-4", intent);
					popupWindow.dismiss();
					return;
				}
				jumpToTrade();
			}
			popupWindow.dismiss();
		} else if (v.getId() == R.id.my_stock_empty) {
			//点击自选股页面的空白处，收起键盘
			if (context instanceof AbstractBaseActivity) {
				((AbstractBaseActivity) context).handleSoftKeyBoard(v);
			}
		} else if (v.getId() == R.id.group_layout) {
			// The group popup is built once, and its dismiss listener puts the down arrow back.
			if (groupListPopWindow == null) {
				groupListPopWindow = new MyStockGroupListPopWindow(context);
				groupListPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Drawable drawable_down = getResources().getDrawable(R.drawable.quote_mystock_down);
						drawable_down.setBounds(Tool.dpToPx(0), 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());
						groupNameView.setCompoundDrawables(null, null, drawable_down, null);
					}
				});
			}
			// The popup's edit mode serves as the open flag: when it is off, the popup shows with
			// an up arrow and is marked on; otherwise it is only marked off.
			if (!groupListPopWindow.getEditMode()) {
				Drawable drawable_up = getResources().getDrawable(R.drawable.quote_mystock_up);
				drawable_up.setBounds(Tool.dpToPx(0), 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
				groupNameView.setCompoundDrawables(null, null, drawable_up, null);
				groupListPopWindow.showAsDropDown(v);
				groupListPopWindow.setEditMode(true);
			} else {
				groupListPopWindow.setEditMode(false);
			}
		}
	}

	/**
	 * Inflates a fresh popup layout, applies the current skin and wires its two buttons to
	 * onClick. The popup is focusable and has a background drawable.
	 */
	protected void initPopup() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.popxindowmarketitem, null);
		SkinManager.getInstance().applySkin(view);
		initPopupViews(view);
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		// A touch on the popup content closes it and drops the reference; returning false lets the
		// touch continue to the views.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		// Undoes the bottom margin that a long press near the list end may have added.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
				params.bottomMargin=0;
				contentLayout.setLayoutParams(params);
			}
		});
	}

	/**
	 * Futures trade only when the product type is "future"; the stock goes in both the intent and
	 * a bundle. Nothing opens if the UI mapping lacks "trade". With asset_view set, a trade login
	 * opens the trade page, and otherwise getisBaDi picks the forward target. With asset_view
	 * unset, a login opens the page, and otherwise it forwards with the intent.
	 */
	public void jumpToTrade() {
		Intent intent = new Intent();
		if (Tool.isFuturesType(dataList.get(selectedPosition).stock.getStockTypeCode())) {
			if (!HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {
				Tool.showToast("当前合约无法交易");
				return;
			}
			intent.putExtra("toActivityId", "trade");
			if("yaqhhq".equals(Tool.getChannelId())) {
				intent.putExtra("next_activity_id", "trade");
			}
			intent.putExtra("stock_key", dataList.get(selectedPosition).stock);
			Bundle bundle = new Bundle();
			bundle.putSerializable("stock_key", dataList.get(selectedPosition).stock);
			intent.putExtra("stock_key", dataList.get(selectedPosition).stock);
			if (ViewMapping.getMapping().containsKey("trade")) {
				if (!HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view") && "trade".equals("1-21")) {
					if (!(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn())) {
						ForwardUtils.forward(context, "1-21-1", intent);
					} else {
						UiManager.getInstance().openPage("trade", bundle);
					}
				}
				else if (HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view")) {
					if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
						UiManager.getInstance().openPage("trade", bundle);
					} else{
						if(this.getisBaDi()){
							ForwardUtils.forward(context,"1-21-1");
						}else{
							ForwardUtils.forward(context,"1-49");
						}
					}
				} else {
					if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
						UiManager.getInstance().openPage("trade", bundle);
					} else {
						ForwardUtils.forward(context, "1-21-1", intent);
					}
				}
			}
		} else {
			// Option codes go to the trade screen as a buy with login type "4"; all other codes
			// are refused with a toast.
			if (Tool.isOptionCodeType(dataList.get(selectedPosition).stock.getCodeType())) {
				intent.putExtra("stock_key", dataList.get(selectedPosition).stock);
				intent.putExtra("trade_is_buy_key", true);
				intent.putExtra("login_trade_type", String.valueOf(4));
				ForwardUtils.forwardTrade(getContext(), "1-21-24", intent);
			} else {
				Tool.showToast("当前合约无法交易");
			}
		}
	}

	private void openHomeWeb(final Bundle bundle) {
		// context must be an Activity for this cast. On a confirmed login, it opens the home page
		// with the given bundle.
		HsMsgManager.getInstance().getMsgHandler().checkLogin((Activity) context, new HsCommonCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				HsWinnerBaseManager.getInstance().openGmu2(getContext(), "gmu://fu_td_home", null, bundle);
			}

			@Override
			public void onFailure(String oldCode, String newCode) {

			}
		});
	}

	public boolean getisBaDi(){
		// True whenever runtime config holds any non-null client_id.
		if(HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id")!=null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Both popup buttons route to this view's onClick, which tells them apart by id.
	 */
	private void initPopupViews(View view) {
		zixuanButton = (TextView) view.findViewById(R.id.zhuli_zixuan);
		xiadanButton = (TextView) view.findViewById(R.id.zhuli_xiadan);
		zixuanButton.setOnClickListener(this);
		xiadanButton.setOnClickListener(this);
	}

	/**
	 * onClick compares this against "my_stock_page" to pick the watch list event name.
	 */
	public void setFrom(String s) {
		this.fromPage = s;
	}

	private HomeQuoteBaseView parentPage;


	// 判断卡片是否手动拖动
	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		// Never intercepts, so the list keeps handling its own touches.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		// Mirrors the finger state into isTouching: down sets it, and up or cancel clears it.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isTouching = false;
				break;
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				break;
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is skipped if initView already registered. Otherwise the view catches up on
		// skin and title work it may have missed while detached.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
			// Events posted while detached (an off-screen pager page) were missed: redo their work.
			onEvent(new EventAction("change_skin"));
			onEvent(new EventAction("update_quote_title"));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering while detached stops events; onAttachedToWindow replays them on return.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDetachedFromWindow();
	}

	public void setCurrentMarkent(String currentMarket) {
		// Sets the group header's label only; the group popup is not touched.
		groupNameView.setText(currentMarket);
	}

	public void showMarket(String market) {
		// Also selects the group in the popup, which must already exist from a group header click.
		groupNameView.setText(market);
		groupListPopWindow.selectGroup(market);
	}
}
