/*
 * Describes one k-line indicator for a settings screen. create stores the name and title, then
 * switches on the name to fill two parallel lists: settings keys and short parameter labels, where
 * position i of one matches position i of the other. Names outside the switch, such as BIAS, keep
 * empty lists, so callers can loop over the parameters of any indicator without a null check. The
 * getters hand out the lists themselves, not copies.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A k-line indicator with the runtime settings keys of its parameters and their labels.
 */
public class KlineIndex {
    private String name;
    private String title;
    /**
     * Collections.emptyList() is immutable, so for an indicator without parameters any add or
     * remove on the returned list throws UnsupportedOperationException.
     */
    private List<String> paramKeys = Collections.emptyList();
    private List<String> paramNames = Collections.emptyList();

    /** The indicator of that name with its parameter keys (kline_index_*) and labels. */
    public static KlineIndex create(String name, String title) {
        KlineIndex index = new KlineIndex();
        index.name = name;
        index.title = title;
        // The match is exact and case-sensitive: "macd" falls to default with no parameters, and a
        // null name throws NullPointerException from the string switch.
        switch (name) {
            case "MACD":
                index.setParams(new String[]{"kline_index_macd1", "kline_index_macd2", "kline_index_macd3"},
                        new String[]{"SHORT", "LONG", "M"});
                break;
            case "RSI":
                index.setParams(new String[]{"kline_index_rsi1", "kline_index_rsi2"}, new String[]{"N1", "N2"});
                break;
            case "WR":
                index.setParams(new String[]{"kline_index_wr1"}, new String[]{"N"});
                break;
            case "KDJ":
                index.setParams(new String[]{"kline_index_kdj1", "kline_index_kdj2", "kline_index_kdj3"},
                        new String[]{"N", "M1", "M2"});
                break;
            case "PSY":
                index.setParams(new String[]{"kline_index_psy1", "kline_index_psy2"}, new String[]{"N", "M"});
                break;
            case "BOLL":
                index.setParams(new String[]{"kline_index_boll1", "kline_index_boll2", "kline_index_boll3"},
                        new String[]{"N", "M", "P"});
                break;
            case "DMA":
                index.setParams(new String[]{"kline_index_dma1", "kline_index_dma2", "kline_index_dma3"},
                        new String[]{"SHORT", "LONG", "M"});
                break;
            case "VR":
                index.setParams(new String[]{"kline_index_vr1"}, new String[]{"N"});
                break;
            case "DMI":
                index.setParams(new String[]{"kline_index_dmi1", "kline_index_dmi2"}, new String[]{"N", "M"});
                break;
            case "CCI":
                index.setParams(new String[]{"kline_index_cci1"}, new String[]{"N"});
                break;
            default:
                // BIAS and others have no stored parameters
                break;
        }
        return index;
    }

    private void setParams(String[] keys, String[] names) {
        // Copying into ArrayLists makes the lists of a known indicator changeable in place, unlike
        // the shared empty defaults. For example, MACD ends with keys [kline_index_macd1,
        // kline_index_macd2, kline_index_macd3] and names [SHORT, LONG, M].
        paramKeys = new ArrayList<>(Arrays.asList(keys));
        paramNames = new ArrayList<>(Arrays.asList(names));
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getParamKeys() {
        return paramKeys;
    }

    public List<String> getParamNames() {
        return paramNames;
    }
}
