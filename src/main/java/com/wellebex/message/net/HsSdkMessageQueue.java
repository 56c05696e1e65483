/*
 * Keeps sent requests awaiting replies, both in a list in send order and in a map keyed by message
 * id as a string. The session adds requests as they are sent and takes them back when a reply with
 * the same id arrives. On each timer tick it removes expired requests, reporting them through the
 * session. Mutating methods lock this queue object, the same monitor the session locks around add
 * and take.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 发送队列。<br>
 * 这是一个固定队列，长度即为 MAX_SIZE ，当超过长度时，会删除最早发送的消息。
 */
public class HsSdkMessageQueue {
	private static final int MAX_SIZE = 30;
	private final LinkedList<HsSdkMessage> messages; 
	private final HashMap<String, HsSdkMessage> messagesById;	
	private final HsH5SessionBase session;
	
	/**
	 * 创建一个发送队列。
	 * @param session 队列所属的会话
	 */
	public HsSdkMessageQueue(HsH5SessionBase session) {
		this.session = session;
		messages = new LinkedList<HsSdkMessage>();
		messagesById = new HashMap<String, HsSdkMessage>();
	}
	
	/**
	 * 添加一个消息到该队列中
	 * @param message
	 */
	public void add(HsSdkMessage message) {
		if (message == null) {
			return;
		}
		synchronized (this) {
			String key = String.valueOf(message.getMsgId());
			if (messagesById.containsKey(key)) {
				return;
			}
			
			// The size check runs before the add, so the list reaches 31 entries and each later
			// add first evicts the oldest; evicted requests get no callback.
			if (messages.size() > MAX_SIZE) {
				long id = messages.removeFirst().getMsgId();
				messagesById.remove(String.valueOf(id));
			}
			
			messages.add(message);
			messagesById.put(key, message);			
		}
	}	
	
	/**
	 * 重设所有队内消息的重试次数为0，并刷新时间戳
	 */
	public void resetRetry() {
		synchronized (this) {
			int size = messages.size();
			for (int i = 0; i < size; i++) {
				messages.get(i).retryCount = 0;
				// A fresh timestamp restarts each message's elapsed time, and so its timeout.
				messages.get(i).setTimestamp(System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * 获取队内的一条消息
	 * @param message
	 * @return
	 */
	public HsSdkMessage take(HsSdkMessage message) {
		synchronized (this) {
			String key = String.valueOf(message.getMsgId());
			if (messagesById.containsKey(key)) {
				HsSdkMessage takeMessage = messagesById.get(key);
				// When the reply's function id differs, the request is returned but kept queued; a
				// reply without a comm message always removes it.
				if (null != message.getCommMessage() && takeMessage.getCommMessage().getFunctionId() != message.getCommMessage().getFunctionId()) {
					return takeMessage;
				}
				messagesById.remove(key);
				messages.remove(takeMessage);
				return takeMessage;
			}
			return null;
		}
	}
	
	/**
	 * 队列是否为空
	 * @return
	 */
	public boolean isEmpty() {
		return messages.isEmpty();
	}
	
	/**
	 * 移除队内所有超时的消息，并对被移除的对象执行相应的回调通知。<br>
	 * 请注意，heartbeat 消息没有 timeout
	 * @see HsH5SessionBase#onSendTimeout(HsSdkMessage)
	 * @see HsH5SessionBase#onSendFailed(HsSdkMessage)
	 */
	protected void removeTimedOut() {
		synchronized (this) {
			if (messages.isEmpty()) {
				return;
			}
		}
		
		ArrayList<HsSdkMessage> timeouts = new ArrayList<HsSdkMessage>();
		synchronized (this) {
			for (HsSdkMessage message : messages) {
				// Heartbeats never expire here; sendHeartbeat's own 60000 ms check covers them.
				if (message.getCommMessage().getFunctionId() == HsH5SessionBase.HEARTBEAT_FUNCTION_ID) {
					continue;
				}
				
				// Session callbacks run while this lock is held, so
				// they must not block.
				if (message.getElapsedTime() >= message.timeoutMillis) {
					if (message.isMessage()) {
						session.onSendTimeout(message);
					} else if (message.isSignal()) {
						session.onSendFailed(message);
					}				
					timeouts.add(message);
				}
			}
			if (timeouts.isEmpty()) {
				return;
			}
			
			messages.removeAll(timeouts);
			for (HsSdkMessage timeout : timeouts) {
				messagesById.remove(String.valueOf(timeout.getMsgId()));
			}
		}
	}

	public HsSdkMessage peekLast() {
		if (messages == null || messages.isEmpty()) {
			return null;
		}
		return messages.getLast();
	}
	
	public synchronized void removeByFunctionId(int commMessagId)
	{
	    Iterator<HsSdkMessage> iterator = messages.iterator();
	    while (iterator.hasNext()) {
	        // Compares each message's type, not its function id, with the argument.
	        if (iterator.next().getCommMessage().getType() == commMessagId) {
	            iterator.remove();
            }
        }
	}

	public int size() {
		return messages == null ? 0 : messages.size();
	}

	public synchronized HsSdkMessage removeAt(int position) {
		// An out-of-range position throws, as LinkedList.remove does.
		return messages == null ? null : messages.remove(position);
	}
}
