/*
 * Callback contract for being told that the keyboard has been dismissed.
 */
package com.wellebex.business.hswidget.softkeyboard;

public interface KeyBoardDissMissListener {
    /**
     * 键盘消失
     */
    void dissmiss();
}
