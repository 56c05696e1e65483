/*
 * Shows a vertical list of cloud market configurations next to a pager that holds one page per
 * market. Tapping a list item highlights it and, after a short delay, switches the pager to the
 * matching page. Each page starts as an empty FrameLayout. The first time it is shown, a
 * DefaultOrderDetailHolder is built from that market's platform code and code configs and cached
 * in pageHolders by index. showPage indexes marketConfigs, pageLayouts and pageHolders by the same
 * position, so the three must stay the same length. On pause, the current page's holder refreshes
 * its data.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.CloudCodeConfig;
import com.wellebex.common.model.CloudMarketConfig;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.DefaultOrderCountTypeAdapter;
import com.wellebex.quote.adapter.SpaceViewPagerAdapter;
import com.wellebex.quote.base.AbsViewHolder;
import com.wellebex.quote.view.DefaultOrderDetailHolder;
import com.wellebex.widget.ViewPager.NoSrcollViewPager;

import java.util.ArrayList;
import java.util.List;

public class DefaultOrderCountActivity extends AbstractBaseActivity {

    private RecyclerView recyclerView;
    private NoSrcollViewPager descViewPager;
    private TextView tipsView;
    public FragmentManager fm;
    private List<FrameLayout> pageLayouts;

    private AbsViewHolder[] pageHolders;
    private DefaultOrderCountTypeAdapter typeAdapter;
    private List<CloudMarketConfig> marketConfigs;
    private Runnable pageSwitchRunnable;
    /**
     * Index of the highlighted item and the target page. The click handler sets it before the
     * delayed runnable reads it, so several taps within 150 ms still end on the latest selection.
     */
    private int selectedIndex = 0;
    @Override
    public CharSequence getCustomeTitle() {
        return getString(R.string.defaultordercount);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        View.inflate(this, R.layout.default_order_count_activity, getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true, this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_order_count_type);
        descViewPager = (NoSrcollViewPager) findViewById(R.id.vp_order_count_desc);
        tipsView = (TextView) findViewById(R.id.tv_order_count_tips);


        setupViews();
    }

    private void setupViews() {
        pageLayouts = new ArrayList<>();
        fm = getSupportFragmentManager();
        marketConfigs = new ArrayList<>();
        // Built as HTML so the prefix can carry its own colour.
        tipsView.setText(Html.fromHtml("<font color='#DA3637'>提示："+"</font>设置的默认下单手数需大于等于1"));
        typeAdapter = new DefaultOrderCountTypeAdapter(marketConfigs, this);
        typeAdapter.setSelectedPosition(selectedIndex);
        typeAdapter.setItemClickListener(new DefaultOrderCountTypeAdapter.ItemClickLisener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the item that is already selected does nothing, which avoids a redundant
                // redraw and page switch.
                if (position==selectedIndex){
                    return;
                }

                typeAdapter.setSelectedPosition(position);
                // The old index is notified before selectedIndex is overwritten, and the new one
                // right after, so both rows redraw with the new highlight.
                typeAdapter.notifyItemChanged(selectedIndex);
                typeAdapter.notifyItemChanged(position);
                selectedIndex = position;
                // 延迟切页
                view.postDelayed(pageSwitchRunnable, 150);
            }
        });

        // Assigned after the listener is registered. This still works because the listener reads
        // the field only when a click happens, and by then it is set.
        pageSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                if (null != descViewPager) {
                    descViewPager.setCurrentItem(selectedIndex, false);
                }
            }
        };


        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(typeAdapter);
        // Runs last because setMarketConfigs needs typeAdapter and descViewPager to exist. A null
        // list leaves both the list and the pager empty.
        setMarketConfigs(HsConfiguration.getInstance().getCloudMarketList());

    }

    private void setMarketConfigs(List<CloudMarketConfig> configList) {
        if (null == configList) {
            return;
        }
        marketConfigs.clear();
        marketConfigs.addAll(configList);
        typeAdapter.notifyDataSetChanged();

        setupPages(marketConfigs);
    }

    private void setupPages(List<CloudMarketConfig> configs) {
        pageLayouts.clear();
        for (int i = 0; i < configs.size(); i++) {
            FrameLayout frameLayout = new FrameLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            pageLayouts.add(frameLayout);
        }
        // One slot per market, all null at first; showPage fills each slot on the first visit.
        pageHolders = new AbsViewHolder[configs.size()];
        descViewPager.setAdapter(new SpaceViewPagerAdapter(pageLayouts));

        // Every page selection, including the one posted by pageSwitchRunnable, goes through
        // showPage, so a page's holder is created when it is first visited.
        descViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPage(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the first page right away so the initially shown page has content. If there are
        // no configs, showPage returns because marketConfigs is empty.
        showPage(0, true);

    }


    /**
     * Returns early until pageHolders is allocated and at least one market exists. On the first
     * visit to a position (e.g. 2), it builds the holder inside pageLayouts[2], attaches it,
     * registers its lifecycle and caches it. Later visits reuse the cached holder. With needPause
     * true, which every shown caller passes, onDetach is called on the holder, even one created
     * just now.
     */
    private void showPage(final int position, boolean needPause) {
        if (null == pageHolders || null == marketConfigs || marketConfigs.isEmpty()) {
            return;
        }
        AbsViewHolder holder = pageHolders[position];
        if (null == holder && null != pageLayouts && position < pageLayouts.size()) {
            FrameLayout frameLayout = pageLayouts.get(position);
            if (null == frameLayout) {
                return;
            }
            CloudMarketConfig config = marketConfigs.get(position);
            String platformCode = config.getPlatformCode();
            List<CloudCodeConfig> codeConfigs = config.getCodeConfigs();
            DefaultOrderDetailHolder viewHolder = new DefaultOrderDetailHolder(this, frameLayout, platformCode, codeConfigs);
            pageHolders[position] = viewHolder;
            viewHolder.attachToContainer();
            viewHolder.registerLifecycle();
            holder = viewHolder;

        }
        if (needPause && null != holder) {
            holder.onDetach();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != descViewPager) {
            // The page currently shown is bounds-checked against pageHolders. The holder may be
            // null if that page was never built. The cast holds because showPage stores only
            // DefaultOrderDetailHolder instances.
            int currentIndex =  descViewPager.getCurrentItem();
            if (null != pageHolders &&currentIndex<pageHolders.length){
                DefaultOrderDetailHolder currentHolder = (DefaultOrderDetailHolder) pageHolders[currentIndex];
                if (null!=currentHolder){
                    currentHolder.refreshData();
                }
            }
        }


    }

}
