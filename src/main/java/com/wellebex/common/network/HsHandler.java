/*
 * Dispatches network replies delivered as Android messages to subclass callbacks and to shared
 * trade-login handling. handleMessage sends each message down one of three paths: a no-data path,
 * an error path through handleErrorCode, or a success path that calls handleResponse. A successful
 * 28017 reply first updates MacsNetManager's session number and kick flag, and handleLoginResult
 * rebuilds the current Session. Failure paths report through toasts and then onFinish. A -207
 * error instead resends the session's login packet through this same handler. The static helpers
 * read and write the session held by HsConfiguration and route to login pages.
 */
package com.wellebex.common.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.inter.HsMsgManager;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Base handler for replies. Subclasses get handleResponse only when getReturnCode() is 0. Every error path
 * ends in onFinish, except -207 and default-branch errors whose getFunctionId() is 1003.
 */
public abstract class HsHandler extends Handler {

	/**
	 * Called on the handler's thread with the original Message, whose obj is the INetworkEvent.
	 */
	public abstract void handleResponse(Message message);
	
	/**
	 * Called after the toast on failure paths; handleMessage's success path never calls it.
	 */
	public abstract void onFinish();
	
	
	/**
	 * A null message, a null obj, or an obj that is not an INetworkEvent all end in showNoData.
	 * For 28017 the order matters: the session number and kick flag are set and the Session is
	 * rebuilt before handleResponse runs, so the subclass already sees the logged-in session.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg == null || msg.obj == null) {
			this.showNoData();
		} else {
			if (msg.obj instanceof INetworkEvent) {
				INetworkEvent event = (INetworkEvent) msg.obj;
				HsLog.debug("======收到回包=====" + event.getFunctionId());
				if (event.getReturnCode() != 0) {
					this.handleErrorCode(event);
				} else {
					if (28017 == event.getFunctionId()) {
						 // A blank session number leaves the stored one unchanged. The kick flag
						 // is cleared either way, which lets TradeTokenHandler report the next
						 // -207 or -208 to its listener again.
						 String sessionNo = event.getSessionNo();
				            if (!Tool.isEmpty((CharSequence) sessionNo)) {
				                MacsNetManager.setSessionNo(sessionNo);
				            }
							MacsNetManager.setKickedOut(false);
							handleLoginResult(event);
					}
					handleResponse(msg);
				}
				
				
			} else {
				this.showNoData();
			}
		}
	}
	
	
	/**
	 * 错误码信息提示
	 */
	protected void showEventError(INetworkEvent event) {
		try {
			// The toast is skipped when the message is blank, getFunctionId() is 60000, or getErrorNo() is "-1090". If
			// getErrorInfo() returns null, trim throws, the catch swallows it, and onFinish still runs.
			if (event.getErrorInfo().trim().length() != 0 && event.getFunctionId() != 60000
					&& !"-1090".equals(event.getErrorNo())
					) {
					Tool.showToast(event.getErrorInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		onFinish();
	}

	/**
	 * Reached when getErrorNo() is null or not numeric; shows a fixed message instead of the
	 * server's text.
	 */
	protected void showDataError(INetworkEvent event) {
		Tool.showToast("数据返回错误，请稍后再试！");
		onFinish();
	}
	
	/**
	 * 返回错误码处理
	 */
	public void handleErrorCode(INetworkEvent event){
		String errorNo = event.getErrorNo();		
		// getErrorNo() must be a numeric string. A null or non-numeric value is treated as a malformed
		// reply.
		if (errorNo != null && Tool.isNumber(errorNo)) {
			int errorCode = Integer.parseInt(errorNo);
			HsLog.debug("============error========错误号===="+errorCode);
			switch (errorCode) {
			case -10500:
			case -10400:
				Tool.showToast(event.getErrorInfo());
				onFinish();
				break;
			case -10300:
			case -10200:
				onFinish();
				break;
			case -207:
				// HsMsgManager is stopped first, before the login packet goes out.
				HsMsgManager.getInstance().stop();
				reLogin();
				break;
			default:
				if (event.getFunctionId() != 1003) {
					showEventError(event);
				}
				break;
			}
		} else {
			showDataError(event);
		}
	}
	
	//重新登录
	private void reLogin(){	
		HsLog.debug("============error========重新登录====");
		// Resends the stored futures login packet with this handler as the callback, so its reply
		// re-enters handleMessage. With no current session nothing is sent and onFinish is not
		// called.
		Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
		if(session!=null){
			RequestAPI.sendRequest(session.getFutsLoginPacket(), this);
		}
	}
	
	/**
	 * Shows a fixed no-data toast, then calls onFinish. Used for null messages and non-event
	 * payloads.
	 */
	private void showNoData(){
		Tool.showToast("无数据返回，请稍后再试！");
		onFinish();
	}
	
	
	/**
	 * 处理交易登陆返回结果
	 */
	public static void handleLoginResult(INetworkEvent event) {
		// Acts only on 28017 replies; for any other function it reads the session and does nothing
		// more.
		Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
		if(event.getFunctionId() == 28017){
			FutsLoginPacket packet = new FutsLoginPacket(event.getMessageBody());
			// A missing flag counts as not confirmed, since only the exact string "0" passes. The
			// user is sent back to a login page and the session is left unchanged.
			if (!"0".equals(packet.getBillConfirmFlag())) {
				Tool.showToast("尊敬的用户。当前已是新交易日，需要您重新登录交易账号并确认账单。");
				navigateToTradePage();
				HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(false);
				return;
			}
			if ("1".equals(packet.getInfoByParam("initpasswd_flag"))) {
				Tool.showToast("尊敬的用户。您的密码需要进行修改，请重新登录交易账号并修改密码。");
				navigateToTradePage();
				HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(false);
				return;
			}
			// fund_account is stored below even when it is null or blank.
			String fundAccount = packet.getInfoByParam("fund_account");
			if (fundAccount != null && fundAccount.trim().length() != 0) {
			}
			
			Map<String, String> loginInfos = session.getLoginInfo();
			loginInfos.put("fund_account", fundAccount);
			// branch_no fills both branch_no and op_branch_no. A blank value leaves any earlier
			// entries in the map as they were.
			String branchNo = packet.getInfoByParam("branch_no");
			if (branchNo != null && branchNo.trim().length() > 0) {
				loginInfos.put("branch_no", branchNo);
				loginInfos.put("op_branch_no", branchNo);
			}
			// The session's trade type and its first login input are used; a session without one
			// takes the first trade type. An empty list then throws IndexOutOfBoundsException.
			TradeType type = session.getTradeType() != null ? session.getTradeType() : HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes().get(0);
			// Entries are written straight into the session's own login map, which is then set
			// back on the session below.
			loginInfos.put("client_id", packet.getInfoByParam("client_id"));		
			loginInfos.put("init_date", packet.getInfoByParam("init_date"));
			loginInfos.put("client_name", packet.getInfoByParam("client_name"));
			loginInfos.put("client_rights", packet.getInfoByParam("client_rights"));
			loginInfos.put("SessionNo", packet.getInfoByParam("SessionNo"));	
			loginInfos.put("UserCode", packet.getInfoByParam("UserCode"));	
			loginInfos.put("UserParam1", packet.getInfoByParam("UserParam1"));	
			loginInfos.put("UserParam2", packet.getInfoByParam("UserParam2"));	
			loginInfos.put("UserParam3", packet.getInfoByParam("UserParam3"));	
			loginInfos.put("input_content",type.getLoginInputs().get(0).inputContent);
			loginInfos.put("content_type",type.getLoginInputs().get(0).contentType);
			loginInfos.put("account_content", packet.getAccountContent());
			loginInfos.put("entrust_safety", "1");
			
			
			session.setLoginInfo(loginInfos);
			// The same message body is parsed a second time, as a TradeQuery, to hold the futures
			// accounts.
			session.setFuturesAccounts(new TradeQuery(event.getMessageBody()));
			session.setTradeType(type);
			session.setLoginTime(HsHandler.currentTimeStamp());
			// Login state "1" marks the session logged in; it is stamped via currentTimeStamp and
			// then stored again as the current session.
			session.setLoginState("1");
			HsConfiguration.getInstance().getTradeInfoConfig().setCurrentSession(session);	
		}
	}

	
	/**
	 * Picks a login page by session kind: futures goes to 1-21-4, option to 1-21-9, multi-trade to
	 * trademore, and any other session or no session to 1-21-1. The forward uses the activity that
	 * is current before finishAllActivities runs.
	 */
	protected static void navigateToTradePage() {
		HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(false);
		Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
		Activity a = HsActivityManager.getInstance().getCurrentActivity();
		if (session != null) {
			if (session.isFuturesSession()) {
				ForwardUtils.forward(a, "1-21-4");
			} else {
				if (session.isOptionSession()) {
					ForwardUtils.forward(a,"1-21-9");
				} else if (session.isMoreTradeSession()) {
					ForwardUtils.forward(a, "trademore");
				} else {
					ForwardUtils.forward(a, "1-21-1");
				}
			}
			HsActivityManager.getInstance().finishAllActivities();
		} else {
			ForwardUtils.forward(a, "1-21-1");
			HsActivityManager.getInstance().finishAllActivities();
		}
	}

	
	/**
	 * 当前时间的日期格式
	 */
	public static String currentTimeStamp() {
		// The output is an eight-digit date, a space, the time of day and one trailing space, in
		// the device's default time zone. A new formatter is made on each call.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss ");
		Date date = new Date(System.currentTimeMillis());
		return df.format(date);
	}
	
}
