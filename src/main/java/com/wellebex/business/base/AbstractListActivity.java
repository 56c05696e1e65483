/*
 * Runs a list screen that binds the ListView with id android.R.id.list and asks subclasses for the
 * previous or next page when the user reaches either end of the loaded items. Touch, key and
 * scroll listeners share the direction flag addNextPage and the guard loadingMore, and end in
 * checkAutoLoad or the hooks onFirstListItemDisplayed and onLastListItemDisplayed, where
 * subclasses fetch data. firstIndex holds the offset of the first loaded item in the whole data
 * set. Of the three listeners, onWellebexInitPage attaches only the scroll listener. Boundary
 * toasts are limited to one per three seconds, and getResources pins the font scale to 1.
 */
package com.wellebex.business.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wellebex.common.utils.Tool;

/**
 * 简单列表的基类，支持滚动和按键自动翻页
 */
public abstract class AbstractListActivity extends AbstractBaseActivity {

    protected ListAdapter mAdapter;
    protected ListView mList;

    protected View.OnKeyListener mKeyListener;

    protected AbsListView.OnScrollListener mScrollListener;

    /**
     * Step size used when moving back a page: the previous page starts PAGE_SIZE items before
     * firstIndex.
     */
    protected short PAGE_SIZE = 20;

    /**
     * Offset of the first loaded item in the full data set; checkAutoLoad moves it, and the key
     * listener compares firstIndex plus the loaded count with getScNumber.
     */
    protected int firstIndex = 0;

    /**
     * Direction of the last gesture or key: true means toward later items. The touch and key
     * listeners set it, and the scroll listener and checkAutoLoad read it.
     */
    protected boolean addNextPage = true;

    /**
     * Reset to 0 on touch release when a page load was triggered during the gesture.
     */
    protected int selectionPosition = 0;

    /**
     * When false, checkAutoLoad shows the last-page toast instead of requesting another page.
     */
    protected boolean hasNextPage = true;


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ensureListView();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Created on the thread that builds the activity; runs the focus request and re-enables toasts
     * after their delay.
     */
    private Handler handler = new Handler();
    /**
     * False on the first init, so the adapter is not re-set before a subclass supplies one; later
     * inits rebind the stored mAdapter to the newly found ListView.
     */
    private boolean pageInitialized = false;

    /**
     * Finds the empty view and the list, fails fast if the list is missing, then wires item clicks
     * and, if enabled, scroll paging.
     */
    @Override
    protected void onWellebexInitPage() {


        View emptyView = findViewById(android.R.id.empty);

        mList = (ListView) findViewById(android.R.id.list);// 查找id为"@android:id/list"的控件


        if (mList == null) {// 若为空，报异常 | 得有一个android:id为android.R.id.list的ListView
            throw new RuntimeException(
                    "Your content must have a ListView or a HListView whose id attribute is " +
                            "'android.R.id.list' or 'R.id.HList'");
        }
        mList.setEmptyView(emptyView);
        mList.setOnItemClickListener(itemClickListener);
        // Subclasses return false from isSupportAutogrow to turn off scroll-driven paging.
        if (isSupportAutogrow() && mList != null) {// 自动翻页
            mList.setOnScrollListener(getOnScrollListener());
        }
        if (pageInitialized)
            setListAdapter(mAdapter);
        // Posting delays the focus request until the current message on the handler's queue has
        // finished.
        handler.post(focusListRunnable);
        pageInitialized = true;
    }

    protected boolean isSupportAutogrow() {
        return true;
    }

    /**
     * Total number of items available; the key listener stops at the end when firstIndex plus the
     * loaded count equals it. With the default 0 this matches only when firstIndex is 0 and
     * nothing is loaded.
     */
    protected int getScNumber() {
        return 0;
    }

    /**
     * Synchronized on the activity so adapter swaps from different threads are not interleaved.
     */
    public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            ensureListView();
            mAdapter = adapter;
            mList.setAdapter(adapter);
        }
    }

    private void ensureListView() {
        if (mList != null) {
            return;
        }

    }

    public void setSelection(int position) {
        if (mList != null)
            mList.setSelection(position);
    }

    /**
     * Hook for the previous page: fromItem is the start offset requested and size a count for the
     * subclass's query.
     */
    protected void onFirstListItemDisplayed(short fromItem, int size) {

    }

    /**
     * Hook for the next page, with fromItem the start offset of the items to fetch.
     */
    protected void onLastListItemDisplayed(short fromItem, int size) {

    }


    public ListView getListView() {
        ensureListView();
        return mList;
    }

    /**
     * Returns null until the ListView has been found, even if an adapter was stored.
     */
    public Adapter getListAdapter() {
        return mList != null ? mAdapter : null;
    }

    private Runnable focusListRunnable = new Runnable() {
        public void run() {
            if (mList != null)
                mList.focusableViewAvailable(mList);
        }
    };


    protected void onListItemClick(ListView listView, View view, int position, long id) {

    }

    /**
     * The cast holds because the listener is set only on mList, a ListView.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onListItemClick((ListView) adapterView, view, position, id);
        }
    };

    /**
     * Y of the last ACTION_DOWN; a move or release above it (smaller Y) means the content scrolls
     * toward later items, so addNextPage becomes true.
     */
    private int touchDownY = 0;

    private View.OnTouchListener touchListener;

    protected View.OnTouchListener getOnTouchListener() {
        if (touchListener == null)
            this.touchListener = new View.OnTouchListener() {
                // Top of the second-to-last visible child, captured once on the first move; the
                // last child's top moving above it signals a drag past the end.
                int lastTop = -1;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Releasing the finger clears loadingMore so the next gesture can trigger
                        // a load again.
                        case MotionEvent.ACTION_UP: {
                            if (loadingMore)
                                selectionPosition = 0;
                            loadingMore = false;
                            if (event.getY() < touchDownY)
                                addNextPage = true;
                            else
                                addNextPage = false;
                            break;
                        }
                        case MotionEvent.ACTION_DOWN: {
                            touchDownY = (int) event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            ListView listView = getListView();
                            int totals = listView.getCount();
                            int lastVisiblePosition = listView.getLastVisiblePosition();
                            int firstVisiblePosition = listView.getFirstVisiblePosition();
                            int visibleRange = listView.getChildCount();
                            if (event.getY() < touchDownY)
                                addNextPage = true;
                            else
                                addNextPage = false;
                            // Paging is considered only when not every item fits on screen.
                            if (visibleRange != totals) { // 空间不足
                                if (lastTop == -1) {
                                    // Child indexes are relative to the first visible item.
                                    // Example: first visible 10, last visible 15 gives child 4,
                                    // the second-to-last one.
                                    if (listView.getChildAt(lastVisiblePosition - firstVisiblePosition - 1) != null) {
                                        lastTop = listView.getChildAt(lastVisiblePosition - firstVisiblePosition - 1).getTop();//倒数第二个元素位置
                                    }
                                }
                                if (addNextPage) { // 下一页
                                    if (lastVisiblePosition == totals - 1) { // 已经滚动到最后一项
                                        if (listView.getChildAt(lastVisiblePosition - firstVisiblePosition) != null) {
                                            // The last item has risen above where the
                                            // second-to-last one sat, so the user is still pulling
                                            // at the bottom.
                                            if (listView.getChildAt(lastVisiblePosition - firstVisiblePosition).getTop() < lastTop) {
                                                if(!loadingMore){
                                                    loadingMore = true;
                                                    checkAutoLoad(firstVisiblePosition, lastVisiblePosition, visibleRange, totals);
                                                }

                                            }
                                        }
                                    }
                                } else { // 上一页
                                    // Previous page triggers when the first child's top is more
                                    // than 50 px down, once per gesture.
                                    if(listView.getChildAt(0) != null && listView.getChildAt(0).getTop() > 50 && !loadingMore){
                                        loadingMore = true;
                                        checkAutoLoad(firstVisiblePosition, lastVisiblePosition, visibleRange, totals);
                                    }
                                }

                            }
                            break;
                        }
                    }
                    // Returning false leaves the touch unconsumed so the list still scrolls
                    // normally.
                    return false;
                }
            };
        return touchListener;
    }


    /**
     * Built once and cached; attaching it to a view is up to the caller.
     */
    protected View.OnKeyListener getOnKeyListener() {
        if (mKeyListener != null)
            return this.mKeyListener;
        this.mKeyListener = new View.OnKeyListener() {
            private int visibleCount = 0;
            private int totalCount = 0;
            private int selectedPos = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first key-down of a press acts; repeats and key-ups pass through
                // untouched.
                if (event.getRepeatCount() != 0)
                    return false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        visibleCount = getListView().getChildCount();
                        selectedPos = getListView().getSelectedItemPosition();
                        addNextPage = false;
                        if (selectedPos == 0)
                        {
                            //如果前面没内容了，不操作
                            if (firstIndex == 0){
                                showChangePageToast(addNextPage);
                                return false;
                            }

                            // The short cast wraps values past 32767. Example: firstIndex 10 with
                            // PAGE_SIZE 20 gives -10. That is clamped to 0 and the first page is
                            // requested.
                            pendingIndex = (short) (firstIndex - PAGE_SIZE);
                            // Clamped case: with PAGE_SIZE 20 this calls
                            // onFirstListItemDisplayed(0, 19).
                            if (pendingIndex < 0)
                            {
                                pendingIndex = 0;
                                onFirstListItemDisplayed(pendingIndex, PAGE_SIZE - 1);
                                return false;
                            }
                            onFirstListItemDisplayed(pendingIndex, visibleCount);
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        visibleCount = getListView().getChildCount();
                        totalCount = getListView().getCount();
                        addNextPage = true;
                        selectedPos = getListView().getSelectedItemPosition();
                        // Only pressing down on the last loaded row pages forward.
                        if (selectedPos == totalCount - 1) {
                            //后面无数据时，禁止下翻
                            if (firstIndex + totalCount == getScNumber()){
                                showChangePageToast(addNextPage);
                                // Returning true consumes the key so focus stays on the last row.
                                return true;
                            }

                            // The next page starts right after the loaded window. Example:
                            // firstIndex 40 with 20 loaded gives 60.
                            pendingIndex = (short) (firstIndex + totalCount);
                            onLastListItemDisplayed(pendingIndex, visibleCount);
                        }
                        break;
                    }
                }
                return false;
            }
        };
        return this.mKeyListener;
    }


    /**
     * Guards against more than one load per gesture; set before each checkAutoLoad call and
     * cleared on touch release.
     */
    private boolean loadingMore = false;

    /**
     * Built once and cached; onWellebexInitPage attaches it when auto paging is supported.
     */
    protected AbsListView.OnScrollListener getOnScrollListener() {
        if (mScrollListener != null)
            return mScrollListener;
        this.mScrollListener = new AbsListView.OnScrollListener() {

            private int firstVisible = 0;
            private int childCount = 0;
            private int lastVisible = 0;
            private int totalCount = 0;

            // Screen Y of the edge child recorded when a touch scroll starts; if a fling or idle
            // state finds that child at the same Y, the list could not move further and is at its
            // end.
            private int lastScrollY;

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Stays {0, 0} when no edge child exists, so the Y check then matches only if
                // lastScrollY is also 0.
                int[] location = new int[2];
                if (listView == null)
                    return;
                switch (scrollState) {
                    case SCROLL_STATE_FLING: {
                        firstVisible = listView.getFirstVisiblePosition();
                        lastVisible = listView.getLastVisiblePosition();
                        childCount = listView.getChildCount();
                        totalCount = listView.getCount();

                        if (addNextPage) {
                            if (listView.getChildAt(childCount - 1) != null) {
                                listView.getChildAt(childCount - 1).getLocationOnScreen(location);
                            }
                        } else {
                            if (listView.getChildAt(0) != null) {
                                listView.getChildAt(0).getLocationOnScreen(location);
                            }
                        }
                        if (location[1] == lastScrollY) {
                            if (firstVisible == 0 && !addNextPage && !loadingMore){
                                loadingMore = true;
                                checkAutoLoad(firstVisible, lastVisible, childCount, totalCount);
                            }
                            else if (lastVisible == totalCount - 1 && addNextPage && !loadingMore){
                                loadingMore = true;
                                checkAutoLoad(firstVisible, lastVisible, childCount, totalCount);
                            }
                        }
                        break;
                    }
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        firstVisible = listView.getFirstVisiblePosition();
                        lastVisible = listView.getLastVisiblePosition();
                        childCount = listView.getChildCount();
                        totalCount = listView.getCount();

                        // Integer.MAX_VALUE marks "no child found", so a missing child leaves a
                        // value no real position will match later.
                        location[0] = location[1] = Integer.MAX_VALUE;
                        try {
                            if (addNextPage && childCount >= 1) {
                                if (listView.getChildAt(childCount - 1) != null) {
                                    listView.getChildAt(childCount - 1).getLocationOnScreen(location);
                                }
                            } else {
                                if (listView.getChildAt(0) != null) {
                                    listView.getChildAt(0).getLocationOnScreen(location);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lastScrollY = location[1];
                        break;
                    }
                    case SCROLL_STATE_IDLE: {
                        firstVisible = listView.getFirstVisiblePosition();
                        lastVisible = listView.getLastVisiblePosition();
                        childCount = listView.getChildCount();
                        totalCount = listView.getCount();

                        if (addNextPage) {
                            if (listView.getChildAt(childCount - 1) != null) {
                                listView.getChildAt(childCount - 1).getLocationOnScreen(location);
                            }
                        } else {
                            if (listView.getChildAt(0) != null) {
                                listView.getChildAt(0).getLocationOnScreen(location);
                            }
                        }
                        if (location[1] == lastScrollY) {
                            if (firstVisible == 0 && !addNextPage && !loadingMore) {
                                loadingMore = true;
                                checkAutoLoad(firstVisible, lastVisible, childCount, totalCount);
                            } else if (lastVisible == totalCount - 1 && addNextPage && !loadingMore) {
                                loadingMore = true;
                                checkAutoLoad(firstVisible, lastVisible, childCount, totalCount);
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int[] position = new int[2];
                View view1 = absListView.getChildAt(firstVisibleItem
                        + visibleItemCount - 1);
                if (view1 != null)
                    view1.getLocationInWindow(position);
            }

        };
        return mScrollListener;
    }

    /**
     * Start offset of the most recent page request, shared by the key listener and checkAutoLoad;
     * the short casts wrap above 32767.
     */
    private short pendingIndex = 0;

    /**
     * 根据滚动方向请求上一页或下一页
     *
     * @param firstVisible 第一个可见项位置
     * @param lastVisible 最后一个可见项位置
     * @param childCount 可见项数量
     * @param totalCount 列表总项数
     */
    private void checkAutoLoad(int firstVisible, int lastVisible, int childCount, int totalCount) {
        // Next page: requested only when the last item is visible and hasNextPage is set.
        if (addNextPage) { // 下一页
            if (hasNextPage) {
                if (lastVisible == totalCount - 1) {
                    // Example: firstIndex 0 with 20 items loaded requests from 19, and firstIndex
                    // becomes 19.
                    pendingIndex = (short) (firstIndex + totalCount - 1);
                    onLastListItemDisplayed(pendingIndex, childCount);
                    firstIndex = pendingIndex;
                }
            } else {
                // Passes true here, so the toast says this is the last page.
                if (lastVisible == totalCount - 1)
                    showChangePageToast(!hasNextPage);
            }
        } else { // 前一页
            if (firstVisible == 0) {
                // Examples: firstIndex 30 with PAGE_SIZE 20 requests (10, childCount); firstIndex
                // 5 clamps to 0 and requests (0, 19); firstIndex 0 shows the first-page toast.
                pendingIndex = (short) (firstIndex - PAGE_SIZE);
                if (pendingIndex < 0) {
                    pendingIndex = 0;
                    if (firstIndex != 0)
                        onFirstListItemDisplayed(pendingIndex, PAGE_SIZE - 1);
                    else
                        showChangePageToast(addNextPage);
                } else {
                    onFirstListItemDisplayed(pendingIndex, childCount);
                }
                // Set whenever the first item is visible, including the clamped and toast cases.
                firstIndex = pendingIndex;
            }
        }
    }

    /**
     * Cleared while a toast is shown and set again 3000 ms later, so repeated boundary hits show
     * one toast per interval.
     */
    private boolean toastEnabled = true;

    /**
     * true shows the last-page message, false the first-page message.
     */
    protected void showChangePageToast(boolean addNextPage) {
        if (!toastEnabled)
            return;
        toastEnabled = false;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                toastEnabled = true;
            }
        }, 3000);

        if (addNextPage)
            Tool.showToast("已经是最后一页了");
        else
            Tool.showToast("已经是第一页了");
    }


    /**
     * 固定字体缩放比例为1，避免系统字体大小影响界面
     *
     * @return 资源
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (resources != null && configuration.fontScale != 1) {
            // 重置字体比例
            configuration.fontScale = 1.0f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                Context configurationContext = createConfigurationContext(configuration);
                resources = configurationContext.getResources();
                metrics.scaledDensity = metrics.density * configuration.fontScale;
            } else {
                resources.updateConfiguration(configuration, metrics);
            }
        }
        return resources;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void hideUpdateView() {
    }

}
