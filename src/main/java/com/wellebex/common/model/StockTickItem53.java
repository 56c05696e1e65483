/*
 * Holds one trade tick as a plain mutable bean. Each field has a getter and a setter with no
 * checks, so any value stored, zero included, is handed back unchanged.
 */
package com.wellebex.common.model;

/**
 * One tick (逐笔成交): price, volume, time (HHmmss), direction and status.
 */
public class StockTickItem53 {

    private double price;
    private long volume;
    /**
     * Packed as an int in HHmmss form, so 09:30:05 is 93005; numeric order matches time order
     * within one day.
     */
    private int time;
    private int direction;
    private int status;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
