/*
 * Parses a configuration string into "key:name" entries and lays them out as up to three
 * side-by-side pages of eight function items, each page a grid fed by a simple adapter. Each item
 * carries a Bundle tag with its key and title, and this widget listens to all of them: onClick
 * hands a key containing "://" to CenterControlUtils and forwards anything else as a page id
 * through ForwardUtils. An optional listener is then told whether the target is a main-interface
 * page. createFunctionItem is protected and can be overridden.
 */
package com.wellebex.main.baseView.nineCaseWidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页九宫格（home_model 7）：参数 desktop_function 的 "页面号:名称" 项，每页 8 个，横向分页，
 * 多于一页时显示页点。点击打开页面号（或 gmu://、native://、http 等地址）。原油专区的两个子类换用自己的参数。
 */
public class NinecaseWidget extends DataInterface implements View.OnClickListener {

    /** 点击后回调；end 为 true 表示打开的是主界面的页面（所在的子页面可以关闭） */
    public interface OnClickYuanYouListener {
        void onClickYuanYou(boolean end);
    }

    /**
     * Items per page; the page bounds and each item's position within its page both derive from
     * it.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Optional; while null, clicks go unreported.
     */
    private OnClickYuanYouListener onClickYuanYouListener;

    public NinecaseWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    public void setOnClickYuanYouListener(OnClickYuanYouListener listener) {
        this.onClickYuanYouListener = listener;
    }

    @Override
    public void getView(ViewGroup container) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.home_ninecase_homepage_layout, container);
        LinearLayout pageContainer = (LinearLayout) contentView.findViewById(R.id.home_ninecase_vf);
        String config = HsConfiguration.getInstance().getParamConfig().getConfig("desktop_function");
        List<String[]> entries = new ArrayList<>();
        for (String entry : (config == null ? "" : config).split(",")) {
            String[] parts = entry.split(":(?=[^:]*$)");
            if (parts.length >= 2) {
                entries.add(parts);
            }
        }
        // Page count is ceil(entries / 8) clamped to 1..3, e.g. 17 entries give 3 pages, 0 entries
        // still give one empty page, and entries past the 24th are not shown.
        int pageCount = Math.max(1, Math.min(3, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        // The dot bar shows only with more than one page; the loop then reveals one dot per page,
        // and the three dot ids match the clamp of 3.
        contentView.findViewById(R.id.home_ninecase_bottom_layout).setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        int[] dots = {R.id.view1, R.id.view2, R.id.view3};
        for (int i = 0; i < pageCount; i++) {
            contentView.findViewById(dots[i]).setVisibility(View.VISIBLE);
            ViewGroup page = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.home_ninecase_item_layout, null);
            // Each page is one screen wide, so the pages sit side by side, each filling the width.
            page.setLayoutParams(new LinearLayout.LayoutParams(Tool.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            ArrayList<View> items = new ArrayList<>();
            // Page i takes entries i*8 up to (i+1)*8 or the end, e.g. with 11 entries page 1 holds
            // entries 8 to 10.
            for (int n = i * PAGE_SIZE; n < Math.min(entries.size(), (i + 1) * PAGE_SIZE); n++) {
                items.add(createFunctionItem(entries.get(n)[0], entries.get(n)[1], n % PAGE_SIZE));
            }
            ((NineCaseGridView) page.findViewById(R.id.home_ninecase_item)).setAdapter(new ItemAdapter(items));
            pageContainer.addView(page);
        }
        // The first dot starts selected.
        contentView.findViewById(R.id.view1).setSelected(true);
    }

    /** 一个功能项：图标、名称，tag 为含 jumpId、title_name 的 Bundle，点击由本组件处理 */
    protected LinearLayout createFunctionItem(String key, String name, int index) {
        // Inflated without a parent; the adapter later returns this exact view for its position.
        LinearLayout item = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_function_item, null);
        ((ImageView) item.findViewById(R.id.iv_icon_home)).setImageResource(R.drawable.ninecase);
        ((TextView) item.findViewById(R.id.tv_icon_home)).setText(name);
        Bundle bundle = new Bundle();
        bundle.putString("jumpId", key);
        bundle.putString("title_name", name);
        item.setTag(bundle);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        // Views without a Bundle tag, and tags with an empty jumpId, are ignored without calling
        // the listener.
        if (!(v.getTag() instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) v.getTag();
        String jumpId = bundle.getString("jumpId");
        String title = bundle.getString("title_name");
        if (Tool.isEmpty(jumpId)) {
            return;
        }
        boolean end = false;
        // A key containing "://" is treated as an address and passed on with the item name as its
        // text; end stays false for it.
        if (jumpId.contains("://")) {
            CenterControlData data = new CenterControlData();
            data.setEvt(jumpId);
            data.setText(title);
            CenterControlUtils.handleIconClick(data, activity);
        } else {
            Intent intent = new Intent();
            intent.putExtra("title_name", title);
            intent.putExtra("activity_title_key", title);
            // end is true when ViewMapping knows the key, which is how the listener learns the
            // target is a main-interface page.
            end = ViewMapping.getMapping().containsKey(jumpId);
            ForwardUtils.forward(activity, jumpId, intent);
        }
        // The listener runs after navigation has started, so a caller can close its own page at
        // that point.
        if (onClickYuanYouListener != null) {
            onClickYuanYouListener.onClickYuanYou(end);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void receiveData(INetworkEvent event) {
    }

    /**
     * Returns the prebuilt item views directly and ignores convertView, since each position owns a
     * fixed view with its own tag and listener.
     */
    private static class ItemAdapter extends BaseAdapter {
        private final List<View> items;

        ItemAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items.get(position);
        }
    }
}
