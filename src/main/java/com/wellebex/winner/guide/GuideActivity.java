/*
 * Shows a three-image swipeable introduction, then sends the user on to login or a start page.
 * onCreate builds the pager, its dot indicator and an optional button. The user leaves either by
 * tapping that button or by dragging left past the last page, and the "is_show_login_bottom" flag
 * decides which of the two is enabled. Both exits go through navigateNext, which chooses a
 * destination from login state, requirement flags and channel, then finishes the activity. onStart
 * handles a pending advertisement once, onResume and onPause report to an analytics helper, and
 * onDestroy records that the first run is over.
 */
package com.wellebex.winner.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.hswidget.NoticeNum;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.ad.AdvertiseManager;
import com.wellebex.winner.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GuideActivity extends Activity {
    private ViewPager viewPager;
    private NoticeNum dotIndicator;
    /**
     * The x position in pixels where the current touch began, used to measure how far a drag has
     * gone to the left.
     */
    private int touchDownX;
    /**
     * Set on the first navigation and never reset, since the activity finishes straight after.
     */
    private boolean navigating = false;
    /**
     * The index of the page on screen; it starts at 0 and changes only in onPageSelected.
     */
    private int currentPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // If the activity is only being brought back to the front, it closes without building any
        // views, but onDestroy still marks the first run as done.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = (int) event.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A drag counts once the finger has moved more than 100 px to the left of
                        // its down point, for example from down at 500 to a move at 390, which is
                        // 110.
                        if (touchDownX - event.getX() > 100) {
                            if (null != viewPager.getAdapter()) {
                                // Dragging past the end only works on the last page, and only when
                                // the login button is hidden.
                                if (currentPage == viewPager.getAdapter().getCount() - 1) {
                                    if (!HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_login_bottom")) {
                                        navigateNext();
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;

                }
                // Returning false lets the ViewPager keep handling the swipe itself.
                return false;
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.iv_guide_imm);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateNext();
            }
        });
        // The button is the exit used when dragging past the last page is disabled, so the two
        // exits never are both enabled at once.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_login_bottom")) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        //默认字体大小为16
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_content_text_size_key", "16").apply();
        List<View> views = new ArrayList<>();

        views.add(new SimplePicView(this, R.drawable.guide_1));
        views.add(new SimplePicView(this, R.drawable.guide_2));
        views.add(new SimplePicView(this, R.drawable.guide_3));

        // The number of views added here sets the adapter count and the number of indicator dots.
        viewPager.setAdapter(new ViewPageAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // dotIndicator is assigned further down, which is fine because page callbacks only
                // come after onCreate returns.
                dotIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dotIndicator = (NoticeNum) findViewById(R.id.dot);
        dotIndicator.setNum(views.size());
    }

    private void navigateNext() {
        // ACTION_MOVE fires many times during one drag, and the button can also be tapped, so
        // without this guard several forwards could start.
        if (navigating) {
            return;
        }
        navigating = true;

        HsConfiguration configuration = HsConfiguration.getInstance();
        // In both not-logged-in branches, login-first opens login and otherwise page "1-4" opens,
        // and then the guide closes.
        if (!configuration.getRuntimeConfig().isMobileLoggedIn() && configuration.getParamConfig().getBoolean("is_forbidden_reg")) {
            if (configuration.getRequirementConfig().isLoginFirst()) {
                ForwardUtils.forwardLogin(GuideActivity.this, null, null);
            } else {
                ForwardUtils.forward(this, "1-4");
            }
            finish();
            return;

        } else if (!configuration.getRuntimeConfig().isMobileLoggedIn()) {
            if (configuration.getRequirementConfig().isLoginFirst()) {
                ForwardUtils.forwardLogin(GuideActivity.this, null, null);
            } else {
                ForwardUtils.forward(this, "1-4");
            }
            finish();
            return;
        }
        Intent intent = new Intent();
        // A logged-in user with login-first goes to "1-50-4" and carries next_activity_id
        // "1-21-1", except that on the matching channel with the person-center flag set it goes
        // without the extra.
        if (configuration.getRequirementConfig().isLoginFirst()) {
            intent.putExtra("next_activity_id", "1-21-1");
            if ("tzyjhyqh".equals(Tool.getChannelId()) && "true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("homepage_need_personcenter"))) {
                ForwardUtils.forward(GuideActivity.this, "1-50-4");
            } else {
                ForwardUtils.forward(this, "1-50-4", intent);

            }
        } else {
            // Without login-first, the matching channel with the person-center flag goes to
            // "1-50-4", and every other case goes to "1-4".
            if ("tzyjhyqh".equals(Tool.getChannelId()) && "true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("homepage_need_personcenter"))) {
                ForwardUtils.forward(this, "1-50-4");
            } else {
                ForwardUtils.forward(this, "1-4");
            }
        }
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A pending advertisement is handled once and then cleared, so returning to this activity
        // does not show it again.
        if (!AdvertiseManager.getInstance().hasAdvertise()) {
            return;
        }
        CenterControlUtils.handleIconClick(AdvertiseManager.getInstance().getAdvertise(), GuideActivity.this);
        AdvertiseManager.getInstance().clearAdvertise();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics helper can measure how long the page was visible.
        MobclickAgentUtils.onResume(GuideActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgentUtils.onPause(GuideActivity.this);
    }

    private static class ViewPageAdapter extends PagerAdapter {

        List<View> views;

        public ViewPageAdapter(List<View> views) {
            this.views = views;
        }

        private boolean isValidPosition(int position) {
            // Only the upper bound is checked, and a null list is never valid.
            return views != null && views.size() > position;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (isValidPosition(position)) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public int getCount() {
            // This returns 0 when the list is null or empty, because position 0 is then invalid.
            int count = 0;
            if (isValidPosition(0)) {
                count = views.size();
            }
            return count;
        }

        @NotNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            if (isValidPosition(position)) {
                // The view itself is the key object, which isViewFromObject matches by identity.
                return views.get(position);
            }
            throw new IllegalArgumentException();
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            return view == object;
        }
    }

    @Override
    protected void onDestroy() {
        // An exception from the framework teardown is logged, so the flag below is still written.
        try {
            super.onDestroy();
        } catch (Exception e) {
            HsLog.error(e.getMessage());
        }
        // Marks the introduction as seen in runtime config however the activity ended.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("first_time", "false");
    }
}
