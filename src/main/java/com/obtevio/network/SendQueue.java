/*
 * Send queue that gives each packet a sequential id and keeps it queued until it is removed by
 * that id. poll rotates the head to the tail, so repeated batches cycle through the pending
 * packets. Enqueuing can wake the network manager, and a failed batch notifies each packet's
 * listener before telling the manager the batch is done.
 */
package com.obtevio.network;

import com.obtevio.operation.ResponseListener;

import java.util.Enumeration;

/**
 * 发送队列
 */
public final class SendQueue extends MessageQueue {

	private int nextId = 0;

	public SendQueue(ResponseListener callback, int capacity, String name, String description) {
		super(callback, capacity, name, description);
	}

	/**
	 * @see com.obtevio.network.MessageQueue#finishBatch(NetworkRequest[])
	 */
	protected final void finishBatch(NetworkRequest[] batch) {
		// Non-null packets get notifyFailure unless the manager is stopped. The manager is told
		// the batch finished in both cases.
		for (int i = 0; i < batch.length; i++) {
			if (batch[i] != null && !NetworkManager.getInstance().isStopped()) {
				batch[i].notifyFailure();
			}
		}
		NetworkManager.getInstance().onBatchFinished();
	}

	/**
	 * @see com.obtevio.network.MessageQueue#removePacket(NetworkRequest)
	 */
	public final synchronized boolean removePacket(NetworkRequest packet) {
		return removeById(packet.getId());
	}
	
	/**
	 * 根据发送的id移除一个包
	 * @param id
	 */
	private synchronized boolean removeById(int id) {
		// Removes only the first packet with a matching id and reports whether one was found.
		int index = 0;
		Enumeration e = items.elements();
		while(e.hasMoreElements()) {
			NetworkRequest p = (NetworkRequest)e.nextElement();
			if(p.getId() == id) {
				items.removeElementAt(index);
				return true;
			}
			index ++;
		}
		return false;
	}

	/**
	 * 是否还有待发送的包
	 */
	protected final boolean hasPending() {
		return getSize() > 0;
	}

	/**
	 * 入队并通知网络管理器，返回分配的id
	 * @param packet
	 * @return
	 * @throws IllegalArgumentException
	 */
	public final int enqueueAndWake(NetworkRequest packet) throws IllegalArgumentException {
		int id = enqueue(packet);
		NetworkManager.wakeUp();
		return id;
	}

	/**
	 * 清除全部数据
	 */
	public final void clear() {
		items.removeAllElements();
	}

	/**
	 * 为包分配id并入队
	 */
	public final synchronized int enqueue(NetworkRequest packet) throws IllegalArgumentException {
		// Ids start at 0 and increase by one on each enqueue. The id returned is the value before
		// the increment.
		packet.setId(nextId);
		items.addElement(packet);
		return nextId++;
	}

	/**
	 * @see com.obtevio.network.MessageQueue#poll()
	 */
	protected final synchronized NetworkRequest poll() {
		// The packet is moved to the tail, not removed. For example, polling [A,B,C] twice returns
		// A then B and leaves [C,A,B].
		NetworkRequest packet = (NetworkRequest)items.elementAt(0);
		items.removeElementAt(0);
		items.addElement(packet);	//放到最后去
		return packet;
	}	

}
