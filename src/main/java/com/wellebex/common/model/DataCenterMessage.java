package com.wellebex.common.model;

/**
 * What the quote data centre hands to a Handler (msg.obj): the result of a request and the tag
 * the caller sent with it.
 */
public class DataCenterMessage {

    private Object data;
    private Object requestTag;

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The result, typed like the given value. The given value comes back instead when there is
     * no result or the result is of another kind than a non-null given value (a list where a
     * single quote is expected ...).
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(T defaultValue) {
        if (data == null) {
            return defaultValue;
        }
        if (defaultValue != null && !defaultValue.getClass().isInstance(data)) {
            return defaultValue;
        }
        return (T) data;
    }

    public Object getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(Object requestTag) {
        this.requestTag = requestTag;
    }
}
