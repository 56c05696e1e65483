// Stand-in for the hybrid framework's page interface (com.wellebex.gmubase, not available): an
// activity or fragment on the framework's page stack.
package com.wellebex.gmubase.widget;

import android.app.Activity;

public interface IHybridPage {
    String getPageId();

    /** The activity showing the page. */
    Activity getActivity();
}
