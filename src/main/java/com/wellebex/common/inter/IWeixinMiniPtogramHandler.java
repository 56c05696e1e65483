package com.wellebex.common.inter;

import android.content.Context;

/**
 * Opens a WeChat mini program; implemented by an optional module found by class name.
 */
public interface IWeixinMiniPtogramHandler {

    void launch(Context context, String appId, String appletOriginalId, String path);
}
