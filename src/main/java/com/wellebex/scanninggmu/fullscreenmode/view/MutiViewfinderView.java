/*
 * Inflates the multi-code viewfinder layout and runs an endless top-to-bottom scan-line animation
 * on its scanLine image. Both constructors inflate right away, so the animation starts as soon as
 * the view is built. showScanLine and hideScanLine start and stop it. releaseAnimation discards
 * the animation so a later showScanLine builds a new one.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.scanninggmu.R;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;

public final class MutiViewfinderView extends LinearLayout {

    private Context context;
    private GMUScanConfig scanConfig;
    //扫描线
    private ImageView scanLineView;
    //扫描线动画
    private TranslateAnimation scanLineAnimation;

    /**
     * This constructor stores context and inflates the layout, like the attribute constructor.
     */
    public MutiViewfinderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MutiViewfinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setScanConfig(GMUScanConfig scanConfig) {
        this.scanConfig = scanConfig;
    }

    /**
     * Public, but both constructors already call it. Calling it again inflates the layout a second
     * time into this view.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.scanning_gmu_multi_finer_view, this);
        scanLineView = findViewById(R.id.scanLine);
        //开启动画
        scanLineView.setVisibility(View.VISIBLE);
        startScanAnimation();
    }

    private void startScanAnimation() {
        // Returns if an animation is already running, so repeated showScanLine calls do not
        // restart the line from the top.
        if (scanLineAnimation != null && scanLineAnimation.hasStarted() && !scanLineAnimation.hasEnded()) {
            return;
        }

        ScreenUtils.getScreenWidth(getContext());
        // The line travels 350 dp along Y while X stays at 0. On a screen with density 3 that is
        // 1050 px from top to bottom, every 2500 ms.
        int frameWidth = GmuUtils.dip2px(getContext(),350);
        int leftOffset = 0;
        scanLineAnimation = new TranslateAnimation(
                leftOffset,
                leftOffset,
                0.0f,
                frameWidth
        );
        //扫描方式是从上到下
        scanLineAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        // RESTART jumps back to the top after each pass instead of reversing, and the linear
        // interpolator keeps the speed constant.
        scanLineAnimation.setRepeatMode(TranslateAnimation.RESTART);
        //动画
        scanLineAnimation.setDuration(2500);
        scanLineAnimation.setInterpolator(new LinearInterpolator());
        //绑定扫描线的动画
        scanLineView.setAnimation(scanLineAnimation);
        scanLineAnimation.startNow();
    }

    private void stopScanAnimation() {
        // Cancels only a running animation, then detaches it from the view. The animation object
        // is kept so it can be checked later.
        if (scanLineAnimation != null && scanLineAnimation.hasStarted() && !scanLineAnimation.hasEnded()) {
            scanLineAnimation.cancel();
            scanLineView.setAnimation(null);
        }
    }

    public void showScanLine() {
            if (scanLineView != null) {
                scanLineView.setVisibility(View.VISIBLE);
                startScanAnimation();
            }
    }

    public void hideScanLine() {
            //隐藏扫描线
            if (scanLineView != null) {
                stopScanAnimation();
                scanLineView.setVisibility(View.GONE);
            }
    }

    /**
     * Cancels whether running or not and nulls the field. The next startScanAnimation then fails
     * its guard and creates a fresh animation.
     */
    public void releaseAnimation() {
        //释放动画
        if (scanLineAnimation != null) {
            scanLineAnimation.cancel();
            scanLineAnimation = null;
        }
    }
}
