/*
 * Keeps a capped list of tick rows for a list view, with the newest row at index 0. setData
 * rebuilds the list from a reply's tick items and resets the volume and open-interest baselines.
 * Each updateData overload compares a quote's cumulative volume with the last one seen, and when
 * it grew puts a new row in front through addFirst. getView formats each row with the stock's
 * price precision and colours the price against the previous settlement or close. Neither setData
 * nor updateData calls notifyDataSetChanged, so the caller has to.
 */
package com.wellebex.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.quote.QuoteRealTimePacket;
import com.wellebex.common.model.DealDetails53;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockTickItem53;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The ticks of a contract, newest first: time, price, volume, open-interest change and side.
 * The ticks of a 6005 reply come first; each live quote afterwards adds the trade it reports.
 */
public class MingxiAdapter extends BaseAdapter {
    /** Rows kept at most. */
    static final int MAX_ROWS = 50;

    /**
     * One displayed tick; openInterestChange is text so that "--" can stand for unknown.
     */
    static final class Row {
        String time;
        double price;
        long volume;
        String openInterestChange;
        /** 1 up (outside), 2 down (inside), 0 unknown. */
        int direction;
    }

    private final Context context;
    private final List<Row> rows = new ArrayList<>();
    private Stock stock;
    /**
     * Cumulative volume of the previous quote; -1 means there is no baseline yet, so the first
     * quote after setData only sets it and adds no row.
     */
    private long lastVolume = -1;
    /**
     * Open interest of the previous Realtime quote, -1 until one arrives; the packet overload
     * never sets it.
     */
    private long lastOpenInterest = -1;

    public MingxiAdapter(Context context) {
        this.context = context;
    }

    /** The ticks of a 6005 reply (oldest first) for the stock. */
    public void setData(DealDetails53 details, Stock stock) {
        this.stock = stock;
        // Resetting the baselines keeps a quote received before the reload from being compared
        // against the new data.
        rows.clear();
        lastVolume = -1;
        lastOpenInterest = -1;
        if (details == null || details.getItems() == null) {
            return;
        }
        List<?> items = details.getItems();
        // Walks backwards because the items arrive oldest first, and stops at MAX_ROWS: with 80
        // items, items 79 down to 30 are kept.
        for (int i = items.size() - 1; i >= 0 && rows.size() < MAX_ROWS; i--) {
            StockTickItem53 item = (StockTickItem53) items.get(i);
            Row row = new Row();
            row.time = formatTime(item.getTime());
            row.price = item.getPrice();
            row.volume = item.getVolume();
            // Reply ticks carry no open-interest change, so they show "--".
            row.openInterestChange = "--";
            row.direction = item.getDirection();
            rows.add(row);
        }
    }

    /** A live quote: a trade when its total volume went up since the last one. */
    public void updateData(Realtime realtime) {
        if (realtime == null) {
            return;
        }
        long volume = realtime.getTotalVolume();
        long openInterest = realtime.getChiCang();
        // Only a rise in cumulative volume counts as a trade: 1200 after 1000 adds a row of volume
        // 200, while an equal or lower total adds nothing but still becomes the new baseline.
        if (lastVolume >= 0 && volume > lastVolume) {
            Row row = new Row();
            // The row time comes from the device clock when the quote arrives.
            row.time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
            row.price = realtime.getNewPrice();
            row.volume = volume - lastVolume;
            // E.g. open interest 5030 after 5000 shows "30", and a drop shows a negative number.
            row.openInterestChange = lastOpenInterest >= 0 ? String.valueOf(openInterest - lastOpenInterest) : "--";
            // The side compares with the newest row's price: higher gives 1, lower 2, equal 0.
            // With no rows the price is compared with itself and gives 0.
            double previous = rows.isEmpty() ? realtime.getNewPrice() : rows.get(0).price;
            row.direction = realtime.getNewPrice() > previous ? 1 : realtime.getNewPrice() < previous ? 2 : 0;
            addFirst(row);
        }
        lastVolume = volume;
        lastOpenInterest = openInterest;
    }

    /** A live quote of the trading SDK. */
    public void updateData(QuoteRealTimePacket packet) {
        if (packet == null) {
            return;
        }
        long volume = packet.getTotalVolume();
        if (lastVolume >= 0 && volume > lastVolume) {
            Row row = new Row();
            row.time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
            row.price = packet.getNewPrice();
            row.volume = volume - lastVolume;
            row.openInterestChange = "--";
            // Same side rule as the Realtime overload, compared with the newest row's price.
            double previous = rows.isEmpty() ? row.price : rows.get(0).price;
            row.direction = row.price > previous ? 1 : row.price < previous ? 2 : 0;
            addFirst(row);
        }
        lastVolume = volume;
    }

    private void addFirst(Row row) {
        rows.add(0, row);
        // Removes from the end, where the oldest rows are, until at most MAX_ROWS remain.
        while (rows.size() > MAX_ROWS) {
            rows.remove(rows.size() - 1);
        }
    }

    /** HHmmss as HH:mm:ss. */
    static String formatTime(int time) {
        // E.g. 93005 gives "09:30:05" and 143000 gives "14:30:00".
        return String.format(Locale.ROOT, "%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so every text and colour is set below to keep an
        // earlier row's state from showing through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.quote_mingxi_item, parent, false);
        }
        Row row = rows.get(position);
        // Without a stock, prices use 2 decimals and the reference stays 0.
        int digits = stock == null ? 2 : H5DataCenter.getInstance().getPricePrecision(stock.getStockTypeCode());
        // Uses the previous settlement price, or the previous close when the settlement price is
        // 0; e.g. settlement 0 and close 3500 give 3500.
        double reference = stock == null ? 0 : stock.getPrevSettlementPrice() != 0 ? stock.getPrevSettlementPrice() : stock.getPrevClosePrice();
        TextView time = convertView.findViewById(R.id.mingxi_item_time);
        TextView price = convertView.findViewById(R.id.mingxi_item_price);
        TextView volume = convertView.findViewById(R.id.mingxi_item_volume);
        TextView change = convertView.findViewById(R.id.mingxi_item_zengcang);
        TextView side = convertView.findViewById(R.id.mingxi_item_side);
        time.setText(row.time);
        time.setTextColor(ColorUtils.getTextColor());
        price.setText(Tool.formatDecimal(row.price, digits));
        // A reference of 0 gives no basis for up or down, so the price takes the equal colour.
        price.setTextColor(reference == 0 ? ColorUtils.getEqualColor() : ColorUtils.getUpDownColor(row.price, reference));
        volume.setText(String.valueOf(row.volume));
        change.setText(row.openInterestChange);
        change.setTextColor(ColorUtils.getTextColor());
        side.setText(row.direction == 1 ? "外盘" : row.direction == 2 ? "内盘" : "--");
        // Volume and side share the side colour.
        int sideColor = row.direction == 1 ? ColorUtils.getUpColor() : row.direction == 2 ? ColorUtils.getDownColor() : ColorUtils.getEqualColor();
        volume.setTextColor(sideColor);
        side.setTextColor(sideColor);
        return convertView;
    }
}
