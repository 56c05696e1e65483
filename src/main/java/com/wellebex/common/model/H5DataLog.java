package com.wellebex.common.model;

/**
 * A logging window of the quote data centre: when it started and how many failures it logged.
 */
public class H5DataLog {

    private final long time;
    private final int count;

    public H5DataLog(long time, int count) {
        this.time = time;
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }
}
