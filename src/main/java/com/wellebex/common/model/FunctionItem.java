package com.wellebex.common.model;

/**
 * An entry of the market drawer on the main screen; the drawer's holder binds it.
 */
public class FunctionItem {
}
