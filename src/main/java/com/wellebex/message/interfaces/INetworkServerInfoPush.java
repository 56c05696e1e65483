package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * 服务推送(信息)接口
 *
 * @see IH5Session#registerInfoPush(INetworkServerInfoPush)
 */
public interface INetworkServerInfoPush {

	/**
	 * 响应信息推送
	 */
	void onInfoPush(IH5Session.MessageErrors error, HsCommMessage message, IH5Session session);

}
