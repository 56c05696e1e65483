/*
 * Static helpers for trade screens: they turn currency codes into display names and show short
 * toasts with the configured app context.
 */
package com.wellebex.trade.utils;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.widget.toast.HsToast;

import java.util.ArrayList;

public class TradeTools {

	/**
	 * Codes "0", "1" and "2" map to fixed currency names; the result has the same size and order
	 * as the input.
	 */
	public static ArrayList<String> convertCurrencyNames(
			ArrayList<String> currencyCodes) {
		ArrayList<String> currencyNames = new ArrayList<String>();
		String currency = "";
		for (int i = 0; i < currencyCodes.size(); i++) {
			String code = currencyCodes.get(i);
			if (code.equals("0")) {
				currency = "人民币";
			} else if (code.equals("1")) {
				currency = "美元";
			} else if (code.equals("2")) {
				currency = "港币";
			}
			currencyNames.add(currency);
		}
		return currencyNames;
	}
    /**
     * Both toast helpers use the context from HsConfiguration rather than an activity and show for
     * Toast.LENGTH_SHORT.
     */
    public static void showToastRes( @StringRes int message) {
        HsToast.makeText(HsConfiguration.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }
    public static void showToastText(CharSequence message) {
        HsToast.makeText(HsConfiguration.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }


}
