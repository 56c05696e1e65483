package com.wellebex.business.center.dialog.utils;

import com.google.gson.Gson;

/**
 * Wraps one shared Gson instance. The constructor is public, so extra instances with their own
 * Gson can still be made.
 */
public class GsonHelper {

    private static GsonHelper instance;

    private Gson gson;

    public GsonHelper() {
        gson = new Gson();
    }

    /**
     * 单例模式
     *
     * @return GsonHelper
     */
    public static GsonHelper getInstance() {
        if (instance == null) {
            synchronized (GsonHelper.class) {
                // Checked again inside the lock so two first callers cannot both create an
                // instance.
                if (instance == null) {
                    instance = new GsonHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 对象转json
     *
     * @param object 对象
     * @return json字符串
     */
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * json转对象
     *
     * @param json     json字符串
     * @param classOfT 类
     * @param <T>      泛型
     * @return 对象
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
