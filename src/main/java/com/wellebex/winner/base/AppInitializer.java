/*
 * Starts the app's modules in a fixed order when called with the Application. It first registers
 * the activity lifecycle callbacks and the uncaught exception handler, then sets up skins, then
 * calls each fixed module's init. After that it runs any ApplicationInterface implementations that
 * ManifestParser finds, and finally wires the H5 context and the StrictMode VM policy. The method
 * holds no state of its own. Every step receives the same Application instance.
 */
package com.wellebex.winner.base;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;

import com.wellebex.business.application.BusinessApplication;
import com.wellebex.business.inter.HsActivityLifecycleCallbacks;
import com.wellebex.business.utils.MyUnCatchExceptionHandler;
import com.wellebex.common.application.ApplicationInterface;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.main.application.MainApplication;
import com.wellebex.message.net.H5Application;
import com.wellebex.quote.application.QuoteApplication;
import com.wellebex.setting.application.SettingApplication;
import com.wellebex.trade.application.TradeApplication;
import com.wellebex.winner.narcissus.ManifestParser;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.Map;

/**
 * 按照下面的注释，进行App的初始化操作，注意顺序不要错
 */
public final class AppInitializer {

    /**
     * Later module inits may rely on what earlier ones set up, so the order of these calls
     * matters.
     */
    public static void initialize(@NonNull Application app) {
        //注册Activity的activityLifecycleCallbacks，监控Activity的生命周期
        app.registerActivityLifecycleCallbacks(new HsActivityLifecycleCallbacks());
        //注册未捕获异常管理类
        MyUnCatchExceptionHandler.init(0, app);
        // 初始化主题
        SkinManager.getInstance().setSkinEnabled(false);
        // Skins are turned off before init, so init starts with skinning already disabled.
        SkinManager.getInstance().init(app);
        CommonApplication.init(app);
        SettingApplication.init(app);
        BusinessApplication.init(app);
        MainApplication.init(app);
        TradeApplication.init(app);
        QuoteApplication.init(app);
        AppApplication.init(app);
        initApplicationInterfaces(app);
        initH5AndStrictMode(app);
    }

    private static void initApplicationInterfaces(@NonNull Application app) {
        ManifestParser parser = new ManifestParser(app);
        Map<String, ApplicationInterface> mApplicationInterfaces = parser.parse();
        // A null or empty result from the parser simply means there is nothing extra to start.
        if (mApplicationInterfaces == null || mApplicationInterfaces.size() == 0) {
            return;
        }
        for (Map.Entry<String, ApplicationInterface> entry : mApplicationInterfaces.entrySet()) {
            // Each exception is caught and logged for its own entry, so one failing module does
            // not stop the remaining ones from initialising.
            try {
                entry.getValue().init(app);
            } catch (Exception e) {
                Log.e("WinnerApplication", String.valueOf(e.getMessage()), e);
            }
        }
    }

    private static void initH5AndStrictMode(@NonNull Application app) {
        //初始化H5复杂UI界面要使用的application
        H5Application.getInstance().setContext(app);

        //设置严格模式：先设置空的VmPolicy，不检测暴露的文件Uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installing a policy replaces whatever VM policy the process had before.
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }
}
