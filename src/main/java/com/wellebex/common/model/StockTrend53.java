/*
 * Models one day of intraday trend data. Data holds the date and the ordered list of minutes, and
 * each Item holds one minute's prices, volume and money. Both are plain mutable beans without
 * validation, so values pass through exactly as set.
 */
package com.wellebex.common.model;

import java.util.ArrayList;

/**
 * Intraday trend data (function 6001): the day and one {@link Item} per minute.
 */
public class StockTrend53 {

    /**
     * Groups the trading day with its minute items; date is a plain int whose format nothing here
     * enforces.
     */
    public static class Data {

        private int date;
        /**
         * Starts as an empty list, so a Data that was never filled gives an empty list rather than
         * null, unless setItems was given null.
         */
        private ArrayList<Item> items = new ArrayList<>();

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes on either side are
         * seen by both.
         */
        public void setItems(ArrayList<Item> items) {
            this.items = items;
        }
    }

    /**
     * One minute: last price, running average price, the minute's volume and money.
     */
    public static class Item {

        private double price;
        private double sellPrice;
        private double averagePrice;
        private long volume;
        private double money;
        /**
         * Held as a long here, while StockTickItem53 keeps its time as an int; no format is
         * checked.
         */
        private long time;
        private long status;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(double sellPrice) {
            this.sellPrice = sellPrice;
        }

        public double getAveragePrice() {
            return averagePrice;
        }

        public void setAveragePrice(double averagePrice) {
            this.averagePrice = averagePrice;
        }

        public long getVolume() {
            return volume;
        }

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getStatus() {
            return status;
        }

        public void setStatus(long status) {
            this.status = status;
        }
    }
}
