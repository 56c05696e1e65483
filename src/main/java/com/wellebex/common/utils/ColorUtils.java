/*
 * Supplies colours and drawable ids for the day and night skins. The skin is read from SkinManager
 * into the static skinType once, on first use, unless getSkinType is called again; pick then
 * chooses the day or night value for each getter. Price colours compare a price with a reference,
 * or a change text with zero, and fall back to the skin's plain text colour. Rise, fall, buy, sell
 * and the main colour are the same in both skins. Colours are ARGB ints, while getColor looks a
 * resource up through the context held by HsConfiguration.
 */
package com.wellebex.common.utils;

import android.content.Context;

import com.wellebex.common.R;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.winner.skin_module.SkinManager;

/**
 * Colours and drawables of the day and night skins, and the price colours: red for a rise,
 * green for a fall, the plain text colour for no change.
 */
public class ColorUtils {

    /** 1 day skin, 2 night skin; 0 until first read from SkinManager. */
    public static int skinType = 0;

    private static final int UP = 0xFFE93030;
    private static final int DOWN = 0xFF1AA33F;
    private static final int THEME_BLUE = 0xFF3491F6;

    /** Reads the current skin from SkinManager into skinType and returns it. */
    public static int getSkinType() {
        // Any skin name other than "day", null included, counts as night.
        skinType = "day".equals(SkinManager.getInstance().getCurrentSkinName()) ? 1 : 2;
        return skinType;
    }

    public static boolean isLightTheme() {
        // Only the first call reads the skin; after a skin switch, skinType keeps its old value
        // until something calls getSkinType.
        if (skinType == 0) {
            getSkinType();
        }
        return skinType == 1;
    }

    /**
     * Every themed getter goes through here, so the day or night choice is made on each call from
     * the cached skinType.
     */
    private static int pick(int day, int night) {
        return isLightTheme() ? day : night;
    }

    public static int getColor(int resId) {
        Context context = HsConfiguration.getInstance().getContext();
        // Resolves through the context held by HsConfiguration, which must already be set when
        // this is called.
        return context.getResources().getColor(resId);
    }

    // ---------------------------------------------------------------- price colours

    public static int getUpColor() {
        // Fixed red in both skins; getBuyColor and getMainColor return this same value.
        return UP;
    }

    public static int getDownColor() {
        return DOWN;
    }

    public static int getEqualColor() {
        // The same pair as the plain text colours, so an unchanged price looks like ordinary text.
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    /** Colour of a price against its reference; no trade or no reference counts as unchanged. */
    public static int getUpDownColor(double price, double reference) {
        // A zero price or reference counts as unchanged. For example, 10.5 against 10 gives UP,
        // 9.8 against 10 gives DOWN, and 0 against 10 gives the plain colour.
        if (price == 0 || reference == 0 || price == reference) {
            return getEqualColor();
        }
        return price > reference ? UP : DOWN;
    }

    /** Colour of a change value text by its sign; text that is no number counts as unchanged. */
    public static int getZhangdieColor(String change) {
        // The sign alone decides: "-0.12" gives DOWN, "1.5" gives UP and "0.00" the plain colour.
        double value = Tool.parseDouble(change, 0);
        return value > 0 ? UP : value < 0 ? DOWN : getEqualColor();
    }

    public static int getBuyColor() {
        return UP;
    }

    public static int getSellColor() {
        // Sell shares the fall green, just as buy shares the rise red.
        return DOWN;
    }

    public static int getEmptyColor() {
        // The same pair as getHintTextColor and getAddedTextColor.
        return pick(0xFF999999, 0xFF6B6E7C);
    }

    public static int getNormalTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    // ---------------------------------------------------------------- backgrounds

    public static int getBackgroundColor() {
        // The list, item, table and selected-tab background getters return this same pair, but
        // each is separate, so changing one leaves the others as they are.
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getMainBackgroundColor() {
        return pick(0xFFF5F5F5, 0xFF141E26);
    }

    public static int getListBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getItemBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getListItemBgColor() {
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getSelectorColor() {
        // Divider, button divider and wheel mask line colours return this same pair.
        return pick(0xFFE5E5E5, 0xFF2A2E3F);
    }

    public static int getSelectedItemBgColor() {
        return pick(0xFFFFE9D9, 0xFF2C3247);
    }

    public static int getSelectedItemLightBgColor() {
        return pick(0xFFFFF6EE, 0xFF252A3D);
    }

    public static int getTableBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getBottomBackgroundColor() {
        return pick(0xFFF5F5F5, 0xFF232738);
    }

    public static int getHeaderBackgroundColor() {
        return pick(0xFFF5F5F5, 0xFF232738);
    }

    public static int getTitleBackgroundColor() {
        return pick(0xFFF0F0F0, 0xFF1F2333);
    }

    public static int getTradeTitleBackgroundColor() {
        return pick(0xFFF5F5F5, 0xFF232738);
    }

    public static int getTradeTitleItemBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getTabBackgroundColor() {
        return pick(0xFFF5F5F5, 0xFF232738);
    }

    public static int getTabSelectedColor() {
        return pick(0xFFFFFFFF, 0xFF1B1E2E);
    }

    public static int getPopupBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF232738);
    }

    public static int getDividerColor() {
        return pick(0xFFE5E5E5, 0xFF2A2E3F);
    }

    public static int getButtonDividerColor() {
        return pick(0xFFE5E5E5, 0xFF2A2E3F);
    }

    public static int getCloseDividerColor() {
        return pick(0xFFCCCCCC, 0xFF3A3F55);
    }

    /** Colour of the blue app theme (app_theme_style "1"). */
    public static int getThemeColor() {
        // The same blue in both skins, whatever skinType holds.
        return THEME_BLUE;
    }

    /** The app's accent colour. */
    public static int getMainColor() {
        // Returns UP, so the accent always matches the rise colour.
        return UP;
    }

    // ---------------------------------------------------------------- text

    public static int getTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    public static int getListTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    public static int getHeaderTextColor() {
        return pick(0xFF666666, 0xFF89898B);
    }

    public static int getTitleTextColor() {
        return pick(0xFF999999, 0xFF89898B);
    }

    public static int getHintTextColor() {
        return pick(0xFF999999, 0xFF6B6E7C);
    }

    public static int getInputTextColor() {
        // Night input text is pure white, brighter than the night body text colour.
        return pick(0xFF333333, 0xFFFFFFFF);
    }

    public static int getInputBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF141E26);
    }

    public static int getQuoteTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    public static int getTradeTitleTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    public static int getTradeButtonTextColor() {
        // White in both skins, whatever skinType holds.
        return 0xFFFFFFFF;
    }

    public static int getCloseButtonTextColor() {
        return pick(0xFF333333, 0xFFFFFFFF);
    }

    public static int getTabTextColor() {
        return pick(0xFF666666, 0xFF89898B);
    }

    public static int getSearchTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    public static int getAddedTextColor() {
        return pick(0xFF999999, 0xFF6B6E7C);
    }

    public static int getStockNameColor() {
        return pick(0xFF333333, 0xFFFFFFFF);
    }

    public static int getWheelTextColor() {
        return pick(0xFF333333, 0xFFD6D6D9);
    }

    public static int getWheelMaskLineColor() {
        return pick(0xFFE5E5E5, 0xFF2A2E3F);
    }

    public static int getWheelMaskRectColor() {
        // Translucent overlays: black at alpha 0x0F by day and white at alpha 0x1F by night, so
        // the mask only tints what lies beneath it.
        return pick(0x0F000000, 0x1FFFFFFF);
    }

    // ---------------------------------------------------------------- drawables

    public static int getBuyButtonBackgroundRes() {
        // The buy, sell and theme header drawables each use one resource for both skins; the other
        // drawables switch through pick.
        return R.drawable.tool_btn_buy;
    }

    public static int getSellButtonBackgroundRes() {
        return R.drawable.tool_btn_sell;
    }

    public static int getCloseButtonBackgroundRes() {
        return pick(R.drawable.tool_btn_close_day, R.drawable.tool_btn_close_night);
    }

    public static int getChangePriceButtonBg() {
        return pick(R.drawable.tool_btn_outline_day, R.drawable.tool_btn_outline_night);
    }

    public static int getRevokeButtonBg() {
        return pick(R.drawable.tool_btn_outline_day, R.drawable.tool_btn_outline_night);
    }

    public static int getHeaderBackgroundRes() {
        return pick(R.drawable.tool_header_day, R.drawable.tool_header_night);
    }

    public static int getThemeHeaderBackgroundRes() {
        return R.drawable.tool_header_theme;
    }

    public static int getDividerBg() {
        return pick(R.drawable.tool_divider_day, R.drawable.tool_divider_night);
    }

    public static int getDropDownBackgroundRes() {
        return pick(R.drawable.tool_panel_day, R.drawable.tool_panel_night);
    }

    public static int getPopupBackground() {
        return pick(R.drawable.tool_panel_day, R.drawable.tool_panel_night);
    }

    public static int getInputBackgroundRes() {
        return pick(R.drawable.tool_input_day, R.drawable.tool_input_night);
    }

    public static int getPriceLayoutBg() {
        return pick(R.drawable.tool_input_day, R.drawable.tool_input_night);
    }

    public static int getSearchEditBackground() {
        return pick(R.drawable.tool_input_day, R.drawable.tool_input_night);
    }

    public static int getHedgeBackgroundRes() {
        return pick(R.drawable.tool_tag_day, R.drawable.tool_tag_night);
    }

    public static int getLeftTabBg() {
        return pick(R.drawable.tool_tab_day, R.drawable.tool_tab_night);
    }

    public static int getMiddleTabBg() {
        // The left, middle and right tabs share one drawable pair.
        return pick(R.drawable.tool_tab_day, R.drawable.tool_tab_night);
    }

    public static int getRightTabBg() {
        return pick(R.drawable.tool_tab_day, R.drawable.tool_tab_night);
    }

    public static int getHedgeIconRes() {
        return pick(R.drawable.tool_icon_hedge_day, R.drawable.tool_icon_hedge_night);
    }

    public static int getSearchIconRes() {
        return pick(R.drawable.tool_icon_search_day, R.drawable.tool_icon_search_night);
    }

    public static int getPriceLinkOnIcon() {
        // The linked icon is a single resource, while the unlinked icon varies by skin.
        return R.drawable.tool_icon_link_on;
    }

    public static int getPriceLinkOffIcon() {
        return pick(R.drawable.tool_icon_link_off_day, R.drawable.tool_icon_link_off_night);
    }

    public static int getAddWarningIcon() {
        // The add and modify warning icons share one drawable pair.
        return pick(R.drawable.tool_icon_warning_day, R.drawable.tool_icon_warning_night);
    }

    public static int getModifyWarningIcon() {
        return pick(R.drawable.tool_icon_warning_day, R.drawable.tool_icon_warning_night);
    }
}
