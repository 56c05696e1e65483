/*
 * Shows a stock's K-line chart under a quote header, requesting bars from H5DataCenter and feeding
 * them into the inflated KlineView. Setting a stock reads the default period from runtime config
 * and requests the newest page. Replies arrive on handler as message 6002 and either replace the
 * chart data or, after the chart's history listener asked for older bars, are appended to it. A
 * period is stored as a server period code plus KlineView.periodMultiple, a static field shared by
 * every KlineView. dateQueue holds the period entry waiting for a reply, so a period picked before
 * the first reply is only requested once that reply arrives.
 */
package com.wellebex.quote.kline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.NetStatusChangeEvent;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockKline;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.quote.interfaces.KlineHistroyListener;
import com.wellebex.quote.view.detail.ColligateHeadView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个股详情 K线页面
 */
public class StockKlineView extends LinearLayout implements StockDetailQuoteBaseView {

    private static final short MAX_BARS=(short) 1000;
    private static final short TRADE_MINUTES_PER_DAY = (short) 240;

    public static boolean debugEnabled = false;

    private Stock stock;
    private KlineView klineView;
    public ColligateHeadView headView;
    private boolean historyEnabled = true;
    /**
     * Created only when a buy/sell point URL is configured, so it can stay null.
     */
    private KlineBSModel bsModel;
    private boolean pendingReset = false;
    /**
     * Holds the last full page given to setKlineData; appended history pages are not stored here.
     */
    List<StockKline.Item> klineItems;
    /**
     * Cached by updateDetail only; setAutoData passes its realtime on without keeping it.
     */
    Realtime realtime;
    /**
     * Reset to 0 on every period switch and used as the start of that request.
     */
    private int pageOffset = 0;
    private DateData currentDateData;
    /**
     * True from a history request until its reply, so that reply is appended rather than replacing
     * the chart.
     */
    private boolean isAppendingHistory = false;
    /**
     * Set back to true whenever a kline reply is handled; other code clears it through
     * setIsReqKlineData.
     */
    private boolean isReqKlineData = true;
    /**
     * Index into the runtime config's kline date list, applied after the next reply; -1 means none
     * pending.
     */
    private int nextKlineIndex = -1;
    /**
     * Stays -1 until the first request, so history requests fall back to getCurrentPeriod.
     */
    private int lastRequestedPeriod = -1;

    // K线历史数据请求监听器
    private KlineHistroyListener histroyListener = new KlineHistroyListener() {
        @Override
        public void onRequestHistory(long start, long end) {
            // historyEnabled is the only gate; when false, scrolling past the loaded bars requests
            // nothing.
            if (historyEnabled) {
                // The period is the one last requested, so history matches the shown period and
                // KlineView.periodMultiple is left as it is.
                requestKline(start, end, lastRequestedPeriod >= 0 ? lastRequestedPeriod : getCurrentPeriod());
                // Makes the handler append this reply through setAdd53UpdateData instead of
                // replacing the data.
                isAppendingHistory = true;
            }
        }
        @Override
        public void onLastBarIndex(int lastBarIndex) {
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds this view. The same handler goes to queryKline and to KlineView.setKlineData, so it
     * receives messages from both.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 9995){
                klineView.updateRange(msg.arg1,msg.arg2);
            } else if(msg.what == 6002){
                // K线数据返回
                List<StockKline.Item> items = ((DataCenterMessage) msg.obj).getData(new ArrayList<StockKline.Item>());

                // A normal reply replaces the chart; a history reply is appended and clears the
                // flag so the next reply is normal again.
                if (!isAppendingHistory) {
                    setKlineData(stock, items);
                }else{
                    klineView.setAdd53UpdateData(items);
                    isAppendingHistory = false;
                }
                // A reply pops the waiting period entry. The initial entry only applies its
                // multiple; a period chosen meanwhile is requested here.
                if (dateQueue.size() > 0) {
                    // Compared by reference against the entry offered in initView. Example: the
                    // user taps 5分钟 before the first reply; changePeriod replaced that entry with
                    // multiple 1, period 2, so this reply is drawn and period 2 is then requested.
                    if (dateQueue.getFirst() != currentDateData) {
                        applyFirstPeriod();
                    } else {
                        resetPeriodState();
                    }
                }
                // Set even when the reply carried no items.
                isReqKlineData = true;
                ArrayList<String> sTimelineConfigVector = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
                if (sTimelineConfigVector == null) {
                    return;
                }
                // An out-of-range index returns before the reset below, so it stays stored.
                if (nextKlineIndex < 0 || nextKlineIndex >= sTimelineConfigVector.size()) {
                    return;
                }
                // Label strings must match the cases in setPeriodByLabel exactly to take effect.
                String strLabel = sTimelineConfigVector.get(getNextKlineIndex());
                setPeriodByLabel(strLabel);
                // 重置setKlineIndex的值为-1
                setNextKlineIndex(-1);
            } else if(msg.obj == null){
                return;
            }
        }
    };

    /**
     * 为0时隐藏行情头部
     */
    private int headViewVisibleFlag = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia");

    /**
     * initView has to come first: it inflates the layout and finds klineView, which setStock uses.
     */
    public StockKlineView(Context context, Stock stock) {
        super(context);
        initView();
        setStock(stock);
    }

    public void initView() {

        // Guards against registering twice if initView runs again; unregisterEvents removes the
        // subscription.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // This entry marks the first request as waiting; the handler pops it when the first reply
        // arrives.
        currentDateData = new DateData() ;
        dateQueue.offer(currentDateData) ;
        LayoutInflater.from(
                this.getContext()).inflate(R.layout.stock_kline_view,
                this);
        klineView = (KlineView) findViewById(R.id.kline_view);


        headView = (ColligateHeadView)findViewById(R.id.quote_colligate_head_view);
        headView.setStock(stock);
        headView.setCurrentPrice(stock);
        // headViewVisibleFlag was read from config when the field was initialised, before this
        // constructor body ran.
        if (headViewVisibleFlag == 0) {
            headView.setVisibility(View.GONE) ;
        }
        // Runs after klineView is found, because the buy/sell model is built around it.
        initBsPointModel();
    }

    /**
     * 加载K线数据
     */
    private void loadInitialKline() {
        // 这里判断品种
        if (Tool.isKlineType(stock.getStockTypeCode())
                || Tool.isSyntheticPeriodType(stock.getStockTypeCode())) {
            // Besides returning the code, this also sets the view's period,
            // KlineView.periodMultiple and currentDateData.
            int currentPeriod = getCurrentPeriod();
            long startBar = 0;
            // Only stock types accepted by Tool.isKlineType or Tool.isSyntheticPeriodType reach
            // here; others never request bars.
            requestKline(startBar, 0, currentPeriod);
        }

    }

    // K线买卖点数据初始化
    public void initBsPointModel() {
        String url = HsConfiguration.getInstance()
                .getParamConfig().getConfig("market_bs_point_data_url");
        // The URL is only tested for emptiness here; it is not passed to the model.
        if (!TextUtils.isEmpty(url)) {
            // 买卖点
            if (bsModel == null) {
                // Built once, so later calls reuse the same model and only rebind it to the trade
                // module.
                bsModel = new KlineBSModel(klineView);
            }

            if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeModuleEnabled()) {
                HsConfiguration.getInstance().getTradeInfoConfig().getTradeModule()
                        .bindKlineBSModel(bsModel);
            }
        }

    }

    /**
     *  设置stock信息
     */
    public void setStock(Stock stock) {
        this.stock = stock;
        klineView.setStock(stock);
        // The listener is reattached each time, so history requests keep working after a stock
        // change.
        klineView.setHistroyListener(histroyListener);
        if(bsModel != null){
            // bsModel exists only if initBsPointModel created it, which the constructor does
            // before calling this method.
            bsModel.setStockCode(this.stock.getCode());
        }

        // Each stock change restarts from the configured default period, not the period last
        // chosen.
        loadInitialKline();
    }

    public void showCrosshairInfo(float x, String date, String value){
        klineView.showCrosshairInfo(x, date, value);
    }

    /**
     * 拉取Kline数据请求
     */
    private void requestKline(long start, long end, int period) {
        if (this.stock == null || klineView == null) {
            return;
        }
        // The view gets the period before data arrives, so the reply is drawn under this period.
        klineView.setPeriod((short)period);
        lastRequestedPeriod = period;
        if(this.stock != null){
            int pageSize = 600;
            if (KlineView.periodMultiple != 0) {
                // Integer division rounds 600 down to a multiple of periodMultiple so a page holds
                // whole groups. For the multiples 2, 3 and 4 set here it stays 600, e.g. 600 / 4 *
                // 4 = 600.
                pageSize = 600 / KlineView.periodMultiple * KlineView.periodMultiple;
            }
            H5DataCenter.getInstance().queryKline(this.stock,start,end,period,pageSize,handler,null);

        }

    }

    /**
     * 初始化时将Kline数据发给KlineView
     */
    public void setKlineData(Stock stock, List<StockKline.Item> items) {
        if (this.stock == null || klineView == null) {
            return;
        }
        this.klineItems = items;
        klineView.setDrawLock(true);
        klineView.setDrawLock(false);
        klineView.setStock(this.stock);

        // The handler is passed along so KlineView can post messages back to this view.
        klineView.setKlineData(items, handler);

        // postInvalidate schedules a redraw and may be called from any thread.
        klineView.postInvalidate();
    }

    public void setPeriodByLabel(String label) {
        // Labels not listed here fall through and change nothing.
        switch (label) {
            case "1分钟":
                // Minute and hour labels are dropped for stock types that
                // Tool.isMinutePeriodUnsupported rejects; day and longer labels always apply.
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period1Minute);
                break;
            case "3分钟":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period3Minute);
                break;
            case "5分钟":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period5Minute);
                break;
            case "10分钟":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period10Minute);
                break;
            case "15分钟":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period15Minute);
                break;
            case "30分钟":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period30Minute);
                break;
            case "1小时":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period60Minute);
                break;
            case "2小时":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period120Minute);
                break;
            case "3小时":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period180Minute);
                break;
            case "4小时":
                if (Tool.isMinutePeriodUnsupported(this.stock.getmCodeInfoNew().getStockTypeCode())) {
                    return;
                }
                changePeriod(R.string.Period240Minute);
                break;
            case "1日":
                changePeriod(R.string.PeriodDay);
                break;
            case "1周":
                changePeriod(R.string.PeriodWeek);
                break;
            case "1月":
                changePeriod(R.string.PeriodMonth);
                break;
            case "1季":
                changePeriod(R.string.PeriodJidu);
                break;
            case "1年":
                changePeriod(R.string.PeriodYear);
                break;
        }
    }

    public void changePeriod(int periodLabelResource) {
        int period = 0;
        int multiple = 1;
        // Native codes are 1, 2, 3, 4 and 5 for 1, 5, 15, 30 and 60 minutes, and 11 to 14 for 3,
        // 10, 120 and 240 minutes. Synthetic types instead fetch a base code with a multiple: 3
        // min is 1×3, 10 min is 2×2, 2 h is 5×2 and 4 h is 5×4.
        if (periodLabelResource == R.string.Period1Minute) {
            period = 1;
        } else if (periodLabelResource ==  R.string.Period3Minute) {
            period = 11;
            if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())
                    || Tool.isSyntheticMinuteType(stock.getStockTypeCode())) {
                period = 1;
                multiple = 3;
            }
        } else if (periodLabelResource ==  R.string.Period5Minute) {
            period = 2;
        } else if (periodLabelResource ==  R.string.Period10Minute) {
            period = 12;
            if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())
                    || Tool.isSyntheticMinuteType(stock.getStockTypeCode())) {
                period = 2;
                multiple = 2;
            }
        } else if (periodLabelResource ==  R.string.Period15Minute) {
            period = 3;
        } else if (periodLabelResource ==  R.string.Period30Minute) {
            period = 4;
        } else if (periodLabelResource ==  R.string.Period60Minute) {
            period = 5;
        } else if (periodLabelResource ==  R.string.Period120Minute) {
            period = 13;
            if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())
                    || Tool.isSyntheticMinuteType(stock.getStockTypeCode())) {
                period = 5;
                multiple = 2;
            }
        } else if (periodLabelResource ==  R.string.Period180Minute) {
            // 3 hours has no native code here and is always hourly bars with multiple 3.
            period = 5;
            multiple = 3;
        } else if (periodLabelResource ==  R.string.Period240Minute) {
            period = 14;
            if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())
                    || Tool.isSyntheticMinuteType(stock.getStockTypeCode())) {
                period = 5;
                multiple = 4;
            }
        } else if (periodLabelResource ==  R.string.PeriodDay) {
            period = 6;
        } else if (periodLabelResource ==  R.string.PeriodWeek) {
            period = 7;
        } else if (periodLabelResource ==  R.string.PeriodMonth) {
            period = 8;
        } else if (periodLabelResource ==  R.string.PeriodJidu) {
            period = 15;
        } else if (periodLabelResource ==  R.string.PeriodYear) {
            period = 9;
        } else {
            // Any unknown resource falls back to the day period.
            period = 6;
        }

        DateData dateData = new DateData(multiple, (short)period) ;
        // While an entry waits for a reply, it is replaced so only the latest choice survives and
        // is requested by the handler. With an empty queue, the entry is applied at once.
        if(dateQueue.size() >  0){
            dateQueue.clear() ;
            dateQueue.offer(dateData);
        }else{
            dateQueue.offer(dateData) ;
            applyFirstPeriod();
        }

    }

    /**
     * Pops the head entry and requests it immediately; because it pops before requesting, the
     * queue is empty during that request.
     */
    private void applyFirstPeriod(){
        klineView.crossLineMode = 0;
        pageOffset = 0 ;

        isAppendingHistory = false ;
        DateData dateData = dateQueue.getFirst();
        dateQueue.removeFirst() ;

        // Must precede requestKline, which reads the static multiple to size the page.
        KlineView.periodMultiple = dateData.multiple ;
        requestKline(pageOffset, 0 , dateData.period);
    }

    /**
     * Same reset as applyFirstPeriod without a new request; used when the reply already matches
     * the queued entry.
     */
    private void resetPeriodState(){
        klineView.crossLineMode = 0;
        pageOffset = 0 ;
        isAppendingHistory = false ;
        DateData dateData = dateQueue.getFirst();
        dateQueue.removeFirst() ;

        KlineView.periodMultiple = dateData.multiple ;
    }

    /**
     * 获得当前K线所在周期
     */

    public int getCurrentPeriod() {
        // Used only as a starting value; each recognised config value assigns its own code and
        // anything else ends as day.
        int period = 5;

        String strDate = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
        int index = -1;
        // Minute and hour values use short forms like "5m", while day and longer use the same
        // labels as setPeriodByLabel.
        switch (strDate) {
            case "1m":
                index = 0;
                break;
            case "3m":
                index = 1;
                break;
            case "5m":
                index = 2;
                break;
            case "10m":
                index = 3;
                break;
            case "15m":
                index = 4;
                break;
            case "30m":
                index = 5;
                break;
            case "1h":
                index = 6;
                break;
            case "2h":
                index = 7;
                break;
            case "3h":
                index = 8;
                break;
            case "4h":
                index = 9;
                break;
            case "1日":
                index = 10;
                break;
            case "1周":
                index = 11;
                break;
            case "1月":
                index = 12;
                break;
            case "1季":
                index = 13;
                break;
            case "1年":
                index = 14;
                break;

            default:
                break;
        }

        switch (index) {
            case 0:// 1分钟
                period = 1;
                klineView.setPeriod((short) 1);
                KlineView.periodMultiple = 1;
                break;
            case 1:// 3分钟
                period = 11;
                // 取1分钟数据计算3分钟
                klineView.setPeriod((short) period);
                KlineView.periodMultiple = 1;
                // Cases 1 and 3 check both synthetic tests, like changePeriod.
                if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())
                        || Tool.isSyntheticMinuteType(stock.getStockTypeCode())) {
                    period = 1;
                    KlineView.periodMultiple = 3;
                }
                break;
            case 2:// 5分钟
                period = 2;
                klineView.setPeriod((short) 2);
                KlineView.periodMultiple = 1;
                break;
            case 3:// 10分钟
                period = 12;
                // 取5分钟数据计算10分钟
                klineView.setPeriod((short) period);
                KlineView.periodMultiple = 1;
                if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())
                        || Tool.isSyntheticMinuteType(stock.getStockTypeCode())) {
                    period = 2;
                    KlineView.periodMultiple = 2;
                }
                break;
            case 4:// 15分钟
                period = 3;
                klineView.setPeriod((short) 3);
                KlineView.periodMultiple = 1;
                break;
            case 5:// 30分钟
                period = 4;
                klineView.setPeriod((short) 4);
                KlineView.periodMultiple = 1;
                break;
            case 6:// 1小时
                period = 5;
                klineView.setPeriod((short) 5);
                KlineView.periodMultiple = 1;
                break;
            case 7:// 2小时
                period = 13;
                // 取1小时数据计算2小时
                klineView.setPeriod((short) period);
                KlineView.periodMultiple = 1;
                // Unlike changePeriod, the 2-hour and 4-hour cases here test only
                // isSyntheticPeriodType.
                if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())) {
                    period = 5;
                    KlineView.periodMultiple = 2;
                }
                break;
            case 8:// 3小时
                period = 5;
                // The view gets 16 while 5 is returned; loadInitialKline passes 5 to requestKline,
                // which then sets the view's period to 5.
                klineView.setPeriod((short) 16);
                KlineView.periodMultiple = 3;
                break;
            case 9:// 4小时
                period = 14;
                // 取1小时数据计算4小时
                klineView.setPeriod((short) period);
                KlineView.periodMultiple = 1;
                if (Tool.isSyntheticPeriodType(stock.getStockTypeCode())) {
                    period = 5;
                    KlineView.periodMultiple = 4;
                }
                break;
            case 10:// 1日
                period = 6;
                klineView.setPeriod((short) 6);
                KlineView.periodMultiple = 1;
                break;
            case 11:// 周
                period = 7;
                klineView.setPeriod((short) 7);
                KlineView.periodMultiple = 1;
                break;
            case 12:// 月
                period = 8;
                klineView.setPeriod((short) 8);
                KlineView.periodMultiple = 1;
                break;
            case 13:// 季
                period = 15;
                klineView.setPeriod((short) 15);
                KlineView.periodMultiple = 1;
                break;
            case 14:// 年
                period = 9;
                klineView.setPeriod((short) 9);
                KlineView.periodMultiple = 1;
                break;
            default:// 日线
                // An unrecognised config value leaves the view's period and
                // KlineView.periodMultiple untouched, and the old multiple is copied into
                // currentDateData below.
                period = 6;
                break;
        }

        // Writes into the initial queue entry, so resetPeriodState later restores this same
        // multiple.
        currentDateData.period = (short) period ;
        currentDateData.multiple = KlineView.periodMultiple ;
        return period;
    }

    public void refreshConfig() {

        // Reads the config directly and does not update headViewVisibleFlag, unlike
        // updateHeadVisibility.
        if (HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia") == 0) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
            headView.updateHeadStyle() ;
        }

        // One-shot flag: indicators are reset and the chart redrawn, then the flag is written back
        // as "false".
        if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean(
                "key_quote_zhibiao_change")) {
            if (klineView != null) {
                klineView.resetIndicators();
                klineView.refreshChart();
            }
            HsConfiguration.getInstance().getRuntimeConfig().setConfig(
                    "key_quote_zhibiao_change", "false");
        }
        if (stock != null) {
            // Reloads at the configured default period, dropping any period chosen since.
            loadInitialKline();
        }
    }

    public void exitShiZi() {
        // A nonzero crossLineMode means the crosshair is showing; the chart is only redrawn when
        // it was.
        if (klineView != null && klineView.crossLineMode != 0) {
            klineView.crossLineMode = 0;
            klineView.refreshChart();
        }
    }

    // 实时接口数据回调
    @Override
    public void updateDetail(Stock stock, Realtime realtime) {
        headView.applyRealtime(stock, realtime);
        this.realtime = realtime;
    }

    // AutoPush回调
    @Override
    public void setAutoData(Realtime realtime) {
        // Needs stock to be set; the new and previous prices are copied into it before the chart
        // and header read them.
        this.stock.setNewPrice(realtime.getNewPrice());
        this.stock.setPrevClosePrice(realtime.getPrevClosePrice());
        this.stock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
        klineView.updateRealtime(realtime);
        headView.applyRealtime(stock, realtime);
    }

    @Override
    public void refresh() {
        if (headView != null) {
            // Only the header is cleared; chart data is kept.
            headView.showNoData();
        }
    }

    public KlineView getKlineView() {
        return klineView;
    }

    public void updateHeadVisibility() {
        // Re-reads the flag, so later visibility checks see the new config value.
        headViewVisibleFlag = HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia");
        if (headViewVisibleFlag == 0) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
            headView.updateHeadStyle();
        }
        postInvalidate();
    }

    public void setIsReqKlineData(boolean isReqKlineData) {
        this.isReqKlineData = isReqKlineData;
    }

    public boolean getIsReqKlineData(){
        return isReqKlineData;
    }

    /**
     * 记录待切换的K线周期索引，数据返回后按该索引切换周期，默认为-1
     */
    public void setNextKlineIndex(int i) {
        this.nextKlineIndex = i;
    }

    public int getNextKlineIndex() {
        return this.nextKlineIndex;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStatusChanged(NetStatusChangeEvent event) {
        // Only a non-null event reporting a connection triggers a reload.
        if (event == null || !event.isConnected()) {
            return;
        }
        if(stock != null){
            // Reloads at the configured default period.
            loadInitialKline();
        }

    }

    public boolean getIsShiZi() {
        return klineView != null && klineView.crossLineMode != 0;
    }

    public void unregisterEvents() {
        // Has to be called when the view is discarded, since initView registered it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds at most one entry: changePeriod clears it before adding, and every pop takes the head.
     */
    LinkedList<DateData> dateQueue = new LinkedList<DateData>() ;

    /**
     * One period choice: the server period code and how many of its bars form one shown bar.
     */
    class DateData{
        int multiple = 1 ;
        /**
         * Defaults to multiple 1 and code 6, the code changePeriod uses for a day.
         */
        short period = 6 ;
        DateData(){
            multiple = 1 ;
            period = 6 ;
        }

        DateData(int multiple, short period){
            this.multiple = multiple ;
            this.period = period ;
        }
    }
}
