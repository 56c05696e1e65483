/*
 * Checks under Robolectric that the NoticeNum page-dot row keeps one child view per page and marks
 * only the current one as selected. It also checks that a later setNum keeps the chosen index when
 * that index still exists after the page count changes.
 */
package com.wellebex.business.hswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeNumTest {

    @Test
    public void oneDotPerPageWithOnlyTheCurrentPageSelected() {
        NoticeNum dots = new NoticeNum(RuntimeEnvironment.getApplication());
        dots.setNum(3);
        dots.setCurrentIndex(2);

        assertEquals(3, dots.getChildCount());
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(2).isSelected());

        // fewer pages after an update: a current page that no longer exists falls back to the first
        dots.setNum(2);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        dots.setCurrentIndex(1);
        // Index 1 was chosen while there were two pages, so growing to four pages keeps that dot
        // selected.
        dots.setNum(4);
        assertTrue(dots.getChildAt(1).isSelected());
    }
}
