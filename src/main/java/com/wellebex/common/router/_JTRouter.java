package com.wellebex.common.router;

import android.app.Application;

import androidx.annotation.NonNull;

import com.wellebex.common.router.template.IProvider;

import java.util.List;

/**
 * 描述 : JTRouter 的实际管理类
 */
@SuppressWarnings("all")
final class _JTRouter {
    /**
     * Set by init; every other entry point checks it first.
     */
    private static volatile boolean initialized;
    private static volatile _JTRouter instance;

    private _JTRouter() {
    }

    /**
     * JTRouter 初始化
     */
    protected static synchronized boolean init(Application application) {
        // Reports success unconditionally, because LogisticsCenter.init already swallows parse
        // errors.
        LogisticsCenter.init(application);
        initialized = true;
        return true;
    }

    /**
     * 注册 provider
     *
     * @param routeMetas List<RouteMeta>
     */
    protected static void addRoutes(@NonNull List<RouteMeta> routeMetas) {
        // Each RouteMeta goes through the same register path as single registrations, so the
        // overwrite and append rules are the same.
        checkInitialized();
        for (RouteMeta routeMeta : routeMetas) {
            LogisticsCenter.register(routeMeta);
        }
    }

    /**
     * 注册 Provider
     *
     * @param path       路由
     * @param provider 实例
     */
    protected static void addProvider(@NonNull String path,
            @NonNull IProvider provider) {
        checkInitialized();
        LogisticsCenter.addProvider(path, provider);
    }

    /**
     * 注册 Provider
     *
     * @param path          路由
     * @param providerClass provider 的 class
     */
    protected static void addProviderClass(@NonNull String path,
            @NonNull Class<? extends IProvider> providerClass) {
        checkInitialized();
        LogisticsCenter.addProviderClass(path, providerClass);
    }

    protected static _JTRouter getInstance() {
        checkInitialized();
        if (instance == null) {
            synchronized (_JTRouter.class) {
                if (instance == null) {
                    instance = new _JTRouter();
                }
            }
        }
        return instance;
    }

    private static void checkInitialized() {
        if (!initialized) {
            throw new RuntimeException("JTRouter 还未初始化");
        }
    }

    /**
     * Get the provider instance
     *
     * @param path 路由
     * @param <T>  实例
     * @return 实例
     */
    protected <T> T getService(@NonNull String path) {
        IProvider provider = LogisticsCenter.findProviderByPath(path);
        // The cast is unchecked, so a mismatched T shows up as a ClassCastException at the caller.
        return provider != null ? (T) provider : null;
    }

    /**
     * Get the provider instance
     *
     * @param serviceClass service interface class
     * @param <T>          实例
     * @return 实例
     */
    protected <T> T getService(@NonNull Class<? extends T> serviceClass) {
        // Lookup is by interface name. Passing the provider class itself finds nothing unless that
        // class is also indexed as an interface.
        IProvider provider = LogisticsCenter.findProvider(serviceClass);
        return provider != null ? (T) provider : null;
    }
}
