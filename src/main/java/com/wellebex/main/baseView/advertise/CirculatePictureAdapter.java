/*
 * PagerAdapter that makes a ViewPager loop over a fixed list of ImageViews. With more than two
 * views it reports Integer.MAX_VALUE pages and maps each position onto a view by modulo, so the
 * same few views serve every page. With two or fewer views the count is their real number and
 * nothing wraps.
 */
package com.wellebex.main.baseView.advertise;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class CirculatePictureAdapter extends PagerAdapter {

    private ArrayList<ImageView> imageViews;
    /**
     * Index of the view most recently handed out by instantiateItem, which is not necessarily the
     * visible one.
     */
    private int currentPosition = 1073741824;

    public CirculatePictureAdapter(ArrayList<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        if (imageViews.size() <= 2) {
            return imageViews.size();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example with 3 views: position 7 maps to view 1.
        int p = position % this.imageViews.size();
        if(p < 0) {
            p += this.imageViews.size();
        }
        currentPosition = p;
        ImageView view = this.imageViews.get(p);
        // 如果View已经在之前添加到了一个父组件，则必须先remove掉，要不会有illegalStateException
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Nothing is detached here; a view leaves its parent only when instantiateItem moves it to
     * another page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
