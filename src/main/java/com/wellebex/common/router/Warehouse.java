/*
 * Holds all router state in three static maps filled through LogisticsCenter: provider instances
 * keyed by class, routes keyed by path, and path lists keyed by interface name.
 */
package com.wellebex.common.router;

import com.wellebex.common.router.template.IProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Warehouse {
    /* provider 实例库 */
    static Map<Class<?>, IProvider> providerInstances = new HashMap<>();

    /* provider 路由库 com.wellebex.common.router.RouteMeta */
    static Map<String, RouteMeta> routeMetas = new HashMap<>();

    /**
     * 接口索引
     * 每个接口必定能够找到接口的若干个实现类（provider）
     * interfaceIndex
     */
    static Map<String, List<String>> interfaceIndex = new HashMap<>();
}
