/*
 * Maps a string key to an OpenAPIProcessor class and creates a new instance of it on each request.
 * createProcessor is the generic entry from AbstractAPIFactory and passes the call to
 * createOpenAPIProcessor.
 */
package com.wellebex.winner.factory;

import com.wellebex.business.processor.OpenAPIProcessor;
import com.wellebex.common.utils.HsLog;
import com.wellebex.trade.processor.TradeOperationAPIProcessor;
import com.wellebex.winner.factory.base.AbstractAPIFactory;
import com.wellebex.winner.processor.NativeDataAPIProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外数据接口处理器创建工厂<br>
 */
public class OpenAPIFactory extends AbstractAPIFactory {
    public static final String NATIVE_DATA = "NativeData";
    public static final String TRADE_OPERATION = "TradeOperation";
    /**
     * Each factory instance holds its own fixed key-to-class table, filled in the initializer of
     * an anonymous HashMap subclass.
     */
    private Map<String, Class<? extends OpenAPIProcessor>> processorClasses = new HashMap<String, Class<? extends OpenAPIProcessor>>() {
        {
            put(NATIVE_DATA, NativeDataAPIProcessor.class);
            put(TRADE_OPERATION, TradeOperationAPIProcessor.class);
        }
    };

    @Override
    public Object createProcessor(String key) throws IllegalArgumentException {
        return createOpenAPIProcessor(key);
    }

    public OpenAPIProcessor createOpenAPIProcessor(String key)
            throws IllegalArgumentException {
        // An unknown key, including null, throws at once instead of returning null.
        if (!processorClasses.containsKey(key)) {
            throw new IllegalArgumentException("错误的参数");
        }
        OpenAPIProcessor processor = null;
        try {
            Class<?> processorClass = processorClasses.get(key);
            if (processorClass != null) {
                // newInstance needs a public no-argument constructor; every call returns a fresh
                // processor.
                processor = (OpenAPIProcessor) processorClass.newInstance();
            }
        } catch (Exception e) {
            HsLog.error("创建处理器发生异常");
        }
        // This is null when reflection fails, because the exception is only logged.
        return processor;
    }
}
