// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize, not available). No
// platform client is ever started by the stand-in, so no activity result belongs to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "result " + requestCode + "/" + resultCode + ": no share in progress");
    }
}
