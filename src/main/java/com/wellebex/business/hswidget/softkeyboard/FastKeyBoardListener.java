package com.wellebex.business.hswidget.softkeyboard;

import android.widget.EditText;

/**
 * A price panel that MySoftKeyBoard types into instead of the focused view: getPriceEdit is the
 * field, getPriceText the selected price label that the keyboard highlights.
 */
public interface FastKeyBoardListener {
    void setPriceEdit(EditText priceEdit);

    EditText getPriceEdit();

    String getPriceText();
}
