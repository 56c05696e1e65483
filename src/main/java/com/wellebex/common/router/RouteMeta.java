/*
 * Pairs a registered path with the provider class behind it; LogisticsCenter indexes these by path
 * and reads the class to find its interfaces and create instances.
 */
package com.wellebex.common.router;

/**
 * 描述 :  路由中的基本单位，包中接口、路由，
 *  已经实现此接口的类
 *  对应 xml 中的 item
 */
class RouteMeta {
    // 当前接口实际的实现类
    private Class<?> targetClass;
    // 当前实现类注册的路由
    private String path;

    public static RouteMeta of(Class<?> targetClass, String path) {
        return new RouteMeta(targetClass, path);
    }

    public RouteMeta() {
    }

    public RouteMeta(Class<?> providerClass, String path) {
        this.targetClass = providerClass;
        this.path = path;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    /**
     * Replaces the target class without creating an instance.
     */
    public void create(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
