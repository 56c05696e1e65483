/*
 * Decides where to send the user when account opening starts. If the "open_account_login_auth"
 * flag is off, or a mobile login is present, the user goes straight to the account page. Otherwise
 * the user is sent to the login route, carrying the account page id as the next step. For the
 * "tzyjgtjaqh" channel, reaching the account page first needs an asynchronous POST of the
 * RSA-encrypted phone number. Any department id in the reply is stored as the channel. Every
 * forward starts from HsActivityManager's current activity.
 */
package com.wellebex.trade.login;

import android.content.Intent;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ChannelUtil;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.RSAUtils;
import com.wellebex.common.utils.Tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 开户登录逻辑处理类
 */
public class OpenAccountUtil {
    /**
     * 开始开户流程
     */
    public static void startAccountOpening() {
        // 配置开户登录判断被关闭 直接转到原开户流程
        if (!(HsConfiguration.getInstance().getParamConfig().getBoolean("open_account_login_auth"))) {
            forwardToAccountPage();
        } else {
            // 已经登录
            if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn() &&
                    (!"tzyjyhqh".equals(Tool.getChannelId()) || HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn())) {
                // This branch is taken whenever the mobile login flag is set. The channel clause
                // cannot make the condition false then, because its second operand checks the same
                // flag.
                forwardToAccountPage();
            } else {
                // 转到登录页面 从登录页面登陆成功后转到开户页
                Intent intent = new Intent();
                // "2-16" is the same route id that forwardToAccountPage uses, handed to login
                // route "1-50-4".
                intent.putExtra("next_activity_id", "2-16");
                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-4", intent);
            }
        }
    }

    /**
     * Only the "tzyjgtjaqh" channel goes through the network lookup. Every other channel forwards
     * to "2-16" synchronously.
     */
    private static void forwardToAccountPage() {
        if ("tzyjgtjaqh".equals(Tool.getChannelId())) {
            fetchDepartmentId();
        } else {
            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-16");
        }
    }

    /**
     * The phone number is encrypted with the embedded public key before it is posted to the URL
     * from the "open_account_channel_url" config. If encryption throws, the stack trace is printed
     * and the request is still sent, with mobile left at its initial value.
     */
    private static void fetchDepartmentId() {

        String url = HsConfiguration.getInstance().getParamConfig().getConfig("open_account_channel_url");
        String mobile = "";
        try {
            mobile = RSAUtils.encryptByPublicKey(
                    //手机号
                    HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone(),
                    //公钥
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiIzK/4INKaeZkN00nDPJB8BtWnZmNiQH90PpOZ26+1dQKN5D/nrJLHE2UP6z4jwmeykHs9MHsCONI1TpvZKsGP1R5y3lNKXij24K3r89Hsv6VyUZnEEyuOz5+LDAnkcXplHD5NpKKZPC/86mmlytLRu3VrXt50MEA/UllbdaLZC/L72yKzPYKQEQARbNAjfv8vzvzQeXxQeSWHIexZ0sbJxNhDZqP6nd5/bIhsRWLFhxMgz1rewGq0P02fKbA+whNsyyeIV/eB8yd7yMYUnaGS37b2Q9BHRilAoK2FYJxo29rWySxF0nXMq9B4vo1bM/bgBQ1wz6kyMNYIZL+YwVBwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> bodys = new HashMap<>();
        bodys.put("mobile", mobile);
        // Both callbacks end by forwarding to "2-16", so the lookup only decides whether
        // ChannelUtil gets a department id first.
        OkHttpUtils.post(url, bodys, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 不管拿到结果跳转到开户页
                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-16");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String departmentId = "";
                // An unsuccessful response, or a body whose JSON can't be parsed, skips setChannel
                // and leaves the channel as it was.
                if (response.isSuccessful()) {

                    String json = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.getJSONObject("data");
                        departmentId = data.optString("departmentid");
                        ChannelUtil.setChannel(departmentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The response is closed here on both the success and non-success paths, before
                // the forward.
                response.close();
                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-16");

            }
        });

    }
}
