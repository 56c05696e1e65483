/*
 * Builds a row of quote cells on the home page, one per contract parsed from a configuration
 * string, and keeps them updated. Quotes reach showQuote in two ways: a one-shot query whose reply
 * arrives through quoteHandler on the main looper, and push updates delivered to receiveAuto and
 * posted to the UI thread. onResume queries and registers for pushes, onPause unregisters, and
 * pull-to-refresh queries again. Each cell carries its Stock as its tag, which is how a quote
 * finds its cell.
 */
package com.wellebex.main.baseView.indexwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.main.R;
import com.wellebex.widget.pullable.PullDownScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 首页指数（home_model 2）：参数 home_indexs 的 "品种-代码" 合约，显示名称、最新价和涨跌幅，
 * 显示时查询一次并接收主推；点击进入合约详情 "1-6"。
 */
public class IndexWidget extends DataInterface implements AutoPushListener, PullDownScrollView.RefreshListener {

    /**
     * Message code passed with the query; handleMessage does not check it and accepts any
     * DataCenterMessage.
     */
    private static final int WHAT_QUOTES = 1;
    private final ArrayList<Stock> stocks = new ArrayList<>();
    /**
     * Code info of each parsed Stock in the same order, handed out through getCodeInfos for the
     * push subscription.
     */
    private final CopyOnWriteArrayList<StockInfoNew> codeInfos = new CopyOnWriteArrayList<>();
    private final List<View> cells = new ArrayList<>();

    /**
     * Bound to the main looper so query replies update views on the UI thread.
     */
    private final Handler quoteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof DataCenterMessage) {
                ArrayList<Realtime> quotes = ((DataCenterMessage) msg.obj).getData(new ArrayList<Realtime>());
                for (Realtime realtime : quotes) {
                    showQuote(realtime);
                }
            }
        }
    };

    public IndexWidget(Activity activity, Handler handler) {
        super(activity, handler);
        // Each entry splits at its first dash into type and code, both trimmed, e.g. " 3-XY01"
        // gives type "3" and code "XY01". Entries with no dash, or with the dash first or last,
        // are skipped; a null setting yields no cells.
        String config = HsConfiguration.getInstance().getParamConfig().getConfig("home_indexs");
        for (String entry : (config == null ? "" : config).split(",")) {
            int dash = entry.indexOf('-');
            if (dash > 0 && dash < entry.length() - 1) {
                Stock stock = new Stock();
                stock.setCodeAndType(entry.substring(dash + 1).trim(), entry.substring(0, dash).trim());
                stocks.add(stock);
                codeInfos.add(stock.getmCodeInfoNew());
            }
        }
    }

    @Override
    public void getView(ViewGroup container) {
        // With the container as root, inflate returns the container, so the index row is looked up
        // inside it.
        View view = activity.getLayoutInflater().inflate(R.layout.home_index_widget, container);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.home_index_layout);
        for (final Stock stock : stocks) {
            View cell = activity.getLayoutInflater().inflate(R.layout.home_index_item, layout, false);
            ((TextView) cell.findViewById(R.id.index_name)).setText(stock.getCode());
            // The tag links the cell to its Stock; showQuote matches on it and writes a received
            // name back into it.
            cell.setTag(stock);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped contract becomes the current stock before the detail page opens;
                    // the title falls back to the code until a quote has supplied a name.
                    HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(stock);
                    Intent intent = new Intent();
                    intent.putExtra("title", stock.getStockName() != null ? stock.getStockName() : stock.getCode());
                    intent.putExtra("stock_code", stock.getCode());
                    intent.putExtra("stock_key", stock);
                    ForwardUtils.forward(activity, "1-6", intent);
                }
            });
            layout.addView(cell);
            cells.add(cell);
        }
    }

    /** 把一条行情填到同一合约的格子里 */
    private void showQuote(Realtime realtime) {
        // Scans every cell instead of looking up by code, so duplicate codes in the setting all
        // update; codes match ignoring case.
        for (View cell : cells) {
            Stock stock = (Stock) cell.getTag();
            if (stock.getCode().equalsIgnoreCase(realtime.getCode())) {
                if (!Tool.isEmpty(realtime.getStockName())) {
                    stock.setStockName(realtime.getStockName());
                    ((TextView) cell.findViewById(R.id.index_name)).setText(realtime.getStockName());
                }
                String percent = realtime.getPriceChangePercent();
                // Color follows the text of the percentage: null, a leading "0" or a leading
                // "-0.00" gives the neutral color, any other leading "-" the falling color,
                // anything else the rising one; e.g. "-1.25" falls, "0.00" is neutral, "1.25"
                // rises.
                int color = percent == null || percent.startsWith("0") || percent.startsWith("-0.00") ? 0xFF898989
                        : percent.startsWith("-") ? 0xFF1FB125 : 0xFFEB3349;
                TextView price = (TextView) cell.findViewById(R.id.index_price);
                // The price gets two decimals from Tool.formatDecimal, and a missing percentage
                // shows "--".
                price.setText(Tool.formatDecimal(realtime.getNewPrice(), 2));
                price.setTextColor(color);
                TextView change = (TextView) cell.findViewById(R.id.index_change);
                change.setText(percent == null ? "--" : percent);
                change.setTextColor(color);
            }
        }
    }

    private void refresh() {
        // One query covers every configured stock; the reply goes to quoteHandler.
        H5DataCenter.getInstance().queryStockQuotes(stocks, quoteHandler, WHAT_QUOTES);
    }

    @Override
    public void receiveAuto(final Realtime realtime) {
        // Posted to the UI thread because showQuote changes views and the stocks' names.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuote(realtime);
            }
        });
    }

    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        return codeInfos;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
        // Querying first fills the cells at once; pushes then keep them current until onPause
        // unregisters.
        refresh();
        AutoPushUtil.registerListener(this);
    }

    @Override
    public void onPause() {
        AutoPushUtil.unregisterListener(this);
    }

    @Override
    public void receiveData(INetworkEvent event) {
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // Pull-to-refresh runs the same query; loading more has nothing to add.
        refresh();
    }

    @Override
    public void onLoadMore(PullDownScrollView view) {
    }
}
