/*
 * Holds K-line data as plain mutable beans: each Item carries one candle's prices, traded money,
 * volume, date, time, status and open interest, and its setters store any value as given, with no
 * checks.
 */
package com.wellebex.common.model;

/**
 * K-line data (function 6002): one candle per {@link Item}.
 */
public class StockKline {

    /**
     * One candle. date is yyyyMMdd, time HHmm (minute periods only).
     */
    public static class Item {

        private double openPrice;
        private double highPrice;
        private double lowPrice;
        private double closePrice;
        private double money;
        /**
         * A long, so volumes beyond the int range still fit.
         */
        private long volume;
        /**
         * As a yyyyMMdd int, later dates are always larger numbers, so candles sort by date with
         * plain integer comparison.
         */
        private int date;
        /**
         * HHmm as an int loses its leading zero, so 09:30 is stored as 930; it stays 0 on any
         * candle whose time is never set.
         */
        private int time;
        private int status;
        private double openInterest;

        public double getOpenPrice() {
            return openPrice;
        }

        public void setOpenPrice(double openPrice) {
            this.openPrice = openPrice;
        }

        public double getHighPrice() {
            return highPrice;
        }

        public void setHighPrice(double highPrice) {
            this.highPrice = highPrice;
        }

        public double getLowPrice() {
            return lowPrice;
        }

        public void setLowPrice(double lowPrice) {
            this.lowPrice = lowPrice;
        }

        public double getClosePrice() {
            return closePrice;
        }

        public void setClosePrice(double closePrice) {
            this.closePrice = closePrice;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public long getVolume() {
            return volume;
        }

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public int getDate() {
            return date;
        }

        /**
         * No range check: an int not in yyyyMMdd form is kept as is.
         */
        public void setDate(int date) {
            this.date = date;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public double getOpenInterest() {
            return openInterest;
        }

        /**
         * Open interest is a double, while volume is a whole-number long.
         */
        public void setOpenInterest(double openInterest) {
            this.openInterest = openInterest;
        }
    }
}
