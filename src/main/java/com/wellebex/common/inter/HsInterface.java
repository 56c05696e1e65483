package com.wellebex.common.inter;

import android.app.Activity;
import android.content.Context;

/**
 * What the host app lets the shared screens ask of it: keep the user's watchlist in step and
 * make sure the user is logged in.
 */
public interface HsInterface {

    /**
     * Adds the contract to the user's watchlist, or removes it when it was in it.
     *
     * @param inMyStock whether the contract was in the watchlist before
     */
    void syncMyStock(Context context, String code, boolean inMyStock, HsCommonCallBack<String> callBack);

    /** Calls back at once when the user is logged in, otherwise after a login. */
    void checkLogin(Activity activity, HsCommonCallBack<String> callBack);
}
