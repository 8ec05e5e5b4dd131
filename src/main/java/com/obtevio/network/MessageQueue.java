/*
 * Base for queues that hold pending network requests. takeBatch takes up to capacity requests
 * through the subclass's poll and gives each one a queue and a listener if it has none.
 * handleBatch then feeds a single response reader to every request in the batch.
 */
package com.obtevio.network;

import com.obtevio.operation.ResponseListener;
import com.obtevio.util.DataReader;

import java.util.Vector;

/**
 * 发送队列抽象类
 * 
 * @see com.obtevio.network.SendQueue
 */
public abstract class MessageQueue {

	protected ResponseListener callback;
	protected String name;
	protected String description;
	protected int capacity;
	protected Vector items = new Vector();

	public MessageQueue(ResponseListener callback, int capacity, String name, String description) {
		this.callback = callback;
		this.capacity = capacity;
		this.name = name;
		this.description = description;
	}

	/**
	 * 出队列，外部调用
	 */
	public NetworkRequest[] takeBatch() {
		// The batch length is capped at capacity. For example, 7 queued items with capacity 5 give
		// a batch of 5. An empty queue gives an empty array.
		int size = this.getSize();
		if (size > this.capacity) {
			size = this.capacity;
		}

		NetworkRequest[] batch = new NetworkRequest[size];
		NetworkRequest packet;
		for (int i = 0; i < size; i++) {
			packet = poll();
			// A null from poll is still stored in the batch, so later loops must skip null slots.
			if (packet != null) {
				// 设置所属队列
				if (packet.getQueue() == null) {
					packet.setQueue(this);
				}
				// 设置回调接口
				if (packet.getListener() == null) {
					packet.setListener(this.callback);
				}
			}
			batch[i] = packet;
		}
		return batch;
	}

	/**
	 * 队列大小
	 * @return
	 */
	public final int getSize() {
		return this.items.size();
	}

	/**
	 * 移除一个包
	 * @param packet
	 * @return
	 */
	public abstract boolean removePacket(NetworkRequest packet);

	/**
	 * 通知一批结束的请求
	 * @param batch
	 */
	protected abstract void finishBatch(NetworkRequest[] batch);

	protected abstract NetworkRequest poll();

	/**
	 * 处理一批请求的响应
	 * @param batch
	 * @param reader
	 * @throws Exception
	 */
	protected void handleBatch(
		NetworkRequest[] batch,
		DataReader reader) throws Exception {
		// All requests read from the same reader in batch order, so each must consume exactly its
		// own part of the response. Dispatch is skipped once the manager reports it is stopped.
		for (int i = 0; i < batch.length; i++) {
			if (batch[i] != null && !NetworkManager.getInstance().isStopped()) {
				batch[i].handleResponse(reader);
			}
		}
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDescription() {
		return description;
	}

}
