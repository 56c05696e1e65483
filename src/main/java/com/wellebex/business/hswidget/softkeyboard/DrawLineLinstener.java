package com.wellebex.business.hswidget.softkeyboard;

/**
 * Lets the draw-line panel receive the keyboard's price hook: MySoftKeyBoard hands it a
 * FastKeyBoardListener whose setPriceEdit makes the keyboard type into the panel's field.
 */
public interface DrawLineLinstener {
    void setFastKeyBoardListener(FastKeyBoardListener fastKeyBoardListener);
}
