// Stand-in for the hybrid framework's PageManager (com.wellebex.gmubase, not available): the
// stack of hybrid pages (PageBaseActivity/PageBaseFragment) and the list of live activities.
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.widget.IHybridPage;

import java.util.ArrayList;
import java.util.List;

public class PageManager implements Application.ActivityLifecycleCallbacks {

    private final List<IHybridPage> pages = new ArrayList<>();
    /** Live activities, the one shown last at the end. */
    private final List<Activity> activities = new ArrayList<>();

    public synchronized int getPageCount() {
        return pages.size();
    }

    public synchronized IHybridPage getPageAt(int index) {
        return pages.get(index);
    }

    /** Registers a page when it is created (called by PageBaseActivity/PageBaseFragment). */
    public synchronized void pushPage(IHybridPage page) {
        pages.remove(page);
        pages.add(page);
    }

    /** Takes a page off the stack and closes it if it is still open. */
    public void popPage(IHybridPage page) {
        synchronized (this) {
            if (!pages.remove(page)) {
                return;
            }
        }
        Activity host = page.getActivity();
        if (page instanceof Activity) {
            if (!host.isFinishing()) {
                host.finish();
            }
        } else if (page instanceof Fragment) {
            Fragment fragment = (Fragment) page;
            if (fragment.isAdded() && host != null && !host.isFinishing()) {
                fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /** Removes a destroyed page without closing anything. */
    public synchronized void removePage(IHybridPage page) {
        pages.remove(page);
    }

    /** Closes the top page. */
    public void back() {
        IHybridPage top;
        synchronized (this) {
            if (pages.isEmpty()) {
                return;
            }
            top = pages.get(pages.size() - 1);
        }
        popPage(top);
    }

    /** Closes up to count pages from the top; the first page of the stack always stays. */
    public void backForward(int count) {
        for (int i = 0; i < count; i++) {
            IHybridPage top;
            synchronized (this) {
                if (pages.size() <= 1) {
                    return;
                }
                top = pages.get(pages.size() - 1);
            }
            popPage(top);
        }
    }

    /** The FragmentActivity shown last, or null. */
    public synchronized FragmentActivity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof FragmentActivity) {
                return (FragmentActivity) activities.get(i);
            }
        }
        return null;
    }

    synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private synchronized void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
