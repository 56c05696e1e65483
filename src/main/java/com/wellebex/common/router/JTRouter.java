package com.wellebex.common.router;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellebex.common.router.template.IProvider;

/**
 * Public facade that delegates everything to _JTRouter. Registration and lookup throw
 * RuntimeException until init has succeeded.
 */
@SuppressWarnings("all")
public class JTRouter {
    private static volatile JTRouter instance;
    private static volatile boolean initialized;

    private JTRouter() {
    }

    /**
     * JTRouter 初始化
     *
     * @param application this application
     */
    public static void init(Application application) {
        // Later calls are ignored once init has succeeded.
        if (!initialized) {
            initialized = _JTRouter.init(application);
        }
    }

    /**
     * 获取 routerBuilder 用于手动注册 provider
     *
     * @return routerBuilder
     */
    public static RouteBuilder newBuilder() {
        return new RouteBuilder();
    }

    /**
     * 注册一批 Provider，例如采用 newBuilder 方式获取的 RouteBuilder
     */
    static void registerBuilder(RouteBuilder builder) {
        // Package-private; reached through RouteBuilder.commit().
        _JTRouter.addRoutes(builder.getRoutes());
    }

    /**
     * 注册 Provider 实例，无需 public 默认构造方法
     *
     * @param path          路由
     * @param providerClass 实例
     */
    public static void registerProvider(@NonNull String path,
            @NonNull IProvider providerClass) {
        // The instance is cached by its class, so any path mapped to that class returns this same
        // object.
        _JTRouter.addProvider(path, providerClass);
    }

    /**
     * 注册 Provider
     *
     * @param path          路由
     * @param providerClass 具体类
     */
    public static void registerProviderClass(@NonNull String path, @NonNull Class<? extends IProvider> providerClass) {
        // Instantiated on first lookup through its public no-arg constructor.
        _JTRouter.addProviderClass(path, providerClass);
    }

    public static JTRouter getInstance() {
        // Throws before init; afterwards it returns one shared instance.
        if (!initialized) {
            throw new RuntimeException("JTRouter 还未初始化");
        }
        if (instance == null) {
            synchronized (JTRouter.class) {
                if (instance == null) {
                    instance = new JTRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Get the provider instance
     *
     * @param path 路由
     * @return 接口实例
     */
    @Nullable
    public <T> T getService(@NonNull String path) {
        // Null when the path is unknown or the provider cannot be constructed. The cast is
        // unchecked, so a wrong T fails at the caller.
        return _JTRouter.getInstance().getService(path);
    }

    /**
     * Get the provider instance
     *
     * @param service service interface class
     * @param <T>     实例
     * @return 接口实例
     */
    @Nullable
    public <T> T getService(@NonNull Class<? extends T> service) {
        return _JTRouter.getInstance().getService(service);
    }
}
