/*
 * Keeps the router's registry in Warehouse's static maps: path to RouteMeta, interface name to
 * paths, and class to cached instance. init seeds the first two from the provider XML and register
 * adds entries at runtime. Lookups resolve an interface to its first registered path, and a path
 * to a lazily created, cached instance.
 */
package com.wellebex.common.router;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellebex.common.router.template.IProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 进行 provider 注册管理、查找等工作的类
 */
class LogisticsCenter {

    /**
     * Set by init and passed to each provider created by reflection; it is still null if lookups
     * run before init.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * 初始化
     *
     * @param context application context
     */
    public static synchronized void init(@NonNull Context context) {
        appContext = context;

        // 读取 xml 文件中的 Provider
        TemplateParser templateParser = new TemplateParser();
        // Parse errors are ignored, and the parser's maps then stay null, which the null checks
        // below skip.
        try {
            templateParser.parseProviderXml(context);
        } catch (Exception ignore) {

        }

        Map<String, RouteMeta> routeMetas = templateParser.getRouteMetas();
        if (routeMetas != null) {
            // putAll replaces existing entries with the same key, so an interface list from XML
            // overwrites paths registered earlier for that interface.
            Warehouse.routeMetas.putAll(routeMetas);
        }
        Map<String, List<String>> indexMap = templateParser.getInterfaceProviders();
        if (indexMap != null) {
            Warehouse.interfaceIndex.putAll(indexMap);
        }
    }

    /**
     * 插入 Provider
     *
     * @param path     路由
     * @param provider 实例
     */
    public static void addProvider(@NonNull String path, @NonNull IProvider provider) {
        addProviderClass(path, provider.getClass());
        // Caching the given instance under its class makes findProviderByPath return it instead of
        // constructing a new one.
        Warehouse.providerInstances.put(provider.getClass(), provider);
    }

    /**
     * 插入 Provider
     *
     * @param path          路由
     * @param providerClass provider 的 class
     */
    public static void addProviderClass(@NonNull String path,
            @NonNull Class<? extends IProvider> providerClass) {
        LogisticsCenter.register(RouteMeta.of(providerClass, path));
    }

    public static void register(@NonNull RouteMeta routeMeta) {

        // 注册路由
        Warehouse.routeMetas.put(routeMeta.getPath(), routeMeta);
        // getInterfaces lists only interfaces declared directly on the class, not those inherited
        // from superclasses.
        Class<?>[] interfaces = routeMeta.getTargetClass().getInterfaces();
        // 注册接口索引，每个 provider 可能实现多个接口
        for (Class<?> itf : interfaces) {
            String interfaceName = itf.getName();
            List<String> providerNames = Warehouse.interfaceIndex.containsKey(interfaceName) ?
                    Warehouse.interfaceIndex.get(interfaceName) : null;
            if (providerNames == null) {
                providerNames = new ArrayList<>();
            }
            // Registering the same path twice adds it twice to the list, and a path reused by
            // another class replaces the route while its old index entries remain.
            providerNames.add(routeMeta.getPath());
            Warehouse.interfaceIndex.put(interfaceName, providerNames);
        }
    }

    /**
     * find provider by interface
     *
     * @param itf 类
     * @return provider
     */
    @Nullable
    public static IProvider findProvider(@NonNull Class<?> itf) {
        List<String> providers = Warehouse.interfaceIndex.get(itf.getName());
        if (providers == null || providers.isEmpty()) {
            return null;
        }
        // When several providers implement the interface, the first path wins, so paths [a, b]
        // resolve to a.
        return findProviderByPath(providers.get(0));
    }

    /**
     * find provider by path
     *
     * @param path path
     * @return provider
     */
    public static synchronized IProvider findProviderByPath(@NonNull String path) {
        RouteMeta meta = Warehouse.routeMetas.get(path);
        if (meta == null) {
            return null;
        }

        Class<?> providerClass = meta.getTargetClass();
        IProvider provider = Warehouse.providerInstances.get(providerClass);
        // On first lookup the class needs a public no-argument constructor, and the new instance
        // is initialized with appContext and cached; any failure is swallowed and null is
        // returned. The method is synchronized so concurrent lookups create one instance per
        // class.
        if (provider == null) {
            try {
                IProvider created = (IProvider) providerClass.getConstructor().newInstance();
                created.init(appContext); // initialized provider instance
                Warehouse.providerInstances.put(providerClass, created);
                provider = created;
            } catch (Exception ignored) {
            }
        }
        return provider;
    }
}
