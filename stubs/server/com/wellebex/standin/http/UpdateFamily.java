// Stand-in for the client download server behind the setting c_update_url: hands out the newest
// client package published to it (under /client/<name>) and counts the downloads. (The version
// numbers c_update_sug_ver / c_update_force_ver come with the counter's parameter update.)
package com.wellebex.standin.http;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class UpdateFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/client/";

    private volatile String name;
    private volatile byte[] apk;
    private final AtomicInteger downloads = new AtomicInteger();

    /** Publishes the newest package; returns its path. */
    public String publish(String name, byte[] apk) {
        this.name = name;
        this.apk = apk;
        return PREFIX + name;
    }

    public int downloads() {
        return downloads.get();
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX)) {
            return false;
        }
        if (apk == null || !call.path.equals(PREFIX + name)) {
            call.send(404, "text/plain", "no such package".getBytes());
            return true;
        }
        downloads.incrementAndGet();
        call.send(200, "application/vnd.android.package-archive", apk);
        return true;
    }
}
