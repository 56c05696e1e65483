/*
 * Runs as a background job that checks whether the logged-in customer's appropriateness assessment
 * is about to expire or has expired, and warns the user. onHandleWork posts the session's fund
 * account to one endpoint. When that returns code 0, queryCustomer posts the returned client_id to
 * a second endpoint, under the same configured base URL. From that reply, evaluateAppropriateness
 * works out a status. It then posts showPrompt to the main looper, which opens a non-cancelable
 * alert whose text comes from config. Network failures, non-success replies and JSON errors end
 * the chain quietly, apart from logging.
 */
package com.wellebex.trade.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.widget.dialog.HsAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 查询客户适当性有效期并提示
 */
public class TradeAdequacy extends JobIntentService {

    String fundAccountPath = "/innerapp/getFundaccountQueryInner.json";
    String customerQueryPath = "/innerapp/getCustomerQueryInner.json";
    String appropriatenessCode = "995001153";
    /**
     * Results of evaluateAppropriateness: NONE shows nothing, EXPIRING and EXPIRED choose which
     * configured prompt to show.
     */
    static final int STATE_NONE = 0, STATE_EXPIRING = 1, STATE_EXPIRED = 2;

    /**
     * Written by evaluateAppropriateness and read when the main-thread runnable passes it to
     * showPrompt.
     */
    int status = STATE_NONE;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Returns as soon as the first request is handed to OkHttpUtils.postJson with a callback,
        // and stopSelf follows at once; the rest of the chain runs in the callbacks.
        queryFundAccount(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount());
        stopSelf();
    }

    private String getQueryBaseUrl() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("appropriateness_query");
    }

    private String getDateTimeConfig() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("appropriateness_date_time");
    }

    private String getExpiringPrompt() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("appropriateness_prompt_about_expiration");
    }

    private String getExpiredPrompt() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("appropriateness_expired_prompt");
    }

    private void queryFundAccount(String fundAccount) {
        JSONObject params = new JSONObject();
        try {
            params.put("busin_account", (Object) fundAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postJson(getQueryBaseUrl() + fundAccountPath, new HashMap<String, String>(), new HashMap<String, String>(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(res);
                        // A missing "code" or "data.client_id" throws and is caught below, so
                        // queryCustomer is never reached.
                        if (jsonObject.getInt("code") == 0) {
                            String clientId = jsonObject.getJSONObject("data").getString("client_id");
                            queryCustomer(clientId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only the non-success branch closes the response explicitly; the success
                    // branch reads the whole body instead.
                    response.close();
                }
            }
        });
    }

    private void queryCustomer(String clientId) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", (Object) clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postJson(getQueryBaseUrl() + customerQueryPath, new HashMap<String, String>(), new HashMap<String, String>(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(res);
                        if (jsonObject.getInt("code") == 0) {
                            org.json.JSONObject data = jsonObject.getJSONObject("data");

                            int corpRiskLevel = data.getInt("corp_risk_level"),
                                profFlag = data.getInt("prof_flag");

                            String corpEndDate = data.getString("corp_end_date"),
                                    profEndDate = data.getString("prof_end_date");

                            // All four fields must be present with the right types, or
                            // getInt/getString throws and the error is only logged.
                            evaluateAppropriateness(corpRiskLevel, profFlag, corpEndDate, profEndDate);
                        }

                    } catch (Exception e) {
                        HsLog.error(e.getMessage());
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Dates are compared as "yyyyMMdd" strings; fixed-width digits make string order match
     * calendar order. profFlag 0 uses the corp end date, profFlag 1 the prof end date, and any
     * other value leaves status unchanged.
     */
    private void evaluateAppropriateness(int corpRiskLevel, int profFlag, String corpEndDate, String profEndDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String now = sdf.format(System.currentTimeMillis());
        if (corpRiskLevel == -1) {
            status = STATE_NONE;
        } else {
            // The end date is today or later, so the remaining whole days are measured against the
            // configured threshold.
            if ((profFlag == 0 && corpEndDate.compareTo(now) >= 0) || (profFlag == 1 && profEndDate.compareTo(now) >= 0)) {
                try {
                    Date nowDate = sdf.parse(now);
                    Date endDate = sdf.parse(profFlag == 0 ? corpEndDate : profEndDate);
                    // Integer days between two midnights: an end date 5 days ahead gives
                    // 432,000,000 ms / 86,400,000 = 5. With a configured threshold of 7 that is
                    // EXPIRING; an end date 10 days ahead stays NONE.
                    long diff = (endDate.getTime() - nowDate.getTime()) / (60 * 60 * 24 * 1000);
                    // A non-numeric threshold config throws NumberFormatException, which is caught
                    // and logged, leaving status unchanged.
                    if (diff <= Integer.parseInt(getDateTimeConfig())) {
                        status = STATE_EXPIRING;
                    }
                } catch (Exception e) {
                    HsLog.error(e.getMessage());
                }

            }
            // This uses the strict opposite of the test above, so at most one of the two branches
            // sets status.
            if ((profFlag == 0 && corpEndDate.compareTo(now) < 0) || (profFlag == 1 && profEndDate.compareTo(now) < 0)) {
                status = STATE_EXPIRED;
            }
        }

        // The HTTP callback may not run on the main thread, and the alert dialog has to be created
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showPrompt(status);
            }
        });
    }

    void showPrompt(int status) {
        String message;
        switch (status) {
            case STATE_EXPIRING:
                message = getExpiringPrompt();
                break;
            case STATE_EXPIRED:
                message = getExpiredPrompt();
                break;
            default:
                return;
        }
        // The dialog is attached to HybridCore's current activity and cannot be cancelled; the
        // user must press its single button to dismiss it.
        new HsAlertDialog.Builder(HybridCore.getInstance().getCurrentActivity()).setCancelable(false).setTitle("提示")
                .setMessage(message).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
