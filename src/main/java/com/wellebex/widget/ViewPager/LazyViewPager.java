package com.wellebex.widget.ViewPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that, with a LazyViewPagerAdapter, has a neighbouring page built only once the user
 * starts scrolling towards it.
 */
public class LazyViewPager extends ViewPager {
    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (offset > 0 && getAdapter() instanceof LazyViewPagerAdapter) {
            LazyViewPagerAdapter adapter = (LazyViewPagerAdapter) getAdapter();
            // Scrolling between position and position + 1: the one that is not current is coming in.
            adapter.loadItem(this, getCurrentItem() == position ? position + 1 : position);
        }
    }
}
