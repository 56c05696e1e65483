package com.wellebex.common.inter;

/**
 * Result of an asynchronous app operation (watchlist sync, login check ...).
 */
public interface HsCommonCallBack<T> {

    void onSuccess(T result);

    void onFailure(String errorCode, String errorMessage);
}
