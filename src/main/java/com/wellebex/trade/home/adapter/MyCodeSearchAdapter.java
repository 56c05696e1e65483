/*
 * Backs an auto-complete drop-down of contracts. The full list stocks and the parallel list codes
 * are fixed at construction, while shown is the subset on screen, starting as all stocks and
 * replaced by each filter pass. The filter matches the typed text case-insensitively against each
 * contract's key and name, publishes the matches, and turns a picked row back into its name for
 * the input. getStockByName searches the full list, not the shown subset, so it still finds
 * contracts hidden by the current filter.
 */
package com.wellebex.trade.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.wellebex.common.model.Stock;
import com.wellebex.trade.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drop-down of a contract input: the contracts a code search found, narrowed to those whose code
 * (the key given for it in codes, else its own code) or name contains the typed text.
 */
public class MyCodeSearchAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<Stock> stocks;
    private final List<String> codes;
    /**
     * Replaced, not modified, by publishResults. getView, getItem and getStock read from it, so
     * row positions refer to the filtered list.
     */
    private List<Stock> shown;

    public MyCodeSearchAdapter(Context context, ArrayList<Stock> stocks, ArrayList<String> codes) {
        this.context = context;
        // Null inputs become empty lists, so the filter and lookups need no null checks.
        this.stocks = stocks == null ? new ArrayList<Stock>() : stocks;
        this.codes = codes == null ? new ArrayList<String>() : codes;
        // A separate list, so the filter only ever swaps shown and leaves stocks as it was.
        this.shown = new ArrayList<>(this.stocks);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    /** The contract of a row of the drop-down. */
    public Stock getStock(int position) {
        // Returns null for an out-of-range position instead of throwing, unlike getItem.
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    /** The found contract whose name (else code) is the given text, ignoring case; null if none. */
    public Stock getStockByName(String name) {
        if (name == null) {
            return null;
        }
        // Names are searched across all contracts before any code, so a name match wins even when
        // an earlier contract's code equals the text.
        for (Stock stock : stocks) {
            if (name.equalsIgnoreCase(stock.getStockName())) {
                return stock;
            }
        }
        for (Stock stock : stocks) {
            if (name.equalsIgnoreCase(stock.getCode())) {
                return stock;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.code_search_item, parent, false);
        }
        Stock stock = shown.get(position);
        ((TextView) view.findViewById(R.id.search_name)).setText(stock.getStockName());
        ((TextView) view.findViewById(R.id.search_item_code)).setText(stock.getCode());
        return view;
    }

    /**
     * Codes line up with stocks by index, and a missing or null entry falls back to the contract's
     * own code. For example, with two stocks and one code, index 1 uses stocks.get(1).getCode().
     */
    private String keyOf(int index) {
        String key = index < codes.size() ? codes.get(index) : null;
        return key != null ? key : stocks.get(index).getCode();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The text is trimmed and upper-cased once; a null or empty constraint keeps every
                // contract.
                String text = constraint == null ? "" : constraint.toString().trim().toUpperCase(Locale.ROOT);
                List<Stock> matched = new ArrayList<>();
                for (int i = 0; i < stocks.size(); i++) {
                    Stock stock = stocks.get(i);
                    String key = keyOf(i);
                    String name = stock.getStockName();
                    // Both sides are upper-cased with the root locale, so matching does not depend
                    // on the device language; for example, typing "ab" matches the key "AB12" by
                    // containment.
                    if (text.isEmpty() || (key != null && key.toUpperCase(Locale.ROOT).contains(text))
                            || (name != null && name.toUpperCase(Locale.ROOT).contains(text))) {
                        matched.add(stock);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matched;
                results.count = matched.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs performFiltering on a worker thread and this method on the UI
                // thread, so shown is swapped only here, just before the list is told to redraw.
                shown = (List<Stock>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Puts the contract's name, not its code, into the input when a row is picked.
                return resultValue instanceof Stock ? ((Stock) resultValue).getStockName() : super.convertResultToString(resultValue);
            }
        };
    }
}
