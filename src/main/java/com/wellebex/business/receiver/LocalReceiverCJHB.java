/*
 * Handles trade-report broadcasts. Each report may first show a popup and play a sound describing
 * the fill. The receiver then checks whether the filled order is a closing order awaiting a
 * reverse. Fill notices appear once per entrust number, tracked in a static set shared by all
 * instances. Reverse handling reads the same session fan-shou map that BackHandOpenHandler uses.
 * When the filled quantity, accumulated across reports, reaches the order quantity within ten
 * seconds, it sends the reverse order and removes the entry; a late report removes the entry and
 * shows the timeout tip instead.
 */
package com.wellebex.business.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;

/**
 * 委托回报广播接收器
 */
public class LocalReceiverCJHB extends BroadcastReceiver {

    private Context context;

    //已经处理过的委托
    private static CopyOnWriteArraySet<String> processedEntrusts = new CopyOnWriteArraySet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        showTradeSuccess(intent);
        handleTradeResult(intent);
    }

    public void showTradeSuccess(Intent intent) {
        //是否弹窗提示
        boolean isPopwindowTip = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_success_popupwindow");
        //是否声音提醒
        boolean isSoundTips = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_success_notice");
        // Nothing to show when both the popup setting and the sound setting are off.
        if (!isPopwindowTip && !isSoundTips) {
            return;
        }

        String code = intent.getStringExtra("code");
        // A literal "null" string is treated the same as a missing contract code.
        if (Tool.isTrimEmpty(code) || "null".equals(code)) {
            return;
        }
        String price = intent.getStringExtra("price");
        String amount = intent.getStringExtra("amount");
        String direction = intent.getStringExtra("direction");
        String entrustBs = intent.getStringExtra("entrust_bs");
        final String entrustNo = intent.getStringExtra("entrust_no").trim();

        String dealStr = buildDealDesc(entrustBs, direction);

        final Activity activity = HsActivityManager.getInstance().getCurrentActivity();

        Map<String, String> map = new HashMap<String, String>();
        map.put("entrust_no", entrustNo);
        // The analytics event is sent before the activity and duplicate checks, so every report is
        // counted, including repeats.
        MobclickAgentUtils.onEventWithParams(activity, "tradeDeal", map);

        // Notices are shown only when the foreground activity is an AbstractBaseActivity.
        if (!(activity instanceof AbstractBaseActivity)) {
            return;
        }

        // 同一委托只提示一次
        if (processedEntrusts.contains(entrustNo)) {
            return;
        }
        // The number is recorded before display, so the notice is not retried if no usable
        // activity is found below.
        processedEntrusts.add(entrustNo);

        final String desc;
        // The price is formatted with the contract's own precision, and the amount with zero
        // decimals.
        int rate = Tool.getPricePrecision(code);
        String dvc = Tool.getContractDisplayName(code);
        String strPrice = Tool.formatDecimal(rate, price);
        String strAmount = Tool.formatDecimal(0, amount);
        desc = "成交(" + dvc + "," + strPrice + "," + dealStr + strAmount + "手,委托号" + entrustNo + ")";

        Activity target = activity;
        // A finishing or destroyed activity cannot show a popup, so the top activity is tried
        // instead.
        if ((activity.isFinishing() || Tool.isActivityDestroyed(activity))) {
            target = Tool.getTopActivity();
        }

        if (target == null || target.isFinishing() || Tool.isActivityDestroyed(target)) {
            return;
        }

        final Activity finalTarget = target;
        // Settings are read again inside the Runnable, so a change made before it runs takes
        // effect.
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //弹出相应的交易结果
                if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_success_popupwindow")) {
                    if (finalTarget instanceof AbstractBaseActivity) {
                        ((AbstractBaseActivity) finalTarget).showFutureTradeBackPopupWIndow(desc);
                    } else {
                        BaseModuleTools.showTradeBackPopup(finalTarget, desc);
                    }
                }

                //语音提示
                if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_success_notice")) {
                    try {
                        final MediaPlayer player = new MediaPlayer();
                        // Plays the app's raw music resource on the ring stream.
                        player.setDataSource(finalTarget, Uri.parse("android.resource://" + finalTarget.getPackageName() + "/" + R.raw.music));
                        player.setAudioStreamType(AudioManager.STREAM_RING);
                        player.prepare();
                        player.start();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                player.stop();
                                player.release();
                            }
                        };
                        // A Timer thread stops and releases the player after 2 seconds, which caps
                        // the sound's length.
                        new Timer().schedule(task, 2000);
                    } catch (Exception e) {
                        HsLog.error(e);
                    }
                }
            }
        });

    }

    /**
     * Builds the side-and-action text: entrustBs "2" with direction "4" gives "卖平今"; an empty
     * entrustBs leaves out the side, and an unknown direction code adds nothing.
     */
    private String buildDealDesc(String entrustBs, String direction) {
        String directionStr = "";
        if (!Tool.isEmpty(entrustBs)) {
            directionStr = "1".equals(entrustBs) ? "买" : "卖";
        }

        //委托方向
        if (!Tool.isEmpty(direction)) {
            switch (direction) {
                case "1":
                    directionStr += "开";
                    break;
                case "2":
                    directionStr += "平";
                    break;
                case "3":
                    directionStr += "交割";
                    break;
                case "4":
                    directionStr += "平今";
                    break;
            }
        }

        return directionStr;
    }

    /**
     * 显示交易结果(判断是否反手成功)
     */
    public void handleTradeResult(Intent intent) {
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        Map<String, FutureFanShouMessage> mesMapTemp = session.getFanShouMessageMap();
        if (mesMapTemp == null || mesMapTemp.isEmpty()) {
            return;
        }

        // Map keys are trimmed entrust numbers, the same form BackHandOpenHandler looks up.
        String entrustNo = intent.getStringExtra("entrust_no").trim();
        FutureFanShouMessage mes = mesMapTemp.get(entrustNo.trim());
        if (mes == null) {
            return;
        }
        // 成交完成时处理委托
        // 超时则进行弹框提示
        long overTime = 10 * 1000L;
        // A report is late when more than 10 s have passed since the message's system time; with
        // system time T and a report at T+12000, T+2000 > T, so the entry is dropped and the tip
        // shown.
        if (System.currentTimeMillis() - overTime > mes.getSystem_time()) {
            mesMapTemp.remove(entrustNo.trim());
            new BackHandOpenHandler().showTimeoutTip();
            return;
        }

        // 刷新委托列表
        BaseView view = UiManager.getInstance().getCurrentView();

        // 成交数量 （有可能累计成交）
        int amount = 0;
        try {
            String amountStr = intent.getStringExtra("amount");
            // Fractional amounts are truncated; a missing or unparsable amount leaves 0, which
            // takes the partial-fill branch.
            amount = (int) Double.parseDouble(amountStr);
        } catch (Exception e) {
            HsLog.error(e);
        }

        int amountTarget = mes.getAmount();

        // A single report that covers the whole order sends the reverse order at once.
        if (amount == amountTarget) {
            /* 发送反手委托 */
            sendReverseOrder(mes);
            mesMapTemp.remove(entrustNo);
            if (view != null && view.toString().contains("FutureTradeView")) {//期货委托列表界面
                EventAction event = new EventAction("remove_tradeview_message");
                event.setData(entrustNo);
                EventBus.getDefault().post(event);
            }
        } else if (amount < amountTarget) {
            // Adds fills from earlier reports: with a target of 5, an earlier total of 2 and a
            // report of 3, the sum is 5 and the reverse order is sent.
            amount += mes.getSussess_amount();
            if (amount == amountTarget) {
                /* 发送反手委托 */
                sendReverseOrder(mes);
                mesMapTemp.remove(entrustNo);
                if (view != null && view.toString().contains("FutureTradeView")) {//期货委托列表界面
                    EventAction event = new EventAction("remove_tradeview_message");
                    event.setData(entrustNo);
                    EventBus.getDefault().post(event);
                }
            }
            // Stores the running total for the next report, even when the entry was just removed.
            mes.setSussess_amount(amount);
        } else {
            //成交数量超过委托数量，删除
            mesMapTemp.remove(entrustNo);
        }
    }


    // 发送反手委托
    public void sendReverseOrder(FutureFanShouMessage mes) {
        // Passes no Handler, so CJHBHandler reports the reply.
        new BackHandOpenHandler().sendReverseOrder(mes, null);
    }


}
