package com.wellebex.common.model;

import java.io.Serializable;

/**
 * Quote values of a foreign-market contract that come from the unified HTTP quote (v1/real)
 * rather than the H5 quote server: open price, change and change rate (a fraction).
 */
public class OtherForienStock implements Serializable {

    private float open_price;
    private double px_change;
    private double px_change_rate;

    public float getOpen_price() {
        return open_price;
    }

    public void setOpen_price(float open_price) {
        this.open_price = open_price;
    }

    public double getPx_change() {
        return px_change;
    }

    public void setPx_change(double px_change) {
        this.px_change = px_change;
    }

    public double getPx_change_rate() {
        return px_change_rate;
    }

    public void setPx_change_rate(double px_change_rate) {
        this.px_change_rate = px_change_rate;
    }
}
