/*
 * Static helpers for the quote screens. They turn the watchlist groups into sliding tab models and
 * read futures index names from the "future_market_index" cloud config, keyed by a short exchange
 * name. They also decide whether a stock is an option from its exchange type code plus the
 * configured "option_kind_list", and map a code prefix to a category code string.
 */
package com.wellebex.quote.utils;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.widget.sliding.SlidingModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuoteTools {

	/**
	 * Builds one model per group key, in the map's iteration order, with the background chosen by
	 * isDay; when there are no groups it builds a single model with a fixed name, so the result
	 * never has fewer than one entry.
	 */
	public static List<SlidingModel> buildSlidingModels(boolean isDay) {
		List<SlidingModel> slidingModels = new ArrayList<SlidingModel>();
		Map<String, ?> groupListMap = MyStockTool.getMyStockGroups();
		if (!groupListMap.isEmpty()) {
			for (Map.Entry<String, ?> entry : groupListMap.entrySet()) {
				String group = entry.getKey();
				SlidingModel slidingModel = new SlidingModel();
				slidingModel.setName(group);
				slidingModels.add(slidingModel);
				if (isDay) {
					slidingModel.setBackgroundResId(R.drawable.bg_quote_pankou_unselect_day);
				} else {
					slidingModel.setBackgroundResId(R.drawable.bg_quote_pankou_unselect_night);
				}
			}
		} else {
			// 自选为空时
			SlidingModel slidingModel = new SlidingModel();
			slidingModel.setName("我的自选");
			if (isDay) {
				slidingModel.setBackgroundResId(R.drawable.bg_quote_pankou_unselect_day);
			} else {

				slidingModel.setBackgroundResId(R.drawable.bg_quote_pankou_unselect_night);
			}
			slidingModels.add(slidingModel);
		}

		return slidingModels;
	}

	/**
	 * Parses the config value as a JSON object and reads the array stored under the short name
	 * from toExchangeShortName; for example "大连商品交易所" reads key "大连". A missing key or a
	 * JSONException both give an empty list rather than an error.
	 */
	public static List<String> getFutureMarketIndexes(String exchangeName) {
		List<String> indexList = new ArrayList<String>();
		String cloudParams = HsConfiguration.getInstance().getParamConfig().getConfig("future_market_index");
		try {
			JSONObject jsonObject = new JSONObject(cloudParams);
			JSONArray array = jsonObject.optJSONArray(toExchangeShortName(exchangeName));
			if (array != null) {
				for (int i = 0; array.length() > i; i++) {
					// optString turns each element into its string form, so non-string entries
					// still produce names.
					indexList.add(array.optString(i));
				}
			}
		} catch (JSONException e) {
		}
		return indexList;
	}

	/**
	 * The four contract-group names pass through unchanged, and the six full exchange names
	 * shorten to city-style keys; any other input returns an empty string.
	 */
	private static String toExchangeShortName(String exchangeName) {

		if ("主力合约".equals(exchangeName)) {
			return "主力合约";
		} else if ("夜盘合约".equals(exchangeName)) {
			return "夜盘合约";
		} else if ("夜盘主力".equals(exchangeName)) {
			return "夜盘主力";
		} else if ("夜盘主力合约".equals(exchangeName)) {
			return "夜盘主力合约";
		} else if ("郑州商品交易所".equals(exchangeName)) {
			return "郑州";
		} else if ("大连商品交易所".equals(exchangeName)) {
			return "大连";
		} else if ("中国金融期货交易所".equals(exchangeName)) {
			return "中金";
		} else if ("上海期货交易所".equals(exchangeName)) {
			return "上海";
		} else if ("上海能源中心".equals(exchangeName)) {
			return "上海能源";
		} else if ("广州期货交易所".equals(exchangeName)) {
			return "广州";
		} else {
			return "";
		}
	}

	/**
	 * A null CodeInfo means false. Otherwise the type code must contain one of the six exchange
	 * codes, and the stock counts as an option if the type contains one of the five "-O" codes or
	 * its kind matches the config list. CCFX has no "-O" check, so a CCFX stock is an option only
	 * through the config; for example type "XDCE-O" gives true at once.
	 */
	public static boolean isOptionStock(Stock stock) {
		CodeInfo inst = stock.getCodeInfo();
		if (inst == null) {
			return false;
		}
		String types = stock.getStockTypeCode();
		if (types.contains("XZCE") || types.contains("XDCE") || types.contains("CCFX") || types.contains("XSGE")
				|| types.contains("XINE") || types.contains("XGFE")) {
			boolean isOption = false;
			if (types.contains("XDCE-O") || types.contains("XZCE-O") || types.contains("XSGE-O")
					|| types.contains("XINE-O") || types.contains("XGFE-O")) {
				isOption = true;

			}

			// 配置的可能性
			String optionTypes = HsConfiguration.getInstance().getParamConfig().getConfig("option_kind_list");
			// Entries are split on commas without trimming, so each must equal the upper-cased
			// kind exactly, spaces included.
			String[] args = optionTypes.split(",");
			for (String string : args) {
				if (stock.getStockKind().toUpperCase().equals(string)) {
					isOption = true;
					break;
				}
			}

			return isOption;

		} else {
			return false;
		}
	}

	/**
	 * Returns null for a blank or whitespace-only code and for any prefix not listed; for example
	 * "XGFE..." maps to "2-4-13".
	 */
	public static String getCategoryCode(String stockCode) {

		if (!Tool.isTrimEmpty(stockCode)) {
			if (stockCode.startsWith("XZCE")) {
				return "2-4-7"; // 郑州
			} else if (stockCode.startsWith("XDCE")) {
				return "2-4-6";
			} else if (stockCode.startsWith("CCFX")) {
				return "2-4-10";
			} else if (stockCode.startsWith("XINE")) {
				return "2-4-11";
			} else if (stockCode.startsWith("XSGE")) {
				return "2-4-9";
			} else if (stockCode.startsWith("XGFE")) {
				return "2-4-13";
			}
		}
		return null;
	}

}
