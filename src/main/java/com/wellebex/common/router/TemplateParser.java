/*
 * Reads the XML resource named provider and turns each item element into a path-to-RouteMeta entry
 * plus interface-to-paths index entries, using the same indexing rule as LogisticsCenter.register.
 * The maps are assigned only after the whole document is read, so the getters return null when no
 * resource exists or parsing throws.
 */
package com.wellebex.common.router;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.wellebex.common.router.template.IProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析 provider.xml 中的 provider
 */
class TemplateParser {
    private Map<String, RouteMeta> routeMetas = null;
    private Map<String, List<String>> interfaceProviders = null;

    void parseProviderXml(Context mContext) throws Exception {
        if (mContext == null) {
            throw new RuntimeException("The Context is Null");
        }
        Resources resources = mContext.getResources();
        // Looks first under the package of the Context's class, then under the app's package name,
        // where an id of 0 means not found.
        int id = resources.getIdentifier("provider", "xml",
                mContext.getClass().getPackage().getName());
        if (id == 0) {
            id = resources.getIdentifier("provider", "xml",
                    mContext.getPackageName());
        }
        if (id == 0) {
            // 没找到 xml 文件
            return;
        }

        Map<String, List<String>> indexMap = new HashMap<>();
        Map<String, RouteMeta> routes = new HashMap<>();
        XmlResourceParser xmlResourceParser = resources.getXml(id);
        try {
        int eventType = xmlResourceParser.getEventType();
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG
                    && "item"
                    .equals(xmlResourceParser.getName())) {
                String path = xmlResourceParser.getAttributeValue(null, "path");
                String providerClassName = xmlResourceParser.getAttributeValue(null, "class");
                Class<?> targetClass = null;
                try {
                    // Class names that fail to load or do not implement IProvider leave
                    // targetClass null, and such items are skipped along with any item that lacks
                    // a path.
                    targetClass = Class.forName(providerClassName);
                    if (!IProvider.class.isAssignableFrom(targetClass)) {
                        targetClass = null;
                    }
                } catch (Exception ignored) {
                }

                if (!TextUtils.isEmpty(path) && targetClass != null) {
                    // A later item with the same path replaces the earlier route, while the path
                    // is appended again to each interface list.
                    routes.put(path, RouteMeta.of(targetClass, path));
                    Class<?>[] interfaces = targetClass.getInterfaces();
                    for (Class<?> itf : interfaces) {
                        String interfaceName = itf.getName();
                        List<String> providers = indexMap.containsKey(interfaceName) ?
                                indexMap.get(interfaceName) : null;
                        if (providers == null) {
                            providers = new ArrayList<>();
                        }
                        providers.add(path);
                        indexMap.put(interfaceName, providers);
                    }
                }
            }
            eventType = xmlResourceParser.next();
        }
        } finally {
            // The parser is closed even when parsing throws.
            xmlResourceParser.close();
        }
        routeMetas = routes;
        interfaceProviders = indexMap;
    }

    public Map<String, RouteMeta> getRouteMetas() {
        return routeMetas;
    }

    public Map<String, List<String>> getInterfaceProviders() {
        return interfaceProviders;
    }
}
