/*
 * Renders the home operation area in two parts: a row of equal-width activity images taken from
 * the type "2" entry of the presenter's map, and a grid of icons held in the icons list that the
 * inner IconAdapter reads. load draws whatever the presenter already has and then calls refresh.
 * onResume redraws the icons only when HomeControlToolUtils.hasEdited is set. Taps from both parts
 * go through openIcon. showActivities and showIcons are public entry points that replace what is
 * drawn.
 */
package com.wellebex.main.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.presenter.ControlHomeIntegrationViewPresenter;
import com.wellebex.main.utils.HomeControlToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页运营区：运营管理中心的活动图（类型 "2"）和"我的应用"图标（最后一个为"定制应用"，打开图标设置 "1-4-1"）。
 * 数据由 ControlHomeIntegrationViewPresenter 从缓存、轻量控制文件或服务端取得。
 */
public class ControlHomeIntegrationView extends LinearLayout {

    private ControlHomeIntegrationViewPresenter presenter;
    private LinearLayout activityLayout;
    private NineCaseGridView iconGrid;
    /**
     * Backing list for IconAdapter. It is final, so the adapter always reads the same list, and
     * showIcons copies into it instead of replacing it.
     */
    private final List<CenterControlData> icons = new ArrayList<>();

    public ControlHomeIntegrationView(Context context) {
        this(context, null);
    }

    public ControlHomeIntegrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.control_home_integration_view, this);
        activityLayout = (LinearLayout) findViewById(R.id.control_home_activity_layout);
        iconGrid = (NineCaseGridView) findViewById(R.id.control_home_icon_grid);
        // The column count comes from the home_main_menu_column parameter, with 4 passed to
        // Tool.parseInt as the default.
        iconGrid.setNumColumns(Tool.parseInt(HsConfiguration.getInstance().getParamConfig().getConfig("home_main_menu_column"), 4));
        iconGrid.setAdapter(new IconAdapter());
        // The presenter is created last, after the grid and its adapter exist, and is given this
        // view.
        presenter = new ControlHomeIntegrationViewPresenter(this);
    }

    /** 先显示已有的数据，再向服务端刷新 */
    public void load() {
        // A null map means nothing is available yet, and the activity area keeps its inflated
        // state until later data arrives.
        HashMap<String, List<CenterControlData>> activities = presenter.loadActivities();
        if (activities != null) {
            showActivities(activities, false);
        }
        showIcons(presenter.getHomeIcons());
        // The refresh starts only after local data is drawn, so the area is not empty while the
        // server request is pending.
        presenter.refresh();
    }

    /** 图标设置页保存过"我的应用"后重新显示 */
    public void onResume() {
        // The static flag is cleared before redrawing, so each save from the settings page causes
        // one reload.
        if (HomeControlToolUtils.hasEdited) {
            HomeControlToolUtils.hasEdited = false;
            showIcons(presenter.getHomeIcons());
        }
    }

    public void refresh() {
        presenter.refresh();
    }

    public void showActivities(HashMap<String, List<CenterControlData>> activities, boolean handled) {
        // When handled is true, the current images are left untouched.
        if (handled) {
            return;
        }
        // Cleared first so repeated calls do not stack images.
        activityLayout.removeAllViews();
        // Only key "2" is read; entries under other keys are ignored.
        List<CenterControlData> list = activities.get("2");
        // With no activities, the whole activity area is hidden.
        if (list == null || list.isEmpty()) {
            activityLayout.setVisibility(View.GONE);
            return;
        }
        activityLayout.setVisibility(View.VISIBLE);
        for (final CenterControlData data : list) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setContentDescription(data.getText());
            ControlToolUtils.loadImage(data.getImg(), image, getContext(), R.drawable.icon_home_default);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIcon(data);
                }
            });
            // Width 0 with weight 1 gives every image an equal share of the row; for example,
            // three images each take a third at a fixed 80dp height.
            activityLayout.addView(image, new LayoutParams(0, Tool.dpToPx(80), 1));
        }
    }

    public void showIcons(ArrayList<CenterControlData> list) {
        // Copies into the existing list; a null list empties the grid.
        icons.clear();
        if (list != null) {
            icons.addAll(list);
        }
        ((BaseAdapter) iconGrid.getAdapter()).notifyDataSetChanged();
    }

    private void openIcon(CenterControlData data) {
        // The "more" entry opens icon settings page "1-4-1" whatever its evt holds.
        if ("more".equals(data.getTag())) {
            ForwardUtils.forward(getContext(), "1-4-1");
        } else if (data != null && !Tool.isTrimEmpty(data.getEvt())) {
            CenterControlUtils.handleIconClick(data, getContext());
        }
    }

    private class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled item views are reused, and the click listener is replaced on each bind so
            // it opens the icon now at this position.
            View item = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.home_function_item, parent, false);
            final CenterControlData data = icons.get(position);
            // icon_home_default is passed as the placeholder resource for the image load.
            ControlToolUtils.loadImage(data.getImg(), (ImageView) item.findViewById(R.id.iv_icon_home), getContext(), R.drawable.icon_home_default);
            ((TextView) item.findViewById(R.id.tv_icon_home)).setText(data.getText());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIcon(data);
                }
            });
            return item;
        }
    }
}
