package com.wellebex.business.processor;

/**
 * 对外数据接口处理器（由 OpenAPIFactory 按名称创建）：按 key 处理一项请求，结果以字符串返回。
 */
public interface OpenAPIProcessor {
    String process(String key, String param);
}
