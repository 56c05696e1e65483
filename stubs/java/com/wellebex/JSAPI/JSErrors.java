// Stand-in for the hybrid framework's JS error table (com.wellebex.JSAPI, not available): the
// message for each error code the app's JS APIs answer with.
package com.wellebex.JSAPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class JSErrors {

    public static final Map<String, String> ERROR_MAP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("-1", "调用失败");
        map.put("101", "未获取到手机号码");
        map.put("102", "未获取到udid");
        map.put("103", "未获取到自选股列表");
        map.put("104", "未查到合约代码");
        map.put("107", "合约已存在");
        map.put("108", "合约不存在");
        map.put("10001", "缺少必要的参数");
        map.put("10002", "参数格式不正确");
        map.put("10003", "没有找到符合条件的数据");
        map.put("10004", "API内部错误");
        map.put("10005", "无权限访问");
        ERROR_MAP = Collections.unmodifiableMap(map);
    }

    private JSErrors() {
    }
}
