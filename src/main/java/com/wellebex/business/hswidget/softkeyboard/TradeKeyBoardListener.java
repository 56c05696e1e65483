package com.wellebex.business.hswidget.softkeyboard;

import android.widget.EditText;

/**
 * The trade panel behind MySoftKeyBoard's code and price fields.
 */
public interface TradeKeyBoardListener {
    /** The code field got the keyboard. */
    void onCodeFocus(boolean focused);

    /** A bound field was touched, before the scheme order data is cleared. */
    void onKeyboardTouch();

    /** The keyboard is about to show for a bound field. */
    void onKeyboardShow();

    /** A key is about to change the code field on the futures keyboard. */
    void onInputChanged();

    /** The field whose text selects the highlighted price key. */
    EditText getPriceView();

    /** The contract the panel shows; the price highlight resets when it changes. */
    String getStockCode();

    /** The panel's price choices. */
    String[] getPriceOptions();

    /** Fast trade: with the runtime flag trade_style the strategy row is hidden. */
    boolean isFastTrade();
}
