package com.wellebex.main.ad.model;

import java.util.List;

/**
 * The launch-page control file (openpage light file): countdown seconds, skip button (1 shown),
 * shuffling rule (1 in sort order, otherwise random) and the column of advertisements.
 */
public class OpenPageDTO {

    /** The column holding the advertisements. */
    public static class Column {
        private List<OpenPageItemDTO> items;

        public List<OpenPageItemDTO> getItems() {
            return items;
        }

        public void setItems(List<OpenPageItemDTO> items) {
            this.items = items;
        }
    }

    private int countDownSeconds;
    private int skipButton;
    private int shufflingRule;
    private Column column;

    public int getCountDownSeconds() {
        return countDownSeconds;
    }

    public void setCountDownSeconds(int countDownSeconds) {
        this.countDownSeconds = countDownSeconds;
    }

    public int getSkipButton() {
        return skipButton;
    }

    public void setSkipButton(int skipButton) {
        this.skipButton = skipButton;
    }

    public int getShufflingRule() {
        return shufflingRule;
    }

    public void setShufflingRule(int shufflingRule) {
        this.shufflingRule = shufflingRule;
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }
}
