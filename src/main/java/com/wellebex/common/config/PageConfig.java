/*
 * Built once per process from the application context; each module then calls loadConfig with its
 * own raw table. Each table is first parsed completely into a separate map, which is merged into
 * pages under the map's lock only if parsing succeeds, so a bad table adds nothing. Lookups go
 * through getPage. getActivityClass and getViewClass then resolve the stored class name by
 * reflection and give null when the entry or the class is missing. The map keeps insertion order,
 * so getPageIds lists ids in first-loaded order; an id replaced by a later table keeps its
 * original position.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import com.wellebex.common.utils.HsLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 页面表：页面号 → Activity 类或视图类。各模块启动时载入自己的 raw 页面表
 * （main_page_config、biz_page_config、trade_page_config），格式：
 * <pre>
 * &lt;pages&gt;
 *     &lt;page id="1-4" activity="com.wellebex.main.activity.HsMainActivity" title="首页"/&gt;
 *     &lt;page id="1-18" view="com.wellebex.main.baseView.mainInfo.WebBrowserView" title="资讯"/&gt;
 *     &lt;page id="1-21-10" goto="1-21-10-1"/&gt;
 * &lt;/pages&gt;
 * </pre>
 * 后载入的表中同号的页面覆盖先前的。
 */
public class PageConfig {

    /**
     * One entry as read from a page tag. Any attribute missing from the tag is null, so an entry
     * may carry only a goto, only an activity or only a view.
     */
    public static class PageItem {
        private final String id;
        private final String activity;
        private final String view;
        private final String title;
        private final String gotoId;

        PageItem(String id, String activity, String view, String title, String gotoId) {
            this.id = id;
            this.activity = activity;
            this.view = view;
            this.title = title;
            this.gotoId = gotoId;
        }

        public String getId() {
            return id;
        }

        public String getActivity() {
            return activity;
        }

        public String getView() {
            return view;
        }

        public String getTitle() {
            return title;
        }

        /** 该页面转去的页面号，没有时为 null */
        public String getGotoId() {
            return gotoId;
        }
    }

    private static PageConfig instance;

    private final Context context;
    private final Map<String, PageItem> pages = new LinkedHashMap<String, PageItem>();

    private PageConfig(Context context) {
        this.context = context;
    }

    public static synchronized PageConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to a page; the
            // context passed on later calls is ignored.
            instance = new PageConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** 载入一个 raw 页面表；表不存在或格式有误时只记日志，已载入的页面不变 */
    public void loadConfig(int rawResId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            loadConfig(in);
        } catch (Resources.NotFoundException e) {
            HsLog.error("PageConfig", "page table not found: " + rawResId);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    void loadConfig(InputStream in) {
        // Entries collect in a local map first, so a table that fails halfway leaves pages
        // untouched.
        Map<String, PageItem> loaded = new LinkedHashMap<String, PageItem>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Every start tag named page is read, however deeply it is nested; all other tags are
            // passed over.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "page".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, "id");
                    // Ids are trimmed, and a tag with a missing or blank id is dropped. If one
                    // table repeats an id, its last tag wins.
                    if (id != null && id.trim().length() > 0) {
                        loaded.put(id.trim(), new PageItem(id.trim(), parser.getAttributeValue(null, "activity"),
                                parser.getAttributeValue(null, "view"), parser.getAttributeValue(null, "title"),
                                parser.getAttributeValue(null, "goto")));
                    }
                }
            }
        } catch (Exception e) {
            // A parse or read error drops only this table; tables loaded before it stay in place.
            HsLog.error("PageConfig", "bad page table: " + e.getMessage());
            return;
        }
        // Writes and reads lock the same map, so a lookup never sees a table that is only half
        // merged.
        synchronized (pages) {
            pages.putAll(loaded);
        }
    }

    public PageItem getPage(String id) {
        synchronized (pages) {
            // A null id returns null without touching the map. Lookups are not trimmed, so " 1-4"
            // does not find the entry "1-4".
            return id == null ? null : pages.get(id);
        }
    }

    /** 页面号对应的 Activity 类；未配置或类不存在时为 null */
    public Class<?> getActivityClass(String id) {
        PageItem item = getPage(id);
        // goto is not followed here: an entry that has only a goto gives null.
        return item == null ? null : loadClass(item.getActivity());
    }

    /** 页面号对应的视图类；未配置或类不存在时为 null */
    public Class<?> getViewClass(String id) {
        PageItem item = getPage(id);
        return item == null ? null : loadClass(item.getView());
    }

    public String getTitle(String id) {
        PageItem item = getPage(id);
        return item == null ? null : item.getTitle();
    }

    public Set<String> getPageIds() {
        synchronized (pages) {
            // The copy is taken under the lock, so callers can iterate it while other tables are
            // being merged.
            return Collections.unmodifiableSet(new java.util.LinkedHashSet<String>(pages.keySet()));
        }
    }

    private static Class<?> loadClass(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        try {
            // Class.forName loads and initialises the class through this class's loader; an
            // unknown name is logged and gives null.
            return Class.forName(name.trim());
        } catch (ClassNotFoundException e) {
            HsLog.error("PageConfig", "class not found: " + name);
            return null;
        }
    }
}
