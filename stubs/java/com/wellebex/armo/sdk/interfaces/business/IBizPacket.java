// Stand-in for the armo network SDK: a request packet as the network layer sends it.
package com.wellebex.armo.sdk.interfaces.business;

public interface IBizPacket {
    int getFunctionId();

    int getSubSystemNo();

    /** The packet encoded as a message body. */
    byte[] toByteArray();
}
