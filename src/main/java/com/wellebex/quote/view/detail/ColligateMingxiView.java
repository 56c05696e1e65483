/*
 * Shows a list of trade detail rows for one stock. The block is sized to fit every row, and the
 * list itself is disabled. updateDetails must run first: it builds a MingxiAdapter from a
 * DealDetails53 snapshot on the UI thread, sets hasData and resizes the block. After that,
 * setAutoData and setAutoData53 feed live quote updates. They write the new price into the shared
 * Stock and pass the packet or Realtime to the current adapter through posted runnables. Until
 * hasData is true, both auto-update methods return without doing anything.
 */
package com.wellebex.quote.view.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.quote.QuoteRealTimePacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.common.model.DealDetails53;
import com.wellebex.common.model.Market;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockTickItem53;
import com.wellebex.common.model.TradeTime;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.MingxiAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ColligateMingxiView extends LinearLayout {
    private Button showMoreButton;

    /**
     * The list starts disabled so it ignores touches; its full height is set by setHight instead
     * of scrolling inside this view.
     */
    ListView mingxiList;
    private Stock stock;

    /**
     * Set true only inside updateDetails' posted runnable, so auto updates are ignored until that
     * runnable has run.
     */
    private boolean hasData = false;

    public ColligateMingxiView(Context context) {
        super(context);
        initView();
    }

    public ColligateMingxiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.quote_future_mingxi, this);
        mingxiList = (ListView) findViewById(R.id.mingxi_list);
        // applyTheme runs after the list lookup because it styles mingxiList's divider.
        applyTheme();
        showMoreButton = (Button) findViewById(R.id.show_more);
        mingxiList.setEnabled(false);
    }


    private QuoteFieldsPacket fieldsPacket;

    /**
     * Only stores the stock and packet; nothing is redrawn until updateDetails or an auto update
     * arrives.
     */
    public void setStockData(Stock stock, QuoteFieldsPacket packet) {
        this.stock = stock;
        fieldsPacket = packet;
    }


    public void updateDetails(final DealDetails53 details, final Stock stock) {

        // All work is posted to this view's message queue, so callers may be on any thread; the
        // stock argument also replaces the stored one.
        post(new Runnable() {

            @Override
            public void run() {
                ColligateMingxiView.this.stock = stock;
                for (int index = 0; index < details.getItems().size(); index++) {

                    StockTickItem53 item = details.getItems().get(index);

                }

                Market.TypeItem item = H5DataCenter.getInstance().getMarketType(stock.getStockTypeCode());
                if (item != null) {
                    for (int i = 0; i < item.getTradeTimes().size(); i++) {
                        TradeTime time = item.getTradeTimes().get(i);

                    }
                }
                // A new adapter replaces any previous one, so later auto updates go to this
                // snapshot's adapter.
                MingxiAdapter adapter = new MingxiAdapter(getContext());
                adapter.setData(details, stock);
                mingxiList.setAdapter(adapter);
                hasData = true;
                // Resizing happens right after the adapter is attached, so the height matches the
                // new row count.
                setHight(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Height is a 600dp base plus every row's measured height plus one divider height per row. For
     * example, 3 rows of 40px with 3px dividers give dpToPx(600) + 120 + 9. With no rows, only the
     * 600dp base is used.
     */
    private void setHight(MingxiAdapter adapter) {
        int height = Tool.dpToPx(600.0F);
        View viewItem = null;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {

            // Each row is built without a recycled view and measured with UNSPECIFIED specs,
            // giving its natural height.
            viewItem = adapter.getView(i, null, mingxiList);

            viewItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            height += viewItem.getMeasuredHeight();

        }

        // one divider height per row for the dividers
        if(viewItem != null) {
            height += mingxiList.getDividerHeight() * len;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params, e.g. before this view is added to a parent, the computed height
        // is dropped.
        if(params == null) {
            return;
        }
        params.width = LayoutParams.MATCH_PARENT;
        params.height = height;
        setLayoutParams(params);

    }

    public void setStock(Stock st) {
        stock = st;
    }

    public void setAutoData(final QuoteRealTimePacket packet) {
        if (!hasData) {
            return;
        }
        // The packet is applied only when locateCode finds this stock's code in it; this needs a
        // non-null stock from setStock, setStockData or updateDetails.
        if (packet.locateCode(stock.getCodeInfo())) {
            stock.setAnyPersent(null);
            stock.setNewPrice(packet.getNewPrice());
            updateFromPacket(packet);
        }
    }

    public void setAutoData53(final Realtime realtime) {
        if (!hasData) {
            return;
        }
        if (realtime == null) {
            return;
        }
        // Every guard returns silently, so a null Realtime or stock is simply skipped.
        if (stock == null) {
            return;
        }
        stock.setAnyPersent(null);
        stock.setNewPrice((float) realtime.getNewPrice());
        updateFromRealtime(realtime);
    }

    public static String formatTime(long timeStamp) {

        // The timestamp is in seconds, so it is multiplied by 1000L into milliseconds; the text
        // uses the device's default time zone.
        Date date = new Date(timeStamp * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private void updateFromPacket(final QuoteRealTimePacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                MingxiAdapter adapter = (MingxiAdapter) mingxiList.getAdapter();
                if (adapter == null) {
                    // When no adapter is attached yet, the update goes to a new adapter that is
                    // not set on the list.
                    adapter = new MingxiAdapter(getContext());
                }
                adapter.updateData(packet);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateFromRealtime(final Realtime realtime) {
        post(new Runnable() {
            @Override
            public void run() {
                MingxiAdapter adapter = (MingxiAdapter) mingxiList.getAdapter();
                if (adapter == null) {
                    adapter = new MingxiAdapter(getContext());
                }
                adapter.updateData(realtime);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Colours come from ColorUtils for the current skin; the 3px divider set here is the divider
     * term setHight adds per row.
     */
    public void applyTheme() {
        setBackgroundColor(ColorUtils.getBackgroundColor());
        mingxiList.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
        mingxiList.setDividerHeight(3);
        findViewById(R.id.title_line).setBackgroundColor(ColorUtils.getDividerColor());

        ((TextView) findViewById(R.id.mingxi_title_current)).setTextColor(ColorUtils.getTitleTextColor());
        ((TextView) findViewById(R.id.mingxi_title_time)).setTextColor(ColorUtils.getTitleTextColor());
        ((TextView) findViewById(R.id.mingxi_title_price)).setTextColor(ColorUtils.getTitleTextColor());
        ((TextView) findViewById(R.id.mingxi_title_zengcang)).setTextColor(ColorUtils.getTitleTextColor());
        ((TextView) findViewById(R.id.mingxi_title_kaiping)).setTextColor(ColorUtils.getTitleTextColor());

    }
}
