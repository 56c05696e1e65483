/*
 * Builds a horizontally paged grid of function entries from a comma-separated config string of
 * key:name pairs, eight entries per page and at most three pages. getView inflates the layout,
 * reads the config, sets the page count and the matching dot indicators, adds one screen-wide page
 * per page, then calls refreshPages to fill each page's grid through NinecaseAdapter. A touch
 * listener on the scroll view feeds events to a GestureDetector, whose listener stores a fast
 * horizontal fling in flingVelocityX. When the finger lifts, the touch listener picks the
 * previous, next or nearest page, snaps the scroll to it and moves the selected dot. getView must
 * run before refreshPages or any touch, since it creates pageViews, indicatorViews and the
 * detector they share.
 */
package com.wellebex.main.oil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.nineCaseWidget.NinecaseWidget;

import java.util.ArrayList;
import java.util.List;

public class NinecaseWidgetBase extends NinecaseWidget {
    private GestureDetector gestureDetector;
    private Context context;
    // 底部的小圆点布局
    private LinearLayout bottomLayout;
    /**
     * Holds the page views side by side inside scrollView, so page i starts at scroll offset i
     * times the screen width.
     */
    private LinearLayout pageContainer;
    private HorizontalScrollView scrollView;
    /**
     * Index of the page whose dot is selected, from 0 to pageCount - 1 (at most 2).
     */
    private byte currentPage;
    /**
     * 页面集合
     */
    private List<ViewGroup> pageViews = null;
    private ViewGroup currentPageView;
    // 小圆点集合
    private List<View> indicatorViews = new ArrayList<View>();
    /**
     * Written only by GestureListener.onFling when a fling passes the threshold, and read when the
     * finger lifts; it keeps the last accepted value between gestures.
     */
    float flingVelocityX;
    int scrollTargetX;
    /**
     * Set once in getView to 1, 2 or 3 from the number of config entries.
     */
    int pageCount = 1;
    private String functionConfig;


    public NinecaseWidgetBase(Activity activity, Handler mHandler) {
        super(activity,mHandler);
        this.context = activity;

    }

    @Override
    public void getView(ViewGroup parentView) {

        gestureDetector = new GestureDetector(activity, new GestureListener());
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.home_ninecase_homepage_layout, parentView);
        scrollView = (HorizontalScrollView) contentView.findViewById(R.id.home_ninecase_hs);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.home_ninecase_bottom_layout);
        pageContainer = (LinearLayout) contentView.findViewById(R.id.home_ninecase_vf);
        View dzLine = contentView.findViewById(R.id.bottom_background_line);
        dzLine.setVisibility(View.GONE);
        // The config value must be a string here, because replace and split are called on it
        // directly.
        functionConfig = HsConfiguration.getInstance().getParamConfig().getConfig("yuanyou_base_function");
        functionConfig = functionConfig.replace("更多", "test");
        String[] functionArray = functionConfig.split(",");
        // Up to eight entries fit on one page, so the dots are shown only when a second page
        // exists.
        if (functionArray.length <= 8) {
            bottomLayout.setVisibility(View.GONE);
        }else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        View v1 = contentView.findViewById(R.id.view1);
        // The first dot is always added, so indicatorViews.size() equals pageCount, and the touch
        // code uses that size as the last page limit.
        indicatorViews.add(v1);
        // For example, 10 entries give pageCount 2 and two visible dots.
        if (functionArray.length > 8){
            pageCount = 2;
            v1.setVisibility(View.VISIBLE);
            indicatorViews.add(contentView.findViewById(R.id.view2));
            contentView.findViewById(R.id.view2).setVisibility(View.VISIBLE);
        }
        // 17 or more entries give three pages; entries past the 24th get no page because pageCount
        // stops at 3.
        if (functionArray.length > 16){
            pageCount = 3;

            indicatorViews.add(contentView.findViewById(R.id.view3));
            contentView.findViewById(R.id.view3).setVisibility(View.VISIBLE);
        }
        v1.setSelected(true);
        currentPage = 0;
        for (int i = 0; i < pageCount; i++) {
            // 循环分组
            currentPageView = (LinearLayout) inflater.inflate(R.layout.home_ninecase_item_layout, null);
            currentPageView.setFocusableInTouchMode(false);
            // Each page is exactly one screen wide, which the snapping arithmetic in onTouch
            // relies on.
            currentPageView.setLayoutParams(new LinearLayout.LayoutParams(Tool.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            if (pageViews == null) {
                pageViews = new ArrayList<>();
            }
            pageViews.add(currentPageView);
            pageContainer.addView(currentPageView);
        }
        refreshPages();

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private void afterTouch() {

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events other than lift are only forwarded, so the detector sees the whole
                // gesture before the page decision is made.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return gestureDetector.onTouchEvent(event);
                }
                int targetPage = currentPage;
                //当前是否触发滑动
                if (gestureDetector.onTouchEvent(event)) {
                    // A positive velocity means the finger moved right, so the previous page is
                    // shown, never going below page 0.
                    if (flingVelocityX > 0) {
                        targetPage--;
                        if (targetPage < 0) {
                            targetPage = 0;
                        }
                    } else if (flingVelocityX < 0) {
                        targetPage++;
                        // Moving past the last dot is undone, so the target stays on the last
                        // page.
                        if(targetPage >= indicatorViews.size()){
                            targetPage--;
                        }
                    }
                } else {//当前没有触发滑动
                    // Without a fling, the nearest page is chosen by adding half a screen and
                    // dividing. For example, with width 1080 and scrollX 600, 1140 / 1080 gives
                    // page 1; with scrollX 500, 1040 / 1080 gives page 0.
                    scrollTargetX = scrollView.getScrollX();
                    scrollTargetX = scrollTargetX + Tool.getScreenWidth() / 2;
                    targetPage = scrollTargetX / Tool.getScreenWidth();
                }
                scrollTargetX = targetPage * Tool.getScreenWidth();
                scrollView.smoothScrollTo(scrollTargetX, scrollView.getScrollY());
                // The old dot is cleared before the new one is set, so exactly one dot stays
                // selected, even when the page does not change.
                indicatorViews.get(currentPage).setSelected(false);
                indicatorViews.get(targetPage).setSelected(true);
                currentPage = (byte) targetPage;
                afterTouch();
                return true;
            }
        });

    }


    /**
     * Rebuilds every page's grid on the UI thread from the current functionConfig, so it also
     * reflects a value passed to setFunctionConfig, though the number of pages stays as getView
     * set it. An exception on one page is printed and the loop moves on to the next page, but a
     * null page ends the whole refresh.
     */
    public void refreshPages() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] functionArray = functionConfig.split(",");
                int entryIndex = 0;
                for (int i = 0; i < pageViews.size(); i++) {
                    try {
                        ViewGroup currentPageView = pageViews.get(i);
                        if (currentPageView == null) {
                            return;
                        }
                        ArrayList<View> itemViews = new ArrayList<>();
                        NineCaseGridView gridview = (NineCaseGridView) currentPageView.findViewById(R.id.home_ninecase_item);
                        // 创建view
                        for (int n = 0; n < 8; n++) {
                            // Page i takes entries i*8 to i*8+7; for example, page 1, slot 2 reads
                            // entry 10. Slots past the end of the array stay empty.
                            entryIndex = i*8 + n;
                            if (entryIndex >= functionArray.length){
                                continue;
                            }
                            String functionInfo = functionArray[entryIndex];
                            HsLog.error("test",i+"-----"+n+"---"+functionInfo);
                            // Empty entries and entries without a colon are skipped; only the
                            // first two colon-separated parts are used as key and name.
                            if (functionInfo == null || functionInfo.length() <= 0
                                    || functionInfo.split(":").length < 2) {
                                continue;
                            }

                            String key = functionInfo.split(":")[0];

                            String name = functionInfo.split(":")[1];
                            // The slot index within the page, 0 to 7, is passed as the third
                            // argument.
                            LinearLayout layout = createFunctionItem(key, name,n);
                            if (layout != null) {
                                itemViews.add(layout);
                            }
                        }
                        HsLog.error("test",currentPageView +"--"+gridview+"-size--"+itemViews.size());
                        // A new adapter is set on each refresh, replacing the grid's previous item
                        // list.
                        gridview.setAdapter(new NinecaseAdapter(activity, itemViews));
                    }catch (Exception e){
                        e.printStackTrace();

                    }
                }
            }
        });
    }


    /**
     * 创建功能页面视图
     */
    protected LinearLayout createFunctionItem(String key, String name, int isHot) {
        Bundle bundle = new Bundle();
        int res;
        if (key.equals("2-61")){
            res = R.drawable.yuanyou_quote;
        }else if (key.equals("2-62")){
            res = R.drawable.yuanyou_trade;
        }else if (key.equals("2-63")){
            res = R.drawable.yuanyou_zixun;
        }else {
            res = R.drawable.ninecase;
        }
        LinearLayout layoutItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_function_item, null);
        ImageView iconView = (ImageView) layoutItem
                .findViewById(R.id.iv_icon_home);
        iconView.setImageResource(res);
        TextView textView = (TextView) layoutItem.findViewById(R.id.tv_icon_home);
        textView.setText(name);
        bundle.putString("jumpId", key);
        bundle.putString("title_name", name);
        layoutItem.setTag(bundle);
        layoutItem.setOnClickListener(this);
        return layoutItem;
    }


    /**
     * 适配器
     */
    class NinecaseAdapter extends BaseAdapter {

        private ArrayList<View> mItemViews;


        @Override
        public Object getItem(int position) {
            return getItemView(position);
        }

        public NinecaseAdapter(Context context, ArrayList<View> itemViews) {
            mItemViews = itemViews;
        }

        @Override
        public int getCount() {
            if (mItemViews == null)
                return 0;
            return mItemViews.size();
        }

        public View getItemView(int position) {
            if (mItemViews == null)
                return null;
            return mItemViews.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getItemView(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Only onFling does any work; every other callback returns false or does nothing.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //最小滑动阈值;
            int sensitivity = Tool.dpToPx(200);
            //速度大于最低
            if (Math.abs(velocityX) > sensitivity) {
                flingVelocityX = velocityX;
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }


    //对默认布局中的九宫格设置背景色
    private void applyItemColor(GradientDrawable drawable, int wgPosition) {

        switch (wgPosition) {
            case 0: {
                drawable.setColor(Color.parseColor(("#FFF75858")));
                break;
            }
            case 1: {
                drawable.setColor(Color.parseColor(("#ffF77E40")));
                break;
            }
            case 2: {
                drawable.setColor(Color.parseColor(("#ff34BEF0")));
                break;
            }
            case 3: {
                drawable.setColor(Color.parseColor(("#FFF59E16")));
                break;
            }
            case 4: {
                drawable.setColor(Color.parseColor(("#FFF77E40")));
                break;
            }
            case 5: {
                drawable.setColor(Color.parseColor(("#FFF59E16")));
                break;
            }
            case 6: {
                drawable.setColor(Color.parseColor(("#FFF75858")));
                break;
            }
            case 7: {
                drawable.setColor(Color.parseColor(("#ff34BEF0")));
                break;
            }

        }
    }

    /**
     * Only replaces the stored string; the grids change only when refreshPages runs next.
     */
    public void setFunctionConfig(String functionConfig) {
        this.functionConfig = functionConfig;
    }
}
