/*
 * Launches a mini program through a handler class loaded by name at run time. The app id, original
 * id and path come from parameter config.
 */
package com.wellebex.common.config;

import android.content.Context;

import com.wellebex.common.inter.IWeixinMiniPtogramHandler;

public class MiniPtogramConfig {
    private Context context;

    public MiniPtogramConfig(Context context){
        this.context = context;
    }

    /**
     * 微信小程序
     */
    public void launchMiniProgram() throws Exception {


        Class<?> handlerClass = Class.forName("com.wellebex.miniptogram.WeixinMiniPtogramHandelr");
        Object handler = handlerClass.newInstance();
        // A loaded class that does not implement the interface skips the launch silently; a
        // missing class or failed instantiation throws to the caller.
        if (!(handler instanceof IWeixinMiniPtogramHandler)) {
            return;
        }

        String appid = HsConfiguration.getInstance().getParamConfig().getConfig("vx_appkey");
        String appletOriginalId = HsConfiguration.getInstance().getParamConfig().getConfig("vx_appletid");
        String path = HsConfiguration.getInstance().getParamConfig().getConfig("vx_path");

        ((IWeixinMiniPtogramHandler)handler).launch(context,appid,appletOriginalId,path);

    }


}
