package com.wellebex.setting.bean;

/**
 * One day's run-log file in the upload list: its path, the date shown and the day's time, by
 * which the list is ordered newest first.
 */
public class UserLogData implements Comparable<UserLogData> {

    private String path;
    private String date;
    private long time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int compareTo(UserLogData other) {
        return Long.compare(other.time, time);
    }
}
