// Stand-in for the account-opening SDK's HttpCallback (com.beldavia.app.cfmmckh, not available).
package com.beldavia.app.cfmmckh.common;

import java.util.Map;

public interface HttpCallback {
    void fail(String msg);

    void success(Map<String, Object> result);
}
