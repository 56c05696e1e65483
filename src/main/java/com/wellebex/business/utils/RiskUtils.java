/*
 * Checks the user's risk test status in configuration. When the test is expired or required, it
 * asks a handler to show a non-cancelable dialog on the current activity, with a button that
 * forwards to page "4-6". checkRiskTest returns at once after posting the message, so the dialog
 * appears later on the handler's looper. Its return value tells the caller whether a prompt was
 * raised.
 */
package com.wellebex.business.utils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.wellebex.business.R;
import com.wellebex.business.hswidget.dialog.RiskAlterDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;

public class RiskUtils {
    /**
     * These values match the literal cases 1 and 2 in handleMessage, which is what ties each
     * outcome of checkRiskTest to its dialog.
     */
    private static int MSG_TEST_EXPIRED = 1;
    private static int MSG_TEST_REQUIRED = 2;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The current activity is looked up again when the message is handled and
                    // again on each click, so the dialog and the forward use whichever activity is
                    // current at that moment.
                    RiskAlterDialog.Builder builder = new RiskAlterDialog.Builder(HsActivityManager.getInstance().getCurrentActivity());
                    builder.setCancelable(false);
                    builder.setOutsideTouchable(true);
                    builder.setMessage(HsActivityManager.getInstance().getCurrentActivity().getResources().getString(R.string.pingcedaoqi));
                    builder.setPositiveButton(
                            " 去评测", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "4-6");
                                }
                            });
                    builder.setNegativeButton(
                            "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    break;
                case 2:
                    // Same dialog as case 1 except for the message string.
                    RiskAlterDialog.Builder builder2 = new RiskAlterDialog.Builder(HsActivityManager.getInstance().getCurrentActivity());
                    builder2.setCancelable(false);
                    builder2.setOutsideTouchable(true);
                    builder2.setMessage(HsActivityManager.getInstance().getCurrentActivity().getResources().getString(R.string.pingce));

                    builder2.setPositiveButton(
                            "去评测",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "4-6");
                                }
                            });
                    builder2.setNegativeButton(
                            "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder2.create().show();
                    break;
            }

        }
    };


    /**
     * 检测用户风险评测信息，过期或需要风险测评给出提示。
     * @return 无需提示时返回true
     */
    public static boolean checkRiskTest() {

        String support_risk_test = HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test");
        // The test is skipped unless support_risk_test is "1" and the session's trade type code is
        // not "3". A current session must exist here, because its type code is read directly.
        if ("1".equals(support_risk_test) && !HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeTypeCode().equals("3")) {
            // An empty corp_end_date is treated as an expired test and is checked first, so when
            // both conditions hold only the expired dialog is shown.
            if ("".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("corp_end_date"))) {
                handler.sendEmptyMessage(MSG_TEST_EXPIRED);
                return false;
            } else if ("1".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("valid_flag"))) {
                handler.sendEmptyMessage(MSG_TEST_REQUIRED);
                return  false;
            }
        }
        return true;
    }
}
