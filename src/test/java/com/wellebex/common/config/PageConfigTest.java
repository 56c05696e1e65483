/*
 * Feeds XML page tables to PageConfig through loadConfig(InputStream) and checks how a page id
 * resolves to an activity class, a view class, a title or a goto id. It also checks that a
 * RequirmentConfig loaded afterwards reads the same tables. The two tests use their own id
 * prefixes, 9- and 8-, so their entries never collide in the object that getInstance hands back.
 */
package com.wellebex.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PageConfigTest {

    /**
     * Encodes the XML text as UTF-8 bytes, so the non-ASCII titles reach the parser unchanged.
     */
    private static void load(PageConfig pages, String xml) {
        pages.loadConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void pageIdsResolveToActivitiesViewsAndTitles() {
        PageConfig pages = PageConfig.getInstance(RuntimeEnvironment.getApplication());
        // The table has one activity page, one view page, one page naming a class that does not
        // exist, and one redirect page; the unknown class must not stop the others from loading.
        load(pages, "<pages>"
                + "<page id=\"9-1\" activity=\"android.app.Activity\" title=\"首页\"/>"
                + "<page id=\"9-2\" view=\"android.widget.LinearLayout\"/>"
                + "<page id=\"9-3\" activity=\"com.example.NoSuchActivity\"/>"
                + "<page id=\"9-4\" goto=\"9-1\"/>"
                + "</pages>");

        assertSame(Activity.class, pages.getActivityClass("9-1"));
        assertEquals("首页", pages.getTitle("9-1"));
        assertSame(LinearLayout.class, pages.getViewClass("9-2"));
        assertNull(pages.getActivityClass("9-2"));
        // An activity class that cannot be found gives null, the same result as asking a view page
        // for its activity.
        assertNull(pages.getActivityClass("9-3"));
        assertEquals("9-1", pages.getPage("9-4").getGotoId());
        // An id that no table defines gives no page at all rather than an empty one.
        assertNull(pages.getPage("9-99"));
        // the function list follows the loaded tables
        RequirmentConfig requirements = new RequirmentConfig(RuntimeEnvironment.getApplication());
        // The config is built only after the load, so its supported ids, goto map and desktop
        // items come from the 9- table, including the title of 9-1.
        requirements.loadConfig();
        assertTrue(requirements.isSupported("9-4"));
        assertEquals("9-1", requirements.getGotoMap().get("9-4"));
        assertEquals("首页", requirements.getDeskTopItems().get("9-1").getTitle());
    }

    @Test
    public void laterTablesOverrideAndBadOrMissingTablesChangeNothing() {
        PageConfig pages = PageConfig.getInstance(RuntimeEnvironment.getApplication());
        load(pages, "<pages><page id=\"8-1\" activity=\"android.app.Activity\" title=\"A\"/></pages>");
        // The second table replaces the whole 8-1 entry, not just its title: once it names only a
        // view, the activity from the first load is gone.
        load(pages, "<pages><page id=\"8-1\" view=\"android.widget.LinearLayout\" title=\"B\"/></pages>");
        assertEquals("B", pages.getTitle("8-1"));
        assertNull(pages.getActivityClass("8-1"));

        // Truncated XML must leave the previous table in place, and so must the int overload
        // called with 0, which is why the title is still B.
        load(pages, "<pages><page id=\"8-1\" title=\"C\"/><page");
        pages.loadConfig(0);
        assertEquals("B", pages.getTitle("8-1"));
    }
}
