/*
 * Market screen hosting a LazyViewPager of quote pages built from the configured MoreItems. A copy
 * of the last item is padded at the front and a copy of the first at the back, so swiping wraps
 * around. The head view's title and edit button follow the selected page. Show and hide go to the
 * current HomeQuoteBaseView, and arguments or EventBus actions choose a page by id and can pass a
 * stock code.
 */
package com.wellebex.quote.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.MainMarketAdapter;
import com.wellebex.quote.base.HomeQuoteBaseView;
import com.wellebex.widget.ViewPager.LazyViewPager;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 行情页面类
 */
public class MainMarketView extends BaseView {
	private List<MoreItem> moreItems;
	/**
	 * Holds a position in the padded list, where 1 is the first real page.
	 */
	public int currentPage = 1;
	public LazyViewPager viewPager;
	private QuoteHeadView headView;
	private HomeQuoteBaseView currentQuoteView;
	private MainMarketAdapter adapter;
	/**
	 * Cleared by setArguments, so only the constructor's call of selectInitialPage takes the
	 * first-load branch.
	 */
	private boolean firstLoad = true;

	/**
	 * Instantiates a new main market view.
	 *
	 * @param context
	 *            : 上下文
	 * @param args
	 *            : 参数
	 */
	public MainMarketView(Context context, String pageName, Bundle args) {
		super(context, pageName, args);
		initView();
		selectInitialPage();
	}

	/** 初始化. */
	@Override
	protected void initData() {

	}

	/** 初始化界面. */
	@Override
	public void initView() {
		rootView = (LinearLayout) inflater.inflate(R.layout.marketmainactivity, null);
		headView = new QuoteHeadView(context);
		rootView.addView(headView, 0);
		SkinManager.getInstance().applySkin(rootView);
		viewPager = (LazyViewPager) findView(R.id.market_viewPager);
		setupViewPager();

		if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean("GUIDE_MARKEY")) {
			EventBus.getDefault().post(new EventAction("show_quote_guide"));
			HsConfiguration.getInstance().getRuntimeConfig().setConfig("GUIDE_MARKEY", "false");
		}

		viewPager.setOnPageChangeListener(pageListener);
		SkinManager.getInstance().applySkin(rootView);
		EventBus.getDefault().register(this);

	}

	private void setupViewPager() {
		// The configured list is changed in place and needs at least one item, since get(size - 1)
		// fails on an empty list.
		moreItems = HsConfiguration.getInstance().getQuoteItemConfigInit().getMoreItems();
		// 在头和尾都添加最后侧元素
		moreItems.add(0, moreItems.get(moreItems.size() - 1));
		// After the front insert, index 1 holds the original first item; for example [A,B,C]
		// becomes [C,A,B,C] and then [C,A,B,C,A].
		moreItems.add(moreItems.get(1));
		adapter = new MainMarketAdapter(moreItems, context);
		viewPager.setAdapter(adapter);

		// An empty watchlist opens at original index 2 instead of the watchlist page at index 0.
		if (isSelfStockEmpty()) { // 自选股为空
			selectPage(2);
		} else {
			selectPage(0);
		}

	}

	/**
	 * Takes an index into the unpadded list. The edit button shows only for index 0, and the title
	 * is read from the config list at that index.
	 */
	public void selectPage(int index) {
		// 因为添加了一个外侧 所以所以位置要+1
		viewPager.setCurrentItem(index + 1);
		if (index == 0) {
			headView.showEditButton();
		} else {
			headView.hideEditButton();
		}
		headView.setTitle(HsConfiguration.getInstance().getQuoteItemConfigInit().getMoreItems().get(index).getName());
	}

	@Override
	public void onPageHide() {
		if (adapter.getCurrentView() instanceof HomeQuoteBaseView) {
			((HomeQuoteBaseView) adapter.getCurrentView()).initListeners();
		}

	}

	@Override
	public void onPageShow() {
		if (adapter.getCurrentView() instanceof HomeQuoteBaseView) {
			((HomeQuoteBaseView) adapter.getCurrentView()).initViews();
		}
	}

	/**
	 * 选中默认页.
	 */
	public void selectInitialPage() {
		// Without arguments the page chosen in setupViewPager stays.
		if (arguments == null) {
			return;
		}
		final String pageId = arguments.getString("quote_page_id");
		final String pageCode = arguments.getString("quote_page_code");
		final int index = HsConfiguration.getInstance().getQuoteItemConfigInit().getIndex(pageId);
		// 如果首次加载，设置当前的页号
		if (firstLoad) {
			// Page id "2-4-1" goes straight to position 1, the first real page.
			if (!Tool.isEmpty(pageId) && "2-4-1".equals(pageId)) {
				viewPager.setCurrentItem(1);
			} else {
				if (isSelfStockEmpty() && Tool.isEmpty(pageId)) {
					// Matches the page-2 start used when there are no self-selected stocks and no
					// page is asked: index 0 goes to position 3.
					viewPager.setCurrentItem(index + 3);
				} else {
					viewPager.setCurrentItem(index + 1);
				}
			}

		} else {
			// 非首次加载时，未指定页面则保持当前页
			if (index == 0 && Tool.isEmpty(pageId)) {
				// Setting the current item to itself keeps the page when no id is given on a later
				// load.
				viewPager.setCurrentItem(viewPager.getCurrentItem());
			} else {
				viewPager.setCurrentItem(index + 1);
			}

		}

		// A background thread checks in a loop with no sleep until the adapter has a current view.
		// It casts that view to HomeQuoteBaseView and hands the page code to it on the UI thread,
		// which needs context to be an Activity.
		new Thread() {
			@Override
			public void run() {
				currentQuoteView = (HomeQuoteBaseView) adapter.getCurrentView();
				while (currentQuoteView == null) {
					currentQuoteView = (HomeQuoteBaseView) adapter.getCurrentView();
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(pageCode)) {
							currentQuoteView.setBDStock(pageCode);
						}
					}
				});
			}
		}.start();

	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Later arguments go through the non-first-load branch, which does not apply the
		// empty-watchlist start.
		firstLoad = false;
		selectInitialPage();
	}

	LazyViewPager.OnPageChangeListener pageListener = new LazyViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The title is read from the padded list, so positions line up without the +1 used
			// elsewhere.
			headView.setTitle(moreItems.get(position).getName());

			// The page being left gets initListeners and the page arrived at gets initViews,
			// matching what onPageHide and onPageShow do for the current view.
			if (adapter.getView(currentPage) != null && adapter.getView(currentPage) instanceof HomeQuoteBaseView) {
				((HomeQuoteBaseView) adapter.getView(currentPage)).initListeners();
			}

			if (adapter.getView(position) != null && adapter.getView(position) instanceof HomeQuoteBaseView) {
				((HomeQuoteBaseView) adapter.getView(position)).initViews();
			}
			currentPage = position;
			if (currentPage == 1) {
				headView.showEditButton();
			} else {
				headView.hideEditButton();
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 只在viewpager处于静止状态时处理
			if (state != 0) {
				return;
			}
			if (currentPage == 0) {
				viewPager.setCurrentItem(moreItems.size() - 2, false);
			} else if (currentPage == moreItems.size() - 1) {// 最后一个临时页面
				viewPager.setCurrentItem(1, false);
			}
		}
	};

	/**
	 * Handle event action.
	 *
	 * @param action
	 *            the action
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventAction(EventAction action) {
		if ("main_drawer_click_event".equals(action.getAction()) || "forward_quote_market_event".equals(action.getAction())) {

			// The event data must be a page id String; its index is shifted by 1 for the leading
			// copy.
			String id = (String) action.getData();

			// 选中对应的页面
			int position = HsConfiguration.getInstance().getQuoteItemConfigInit().getIndex(id);
			viewPager.setCurrentItem(position + 1, false);
		}
	}

	public HomeQuoteBaseView getCurrentQuoteView() {
		if (adapter.getCurrentView() instanceof HomeQuoteBaseView) {
			return (HomeQuoteBaseView) adapter.getCurrentView();
		}
		return null;
	}

	/**
	 * 判断自选是否为空
	 */
	public boolean isSelfStockEmpty() {
		// The result is true unless some named group maps to a non-null list with at least one
		// entry, so having no groups at all also counts as empty.
		boolean isSelfEmpty = true;
		for (int i = 0; i < MyStockTool.getGroupNames().size(); i++) {
			if (MyStockTool.getMyStockGroups().get(MyStockTool.getGroupNames().get(i)) != null
					&& MyStockTool.getMyStockGroups().get(MyStockTool.getGroupNames().get(i)).size() > 0) {
				isSelfEmpty = false;
				break;
			}
		}
		return isSelfEmpty;
	}

}
