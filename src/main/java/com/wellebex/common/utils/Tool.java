/*
 * Static helpers shared by the app's screens and its quote and trade code; the only mutable state
 * is the time of the last accepted click. Many helpers reach the application context, parameter
 * settings and code table through the HsConfiguration singleton. Markets appear in two forms: text
 * type codes, whose first four letters name the exchange and whose text after a dot names the
 * kind, and numeric code types made of bit fields. getCodeType and getStockTypeCode convert
 * between the two through the exchange tables below. Blank, null or malformed input mostly yields
 * "", "--", 0 or false instead of an exception.
 */
package com.wellebex.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The project's general helpers: text and number formatting, contract and market-type rules,
 * screen sizes, toasts, device and channel information.
 */
public class Tool {

    /** Sort fields of the quote ranking requests. */
    public enum SORT {
        STOCK_CODE, STOCK_NAME, STOCK_NAME_EXT, NEW_PRICE, OPEN_PRICE, PRE_CLOSE_PRICE, AVERAGE_PRICE,
        HIGH_PRICE, LOW_PRICE, AMPLITUDE, ENTRUST_RADIO, ENTRUST_DIFF, VOLUME_RADIO, CHANGE_HAND_RADIO,
        PRICE_CHANGE_PERCENT, PRICE_CHANGE, TOTAL_MONEY, TOTAL_VOLUME, CURRENT, PE_RADIO, INSIDE, OUTSIDE
    }

    /**
     * Log tag of the launch and network messages written by onAppLaunch and onNetworkAvailable.
     */
    private static final String TAG = "Tool";

    // Domestic futures exchanges (market identifier codes) with their counter flags, code-type
    // markets and names; one index per exchange.
    private static final String[] FUTURES_EXCHANGES = {"XZCE", "XDCE", "XSGE", "CCFX", "XINE", "XGFE"};
    /**
     * exchangeIndex matches a text against this row, the market-code prefixes above and the alias
     * row. The index it returns then picks the flag, market and name at the same position, so the
     * six arrays must keep the same order and length.
     */
    private static final String[] EXCHANGE_FLAGS = {"F1", "F2", "F3", "F4", "F5", "F6"};
    /**
     * Exchange bytes of the numeric code type. getCodeType reads these forward and
     * getStockTypeCode reads them backward, taking the first equal entry, so each value must be
     * unique and leave its low byte free for the kind bits.
     */
    private static final int[] FUTURES_MARKETS = {0x4300, 0x4100, 0x4200, 0x4500, 0x4600, 0x4700};
    private static final String[] EXCHANGE_NAMES = {"郑州商品交易所", "大连商品交易所", "上海期货交易所",
            "中国金融期货交易所", "上海国际能源交易中心", "广州期货交易所"};
    /**
     * Short names a reply may use instead of the market code. They are compared whole after
     * trimming and upper-casing, so "shfe" also finds index 2.
     */
    private static final String[][] EXCHANGE_ALIASES = {{"CZCE", "ZCE"}, {"DCE"}, {"SHFE", "SFE"},
            {"CFFEX", "CFE"}, {"INE"}, {"GFEX", "GFE"}};
    /**
     * A position plus one becomes the exchange digit of a foreign-futures code type: "XCME" gives
     * 0x5100 and "XCBT" gives 0x5200. getStockTypeCode subtracts the one again, so appending
     * entries keeps existing values while reordering changes them.
     */
    private static final String[] FOREIGN_FUTURES = {"XCME", "XCBT", "XNYM", "XCEC", "XLME", "IFEU",
            "IFUS", "XSIM", "XTKT", "XEUR", "XHKF"};
    // Markets quoted over the HTTP unify interface instead of the H5 session.
    private static final String[] OTHER_FOREIGN = {"SGEX", "XNYS", "XNAS", "XASE"};
    /**
     * Shanghai and Shenzhen option markets; their code types reuse the stock exchange bytes with
     * the option bit set.
     */
    private static final String[] STOCK_OPTION_EXCHANGES = {"XSHO", "XSZO"};
    /**
     * Kinds, meaning the text after the dot of a type code, that mark a spread or combination
     * quote.
     */
    private static final String[] ARBITRAGE_KINDS = {"SP", "SPC", "SPD", "IPS", "ARB"};

    /**
     * A numeric code type packs the market in its top hex digit, the exchange in its top byte and
     * the kind in its low byte. For example, 0x4180 is market 0x4000, exchange 0x4100 and option
     * bit 0x80.
     */
    private static final int MARKET_MASK = 0xF000;
    private static final int EXCHANGE_MASK = 0xFF00;
    private static final int MARKET_STOCK = 0x1000;
    private static final int MARKET_HK = 0x2000;
    private static final int MARKET_FUTURES = 0x4000;
    private static final int MARKET_FOREIGN_FUTURES = 0x5000;
    private static final int MARKET_SPOT = 0x6000;
    private static final int MARKET_FOREIGN_STOCK = 0x7000;
    private static final int EXCHANGE_SH = 0x1100;
    private static final int EXCHANGE_SZ = 0x1200;
    private static final int EXCHANGE_SHARE_TRANSFER = 0x1C00;
    private static final int EXCHANGE_HK_STOCK = 0x2100;
    private static final int EXCHANGE_HK_INDEX = 0x2300;
    /**
     * KIND_STOCK, KIND_FUND and KIND_ETF are plain values of the low byte. KIND_ARBITRAGE and
     * KIND_OPTION are single bits OR-ed on top, and an index has kind 0.
     */
    private static final int KIND_STOCK = 0x01;
    private static final int KIND_FUND = 0x04;
    private static final int KIND_ETF = 0x09;
    private static final int KIND_ARBITRAGE = 0x40;
    private static final int KIND_OPTION = 0x80;

    /**
     * Accepts an optional sign, "12", "12.", ".5" and exponents such as "1e-3". It rejects
     * grouping commas, hex, "NaN" and "Infinity", so every match is a text that both
     * Double.parseDouble and new BigDecimal accept.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");
    /**
     * A single contract is one to four letters and three or four digits. An option adds C or P and
     * a strike, with optional dashes around the letter, as in "m2501", "SR501C5000" or
     * "m2501-C-3000".
     */
    private static final Pattern FUTURES_CODE =
            Pattern.compile("[A-Za-z]{1,4}\\d{3,4}(-?[CPcp]-?\\d+(\\.\\d+)?)?");
    /**
     * A letter prefix followed by one of the listed suffixes, as the whole code and in any case.
     * "cu888" and "RBL8" match while "cu2501" does not.
     */
    private static final Pattern CONTINUOUS =
            Pattern.compile("[A-Za-z]{1,4}(0000|0001|0002|000|888|8888|999|9999|L8|L9)", Pattern.CASE_INSENSITIVE);

    /**
     * Shared by every caller, so a click on any view within the interval of the last accepted
     * click counts as a repeat; the class lock of isFastDoubleClick guards it.
     */
    private static long lastClickTime;

    // ---------------------------------------------------------------- text

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isTrimEmpty(CharSequence text) {
        // trim drops every character up to U+0020, so a text of only spaces counts as empty, as
        // does null.
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** A name or code for a title: trimmed, "--" when there is none. */
    public static String formatText(String text) {
        return isTrimEmpty(text) ? "--" : text.trim();
    }

    public static String absoluteValue(String value) {
        if (value == null) {
            return "";
        }
        // Only one leading sign is dropped after trimming: " -3.5" gives "3.5" and "+2" gives "2".
        // A non-number such as "abc" comes back trimmed but otherwise unchanged.
        String text = value.trim();
        return text.startsWith("-") || text.startsWith("+") ? text.substring(1) : text;
    }

    /** Digits (and a leading minus) of a text, "0" when it has none. */
    public static String getNumericPart(String text) {
        if (text == null) {
            return "0";
        }
        // Every digit anywhere in the text is kept, so separators vanish instead of splitting it:
        // "v1.2" gives "12" and "-3a4" gives "-34". A lone "-" with no digits gives "0".
        StringBuilder sb = new StringBuilder();
        String trimmed = text.trim();
        if (trimmed.startsWith("-")) {
            sb.append('-');
        }
        for (char c : trimmed.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.length() == 0 || "-".contentEquals(sb) ? "0" : sb.toString();
    }

    public static int indexOfField(JSONArray fields, String name) {
        if (fields == null || name == null) {
            // -999 rather than -1 marks a missing name, a null array or a null name. When a name
            // repeats, the first equal entry wins.
            return -999;
        }
        for (int i = 0; i < fields.length(); i++) {
            if (name.equals(fields.optString(i))) {
                return i;
            }
        }
        return -999;
    }

    /** Dotted version comparison: positive when first is newer, 0 when equal. */
    public static int compareVersion(String first, String second) {
        // Each dotted part is reduced to its digits and compared as a number, and a missing part
        // counts as 0. So "1.10" beats "1.9", "1.0" equals "1", and "2.0-beta" reads as 2 then 0.
        // The result is -1 when second is newer.
        String[] a = (first == null ? "0" : first.trim()).split("\\.");
        String[] b = (second == null ? "0" : second.trim()).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseLong(getNumericPart(a[i])) : 0;
            long y = i < b.length ? parseLong(getNumericPart(b[i])) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parseLong(String text) {
        // A part too long for a long, such as twenty digits, counts as 0 instead of throwing.
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- numbers

    public static boolean isNumber(String text) {
        // Leading and trailing spaces are allowed; the parse helpers below trim in the same way
        // before converting.
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    public static boolean isInteger(String text) {
        return text != null && INTEGER.matcher(text.trim()).matches();
    }

    public static boolean isZero(double value) {
        // Values within 1e-8 of zero count as zero, so a computed 0.1 + 0.2 - 0.3, about 5.6e-17,
        // tests as zero.
        return Math.abs(value) < 1e-8;
    }

    /** A price that cannot be sent: not a number, or not above zero. */
    public static boolean isInvalidPrice(String price) {
        // isNumber runs first, so parseDouble never sees a non-number. "0", "-1" and "abc" are
        // invalid; "0.01" is valid.
        return !isNumber(price) || Double.parseDouble(price.trim()) <= 0;
    }

    public static int parseInt(String text, int defaultValue) {
        if (isTrimEmpty(text)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            // A decimal or exponent text falls back to a double cast that truncates toward zero,
            // so "12.7" gives 12 and "-12.7" gives -12. A value beyond the int range, such as
            // "1e20", clamps to Integer.MAX_VALUE.
            return isNumber(text) ? (int) Double.parseDouble(text.trim()) : defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        return isNumber(text) ? Double.parseDouble(text.trim()) : defaultValue;
    }

    public static float parseFloat(String text, float defaultValue) {
        return isNumber(text) ? Float.parseFloat(text.trim()) : defaultValue;
    }

    public static double toDouble(String text) {
        // Non-numbers and null become 0, so a caller cannot tell them from a real zero.
        return parseDouble(text, 0);
    }

    private static BigDecimal toDecimal(String text) {
        if (text == null) {
            return null;
        }
        // Grouping commas are removed before the check, so "1,234.50" becomes 1234.50. Any other
        // non-number, and null, gives null, which callers turn into "--" or a default.
        String plain = text.replace(",", "").trim();
        return isNumber(plain) ? new BigDecimal(plain) : null;
    }

    /** The value rounded half up to the given number of decimals; "--" when it is no number. */
    public static String formatDecimal(int digits, String value) {
        // Rounding is half up on the exact decimal, so "2.345" with 2 digits gives "2.35". A
        // negative digit count is treated as 0, and toPlainString keeps large values out of
        // exponent notation.
        BigDecimal decimal = toDecimal(value);
        return decimal == null ? "--" : decimal.setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatDecimal(String value, int digits) {
        return formatDecimal(digits, value);
    }

    public static String formatDecimal(double value, int digits) {
        // NaN and infinities have no decimal form, so they give "--".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        // BigDecimal.valueOf works from the shortest text of the double, so 2.675 rounds to
        // "2.68". The exact binary value, slightly below 2.675, would give "2.67".
        return BigDecimal.valueOf(value).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** The plain written form of a number without float noise or trailing zeros: 1.0 gives "1". */
    public static String formatNumber(String value) {
        BigDecimal decimal = toDecimal(value);
        // A text that is not a number comes back unchanged, and null comes back as "".
        if (decimal == null) {
            return value == null ? "" : value;
        }
        // Rounding to 8 decimals first removes float noise, so "0.30000000000000004" becomes 0.3.
        // Stripping zeros then gives "1.23" for "1.2300", and toPlainString prints "100" where
        // stripping alone would print 1E+2.
        BigDecimal stripped = decimal.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros();
        // A zero of any scale or sign, such as "0.000" or "-0.0", is written as "0".
        return stripped.signum() == 0 ? "0" : stripped.toPlainString();
    }

    /** Decimals in the written form of a number (a price step): "0.2" gives 1; 2 when unknown. */
    public static int getDecimalDigits(String value) {
        // Digits after the dot of the stripped form are counted, so trailing zeros are ignored:
        // "0.0050" gives 3, and "5" or "10" give 0. Steps finer than 8 decimals are rounded away
        // first.
        if (toDecimal(value) == null) {
            return 2;
        }
        String plain = formatNumber(value);
        int dot = plain.indexOf('.');
        return dot < 0 ? 0 : plain.length() - dot - 1;
    }

    /** Price decimals of a contract, from its price step in the code table. */
    public static int getPricePrecision(String contractCode) {
        CodeMessage codeMessage = getCodeMessage(contractCode);
        // The step becomes text by string concatenation and getDecimalDigits measures it. A
        // contract missing from the code table gets 2 decimals.
        return codeMessage == null ? 2 : getDecimalDigits(codeMessage.getMinPriceStep() + "");
    }

    public static String subtract(String minuend, String subtrahend, int digits) {
        BigDecimal a = toDecimal(minuend);
        BigDecimal b = toDecimal(subtrahend);
        // A side that is no number counts as 0 as long as the other side is a number: "10.5" minus
        // "abc" with 1 digit gives "10.5". Only when both fail is the result "--".
        if (a == null && b == null) {
            return "--";
        }
        BigDecimal result = (a == null ? BigDecimal.ZERO : a).subtract(b == null ? BigDecimal.ZERO : b);
        return result.setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static double subtractToDouble(String minuend, String subtrahend) {
        // This is plain double arithmetic, so results can carry binary noise: "0.3" minus "0.1"
        // gives 0.19999999999999998.
        return parseDouble(minuend, 0) - parseDouble(subtrahend, 0);
    }

    /** Large amounts in 万 or 亿 with 2 decimals, smaller ones with 2 decimals. */
    public static String formatAmount(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        // Thresholds test the absolute value, so negatives scale too: 123456789 gives "1.23亿",
        // -56789 gives "-5.68万", and 9999.994 gives "9999.99".
        double abs = Math.abs(value);
        if (abs >= 1e8) {
            return formatDecimal(value / 1e8, 2) + "亿";
        } else if (abs >= 1e4) {
            return formatDecimal(value / 1e4, 2) + "万";
        }
        return formatDecimal(value, 2);
    }

    /** Volumes: whole numbers, or 万 and 亿 with 2 decimals. */
    public static String formatVolume(String volume) {
        BigDecimal decimal = toDecimal(volume);
        if (decimal == null) {
            return "--";
        }
        // Only values from 1e4 up go to formatAmount; smaller ones are rounded to whole units.
        // Because the threshold is tested before rounding, "9999.6" gives "10000" without a unit.
        double value = decimal.doubleValue();
        if (Math.abs(value) >= 1e4) {
            return formatAmount(value);
        }
        return formatDecimal(value, 0);
    }

    /** A change percentage without its sign or "%", 2 decimals. */
    public static String formatPercent(String percent) {
        // The "%" is removed before parsing and the sign is dropped afterwards: "-1.235%" gives
        // "1.24", and "abc" gives "--".
        BigDecimal decimal = toDecimal(percent == null ? null : percent.replace("%", ""));
        return decimal == null ? "--" : decimal.abs().setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatPercent(double percent) {
        // The same rule applies to a number: -0.456 gives "0.46".
        return formatDecimal(Math.abs(percent), 2);
    }

    // ---------------------------------------------------------------- dates

    public static String formatDate(Calendar calendar) {
        // Making a formatter per call keeps threads from sharing one SimpleDateFormat, which is
        // not thread-safe. The formatter uses the default time zone, so the Calendar's own zone is
        // ignored.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    public static String formatTime(long millis) {
        // The text uses the device's default time zone, with a new formatter per call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static Date parseDate(String text, String pattern) {
        if (isTrimEmpty(text)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so "20240230" with "yyyyMMdd" rolls over
            // into March instead of failing. Only unparseable or blank text gives null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** "20240105" becomes "2024-01-05"; other text is returned as it is. */
    public static String toDisplayDate(String date) {
        if (date == null) {
            return "";
        }
        String text = date.trim();
        // Only an eight-character integer text is split; "2024-01-05" or "202401" come back
        // trimmed as they are.
        if (text.length() == 8 && isInteger(text)) {
            return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6);
        }
        return text;
    }

    /** "2024-01-05" becomes "20240105". */
    public static String toPlainDate(String date) {
        // Dashes, slashes and dots are removed wherever they are, so "2024/1/5" gives "202415"
        // without padding.
        return date == null ? "" : date.trim().replace("-", "").replace("/", "").replace(".", "");
    }

    /** "143005" or "1430" becomes "14:30". */
    public static String toDisplayTime(String time) {
        if (time == null) {
            return "";
        }
        String text = time.trim();
        // Seconds are dropped. A text shorter than four characters, such as "930", is not padded
        // and comes back unchanged.
        if (text.length() >= 4 && isInteger(text)) {
            return text.substring(0, 2) + ":" + text.substring(2, 4);
        }
        return text;
    }

    /** Calendar.DAY_OF_WEEK (1 = Sunday) to its Chinese name. */
    public static String getWeekName(int dayOfWeek) {
        String[] names = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // Numbers outside 1 to 7 give "" instead of throwing.
        return dayOfWeek >= 1 && dayOfWeek <= 7 ? names[dayOfWeek - 1] : "";
    }

    // ---------------------------------------------------------------- screen and views

    private static Context appContext() {
        // This is the context held by the HsConfiguration singleton; several helpers below do
        // nothing when it is null.
        return HsConfiguration.getInstance().getContext();
    }

    private static Resources resources() {
        Context context = appContext();
        // Without an app context, the system resources still supply display metrics, so the size
        // helpers work, but app resource ids cannot be resolved.
        return context == null ? Resources.getSystem() : context.getResources();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        // A null context falls back to the app-wide metrics.
        return context == null ? getScreenWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? getScreenHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen width and height scaled by the factors, width first. */
    public static List<Integer> getScaledScreenSize(Context context, double widthFactor, double heightFactor) {
        List<Integer> size = new ArrayList<>();
        // Each product is truncated: a width of 1080 with factor 0.333 is 359.64, which gives 359.
        size.add((int) (getScreenWidth(context) * widthFactor));
        size.add((int) (getScreenHeight(context) * heightFactor));
        return size;
    }

    public static int getStatusBarHeight() {
        Resources res = resources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The system dimension is looked up by name; the result is 0 when the platform defines
        // none.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Text size for a value cell: the smaller size once the text is longer than 10 characters. */
    public static int fitTextSize(int normalSize, int smallSize, String text) {
        // Length counts chars, so a ten-character text keeps the normal size and an eleventh
        // character switches to the small one.
        return text != null && text.length() > 10 ? smallSize : normalSize;
    }

    public static float getDimension(int resId) {
        // Returns pixels for the current density as a float; an unknown id throws
        // Resources.NotFoundException.
        return resources().getDimension(resId);
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void setListViewHeight(ListView listView) {
        // Without a list or an adapter, nothing changes.
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Each row is built fresh by the adapter and measured with UNSPECIFIED specs in both
            // directions, giving its natural height.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // A list not yet attached to a parent may have no layout params, so new ones are made.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Dividers sit only between rows: three rows of 40 pixels with a 2-pixel divider give 124.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** True when the screen also shows a navigation bar that a full-height popup must leave. */
    public static boolean needsHeightAdjustment() {
        Activity activity = HsActivityManager.getInstance().getCurrentActivity();
        // Without a current activity the answer is false.
        return activity != null && NavgationbarUtils.hasNavigationBar(activity);
    }

    /** True when the soft keyboard covers more than a quarter of the current window. */
    public static boolean isSoftInputShowing() {
        Activity activity = HsActivityManager.getInstance().getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight();
        // The part of the root view below the visible frame is taken as the keyboard. With a
        // 2000-pixel root and a visible bottom of 1400, the gap of 600 exceeds 500, so the result
        // is true; a zero height before layout gives false.
        return height > 0 && height - visible.bottom > height / 4;
    }

    // ---------------------------------------------------------------- toasts and dialogs

    public static void showToast(CharSequence message) {
        Context context = appContext();
        // Without a context or a message, nothing is shown and no error is raised.
        if (context != null && message != null) {
            ToastTools.showToast(context, message);
        }
    }

    public static void showToastRes(int resId) {
        Context context = appContext();
        if (context != null) {
            ToastTools.showResToast(context, resId);
        }
    }

    public static void showTipDialog(Context context, String message) {
        if (context != null) {
            // A null message shows as an empty text.
            AlertTools.showMessage(context, message == null ? "" : message);
        }
    }

    // ---------------------------------------------------------------- activities and app state

    public static Activity getTopActivity() {
        return HsActivityManager.getInstance().getCurrentActivity();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can skip UI work with one check.
        return activity == null || activity.isDestroyed();
    }

    public static boolean isAppInBackground() {
        return isAppInBackground(appContext());
    }

    /** True when this app's process is known to run behind another app. */
    public static boolean isAppInBackground(Context context) {
        // No context counts as background. No process list, or no entry for this package, counts
        // as foreground.
        if (context == null) {
            return true;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only the process named exactly like the package is examined. Any importance
                // other than IMPORTANCE_FOREGROUND, such as visible, counts as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppForeground(Activity activity) {
        // A finishing activity counts as not in front even while the process is.
        return activity != null && !activity.isFinishing() && !isAppInBackground(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False without a context, a connectivity service or an active network.
        return info != null && info.isConnected();
    }

    /** True when the active mobile connection goes through a WAP access point. */
    public static boolean isWapNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        String apn = info == null ? null : info.getExtraInfo();
        // The extra info of a mobile NetworkInfo holds the APN name, which is lower-cased before
        // "wap" is looked for. Wi-Fi never counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && apn != null && apn.toLowerCase(Locale.US).contains("wap");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** True when called again within the interval (ms) of the last accepted click. */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        // A clock that moved backwards is not taken as a repeat, so the stored time is reset
        // instead of blocking clicks. With interval 500, clicks at 1000, 1300 and 1600 give false,
        // true and false, because the rejected 1300 click leaves the stored time at 1000.
        if (now - lastClickTime < interval && now >= lastClickTime) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static String getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Integer division rounds each figure down to whole mebibytes.
        long mb = 1024 * 1024;
        return "max=" + runtime.maxMemory() / mb + "M total=" + runtime.totalMemory() / mb
                + "M free=" + runtime.freeMemory() / mb + "M";
    }

    public static void onAppLaunch() {
        HsLog.info(TAG, "home shown, launched " + getCurrentTime() + ", " + getMemoryInfo());
    }

    public static void onNetworkAvailable() {
        HsLog.info(TAG, "network available, " + getCurrentTime());
    }

    // ---------------------------------------------------------------- files

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Deletes a file or a whole directory tree. */
    public static boolean deleteFile(File file) {
        // Children are deleted first because File.delete only removes an empty directory. Failures
        // inside are ignored; the result reports only whether the top file itself was removed.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null on an I/O error; then only the delete of the directory itself is
        // tried.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void clearLocalCache() {
        Context context = appContext();
        if (context != null) {
            // The cache folders themselves are deleted as well as their contents. A null external
            // cache folder is passed to deleteFile, which returns false for it.
            deleteFile(context.getCacheDir());
            deleteFile(context.getExternalCacheDir());
        }
    }

    /** Version change: files cached by the previous version are dropped. */
    public static void resetOnUpgrade(Context context) {
        if (context != null) {
            // Only the internal cache and the webcache folder under the files folder are removed;
            // other files and preferences stay.
            deleteFile(context.getCacheDir());
            deleteFile(new File(context.getFilesDir(), "webcache"));
        }
    }

    /** Writes bytes to dir/name on the external storage (else in the app's internal files folder). */
    public static boolean saveFile(byte[] bytes, String dir, String name) {
        Context context = appContext();
        // Returns false without a context, bytes or a non-blank name.
        if (context == null || bytes == null || isTrimEmpty(name)) {
            return false;
        }
        // With external storage mounted, the path starts at its root; otherwise it starts at the
        // app's internal files folder.
        File base = isSdcardAvailable() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File folder = isTrimEmpty(dir) ? base : new File(base, dir);
        // Folders are created as needed; when they are missing and cannot be made, nothing is
        // written.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        // An existing file of that name is overwritten, and try-with-resources closes the stream
        // on both success and failure.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(bytes);
            return true;
        } catch (Exception e) {
            HsLog.error(e);
            return false;
        }
    }

    public static int readPictureDegree(String path) {
        try {
            // Mirrored orientations and any read failure give 0, so only the three plain rotations
            // are reported.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Multiples of 360, including 0 and -360, return the same bitmap. Any other angle builds a
        // new filtered bitmap and leaves the original untouched.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Client key store for the HTTPS client, from assets/client.bks; empty when absent. */
    public static byte[] getKeyStoreBytes() {
        Context context = appContext();
        if (context == null) {
            return new byte[0];
        }
        // A missing or unreadable asset gives an empty array, the same result as having no
        // context.
        try (InputStream in = context.getAssets().open("client.bks")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reading continues until read returns no more bytes, and the output grows as needed.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** A value of the packaged configuration file, UTF-8 decoded as ParamConfig reads it. */
    public static String readConfigValue(Context context, String key) {
        Properties properties = new Properties();
        // Properties.load on a stream decodes ISO-8859-1, so re-encoding the value in that charset
        // restores its original bytes, which are then decoded as UTF-8. A missing key or any read
        // error gives null.
        try (InputStream in = FileUtils.openConfigStream(context)) {
            properties.load(in);
            String value = properties.getProperty(key);
            return value == null ? null : new String(value.getBytes("ISO8859-1"), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- channel, device, security

    /** The app's channel id, the "cloud_channel" setting. */
    public static String getChannelId() {
        // A missing setting gives "", which then appears in URLs as an empty channel.
        String channel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
        return channel == null ? "" : channel;
    }

    /** Fills the placeholders a configured URL may carry ({openid}, {channel}, {app_type}). */
    public static String resolveUrl(Context context, String url) {
        if (url == null) {
            return "";
        }
        // {channel} and {chnl} both take the channel id, and a null device id fills {openid} with
        // "". A null url gives "".
        String openId = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
        return url.trim().replace("{openid}", openId == null ? "" : openId)
                .replace("{channel}", getChannelId()).replace("{chnl}", getChannelId())
                .replace("{app_type}", "android");
    }

    public static String getQuoteH5Url() {
        String base = HsConfiguration.getInstance().getParamConfig().getConfig("web_stock_market_url");
        String openId = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
        // The skin parameter follows the current theme. An unset base leaves the result as the
        // query alone, starting with "?".
        return appendQuery(nullToEmpty(base), "prod=tzyjhtml5&chnl=" + getChannelId() + "&user_impType=android&openid="
                + nullToEmpty(openId) + "&skinColor=" + (ColorUtils.isLightTheme() ? "white" : "black"));
    }

    private static String appendQuery(String url, String query) {
        // A base that already holds "?" gets the query after "&": "a?x=1" with "y=2" gives
        // "a?x=1&y=2", while "a" gives "a?y=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String accountUrl(String key) {
        // An unset setting leaves only "?fund_account=…&channel=…". Without a trade session the
        // fund account stays empty.
        String base = nullToEmpty(HsConfiguration.getInstance().getParamConfig().getConfig(key));
        String fundAccount = "";
        try {
            fundAccount = nullToEmpty(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount());
        } catch (Exception e) {
            // no trade session yet
        }
        return appendQuery(base, "fund_account=" + fundAccount + "&channel=" + getChannelId());
    }

    public static String getConditionOrderUrl() {
        return accountUrl("condition_bill_url");
    }

    public static String getConditionOrderUrl(String contractCode) {
        // accountUrl always ends in a query, so the contract code can be added with "&". The code
        // loses any exchange suffix first.
        return getConditionOrderUrl() + "&contract_code=" + normalizeContractCode(contractCode);
    }

    public static String getConditionQueryUrl() {
        return accountUrl("condition_bill_search_url");
    }

    public static String getStopProfitLossUrl() {
        return accountUrl("stop_profit_loss_url");
    }

    /** bullOrBear: "1" for a long position, "2" for a short one. */
    public static String getStopProfitLossUrl(String contractCode, String bullOrBear) {
        // bull_or_bear is passed through as given, and null becomes empty.
        return getStopProfitLossUrl() + "&contract_code=" + normalizeContractCode(contractCode)
                + "&bull_or_bear=" + nullToEmpty(bullOrBear);
    }

    public static String getMacAddress() {
        Context context = appContext();
        try {
            // A missing app context fails inside the try and gives "", like any other error.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // Newer systems hide the address behind this fixed value.
            return mac == null || "02:00:00:00:00:00".equals(mac) ? "" : mac.toUpperCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /** The hardware address of the wlan or ethernet interface. */
    public static String getHardwareMacAddress() {
        try {
            // Takes the first interface, in enumeration order, whose name starts with wlan or eth
            // and that has a hardware address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0 || !(ni.getName().startsWith("wlan") || ni.getName().startsWith("eth"))) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits, and the pairs are joined by
                    // colons.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            HsLog.error(e);
        }
        return "";
    }

    public static String getLocalIpAddress() {
        try {
            // The first non-loopback IPv4 address found wins. IPv6 addresses are skipped, and any
            // failure or no match gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HsLog.error(e);
        }
        return "";
    }

    /** Terminal description "ip;mac;device id;model;02", empty parts left out. */
    public static String getOpStation() {
        // The Wi-Fi manager's address comes first; the interface's hardware address is used only
        // when that one is hidden or unreadable.
        String mac = getMacAddress();
        if (isEmpty(mac)) {
            mac = getHardwareMacAddress();
        }
        StringBuilder sb = new StringBuilder();
        // Blank parts are left out rather than kept as empty fields, so positions can shift:
        // without an IP the text starts with the MAC.
        String[] parts = {getLocalIpAddress(), mac, HsConfiguration.getInstance().getRuntimeConfig().getDeviceId(), Build.MODEL};
        for (String part : parts) {
            if (!isTrimEmpty(part)) {
                sb.append(part.trim()).append(';');
            }
        }
        // "02" always ends the text, even when every other part is empty.
        return sb.append("02").toString();
    }

    /** Connection type of the trade site addresses: plain TCP. */
    public static int getDefaultAddrType() {
        return 0;
    }

    /** Connection mode of the trade site addresses: direct, no proxy. */
    public static int getDefaultAddrMode() {
        return 0;
    }

    /** The first address of a stored site text such as "电信|1.2.3.4:80,1.2.3.5:80", label dropped. */
    public static String parseSite(String site) {
        if (isTrimEmpty(site)) {
            return "";
        }
        String text = site.trim();
        // Everything after the first '|' is returned trimmed, so "label|a:1,b:2" gives "a:1,b:2"
        // with all its addresses. Text without a '|' comes back trimmed.
        int bar = text.indexOf('|');
        return bar >= 0 ? text.substring(bar + 1).trim() : text;
    }

    public static String md5(byte[] data) {
        try {
            // A null input is hashed as zero bytes. Each of the 16 digest bytes becomes two
            // lower-case hex digits, 32 in all.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** MAC code of a signed parameter text: MD5 of its UTF-8 bytes, lower-case hex. */
    public static String getMacCode(String text) {
        // Null text yields the hash of no bytes rather than "".
        return md5(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeMobile(String mobile) {
        // NO_WRAP keeps the result on one line; null gives "".
        return mobile == null ? "" : Base64.encodeToString(mobile.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static boolean isValidPassword(String password) {
        // Only the length is checked, 8 to 16 chars inclusive; any characters are accepted.
        return password != null && password.length() >= 8 && password.length() <= 16;
    }

    // ---------------------------------------------------------------- accounts

    /** True when the user has bound a trade account. */
    public static boolean hasBoundAccount() {
        // An account counts only with a non-blank fund account. A null list and null entries are
        // skipped.
        List<BindAccountModel> accounts = HsConfiguration.getInstance().getBindAccountConfig().getAccountList();
        if (accounts != null) {
            for (BindAccountModel account : accounts) {
                if (account != null && !isTrimEmpty(account.getFundAccount())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isBindAccountEnabled() {
        return HsConfiguration.getInstance().getParamConfig().getBoolean("isshow_accountbinding");
    }

    public static void setLoginTime(long seconds) {
        // Stored as decimal text in the runtime settings under trade_login_time.
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("trade_login_time", String.valueOf(seconds));
    }

    private static SharedPreferences preferences() {
        // This is the app's default preferences file, separate from the named files of ShPrefUtils
        // and ShPrefSetUtils.
        return PreferenceManager.getDefaultSharedPreferences(appContext());
    }

    public static boolean isRiskWarningShown(String deviceId) {
        // The stored value is a device id, so the warning counts as shown only for that same id;
        // any other id, or null, counts as not shown.
        return deviceId != null && deviceId.equals(preferences().getString("risk_warning_shown", null));
    }

    public static void setRiskWarningShown(String deviceId) {
        preferences().edit().putString("risk_warning_shown", deviceId).apply();
    }

    // ---------------------------------------------------------------- contracts (trade side)

    /** A contract code without spaces around it or an exchange suffix: " cu2501.XSGE" gives "cu2501". */
    public static String normalizeContractCode(String code) {
        if (code == null) {
            return "";
        }
        String text = code.trim();
        int dot = text.indexOf('.');
        // Only a dot after the first character splits the code. Codes holding '&' (combinations)
        // and plain numbers such as "3.5" stay whole.
        if (dot > 0 && text.indexOf('&') < 0 && !isNumber(text)) {
            String suffix = text.substring(dot + 1);
            // The suffix must be letters, optionally followed by a dash and one letter, as in
            // "XSGE" or "XZCE-O". In "m2501-C-3.5" the dot is followed by "5", so the code stays
            // whole.
            if (suffix.matches("[A-Za-z]+(-[A-Za-z])?")) {
                text = text.substring(0, dot);
            }
        }
        return text;
    }

    /** The contract code of a single futures or option contract, "" for anything else. */
    public static String getFutureCode(String code) {
        String text = normalizeContractCode(code);
        // The whole normalized code must match FUTURES_CODE: "cu2501.XSGE" gives "cu2501", while
        // "000001" or "SP m2501&m2505" give "".
        return FUTURES_CODE.matcher(text).matches() ? text : "";
    }

    /** The code of a combination contract ("SP m2501&m2505"), "" for a single contract. */
    public static String getComboCode(String code) {
        String text = normalizeContractCode(code);
        // Any '&' marks a combination, and normalizeContractCode leaves such codes unsplit.
        return text.contains("&") ? text : "";
    }

    public static CodeMessage getCodeMessage(String contractCode) {
        java.util.HashMap<String, CodeMessage> map = HsConfiguration.getInstance().getCodeMessageMap();
        if (map == null || contractCode == null) {
            return null;
        }
        // Keys are upper case. The stripped code is tried first, so "cu2501.XSGE" looks up
        // "CU2501"; then the whole upper-cased text as given, untrimmed.
        CodeMessage message = map.get(normalizeContractCode(contractCode).toUpperCase(Locale.US));
        return message != null ? message : map.get(contractCode.toUpperCase(Locale.US));
    }

    /** The contract's name in the code table, "" when it is not there. */
    public static String getContractDisplayName(String contractCode) {
        CodeMessage message = getCodeMessage(contractCode);
        return message == null || message.getName() == null ? "" : message.getName();
    }

    /** The contract's name in the watchlist, else in the code table; "" when it is in neither. */
    public static String getContractName(String contractCode) {
        String code = normalizeContractCode(contractCode);
        // Watchlist names win over the code table. Codes are compared without regard to case, with
        // the exchange suffix removed from the given code.
        List<StockInfoNew> stocks = MyStockTool.getMyStocks();
        if (stocks != null && code.length() > 0) {
            for (StockInfoNew stock : stocks) {
                if (stock != null && code.equalsIgnoreCase(stock.getCode()) && !isTrimEmpty(stock.getStockName())) {
                    return stock.getStockName();
                }
            }
        }
        return getContractDisplayName(contractCode);
    }

    private static int exchangeIndex(String exchange) {
        if (exchange == null) {
            return -1;
        }
        // For each exchange in table order, the flag must equal the text, the market code need
        // only start it, and an alias must equal it. So "XZCE-O" gives 0, "f3" gives 2 after
        // upper-casing, and an unknown text gives -1.
        String text = exchange.trim().toUpperCase(Locale.US);
        for (int i = 0; i < FUTURES_EXCHANGES.length; i++) {
            if (text.equals(EXCHANGE_FLAGS[i]) || text.startsWith(FUTURES_EXCHANGES[i])) {
                return i;
            }
            for (String alias : EXCHANGE_ALIASES[i]) {
                if (text.equals(alias)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** An exchange given as flag, market code or short name, as the counter's flag F1..F6. */
    public static String normalizeExchangeType(String exchange) {
        int index = exchangeIndex(exchange);
        // Unknown exchanges come back trimmed instead of empty.
        return index >= 0 ? EXCHANGE_FLAGS[index] : nullToEmpty(exchange).trim();
    }

    public static String getProductTypeName(String exchange) {
        int index = exchangeIndex(exchange);
        // Unknown exchanges come back as given and untrimmed; null gives "".
        return index >= 0 ? EXCHANGE_NAMES[index] : nullToEmpty(exchange);
    }

    /** Quote type code of a held contract; productType "2" marks an option. */
    public static String getStockType(String code, String exchange, String productType) {
        int index = exchangeIndex(exchange);
        // A blank code or an unknown exchange gives "". "F2" with product type "2" gives "XDCE-O";
        // any other product type gives "XDCE".
        if (isTrimEmpty(code) || index < 0) {
            return "";
        }
        return FUTURES_EXCHANGES[index] + ("2".equals(productType) ? "-O" : "");
    }

    /** The trade_server field for a server code, through the "trade_servers_route" setting. */
    public static String formatTradeServer(String serverCode) {
        if (serverCode == null) {
            return "";
        }
        String code = serverCode.trim();
        // The setting is a comma list of code:field pairs such as "1:a,2:b". The first pair whose
        // code equals the trimmed server code wins, and pairs with a blank field or more than one
        // ':' are skipped. No match returns the trimmed code.
        String routes = HsConfiguration.getInstance().getParamConfig().getConfig("trade_servers_route");
        if (!isTrimEmpty(routes)) {
            for (String route : routes.split(",")) {
                String[] pair = route.split(":");
                if (pair.length == 2 && pair[0].trim().equals(code) && !isTrimEmpty(pair[1])) {
                    return pair[1].trim();
                }
            }
        }
        return code;
    }

    // ---------------------------------------------------------------- market type codes (quote side)

    private static String exchangeOf(String typeCode) {
        if (typeCode == null) {
            return "";
        }
        // The first four characters, upper-cased, name the exchange, so "xsge-o.c" gives "XSGE";
        // shorter texts are returned whole.
        String text = typeCode.trim().toUpperCase(Locale.US);
        return text.length() >= 4 ? text.substring(0, 4) : text;
    }

    private static String kindOf(String typeCode) {
        // Everything after the first dot is taken, trimmed and upper-cased, so "XSHG.etf" gives
        // "ETF"; without a dot the kind is "".
        int dot = typeCode == null ? -1 : typeCode.indexOf('.');
        return dot < 0 ? "" : typeCode.substring(dot + 1).trim().toUpperCase(Locale.US);
    }

    private static boolean in(String value, String... list) {
        // The list items here are never null, so a null value simply gives false.
        for (String item : list) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFuturesType(String typeCode) {
        // This is a prefix match on the exchange, so "XSGE-O" counts and options of those markets
        // are futures types too.
        return in(exchangeOf(typeCode), FUTURES_EXCHANGES);
    }

    /** A comma-separated list of type codes that holds a domestic futures market. */
    public static boolean isFuturesMarket(String typeCodes) {
        if (typeCodes != null) {
            // Each entry is tested on its own, so "XSHG,XSGE" gives true.
            for (String code : typeCodes.split(",")) {
                if (isFuturesType(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Options: "-O" markets, stock option markets and the kinds of the "option_kind_list" setting. */
    public static boolean isOption(String typeCode) {
        if (isTrimEmpty(typeCode)) {
            return false;
        }
        // "-O" anywhere in the upper-cased code counts, so "xdce-o" is an option.
        if (typeCode.toUpperCase(Locale.US).contains("-O") || isStockOptionType(typeCode)) {
            return true;
        }
        String kind = kindOf(typeCode);
        if (kind.length() == 0) {
            return false;
        }
        // The setting is read again on each call, and its entries are compared with the kind after
        // trimming and upper-casing.
        String kinds = HsConfiguration.getInstance().getParamConfig().getConfig("option_kind_list");
        if (kinds != null) {
            for (String item : kinds.split(",")) {
                if (kind.equals(item.trim().toUpperCase(Locale.US))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isStockOptionType(String typeCode) {
        return in(exchangeOf(typeCode), STOCK_OPTION_EXCHANGES);
    }

    public static boolean isFuturesOptionType(String typeCode) {
        return isFuturesType(typeCode) && isOption(typeCode);
    }

    public static boolean isCommodityOption(String typeCode) {
        // Futures options of every domestic exchange except CCFX.
        return isFuturesOptionType(typeCode) && !"CCFX".equals(exchangeOf(typeCode));
    }

    public static boolean isArbitrage(String typeCode) {
        // Only the kind decides, so "XDCE.SP" is a spread whatever the exchange.
        return in(kindOf(typeCode), ARBITRAGE_KINDS);
    }

    public static boolean isForeignFuture(String typeCode) {
        return in(exchangeOf(typeCode), FOREIGN_FUTURES);
    }

    public static boolean isOtherForeignMarket(String typeCode) {
        return in(exchangeOf(typeCode), OTHER_FOREIGN);
    }

    public static boolean isGoldExchange(String typeCode) {
        return "SGEX".equals(exchangeOf(typeCode));
    }

    public static boolean isShanghaiShenzhen(String typeCode) {
        return in(exchangeOf(typeCode), "XSHG", "XSHE");
    }

    private static int securitiesKind(String typeCode) {
        String kind = kindOf(typeCode);
        // The kind text is checked in this order: any kind containing "MRI", or exactly "I" or
        // "INDEX", is an index (0); "F", "FUND" or "LOF" is a fund; anything containing "ETF" is
        // an ETF; everything else, including no kind at all, is a stock.
        if (kind.contains("MRI") || in(kind, "I", "INDEX")) {
            return 0;
        } else if (in(kind, "F", "FUND", "LOF")) {
            return KIND_FUND;
        } else if (kind.contains("ETF")) {
            return KIND_ETF;
        }
        return KIND_STOCK;
    }

    public static boolean isStockType(String typeCode) {
        // So a bare "XSHG" without a kind is a stock.
        return isShanghaiShenzhen(typeCode) && securitiesKind(typeCode) == KIND_STOCK;
    }

    public static boolean isIndexType(String typeCode) {
        return isShanghaiShenzhen(typeCode) && securitiesKind(typeCode) == 0;
    }

    public static boolean isFundType(String typeCode) {
        int kind = securitiesKind(typeCode);
        // ETFs count as funds here.
        return isShanghaiShenzhen(typeCode) && (kind == KIND_FUND || kind == KIND_ETF);
    }

    public static boolean isCrudeStockType(String typeCode) {
        // XINE contracts other than options.
        return "XINE".equals(exchangeOf(typeCode)) && !isOption(typeCode);
    }

    /** Underlying search results of these types are left out of a CCFX option board. */
    public static boolean isFilteredType(String typeCode) {
        return isFuturesType(typeCode) || isOption(typeCode);
    }

    public static boolean isFiveGearType(String typeCode) {
        return isShanghaiShenzhen(typeCode) || isStockOptionType(typeCode);
    }

    public static boolean isLimitPriceShown(String typeCode) {
        return isFuturesType(typeCode) || isShanghaiShenzhen(typeCode) || isStockOptionType(typeCode);
    }

    /** Types whose K-lines the quote session serves. */
    public static boolean isKlineType(String typeCode) {
        // Blank codes are excluded, as well as the markets quoted over HTTP.
        return !isTrimEmpty(typeCode) && !isOtherForeignMarket(typeCode);
    }

    /** Domestic futures: 3, 10 and 120 minute bars are built from shorter ones. */
    public static boolean isSyntheticPeriodType(String typeCode) {
        return isFuturesType(typeCode);
    }

    /** Foreign futures: minute periods the server lacks are built from shorter ones. */
    public static boolean isSyntheticMinuteType(String typeCode) {
        return isForeignFuture(typeCode);
    }

    /** Markets quoted over HTTP have daily and longer bars only. */
    public static boolean isMinutePeriodUnsupported(String typeCode) {
        return isOtherForeignMarket(typeCode);
    }

    /** Types coloured by the quote's own up/down value instead of a price comparison. */
    public static boolean isZhangdieColorType(String typeCode) {
        return isOtherForeignMarket(typeCode);
    }

    private static boolean hasOpenInterest(String typeCode) {
        // True for domestic and foreign futures. The checks below use its negation, so stocks,
        // spot and foreign stocks take the volume and previous-close paths.
        return isFuturesType(typeCode) || isForeignFuture(typeCode);
    }

    /** Types without a settlement price: always compared with the previous close. */
    public static boolean isPrevCloseCompareType(String typeCode) {
        return !hasOpenInterest(typeCode);
    }

    public static boolean isPositionChangeHidden(String typeCode) {
        return !hasOpenInterest(typeCode);
    }

    /** Types without open interest show their volume in the holding column. */
    public static boolean usesVolumeAsChiCang(String typeCode) {
        // Unlike the two checks above, a blank type code gives false here.
        return !isTrimEmpty(typeCode) && !hasOpenInterest(typeCode);
    }

    public static boolean isTradeAllowedType(String typeCode) {
        return isOption(typeCode);
    }

    /** Entries without a type code cannot be shown on the detail page. */
    public static boolean shouldSkipInDetail(String typeCode) {
        return isTrimEmpty(typeCode);
    }

    public static boolean needsUnderlyingConvert(String typeCode) {
        // CCFX options only; their underlyings are the indexes that convertUnderlyingCode maps.
        return "CCFX".equals(exchangeOf(typeCode)) && isOption(typeCode);
    }

    /** CCFX option underlyings are indexes: "IO2501" or "IF2501" gives "000300". */
    public static String convertUnderlyingCode(String code) {
        // The product letters are matched upper-cased, so "mo2501-C-6000" gives "000852". Codes of
        // any other product come back trimmed.
        String kind = getUnderlyingKind(code).toUpperCase(Locale.US);
        if (in(kind, "IO", "IF")) {
            return "000300";
        } else if (in(kind, "MO", "IM")) {
            return "000852";
        } else if (in(kind, "HO", "IH")) {
            return "000016";
        }
        return code == null ? "" : code.trim();
    }

    /** The product letters of a contract code: "m2501" gives "m". */
    public static String getUnderlyingKind(String code) {
        if (code == null) {
            return "";
        }
        // Leading spaces are skipped and letters are taken up to the first non-letter, so a code
        // starting with a digit gives "". The pattern is compiled on every call.
        Matcher matcher = Pattern.compile("^\\s*([A-Za-z]+)").matcher(code);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The code type number of a type code: exchange market plus kind bits. */
    public static int getCodeType(String typeCode, int defaultValue) {
        // Domestic futures take their table byte. "XSHG" and "XSHE" add the securities kind, so
        // "XSHG.ETF" gives 0x1109 and "XSHG.I" gives 0x1100. The option markets reuse the stock
        // bytes, and "XHKG" gives 0x2101, or 0x2300 for an index.
        String exchange = exchangeOf(typeCode);
        int base;
        int index = exchangeIndex(exchange);
        // The length check keeps two- and three-letter flags and aliases such as "F2" or "DCE"
        // out, so they reach the default. Four-letter aliases such as "SHFE" still count.
        if (index >= 0 && exchange.length() == 4) {
            base = FUTURES_MARKETS[index];
        } else if ("XSHG".equals(exchange)) {
            base = EXCHANGE_SH | securitiesKind(typeCode);
        } else if ("XSHE".equals(exchange)) {
            base = EXCHANGE_SZ | securitiesKind(typeCode);
        } else if ("XSHO".equals(exchange)) {
            base = EXCHANGE_SH;
        } else if ("XSZO".equals(exchange)) {
            base = EXCHANGE_SZ;
        } else if ("XHKG".equals(exchange)) {
            base = securitiesKind(typeCode) == 0 ? EXCHANGE_HK_INDEX : EXCHANGE_HK_STOCK | KIND_STOCK;
        } else if (in(exchange, FOREIGN_FUTURES)) {
            // Shift binds tighter than OR, so "XCBT" at position 1 gives 0x5000 | 2 << 8 = 0x5200.
            base = MARKET_FOREIGN_FUTURES | (indexOf(FOREIGN_FUTURES, exchange) + 1) << 8;
        } else if ("SGEX".equals(exchange)) {
            base = MARKET_SPOT | 0x100;
        } else if (in(exchange, OTHER_FOREIGN)) {
            // Here the position is used without adding one. "SGEX" is caught by the branch above,
            // so "XNAS" at position 2 gives 0x7200.
            base = MARKET_FOREIGN_STOCK | (indexOf(OTHER_FOREIGN, exchange)) << 8;
        } else {
            // An unknown exchange returns the default at once, without option or spread bits.
            return defaultValue;
        }
        // Option and spread bits go on top of every known base: "XDCE-O" gives 0x4180, and
        // "XDCE.SP" gives 0x4140.
        if (isOption(typeCode)) {
            base |= KIND_OPTION;
        }
        if (isArbitrage(typeCode)) {
            base |= KIND_ARBITRAGE;
        }
        return base;
    }

    private static int indexOf(String[] list, String value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** getCodeType as decimal text, "0" for an unknown type. */
    public static String getMarketTypeText(String typeCode) {
        // 0x4100 for "XDCE" appears as "16640".
        return String.valueOf(getCodeType(typeCode, 0));
    }

    /** The stock's quote type code, derived from its code type when the stock has none. */
    public static String getStockTypeCode(Stock stock) {
        if (stock == null) {
            return "";
        }
        // A type code the stock already carries is returned as it is, untrimmed.
        if (!isTrimEmpty(stock.getStockTypeCode())) {
            return stock.getStockTypeCode();
        }
        CodeInfo codeInfo = stock.getCodeInfo();
        if (codeInfo == null) {
            return "";
        }
        int codeType = codeInfo.getCodeType();
        // Masking with the exchange byte drops the kind bits, so 0x4180 matches XDCE's 0x4100, and
        // the option bit then adds "-O".
        int exchange = codeType & EXCHANGE_MASK;
        boolean option = (codeType & KIND_OPTION) != 0;
        for (int i = 0; i < FUTURES_MARKETS.length; i++) {
            if (FUTURES_MARKETS[i] == exchange) {
                return FUTURES_EXCHANGES[i] + (option ? "-O" : "");
            }
        }
        if (exchange == EXCHANGE_SH) {
            return option ? "XSHO" : "XSHG";
        } else if (exchange == EXCHANGE_SZ) {
            return option ? "XSZO" : "XSHE";
        } else if ((codeType & MARKET_MASK) == MARKET_HK) {
            return "XHKG";
        } else if ((codeType & MARKET_MASK) == MARKET_FOREIGN_FUTURES) {
            // This undoes getCodeType's plus one: 0x5200 gives position 1, "XCBT". A digit of zero
            // or one past the table gives "".
            int i = ((codeType & 0x0F00) >> 8) - 1;
            return i >= 0 && i < FOREIGN_FUTURES.length ? FOREIGN_FUTURES[i] : "";
        } else if ((codeType & MARKET_MASK) == MARKET_SPOT) {
            return "SGEX";
        }
        return "";
    }

    private static int codeTypeOf(CodeInfo codeInfo) {
        // A null code info acts as type 0, which matches none of the market tests below.
        return codeInfo == null ? 0 : codeInfo.getCodeType();
    }

    /** A futures code that is no single contract: a continuous or index code ("IF0001", "cu888"). */
    public static boolean isFuturesCode(CodeInfo codeInfo) {
        // Both a futures market digit and a continuous-code match are needed.
        return (codeTypeOf(codeInfo) & MARKET_MASK) == MARKET_FUTURES && isContinuousContract(codeInfo);
    }

    public static boolean isHongKong(CodeInfo codeInfo) {
        return (codeTypeOf(codeInfo) & MARKET_MASK) == MARKET_HK;
    }

    public static boolean isHKIndex(int codeType) {
        return (codeType & EXCHANGE_MASK) == EXCHANGE_HK_INDEX;
    }

    public static boolean isIndex(int codeType) {
        // A stock-market type with kind byte 0, such as 0x1100, or a Hong Kong index, 0x2300.
        return ((codeType & MARKET_MASK) == MARKET_STOCK && (codeType & 0xFF) == 0) || isHKIndex(codeType);
    }

    public static boolean isStock(CodeInfo codeInfo) {
        int codeType = codeTypeOf(codeInfo);
        // Indexes (kind 0), options and the share-transfer board 0x1C00 are excluded; funds and
        // ETFs of the stock market count.
        return (codeType & MARKET_MASK) == MARKET_STOCK && (codeType & 0xFF) != 0
                && (codeType & KIND_OPTION) == 0 && (codeType & EXCHANGE_MASK) != EXCHANGE_SHARE_TRANSFER;
    }

    /** The share-transfer board, quoted through its own packets. */
    public static boolean isSpecialType(int codeType) {
        return (codeType & EXCHANGE_MASK) == EXCHANGE_SHARE_TRANSFER;
    }

    /** Securities report volume in shares, shown in lots. */
    public static boolean isLotVolumeMarket(CodeInfo codeInfo) {
        return (codeTypeOf(codeInfo) & MARKET_MASK) == MARKET_STOCK;
    }

    public static boolean isOptionCodeType(int codeType) {
        int market = codeType & MARKET_MASK;
        // The option bit counts only in the futures and stock markets and is ignored elsewhere.
        return (codeType & KIND_OPTION) != 0 && (market == MARKET_FUTURES || market == MARKET_STOCK);
    }

    public static boolean isCrudeCodeType(int codeType) {
        // 0x4600 is XINE's exchange byte in FUTURES_MARKETS.
        return (codeType & EXCHANGE_MASK) == 0x4600 && (codeType & KIND_OPTION) == 0;
    }

    /** Codes of markets this app has no quotes for. */
    public static boolean isUnsupportedCode(CodeInfo codeInfo) {
        // The code info is wrapped in a new Stock so getStockTypeCode can derive a type from its
        // code type. A type it cannot name, or a null code info, counts as unsupported.
        return codeInfo == null || isTrimEmpty(getStockTypeCode(stockOf(codeInfo)));
    }

    private static Stock stockOf(CodeInfo codeInfo) {
        Stock stock = new Stock();
        stock.setCodeInfo(codeInfo);
        return stock;
    }

    /** Continuous and index contracts such as "IF0001", "cu888" or "rbL8". */
    public static boolean isContinuousContract(CodeInfo codeInfo) {
        String code = codeInfo == null || codeInfo.getCode() == null ? "" : codeInfo.getCode().trim();
        // The trimmed code must match as a whole; a null code or code info never matches.
        return CONTINUOUS.matcher(code).matches();
    }

    public static boolean isArbitrageContract(CodeInfo codeInfo) {
        String code = codeInfo == null ? null : codeInfo.getCode();
        // A '&' or an inner space after trimming, as in "SP m2501&m2505", marks a combination even
        // when the code type lacks the spread bit.
        return (code != null && (code.contains("&") || code.trim().contains(" ")))
                || (codeTypeOf(codeInfo) & KIND_ARBITRAGE) != 0;
    }

    /** Contracts that cannot be ordered: continuous and index contracts. */
    public static boolean isFilteredOut(CodeInfo codeInfo) {
        return isContinuousContract(codeInfo);
    }

    public static boolean isRestrictedForTrade(CodeInfo codeInfo) {
        // Unlike isFilteredOut, this check also blocks spreads and combinations.
        return isContinuousContract(codeInfo) || isArbitrageContract(codeInfo);
    }

    /** A copy of the code info with a trimmed upper-case code. */
    public static CodeInfo normalizeCodeInfo(CodeInfo codeInfo) {
        if (codeInfo == null || codeInfo.getCode() == null) {
            // Returns the same object when there is no code; otherwise returns a new one and
            // leaves the given code info unchanged.
            return codeInfo;
        }
        return new CodeInfo(codeInfo.getCode().trim().toUpperCase(Locale.US), codeInfo.getCodeType());
    }

    /** A stock of a search or warning reply: prod_code, prod_name and hq_type_code. */
    public static Stock parseStock(JSONObject json) {
        if (json == null) {
            return null;
        }
        String code = json.optString("prod_code");
        // Entries without a product code are dropped, and a missing hq_type_code falls back to
        // finance_mic.
        if (isTrimEmpty(code)) {
            return null;
        }
        String typeCode = json.optString("hq_type_code");
        if (isTrimEmpty(typeCode)) {
            typeCode = json.optString("finance_mic");
        }
        return buildStock(code.trim(), typeCode == null ? "" : typeCode.trim(), json.optString("prod_name"));
    }

    private static Stock buildStock(String code, String typeCode, String name) {
        // Every value getCodeType builds from the tables stays below 0x8000, so the short cast
        // keeps it, and an unknown type becomes 0. The same code, type and name go into both the
        // Stock and its StockInfoNew.
        short codeType = (short) getCodeType(typeCode, 0);
        StockInfoNew info = new StockInfoNew(code, codeType);
        info.setStockTypeCode(typeCode);
        info.setStockName(name);
        Stock stock = new Stock();
        stock.setCodeInfo(new CodeInfo(code, codeType));
        stock.setmCodeInfoNew(info);
        stock.setStockName(name);
        return stock;
    }

    /** A stored entry "typeCode_code_name" (name optional); null when malformed. */
    public static StockInfoNew parseStockInfo(String entry) {
        if (entry == null) {
            return null;
        }
        // The limit of 3 keeps underscores inside the name: "XDCE_m2501_soy_meal" gives type
        // "XDCE", code "m2501" and name "soy_meal". A missing name becomes "".
        String[] parts = entry.split("_", 3);
        if (parts.length < 2 || isTrimEmpty(parts[0]) || isTrimEmpty(parts[1])) {
            return null;
        }
        return buildStock(parts[1].trim(), parts[0].trim(), parts.length > 2 ? parts[2] : "").getmCodeInfoNew();
    }

    // ---------------------------------------------------------------- option pricing

    // Generalised Black-Scholes: S underlying price, K strike, r risk-free rate, q the rate the
    // underlying yields (q = r gives the futures-option model), t years, sigma volatility.

    private static double normCdf(double x) {
        // A fifth-order polynomial in t = 1/(1 + 0.2316419|x|), times the density, approximates
        // the upper tail. Symmetry gives the other half, so normCdf(0) is about 0.5 and
        // normCdf(-x) = 1 - normCdf(x).
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = 0.3989422804014327 * Math.exp(-x * x / 2);
        double p = d * t * (0.31938153 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - p : p;
    }

    private static double normPdf(double x) {
        // This is the standard normal density; the constant is 1/√(2π).
        return 0.3989422804014327 * Math.exp(-x * x / 2);
    }

    private static double d1(double s, double k, double r, double q, double sigma, double t) {
        // With S = K, r = q, t = 1 and sigma = 0.2, this gives (0 + 0.02) / 0.2 = 0.1, and d2 = d1
        // - sigma·√t = -0.1.
        return (Math.log(s / k) + (r - q + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
    }

    private static boolean isCall(String callOrPut) {
        // Only "P", trimmed and in any case, means a put; "C", null and anything else price as
        // calls.
        return !"P".equalsIgnoreCase(callOrPut == null ? "" : callOrPut.trim());
    }

    /** Model price of an option. */
    static double optionPrice(double s, double k, double r, double q, double sigma, double t, String callOrPut) {
        // Inputs are not checked here; sigma or t of 0 makes d1 divide by zero, so callers check
        // first.
        double d1 = d1(s, k, r, q, sigma, t);
        double d2 = d1 - sigma * Math.sqrt(t);
        if (isCall(callOrPut)) {
            return s * Math.exp(-q * t) * normCdf(d1) - k * Math.exp(-r * t) * normCdf(d2);
        }
        return k * Math.exp(-r * t) * normCdf(-d2) - s * Math.exp(-q * t) * normCdf(-d1);
    }

    /** The volatility at which the model price meets the option's price; 0 when none does. */
    public static double calcImpliedVolatility(double underlyingPrice, double strike, double riskRate,
                                               double yieldRate, double optionPrice, double years, String callOrPut) {
        // A non-positive underlying price, strike, term or option price has no implied volatility,
        // so the result is 0.
        if (underlyingPrice <= 0 || strike <= 0 || years <= 0 || optionPrice <= 0) {
            return 0;
        }
        double low = 1e-4;
        double high = 5;
        // The model price rises with volatility, so a price below the one at 0.0001 or above the
        // one at 5 (500%) cannot be met in the range and gives 0.
        if (optionPrice < optionPrice(underlyingPrice, strike, riskRate, yieldRate, low, years, callOrPut)
                || optionPrice > optionPrice(underlyingPrice, strike, riskRate, yieldRate, high, years, callOrPut)) {
            return 0;
        }
        // Bisection: when the model price at mid exceeds the market price, the volatility is too
        // high and the top moves down. 100 halvings shrink the range of 5 far below double
        // spacing, so the midpoint is as precise as a double allows.
        for (int i = 0; i < 100; i++) {
            double mid = (low + high) / 2;
            if (optionPrice(underlyingPrice, strike, riskRate, yieldRate, mid, years, callOrPut) > optionPrice) {
                high = mid;
            } else {
                low = mid;
            }
        }
        return (low + high) / 2;
    }

    public static double calcDelta(double s, double k, double r, double q, double sigma, double t, String callOrPut) {
        if (!validInputs(s, k, sigma, t)) {
            return 0;
        }
        // A put's delta is the call's minus e^(-qt). With S = K, r = q, t = 1 and sigma = 0.2,
        // N(0.1) ≈ 0.54, so a call is about 0.54·e^(-q) and a put about -0.46·e^(-q).
        double n = normCdf(d1(s, k, r, q, sigma, t));
        return Math.exp(-q * t) * (isCall(callOrPut) ? n : n - 1);
    }

    public static double calcGamma(double s, double k, double r, double q, double sigma, double t) {
        if (!validInputs(s, k, sigma, t)) {
            return 0;
        }
        // The same for calls and puts, so no call-or-put argument is needed.
        return Math.exp(-q * t) * normPdf(d1(s, k, r, q, sigma, t)) / (s * sigma * Math.sqrt(t));
    }

    /** Price change for one volatility point (1%). */
    public static double calcVega(double s, double k, double r, double q, double sigma, double t) {
        if (!validInputs(s, k, sigma, t)) {
            return 0;
        }
        // Divided by 100 to give the change for one percentage point of volatility rather than for
        // a volatility of 1.
        return s * Math.exp(-q * t) * normPdf(d1(s, k, r, q, sigma, t)) * Math.sqrt(t) / 100;
    }

    /** Price change per calendar day. */
    public static double calcTheta(double s, double k, double r, double q, double sigma, double t, String callOrPut) {
        if (!validInputs(s, k, sigma, t)) {
            return 0;
        }
        double d1 = d1(s, k, r, q, sigma, t);
        double d2 = d1 - sigma * Math.sqrt(t);
        // decay is the volatility term both sides share; the carry terms then differ in sign
        // between call and put.
        double decay = -s * Math.exp(-q * t) * normPdf(d1) * sigma / (2 * Math.sqrt(t));
        double theta = isCall(callOrPut)
                ? decay + q * s * Math.exp(-q * t) * normCdf(d1) - r * k * Math.exp(-r * t) * normCdf(d2)
                : decay - q * s * Math.exp(-q * t) * normCdf(-d1) + r * k * Math.exp(-r * t) * normCdf(-d2);
        // The yearly rate is divided by 365 calendar days, not by trading days.
        return theta / 365;
    }

    /** Price change for one point (1%) of the risk-free rate. */
    public static double calcRho(double s, double k, double r, double q, double sigma, double t, String callOrPut) {
        if (!validInputs(s, k, sigma, t)) {
            return 0;
        }
        // q == r is an exact double comparison. The price then depends on r only through the
        // discount e^(-rt), so rho is -t times the price, and /100 scales it to one rate point.
        if (q == r) {
            // futures options: the underlying carries no cost, only the premium is discounted
            return -t * optionPrice(s, k, r, q, sigma, t, callOrPut) / 100;
        }
        double d2 = d1(s, k, r, q, sigma, t) - sigma * Math.sqrt(t);
        double rho = isCall(callOrPut) ? k * t * Math.exp(-r * t) * normCdf(d2) : -k * t * Math.exp(-r * t) * normCdf(-d2);
        // Divided by 100 for one percentage point of the rate.
        return rho / 100;
    }

    private static boolean validInputs(double s, double k, double sigma, double t) {
        // Zero or negative S, K, sigma or t would leave the logarithm or the division by sigma·√t
        // undefined, so the Greeks return 0 for them; r and q may take any value.
        return s > 0 && k > 0 && sigma > 0 && t > 0;
    }
}
