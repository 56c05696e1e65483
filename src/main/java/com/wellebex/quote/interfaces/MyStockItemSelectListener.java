package com.wellebex.quote.interfaces;

import java.util.Map;

/**
 * Told when a row of a watchlist edit list is selected or unselected; the map holds the selected rows.
 */
public interface MyStockItemSelectListener {

    void onItemSelect(Map<String, String> selectedMap, int position);

    void onItemRemove(Map<String, String> selectedMap, int position);
}
