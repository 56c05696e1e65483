package com.wellebex.widget.ViewPager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter that builds a page only when it is about to be seen: the pager gets an empty
 * holder for each position it lays out, and createItem runs when the page becomes current or
 * starts scrolling into view. Built pages are kept in cachedViews and reused.
 */
public abstract class LazyViewPagerAdapter extends PagerAdapter {
    protected final SparseArray<View> cachedViews = new SparseArray<>();
    private final SparseArray<FrameLayout> holders = new SparseArray<>();
    // read by threads that wait for a page to be built
    private volatile int currentPosition = -1;

    /** Builds the page view for the position. */
    protected abstract Object createItem(ViewGroup container, int position);

    public abstract int getPageCount();

    @Override
    public final int getCount() {
        return getPageCount();
    }

    /** The page shown now, or null before one is built. */
    public View getCurrentView() {
        return cachedViews.get(currentPosition);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FrameLayout holder = new FrameLayout(container.getContext());
        holders.put(position, holder);
        container.addView(holder);
        if (cachedViews.get(position) != null) {
            loadItem(container, position);
        }
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        FrameLayout holder = (FrameLayout) object;
        holder.removeAllViews();
        container.removeView(holder);
        if (holders.get(position) == holder) {
            holders.remove(position);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        currentPosition = position;
        loadItem(container, position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** Puts the page into its holder, building it first if it was never built. */
    void loadItem(ViewGroup container, int position) {
        FrameLayout holder = holders.get(position);
        if (holder == null || holder.getChildCount() > 0) {
            return;
        }
        View page = cachedViews.get(position);
        if (page == null) {
            Object item = createItem(container, position);
            if (!(item instanceof View)) {
                return;
            }
            page = (View) item;
            cachedViews.put(position, page);
        }
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        holder.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
