package com.wellebex.quote.model;

/**
 * A selectable column header of the quote list (title and the amountFlag it stands for).
 */
public class QuoteTitleModel {
    public String title;
    public int type;
}
