/*
 * Base for a protocol session that sends request messages over a NetworkConnection and routes
 * replies and pushes back to callbacks. The send overloads run sendWithRetry on a thread pool.
 * sendWithRetry stamps the login token, wraps the message in an HsSdkMessage, records it in
 * messageQueue and writes it to the connection. Incoming messages reach connectResponse and are
 * queued on the dispatcher thread. There they are matched to their request by sequence number and
 * handed to handleResponse, which calls the request's callback or a push listener. A shared timer
 * calls onTick to expire queued requests and send heartbeats, connectivity broadcasts call
 * bindContext, and destroy undoes the constructor's threads, timer and receiver registrations and
 * closes the connection.
 */
package com.wellebex.message.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.ILogListener;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerInfoPush;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.template.TemplateParser;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * H5会话的抽象基类。<br>
 * 该类支持发送请求，并注册回报函数；可以注册服务器推送及服务器状态变化时的推送。<br>
 * 内部包含发送队列，当前会话检测到有收发时，会尝试连接并发送。
 */
abstract class HsH5SessionBase extends HSMessageFoctory implements IH5Session, HsSessionTimer.ITimerCallback {

	// 1001	登录
	// 1003	心跳
	// 1004	无序请求操作失败推送
	// 1008	软件被踢掉
	public static final int LOGIN_FUNCTION_ID = 1001;
	public static final int FUNCTION_ID_1002 = 1002;
	public static final int HEARTBEAT_FUNCTION_ID = 1003;
	public static final int INFO_PUSH_FUNCTION_ID = 1004;
	public static final int FUNCTION_ID_1007 = 1007;
	public static final int KICK_OFF_FUNCTION_ID = 1008;
	// 请求
	public static final int TYPE_REQUEST = 0;
	// 响应
	public static final int TYPE_RESPONSE = 1;
	// 推送
	public static final int TYPE_PUSH = 4;
	/**
	 * Combined with the settings' key prefix and the current address in buildTemplateKey, so
	 * templates are stored per address.
	 */
	public final static String TEMPLATE_NAME = "h5_protocol_template";

	/**
	 * Passed as retryCount by both asynchronous send overloads and stored on each message as
	 * maxRetryCount.
	 */
	protected static final int MAX_RETRY_COUNT = 3;
	
	protected static final String TEMPLATE_VERSION_PREFIX = "template_version_";
	protected static final String TEMPLATE_CRC_PREFIX = "template_crc_";

	/**
	 * Key under which HsSessionManager holds this session; destroy removes that entry.
	 */
	protected String sessionId;
	/**
	 * Written into the header of every message that goes through sendWithRetry.
	 */
	protected byte[] loginToken;
	//网络连接
	protected NetworkConnection connection;

	/**
	 * Index into the settings' address list used by currentAddress; an index past the end gives an
	 * empty address.
	 */
	protected int addressIndex;
	// 事件监听
	protected IOnSessionEvent eventListener;
	//服务器推送
	protected INetworkServerPush serverPushListener;
	protected INetworkServerInfoPush serverInfoPushListener;
	//发送消息线程
	protected HsMessageThread senderThread;
	// 接收服务器返回消息的线程
	protected HsMessageThread dispatcherThread;

	/**
	 * Set by connectResponse.onDisconnected unless the session is destroyed; while true,
	 * sendToConnection writes only login messages.
	 */
	protected boolean disconnected;

	/**
	 * Function id of the last received message, kept so a disconnect that follows a kick-off push
	 * still reports USER_KICK_OFF.
	 */
	protected int lastFunctionId;

	/**
	 * Time of the last heartbeat result; -1 means none yet or reset after a heartbeat timeout,
	 * which makes sendHeartbeat send on its next call.
	 */
	protected long lastHeartbeatTime = -1;

	protected HsThreadPool threadPool;

	/**
	 * NEW and DESTROY keep requests out of messageQueue, INITIATING holds back non-login writes,
	 * and onTick acts only in INITIATED.
	 */
	protected IH5Session.SessionStatus status = IH5Session.SessionStatus.NEW;

	protected SessionSettings settings = new SessionSettings();
	//消息队列
	protected final HsSdkMessageQueue messageQueue;

	//默认不输出日志信息
	private  ILogListener logListener = new ILogListener.EmptyLogInterceptor();
	

	/**
	 * 构造会话对象。
	 */
	protected HsH5SessionBase() {
		// Replies are matched against this queue by sequence number; sendWithRetry and
		// takePendingMessage lock the queue object itself, the same monitor its own methods use,
		// so an add and a take cannot interleave.
		messageQueue = new HsSdkMessageQueue(this);

		// Until destroy, every connectivity broadcast goes through bindContext, which either
		// reconnects or reports the network as unavailable.
		networkReceiver = new BroadcastReceiver(){ 
			@Override 
			public void onReceive(Context context, Intent intent) { 
				bindContext(context);
			} 
		}; 
		H5Application.getInstance().registerNetworkReceiver(networkReceiver);
		
		
		// Sender-thread callback: a message is written only while connected, otherwise it is
		// dropped yet still reported as handled.
		sendCallback = new HsMessageThread.Callback() {

			@Override
			public boolean onMessage(HsSdkMessage message) {
				if (message == null) {
					return false;
				}
				if (connection != null && connection.isConnected()) {
					sendToConnection(message);
				}
				return true;
			}
		};
		dispatchCallback = new HsMessageThread.Callback() {

			@Override
			public boolean onMessage(HsSdkMessage message) {
				if (message == null) {
					return false;
				}
				// takePendingMessage returns the reply itself when no request with its sequence
				// number is queued, so unmatched replies such as pushes reach handleResponse as
				// their own request.
				HsSdkMessage request = takePendingMessage(message);
				if (message.isMessage()) {
					if (request != null) {
						handleResponse(message, request);
					} else {
						return true;
					}
				} else if (message.isSignal()) {
					// Signal frames go to the onMessage hook, which is empty in this class.
					HsH5SessionBase.this.onMessage(message);
				}
				return true;
			}

		};
		
		// 注册定时器，用于心跳发送及超时检查。
		HsSessionTimer.register(this);
		// Must run after both callbacks are assigned, because each worker thread keeps the
		// callback it is given at construction.
		ensureLoaded();
	}

	@Override
	public void setLogListener(ILogListener logListener) {
		if (logListener == null){
			return;
		}
		this.logListener = logListener;
	}
	
	
	@Override
	public void loadTemplates() {
		// Parses the templates stored under buildTemplateKey into the inherited bizTemplates, so
		// the result depends on the key prefix and current address.
		bizTemplates = new TemplateParser(buildTemplateKey()).parse();
	}

	@Override
	public IH5SessionSettings getSettings() {
		return settings;
	}

	/**
	 * 设置会话事件监听。
	 */
	@Override
	public void initiate(final IOnSessionEvent listener) {
		// In this class it only stores the listener; getLastError, bindContext and sendWithRetry
		// call it as their reconnect step.
		this.eventListener = listener;
	}

	/**
	 * Creates the pool and starts the sender and dispatcher threads; stopThreads undoes each of
	 * these.
	 */
	private void ensureLoaded() {
		threadPool = new HsThreadPool();
		senderThread = new HsMessageThread("sender", sendCallback);
		senderThread.start();
		// 消息回调线程
		dispatcherThread = new HsMessageThread("Dispatcher", dispatchCallback);
		dispatcherThread.start();
	}

	/**
	 * 停止工作线程。
	 */
	protected synchronized void stopThreads() {
		// 关闭线程池
		if (threadPool != null) {
			// shutdownNow drops sends still waiting in the pool, so their callbacks never fire.
			threadPool.shutdown();
			threadPool = null;
		}
		if (senderThread != null) {
			// 释放发送资源
			senderThread.stop();
			senderThread = null;
		}
		if (dispatcherThread != null) {
			// 释放接收资源
			dispatcherThread.stop();
			dispatcherThread = null;
		}
	}

	/**
	 * 获取会话的连接状态信息。
	 * @return
	 */
	@Override
	public SessionErrors getSessionError() {
		// Always SUCCESS; onDisconnected calls it and ignores the result.
		return SessionErrors.SUCCESS;
	}

	/**
	 * 重连当前会话，并获取连接错误信息。
	 * @return
	 */
	@Override
	public SessionErrors getLastError() {
		// Resets status to NEW and recreates the pool if stopThreads cleared it, without starting
		// new sender or dispatcher threads; CONNECT_FAILED is returned only when initiate throws.
		status = SessionStatus.NEW;
		if (threadPool == null) {
			threadPool = new HsThreadPool();
		}
		try {
			initiate(this.eventListener);
		} catch (Exception e) {
			e.printStackTrace();
			return SessionErrors.CONNECT_FAILED;
		}
		return SessionErrors.SUCCESS;
	}

	/**
	 * 关闭当前会话。
	 * @return
	 */
	@Override
	public void destroy() {
		// Teardown stops the threads, then the connection, the timer and the network receiver.
		// Removing the id lets HsSessionManager.getSession create a new session under the same id.
		stopThreads();
		if (connection != null) {
			connection.close();
			connection = null;
		}
		HsSessionTimer.unregister(this);
		H5Application.getInstance().unregisterNetworkReceiver(networkReceiver);
		status = SessionStatus.DESTROY;
		HsSessionManager.removeSession(sessionId);
	}

	protected NetworkConnection.IConnectResponse connectResponse = new NetworkConnection.IConnectResponse() {

		@Override
		public void onReceive(HsSdkMessage message) {
			// Read once into a local so a concurrent stopThreads clearing the field cannot cause a
			// null dereference after the check.
			HsMessageThread dispatcher = dispatcherThread;
			if (dispatcher == null) {
				return;
			}
			dispatcher.enqueue(message);
			if (message.getCommMessage() != null) {
				// Recorded after enqueueing; a kick-off (1008) raises USER_KICK_OFF here at once,
				// before the dispatcher has handled the message.
				lastFunctionId = message.getCommMessage().getFunctionId();
				if (lastFunctionId == KICK_OFF_FUNCTION_ID && eventListener != null)
					eventListener.onSessionEvent(SessionEvents.USER_KICK_OFF, null,
							HsH5SessionBase.this);
			}

		}

		@Override
		public void onDisconnected() {
			// Disconnects after destroy raise no events and leave the disconnected flag unchanged.
			if (status == SessionStatus.DESTROY) {
				return;
			}
			disconnected = true;
			getSessionError();
			if(lastFunctionId == KICK_OFF_FUNCTION_ID && eventListener != null)
				eventListener.onSessionEvent(SessionEvents.USER_KICK_OFF, null, HsH5SessionBase.this);
		}

		@Override
		public void onMessageSent(HsSdkMessage message) {
		}

		@Override
		public void onConnected() {
		}
	};

	/**
	 * Sets region id, the body's length, version 1 and the function id; body must not be null.
	 */
	protected HsProtoHeader buildHeader(byte regionId, int functionId, byte[] body) {
		HsProtoHeader header = new HsProtoHeader();
		header.setRegionId(regionId);
		header.setBodyLength(body.length);
		header.setVersion((short) 1);

		header.setFunctionId(functionId);
		return header;
	}

	protected void onMessage(HsSdkMessage message){
		
	}
	/**
	 * Wraps a raw body and header; unlike toSdkMessage, no comm message is attached.
	 */
	protected HsSdkMessage buildMessage(byte[] body, HsProtoHeader header) {
		HsSdkMessage message = new HsSdkMessage(this);
		message.setHeader(header);
		message.setBody(body);
		return message;
	}

	/**
	 * The comm message is serialized only to size the header; the message object, not those bytes,
	 * is attached.
	 */
	protected HsSdkMessage toSdkMessage(HsCommMessage commMessage) {
		HsSdkMessage message = new HsSdkMessage(this);
		HsProtoHeader header = buildHeader(
				HsSdkMessage.TYPE_MESSAGE,
				commMessage.getFunctionId(), 
				commMessage.toByteArray());
		message.setHeader(header);
		// 创建公共字段
		message.attachMessage(commMessage);
		return message;
	}

	/**
	 * Called by messageQueue.removeTimedOut on the timer thread while the queue lock is held; only
	 * messages with a callback are reported, as MSG_TIMEOUT.
	 */
	void onSendTimeout(HsSdkMessage message) {
		if (message != null && message.responseCallback != null) {
			log("[SP_TIMEOUT]functionId : " + message.getCommMessage().getFunctionId() + " sequenceNo : " + message.getMsgId());
			message.responseCallback.onResponse(MessageErrors.MSG_TIMEOUT, message.getCommMessage());
		}
	}

	void onSendFailed(HsSdkMessage message) {

	}


	protected HsSdkMessage takePendingMessage(HsSdkMessage message) {
		// 按序列号取出队列中对应的请求消息；队列中没有时返回传入的消息。
		if (message == null) {
			return null;
		}
		synchronized (messageQueue) {
			// take keeps the request queued when the reply's function id differs, so a later reply
			// can still match it.
			HsSdkMessage request = messageQueue.take(message);
			if (request == null) {
				return message;
			}
			return request;
		}
	}

	/**
	 * Runs on the dispatcher thread: logs the reply, then routes it by type and error number;
	 * exceptions are printed and swallowed so one bad reply does not end the dispatch.
	 */
	protected void handleResponse(HsSdkMessage resp, HsSdkMessage request) {
		try {
			long msgId = resp.getMsgId();
			HsCommMessage commMessage = resp.getCommMessage();
			if (commMessage == null) {
				return;
			}
			int type = commMessage.getType();
			// Integer.MIN_VALUE 表示没有错误号
			long errorNo = commMessage.getErrorNo();
			// Log labels follow the request's function id; replies to login requests and push
			// messages are not logged.
			if (HsH5SessionBase.HEARTBEAT_FUNCTION_ID == request.getCommMessage().getFunctionId()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("[HEARTBEAT_RECEIVED] ");
				stringBuilder.append("sequenceNo : ");
				stringBuilder.append(msgId);
				stringBuilder.append(" costTime : ");
				stringBuilder.append(request.getElapsedTime());
				stringBuilder.append("ms");
				log(stringBuilder.toString());
			} else if (HsH5SessionBase.TYPE_PUSH != type &&	HsH5SessionBase.LOGIN_FUNCTION_ID != request.getCommMessage().getFunctionId()){
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("[SP_RECEIVED] ");
				stringBuilder.append("functionId : ");
				stringBuilder.append(request.getCommMessage().getFunctionId());
				stringBuilder.append(" sequenceNo : ");
				stringBuilder.append(msgId);
				stringBuilder.append(" costTime : ");
				stringBuilder.append(request.getElapsedTime());
				stringBuilder.append("ms");
				// timeoutMillis is the timeout seconds × 1000, so with a 30 s timeout any
				// reply slower than 30000 ms is marked.
				if(request.getElapsedTime() > request.timeoutMillis)
				{
					stringBuilder.append(" 请求超时");
				}
				if (errorNo != Integer.MIN_VALUE) {
					String errorInfo = String.format(Locale.getDefault(),
							" ErrorNo: %d  , ErrorInfo: %s",
							errorNo, commMessage.getErrorInfo());
					stringBuilder.append(errorInfo);
				}
				log(stringBuilder.toString());
			}
			// Any error number other than Integer.MIN_VALUE, 0 included, is reported as
			// MSG_PARSE_FAIL, with the reply still passed along.
			if (errorNo != Integer.MIN_VALUE) {
				// Pushes go to listeners, never to a request callback: function 1004 to the
				// info-push listener, any other function id to the general push listener; a
				// missing listener drops the push.
				if (HsH5SessionBase.TYPE_PUSH == type) {
					 if (HsH5SessionBase.INFO_PUSH_FUNCTION_ID == commMessage.getFunctionId()) {
						if (serverInfoPushListener != null) {
							serverInfoPushListener.onInfoPush(MessageErrors.MSG_PARSE_FAIL, commMessage, HsH5SessionBase.this);
						}
					} else if (serverPushListener != null) {
						serverPushListener.onPush(MessageErrors.MSG_PARSE_FAIL, commMessage,HsH5SessionBase.this);
					}
				} else if (request != null && request.responseCallback != null) {
					request.responseCallback.onResponse(MessageErrors.MSG_PARSE_FAIL, commMessage);
				}
			} else {
				if (HsH5SessionBase.TYPE_PUSH == type) {
					if (HsH5SessionBase.INFO_PUSH_FUNCTION_ID == commMessage.getFunctionId()) {
						if (serverInfoPushListener != null) {
							serverInfoPushListener.onInfoPush(MessageErrors.MSG_SUCCESS, commMessage, HsH5SessionBase.this);
						}
					} else if (serverPushListener != null) {
						serverPushListener.onPush(MessageErrors.MSG_SUCCESS, commMessage, HsH5SessionBase.this);
					}
				} else if (request != null && request.responseCallback != null) {
					request.responseCallback.onResponse(MessageErrors.MSG_SUCCESS, commMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Final, yet assigned in the constructor body; networkReceiver stays registered until destroy.
	 */
	private final HsMessageThread.Callback sendCallback;
	private final HsMessageThread.Callback dispatchCallback;
	private final BroadcastReceiver networkReceiver;

	@Override
	public void send(HsCommMessage commMessage, INetworkResponse responseCallback) {
		final HsCommMessage message = commMessage;
		final INetworkResponse callback = responseCallback;
		// With no pool, after stopThreads or destroy, the message is dropped and the callback
		// never fires.
		if (threadPool != null) {
			ThreadPoolExecutor executor = threadPool.getExecutor();
			executor.execute(
					new Runnable() {
						@Override
						public void run() {
							sendWithRetry(message, callback, null, settings.getTimeout(), MAX_RETRY_COUNT);
						}
					});
		}
	}

	@Override
	public void send(HsCommMessage commMessage, INetworkResponse responseCallback, final Object tag) {
		final HsCommMessage message = commMessage;
		final INetworkResponse callback = responseCallback;
		if (threadPool != null) {
			ThreadPoolExecutor executor = threadPool.getExecutor();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					sendWithRetry(message, callback, tag, settings.getTimeout(), MAX_RETRY_COUNT);
				}
			});
		}
	}

	@Override
	public void sendWithRetry(HsCommMessage commMessage, INetworkResponse responseCallback, Object tag, int timeoutSeconds, int retryCount) {
		// setBytes(8, loginToken) puts the token into the header before conversion, so the
		// serialized message carries it.
		commMessage.getHeader().setBytes(8, loginToken);
		HsSdkMessage sdkMessage = toSdkMessage(commMessage);
		sdkMessage.tag = tag;
		sdkMessage.maxRetryCount = retryCount;
		// Converts seconds to milliseconds: a timeout of 30 becomes 30000, which the timeout
		// checks compare against.
		sdkMessage.timeoutMillis = timeoutSeconds * 1000;
		sdkMessage.responseCallback = responseCallback;
		// Elapsed time for the timeout checks and the cost logs counts from here.
		sdkMessage.setTimestamp(System.currentTimeMillis());

		// initiate runs synchronously on this thread; the connection is checked again below, so an
		// attempt that leaves it down takes the failure path.
		if (connection == null || !connection.isConnected())
			initiate(eventListener);
		
		if (HEARTBEAT_FUNCTION_ID == commMessage.getFunctionId()) {
			log("[HEARTBEAT_SEND] sequenceNo : " + sdkMessage.getMsgId());
		} else if (LOGIN_FUNCTION_ID != commMessage.getFunctionId()) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("[SP_SEND] ");
			stringBuilder.append("functionId : ");
			stringBuilder.append(commMessage.getFunctionId());
			stringBuilder.append(" sequenceNo : ");
			stringBuilder.append(sdkMessage.getMsgId());
			
			// Field 48 of the record, when present, is logged as the contract code.
			HsFieldItem contractItem = commMessage.getRecord().getField(48);
			if (HsNoneItem.INSTANCE != contractItem) {
				stringBuilder.append(" contractCode : {");
				stringBuilder.append(new String(contractItem.getBytes()));
				stringBuilder.append("}");
			}

			// For a sequence in field 20030, field 48 of each record is joined with commas, e.g.
			// two records holding A and B log contractCode : {A,B}.
			HsFieldItem contractArray = commMessage.getRecord().getField(20030);
			if (contractArray instanceof HsCommSequenceItem) {

				StringBuilder contractCode = new StringBuilder();
				for (int i = 0; i < ((HsCommSequenceItem) contractArray).getCount(); i++) {
					if (i == 0)
						contractCode.append(((HsCommSequenceItem) contractArray).getRecord(i).getString(48));
					else{
						contractCode.append(",");
						contractCode.append(((HsCommSequenceItem) contractArray).getRecord(i).getString(48));
					}
				}
				stringBuilder.append(" contractCode : {");
				stringBuilder.append(contractCode);
				stringBuilder.append("}");
			}
			
			log(stringBuilder.toString());
		}
		// 仅当连接存活时才进行数据发送，否则直接回调失败
		if (connection != null && connection.isConnected()) {
			// The message is queued before it is written, so a quick reply always finds it.
			synchronized (messageQueue) {
				// In NEW or DESTROY the request is written but not queued, so it is not matched by
				// sequence number and removeTimedOut never sees it.
				if (status != SessionStatus.NEW && status != SessionStatus.DESTROY && messageQueue != null) {
					messageQueue.add(sdkMessage);
				}
			}
			sendToConnection(sdkMessage);
		} else {
			log("[EVENT_CONNECTED_FAIL] sequenceNo : " + sdkMessage.getMsgId());
			// This calls back synchronously on the sending thread when a callback is given.
			if (responseCallback != null) {
				responseCallback.onResponse(MessageErrors.MSG_PARSE_FAIL, commMessage);
			}
		}
	}

	private void sendToConnection(HsSdkMessage message) {
		if (connection == null || !connection.isConnected()) {
			return;
		}
		// Login is exempt from the INITIATING and disconnected holds so the session can
		// authenticate while other traffic waits; a held message is not written here, and if it
		// was queued it stays there until it times out.
		if (message.getCommMessage().getFunctionId() != HsH5SessionBase.LOGIN_FUNCTION_ID) {
			if (status == SessionStatus.INITIATING || disconnected) {
				return;
			}
		}
		connection.send(message.encode());
		// Counts writes, not replies; resetRetry sets it back to 0.
		message.retryCount++;
	}

	/**
	 * Blocks the caller until a callback arrives or timeoutSeconds passes; replies are delivered
	 * on the dispatcher thread, so calling this there blocks its own reply until the wait ends.
	 */
	public HsSyncMessage sendSync(HsCommMessage commMessage, Object tag, int timeoutSeconds, int retryCount) {
		final HsSyncMessage result = new HsSyncMessage();
		sendWithRetry(commMessage, new INetworkResponse() {
			@Override
			public void onResponse(IH5Session.MessageErrors state, HsCommMessage msg) {
				synchronized (result) {
					result.setError(state);
					result.setMessage(msg);
					result.notify();
				}
			}
		}, tag, timeoutSeconds, retryCount);
		try {
			synchronized (result) {
				// 等待请求响应
				if (result.getError() == null) {
					// A timeoutSeconds of 0 gives wait(0), which waits until notified with no time
					// limit.
					result.wait(timeoutSeconds * 1000);
				}
				// If no callback arrived within timeoutSeconds, the result becomes MSG_TIMEOUT
				// and carries the request. The failure path calls back before the wait, so its
				// error is already set by then.
				if (result.getError() == null) {
					result.setError(MessageErrors.MSG_TIMEOUT);
					result.setMessage(commMessage);
				}
			}
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and a result without error becomes MSG_TIMEOUT.
			e.printStackTrace();
			Thread.currentThread().interrupt();
			synchronized (result) {
				if (result.getError() == null) {
					result.setError(MessageErrors.MSG_TIMEOUT);
					result.setMessage(commMessage);
				}
			}
		}
		return result;
	}

	@Override
	public void bindContext(Context context) {
		// Reconnects only when a network is available, the connection is missing or down and a
		// listener is set; with a network and a live connection nothing happens.
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (null != networkInfo && networkInfo.isAvailable()) {
			if ((connection == null || !connection.isConnected()) && eventListener != null) {
				new Thread() {
					@Override
					public void run() {
						initiate(eventListener);
					}
				}.start();
				// Raised right after the thread starts, so the listener hears it before initiate
				// has finished.
				log("[EVENT_RE_CONNECTED]");
				eventListener.onSessionEvent(SessionEvents.RE_CONNECETED, null, this);
			}
		} else {
			log("[EVENT_NETWORK_UNAVAILABLE]");
			if (eventListener != null)
				eventListener.onSessionEvent(SessionEvents.NETWORK_UNAVAILABLE, null, this);
		}
	}

	/**
	 * Goes through the sender thread, which writes only while connected; ignored after
	 * stopThreads.
	 */
	protected void enqueueSend(HsSdkMessage message) {
		if (senderThread != null) {
			senderThread.enqueue(message);
		}
	}

	/**
	 * 获取当前会话的状态。
	 * @return
	 */
	@Override
	public SessionStatus getStatus() {
		return status;
	}
	
	@Override
	public boolean registerServerPush(INetworkServerPush pushListener) {
		serverPushListener = pushListener;
		return true;
	}

	@Override
	public boolean registerInfoPush(INetworkServerInfoPush pushListener) {
		serverInfoPushListener = pushListener;
		return true;
	}

	@Override
	public void onTick() {
		// Runs on the shared timer thread about every 1200 ms; expired requests are removed before
		// the heartbeat check.
		if (status == SessionStatus.INITIATED) {
			messageQueue.removeTimedOut();
			sendHeartbeat(false);
		}
	}

	/**
	 * 当前会话中的当前地址。
	 * @return
	 */
	protected String currentAddress() {
		// Host and port are joined with no separator; an index past the list gives an empty
		// string, leaving the template key without an address part.
		if (settings.getAddresses().size() > addressIndex) {
			NetworkAddr addr = settings.getAddress(addressIndex);
			return addr.getHost() + addr.getPort();
		}
		return "";
	}

	/**
	 * 获取用于存储协议字典的键。
	 * @return
	 */
	private String buildTemplateKey() {
		if (settings != null) {
			return settings.getKeyPrefix() + TEMPLATE_NAME + currentAddress();
		}
		return null;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * 发送一次心跳请求，仅当时机已到或敦促发送时才会发送。
	 * @param hurry 是否是敦促发送
	 */
	public void sendHeartbeat(boolean hurry) {
		// Only while connected; the time since the last heartbeat result decides between sending
		// and closing.
		if (connection != null && connection.isConnected()) {
			long time = System.currentTimeMillis() - lastHeartbeatTime;
			// Sends on the first call (-1), when hurried, or once the interval has passed but no
			// more than 60000 ms have; e.g. with the last result 61000 ms ago the else branch
			// closes the connection and resets to -1. Until a result refreshes the time, each tick
			// inside the window sends another heartbeat.
			if (lastHeartbeatTime == -1
					|| (settings != null && time >= settings.getHeartbeatInterval() && time <= 60000)
					|| hurry) {
				HsCommMessage heartbeat = newMessage(3,
						HEARTBEAT_FUNCTION_ID, 0);
				// A timeout of 60 means 60000 ms, but removeTimedOut skips heartbeats. The time is
				// refreshed on any result, including failure.
				sendWithRetry(heartbeat, new INetworkResponse() {

					@Override
					public void onResponse(IH5Session.MessageErrors result,
								  HsCommMessage msg) {
						lastHeartbeatTime = System.currentTimeMillis();
					}
				}, null, 60, 1);
			} else if (lastHeartbeatTime != -1 && time > 60000) {
				log("[HEARTBEAT_TIMEOUT]");
				lastHeartbeatTime = -1;
				connection.close();
			}
		}
	}
	
	protected void log(String msg){
		if (TextUtils.isEmpty(msg)){
			return;
		}
		// Every log line goes out at INFO level.
		logListener.log(msg, Log.INFO);
	}
}
