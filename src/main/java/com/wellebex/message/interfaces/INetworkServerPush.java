package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * Server pushes (comm type 4) other than the info push 1004.
 *
 * @see IH5Session#registerServerPush(INetworkServerPush)
 */
public interface INetworkServerPush {

    void onPush(IH5Session.MessageErrors error, HsCommMessage message, IH5Session session);
}
