/*
 * Builds a grid of function shortcuts that pages sideways, from the comma-separated "jumpId:title"
 * config "yuanyou_added_function". Each page holds eight items, with at most three pages and a dot
 * indicator. getView inflates the pages and calls refreshPages to fill each page's grid on the UI
 * thread. It also installs a touch listener that snaps the scroll view to whole screen-width
 * pages. A fast fling moves exactly one page; a slow release snaps to the nearest page. Tapping an
 * item goes to this widget's own click listener, with the item's Bundle as its tag.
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

public class NinecaseWidgetAdded extends NinecaseWidget {
    // 九宫格
    private ViewGroup vFlipper;
    // 当前页的指示索引
    private byte currentIndex;
    /**
     * One screen-wide page per entry, created in getView and filled by refreshPages.
     */
    private List<ViewGroup> listViews = null;
    private List<View> bottomViews = new ArrayList<View>();
    private HorizontalScrollView mHSV;
    private LinearLayout layoutAddBottomView;
    private Context mContext;
    /**
     * Set once in getView from the item count and never recomputed.
     */
    int pageCount = 1;
    private GestureDetector mGestureDetector;

    /**
     * Holds the horizontal fling velocity from the last accepted fling; its sign gives the page
     * direction.
     */
    float swipeDeltaX;
    int mScrollLeft;
    private LinearLayout indicatorLayout;
    private String functionConfig;

    public NinecaseWidgetAdded(Activity parentActivity, Handler handler) {
        super(parentActivity, handler);
        this.mContext = parentActivity;
    }

    @Override
    public void getView(ViewGroup sourceLayout) {
        mGestureDetector = new GestureDetector(activity, new GestureListener());

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 总布局
        View layout = inflater.inflate(R.layout.home_ninecase_homepage_layout, sourceLayout);
        mHSV = (HorizontalScrollView) layout.findViewById(R.id.home_ninecase_hs);
        indicatorLayout = (LinearLayout) layout.findViewById(R.id.home_ninecase_bottom_layout);
        layoutAddBottomView = (LinearLayout) layout.findViewById(R.id.home_ninecase_vf);
        layout.findViewById(R.id.bottom_background_line).setVisibility(View.GONE);
        // The config must be non-null, otherwise the replace call below throws.
        functionConfig = HsConfiguration.getInstance().getParamConfig().getConfig("yuanyou_added_function");
        //将“更多”文字替换掉
        functionConfig = functionConfig.replace("更多", "test");
        String functionResult[] = functionConfig.split(",");
        // A single page (eight items or fewer) needs no indicator.
        if (functionResult.length <= 8) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
        // 初始化指示动画列表
        View viewBottom1 = layout.findViewById(R.id.view1);
        bottomViews.add(viewBottom1);
        // 10 items give 2 pages and 17 give 3. Items beyond the 24th never appear, because the
        // page count stops at 3.
        if (functionResult.length > 8) {
            pageCount = 2;
            viewBottom1.setVisibility(View.VISIBLE);
            bottomViews.add(layout.findViewById(R.id.view2));
            layout.findViewById(R.id.view2).setVisibility(View.VISIBLE);
        }
        if (functionResult.length > 16) {
            pageCount = 3;
            bottomViews.add(layout.findViewById(R.id.view3));
            layout.findViewById(R.id.view3).setVisibility(View.VISIBLE);
        }
        viewBottom1.setSelected(true);
        currentIndex = 0;

        // Each page is exactly one screen wide, so page k starts at scrollX = k × screen width.
        for (int i = 0; i < pageCount; i++) {
            vFlipper = (LinearLayout) inflater.inflate(R.layout.home_ninecase_item_layout, null);
            vFlipper.setFocusableInTouchMode(false);
            vFlipper.setLayoutParams(new LinearLayout.LayoutParams(Tool.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            if (listViews == null) {
                listViews = new ArrayList<ViewGroup>();
            }
            listViews.add(vFlipper);
            // 导航界面，每一个九宫格作为一个ViewFlipper，填充到父容器中
            layoutAddBottomView.addView(vFlipper);
        }

        refreshPages();

        mHSV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On release, a fling that passes the threshold moves one page in its direction;
                // otherwise the view snaps to the nearest page.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int newIdx = currentIndex;
                    boolean snapToNearestPage = true;

                    // This returns true only when GestureListener.onFling has accepted a fast
                    // enough fling and set swipeDeltaX.
                    if (mGestureDetector.onTouchEvent(event)) {
                        snapToNearestPage = false;
                        // right swipe from left to right
                        if (swipeDeltaX > 0) {
                            newIdx = currentIndex - 1;
                            if (newIdx < 0) {
                                newIdx = 0;
                            }
                        } else if (swipeDeltaX < 0) {
                            newIdx = currentIndex + 1;
                            // Keeps the index on the last page when the user flings forward from
                            // it.
                            if (newIdx >= bottomViews.size()) {
                                newIdx = newIdx - 1;
                            }
                        }
                    }

                    if (snapToNearestPage) {
                        mScrollLeft = mHSV.getScrollX();
                        // Rounds to the nearest page. With a width of 1080 and scrollX 600, (600 +
                        // 540) / 1080 = 1.
                        newIdx = (mScrollLeft + Tool.getScreenWidth() / 2) / Tool.getScreenWidth();

                    }
                    mScrollLeft = Tool.getScreenWidth() * newIdx;

                    mHSV.smoothScrollTo(mScrollLeft, mHSV.getScrollY());
                    // Moves the selected dot from the old page to the new one. A byte is wide
                    // enough, since there are at most three pages.
                    bottomViews.get(currentIndex).setSelected(false);
                    bottomViews.get(newIdx).setSelected(true);
                    currentIndex = (byte) newIdx;

                    return true;
                }

                // For other events, a false result leaves the scroll view to handle its own
                // scrolling.
                return mGestureDetector.onTouchEvent(event);
            }

        });
    }

    /**
     * Needs getView to have run first, because listViews is created there. It can be called again
     * after setFunctionConfig, but only the existing pages are refilled.
     */
    public void refreshPages() {
        // 加载九宫格中Item项，为每个Item设置监听事件
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String functionResult[] = functionConfig.split(",");
                for (int k = 0; k < listViews.size(); k++) {
                    try {
                        ViewGroup page = listViews.get(k);
                        // A null page ends the whole run, so later pages are not filled.
                        if (page == null) {
                            return;
                        }
                        final ArrayList<View> listLayouts = new ArrayList<View>();
                        final NineCaseGridView gridview = (NineCaseGridView) page.findViewById(R.id.home_ninecase_item);
                        for (int i = 0; i < 8; i++) {
                            // Page k, slot i takes item k × 8 + i; for example, page 1, slot 3
                            // takes item 11.
                            int nextIndex = k * 8 + i;
                            if (nextIndex < functionResult.length) {
                                String item = functionResult[nextIndex];
                                HsLog.error("test", k + "-----" + i + "---" + item);
                                // Items without a colon are skipped and the rest move up. For
                                // "a:b:c", only "a" and "b" are used.
                                if (item != null && item.length() > 0 && item.split(":").length >= 2) {
                                    String jumpUrl = item.split(":")[0];
                                    String titleName = item.split(":")[1];
                                    LinearLayout itemLayout = createFunctionItem(jumpUrl, titleName, i);
                                    if (itemLayout != null) {
                                        listLayouts.add(itemLayout);
                                    }
                                }
                            }
                        }
                        HsLog.error("test", page + "--" + gridview + "-size--" + listLayouts.size());
                        // A new adapter is set on every refresh.
                        gridview.setAdapter(new NinecaseAdapter(activity, listLayouts));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Serves the item views built earlier. getView ignores convertView and always returns the same
     * prebuilt view for a position.
     */
    class NinecaseAdapter extends BaseAdapter {

        private ArrayList<View> listLayouts;

        public NinecaseAdapter(Context context, ArrayList<View> listLayouts) {
            this.listLayouts = listLayouts;
        }

        public int getCount() {
            if (listLayouts == null) {
                return 0;
            }
            return listLayouts.size();
        }

        public Object getItem(int position) {
            return getViewAt(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getViewAt(int position) {
            if (listLayouts == null)
                return null;
            return listLayouts.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewAt(position);
        }
    }

    /**
     * Picks the icon by exact jump id; unknown ids get the default icon. The jump id and title go
     * into a Bundle set as the view's tag, which the inherited click handler receives.
     */
    @Override
    protected LinearLayout createFunctionItem(String jumpUrl, String titleName, int i) {
        Bundle bundle = new Bundle();
        int imgId = R.drawable.ninecase;
        if (jumpUrl.equals("2-66")) {
            imgId = R.drawable.jiaodianpingshu;
        } else if (jumpUrl.equals("2-67")) {
            imgId = R.drawable.shujutongji;
        } else if (jumpUrl.equals("2-68")) {
            imgId = R.drawable.marketdongtai;
        } else if (jumpUrl.equals("2-69")) {
            imgId = R.drawable.yuanyouprice;
        }

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.home_function_item, null);
        ImageView image = (ImageView) layout.findViewById(R.id.iv_icon_home);
        image.setImageResource(imgId);
        TextView text = (TextView) layout.findViewById(R.id.tv_icon_home);
        text.setText(titleName);
        bundle.putString("jumpId", jumpUrl);
        bundle.putString("title_name", titleName);
        layout.setTag(bundle);
        layout.setOnClickListener(this);
        return layout;
    }

    /**
     * Maps slots 0 to 7 to fill colours; any other index leaves the colour unchanged.
     */
    private void applyColorForIndex(GradientDrawable color, int i) {
        switch (i) {
            case 0:
                color.setColor(Color.parseColor("#FFF75858"));
                break;
            case 1:
                color.setColor(Color.parseColor("#ffF77E40"));
                break;
            case 2:
                color.setColor(Color.parseColor("#ff34BEF0"));
                break;
            case 3:
                color.setColor(Color.parseColor("#FFF59E16"));
                break;
            case 4:
                color.setColor(Color.parseColor("#FFF77E40"));
                break;
            case 5:
                color.setColor(Color.parseColor("#FFF59E16"));
                break;
            case 6:
                color.setColor(Color.parseColor("#FFF75858"));
                break;
            case 7:
                color.setColor(Color.parseColor("#ff34BEF0"));
                break;
        }
    }

    /**
     * Takes effect on the next refreshPages, but the page count set in getView stays the same.
     */
    public void setFunctionConfig(String functionConfig) {
        this.functionConfig = functionConfig;
    }

    /**
     * Only onFling ever reports an event as handled.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The threshold from Tool.dpToPx(200) is compared with the fling velocity, in pixels
            // per second. A positive velocityX (finger moving right) later selects the previous
            // page.
            int distanceTriggerSwipe = Tool.dpToPx(200.0F);
            // tigger just large enough distance
            if (Math.abs(velocityX) > distanceTriggerSwipe) {
                swipeDeltaX = velocityX;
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
}
