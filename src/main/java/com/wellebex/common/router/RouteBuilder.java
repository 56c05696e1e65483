package com.wellebex.common.router;

import androidx.annotation.NonNull;

import com.wellebex.common.router.template.IProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述 :  手动注册 provider 的 builder
 */
public final class RouteBuilder {
    /**
     * Routes are only collected here; nothing is registered until commit(), which needs JTRouter
     * to be initialized.
     */
    private final List<RouteMeta> routes = new ArrayList<>();

    protected RouteBuilder() {
    }

    /**
     * 注册 provider
     *
     * @param path     路由
     * @param provider provider class
     * @return builder self
     */
    public RouteBuilder addRoute(@NonNull String path, @NonNull Class<? extends IProvider> provider) {
        this.routes.add(RouteMeta.of(provider, path));
        return this;
    }

    /**
     * 注册 provider
     *
     * @param providers path.provider class 的 Map
     * @return builder self
     */
    public RouteBuilder addRoutes(@NonNull Map<String, Class<? extends IProvider>> providers) {
        // Map iteration order decides the order in which paths join each interface list, and so
        // which provider findProvider returns.
        for (Map.Entry<String, Class<? extends IProvider>> entry : providers.entrySet()) {
            this.routes.add(RouteMeta.of(entry.getValue(), entry.getKey()));
        }
        return this;
    }

    @NonNull
    protected List<RouteMeta> getRoutes() {
        return routes;
    }

    /**
     * 完成注册的动作
     */
    public void commit() {
        // Committing twice registers every route twice, which duplicates its interface index
        // entries.
        JTRouter.registerBuilder(this);
    }
}
