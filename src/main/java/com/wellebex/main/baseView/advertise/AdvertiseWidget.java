/*
 * Home-screen banner that shows the ads from AdvertiseHelper in a looping ViewPager with a page
 * indicator. getView inflates the layout and stops early if there are no ads yet. Otherwise it
 * registers an update listener, which is called at once and again on each remote update, and
 * rebuilds one ImageView per ad around a shared CirculatePictureAdapter. ImageHandler drives the
 * auto-scroll. The page-change listener keeps the indicator and the handler's position in step
 * with swipes, pauses on drag and reschedules when idle. onPause and onResume stop and restart
 * scrolling, and a tap opens the ad through CenterControlUtils.
 */
package com.wellebex.main.baseView.advertise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.hswidget.NoticeNum;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.advertise.model.AdvertiseModel;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseWidget extends DataInterface {

    private CirculatePictureAdapter adapter;

    private ViewPager viewPager;
    private NoticeNum noticeNum;

    /**
     * Replaced by whatever list AdvertiseHelper delivers; the click and page listeners index into
     * it.
     */
    private List<AdvertiseModel> ads = null;

    public AdvertiseWidget(Activity _activity, Handler handler) {
        super(_activity, handler);
    }

    @Override
    public void receiveData(INetworkEvent iNetworkEvent) {

    }

    @Override
    @SuppressLint("InflateParams")
    public void getView(ViewGroup viewGroup) {
        // Inflated without a root, so the XML root layout params are dropped; width and height are
        // set explicitly below.
        final View v = LayoutInflater.from(activity).inflate(R.layout.common_adv_viewfliper, null);
        viewGroup.addView(v);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);

        ads = AdvertiseHelper.getAds();
        // Returning here means no listener is registered, so this widget does not receive later
        // remote updates.
        if (ads == null || ads.size() == 0) {
            return;
        }

        v.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) v.findViewById(R.id.vPager);

        noticeNum = (NoticeNum) v.findViewById(R.id.item_notice_num);
        noticeNum.setNum(ads.size());
        noticeNum.setIndicatorColors(R.color.white_list_bg, R.color.white_40);
        noticeNum.setCurrentIndex(0);
        noticeNum.setVisibility(View.VISIBLE);

        viewPager.setCurrentItem(1073741824, false);

        // Handler created on the calling thread's looper and bound to this pager. It replaces the
        // instance from the field initializer.
        imageHandler = new ImageHandler();
        // Stays -1 until the ads fill the pager or onPageSelected reports a real page.
        imageHandler.currentItem = -1;
        imageHandler.setViewPager(viewPager);

        // 174 dp, reduced to 80% when the flag is set. Example at density 2: 348 px becomes 278
        // px.
        int height = Tool.dpToPx(174.0f);
        {
            boolean is4per5 = HsConfiguration.getInstance().getParamConfig().getBoolean("is_banner_height_3per4");
            if (is4per5){
                height = (int) (height*0.8);
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity.getResources()
                .getDisplayMetrics().widthPixels, height);
        v.setLayoutParams(layoutParams);

        // setUpdateListener calls back immediately, so the pages are built before getView returns.
        AdvertiseHelper.getInstance().setUpdateListener(new AdvertiseHelper.UpdateAdvertiseListener() {
            @Override
            public void onAdvertiseUpdated(List<AdvertiseModel> ads) {
                AdvertiseWidget.this.ads = ads;
                noticeNum.setNum(AdvertiseWidget.this.ads.size());

                // The adapter holds this same list object, so clearing and refilling it here
                // changes the adapter's data directly.
                imageViews.clear();

                for (int i = 0; i < AdvertiseWidget.this.ads.size(); i++) {
                    final AdvertiseModel item = AdvertiseWidget.this.ads.get(i);
                    ImageView iv = new ImageView(activity);
                    // The tag stores the ad's index so the click listener can find the ad again.
                    iv.setTag(R.id.banner_iv_tag, i);

                    // A non-empty link is loaded with Glide, using the scene image at the same
                    // index as placeholder and error image, or scene1 beyond the third ad.
                    // Otherwise a positive resource id is shown; failing both, the view stays
                    // empty.
                    if (!TextUtils.isEmpty(item.getLinkUrl())) {
                        int defaultImage = R.drawable.scene1;
                        if (i < AdvertiseHelper.SCENE_IMAGES.length) {
                            defaultImage = AdvertiseHelper.SCENE_IMAGES[i];
                        }

                        Glide.with(activity).load(item.getLinkUrl()).placeholder(defaultImage).error(defaultImage).into(iv);
                    } else if (item.getIconRes() > 0) {
                        iv.setImageResource(item.getIconRes());
                    }
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setOnClickListener(clickListener);
                    imageViews.add(iv);
                }

                if (adapter == null) {
                    adapter = new CirculatePictureAdapter(imageViews);
                } else {
                    adapter.notifyDataSetChanged();
                }
                viewPager.setAdapter(adapter);
                // setAdapter resets the pager to item 0, where the two-page toggle starts. With more
                // than two ads the pages wrap, so it starts on the first ad at a multiple of the ad
                // count near 2^30.
                imageHandler.currentItem = 0;
                if (adapter.getCount() > 2) {
                    // Example with 3 ads: 2^30 % 3 = 1, so the start is 1073741823, which is 0 mod
                    // 3 and therefore the first ad.
                    int start = 1073741824 - 1073741824 % imageViews.size();
                    viewPager.setCurrentItem(start, false);
                    imageHandler.currentItem = start;
                }
                imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_SCROLL_NEXT, ImageHandler.SCROLL_DELAY_MS);
                // Clearing first keeps repeated updates from stacking copies of the same listener.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        });
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example with 3 ads: position 1073741824 gives indicator 1.
            if (position == 0) {
                noticeNum.setCurrentIndex(0);
            } else {
                noticeNum.setCurrentIndex(position % ads.size());
            }
            // Passes the page the user landed on, so the next auto-scroll continues from there and
            // not from the old position.
            imageHandler.sendMessage(Message.obtain(imageHandler, ImageHandler.MSG_SET_POSITION, position, 0));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Any message makes ImageHandler drop pending scroll requests. MSG_PAUSE stops
                    // scrolling this way, and the idle state schedules a fresh one.
                    imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_SCROLL_NEXT, ImageHandler.SCROLL_DELAY_MS);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    imageHandler.sendEmptyMessage(ImageHandler.MSG_PAUSE);
                    break;
                default:
                    break;
            }
        }
    };

    private ImageHandler imageHandler = new ImageHandler();

    /**
     * Shared with the adapter; only onAdvertiseUpdated fills it.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ads without a title are not opened.
            AdvertiseModel item = ads.get((int) view.getTag(R.id.banner_iv_tag));
            if (item == null || Tool.isEmpty(item.getTitle())) {
                return;
            }

            openAdvertise(item, activity);
        }
    };

    /**
     * The ad title becomes the event, and its content, when present, the text passed to
     * CenterControlUtils.
     */
    public void openAdvertise(AdvertiseModel item, Context context) {
        if (item == null) {
            return;
        }

        CenterControlData _centerControlData = new CenterControlData();
        _centerControlData.setEvt(item.getTitle());
        if (item.getContent() != null) {
            _centerControlData.setText(item.getContent());
        }
        CenterControlUtils.handleIconClick(_centerControlData, context);
    }

    @Override
    public void onResume() {
        imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_SCROLL_NEXT, ImageHandler.SCROLL_DELAY_MS);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {
        // Drops every pending scroll; onResume schedules a new one after the normal delay.
        imageHandler.removeCallbacksAndMessages(null);
    }
}
