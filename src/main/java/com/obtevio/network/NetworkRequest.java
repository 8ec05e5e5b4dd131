package com.obtevio.network;

import com.obtevio.operation.ResponseListener;
import com.obtevio.util.DataReader;

/**
 * 网络请求：一条命令的数据，发送失败后的重试次数和响应监听器
 */
public final class NetworkRequest {

	private byte[] data;

	private int tries;

	private ResponseListener listener;

	private MessageQueue queue;

	private int id;

	private boolean answered;

	/**
	 * @param data 请求数据（命令字节开头）
	 * @param tries 交换失败后再发送的次数
	 * @param listener 响应监听器
	 */
	public NetworkRequest(byte[] data, int tries, ResponseListener listener) {
		this.data = data;
		this.tries = tries;
		this.listener = listener;
	}

	public final byte[] getData() {
		return data;
	}

	public final int getId() {
		return id;
	}

	/**
	 * 入队时由发送队列编号，重新入队的请求还没有响应
	 * @param id
	 */
	public final void setId(int id) {
		this.id = id;
		this.answered = false;
	}

	public final MessageQueue getQueue() {
		return queue;
	}

	public final void setQueue(MessageQueue queue) {
		this.queue = queue;
	}

	public final ResponseListener getListener() {
		return listener;
	}

	public final void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * 收到响应：离开队列，再由监听器读取响应
	 * @param reader
	 * @throws Exception
	 */
	public final void handleResponse(DataReader reader) throws Exception {
		answered = true;
		if (queue != null) {
			queue.removePacket(this);
		}
		listener.onResponse(this, reader);
	}

	/**
	 * 交换失败：还有重试次数时留在队列中再次发送，否则离开队列并通知监听器
	 */
	public final void notifyFailure() {
		if (answered) {
			return;
		}
		if (tries > 0) {
			tries--;
			return;
		}
		if (queue != null) {
			queue.removePacket(this);
		}
		listener.onNetworkError(this);
	}
}
