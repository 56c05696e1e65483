// Stand-in for the armo network SDK: creates request events.
package com.wellebex.armo.sdk.common.event;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

public class EventFactory {
    public static INetworkEvent createEvent() {
        return new NetworkEvent();
    }
}
