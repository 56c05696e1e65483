/*
 * Serves pages from a list given at construction, handing the pager the same View object each
 * time. instantiateItem detaches the page from any former parent before adding it to the
 * container, and destroyItem removes it again. isViewFromObject matches by identity, because the
 * key returned is the page itself.
 */
package com.wellebex.quote.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of page views (held by reference); each page is its own view.
 */
public class SpaceViewPagerAdapter extends PagerAdapter {
    private final List<? extends View> pages;

    public SpaceViewPagerAdapter(List<? extends View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager shows nothing instead of failing.
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A View can have only one parent, and addView throws IllegalStateException while the page
        // is still attached to another container.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
