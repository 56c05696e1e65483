package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/** Answer to one request: the reply, or the request itself on timeout / no connection. */
public interface INetworkResponse {

    void onResponse(IH5Session.MessageErrors error, HsCommMessage message);
}
