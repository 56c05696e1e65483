/*
 * Keeps one Volley RequestQueue for the process. init must run before addRequest, because the
 * queue field stays null until then.
 */
package com.wellebex.business.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用共用的 Volley 请求队列。
 */
public class VolleyUtils {
    private static final VolleyUtils instance = new VolleyUtils();
    private RequestQueue requestQueue;

    public static VolleyUtils getInstance() {
        return instance;
    }

    /** 首次调用时用应用上下文建立请求队列 */
    public synchronized VolleyUtils init(Context context) {
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to an activity; later init
            // calls keep the first queue.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return this;
    }

    public synchronized <T> Request<T> addRequest(Request<T> request) {
        return requestQueue.add(request);
    }
}
