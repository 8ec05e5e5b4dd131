/*
 * Paces retries by waiting on a private monitor for a time that grows in stages. backoff waits and
 * then advances the counters, wakeUp ends a current wait early, and reset goes back to the first
 * stage.
 */
package com.obtevio.network;

import com.obtevio.operation.MessageSyncOperation;

/**
 * 后退定时器
 */
public final class BackoffTimer {

	private int[] lock = new int[0];

	/**
	 * Waits in milliseconds, indexed by stage.
	 */
	private static final int[] timeouts = { 40000, 120000, 240000 };

	private byte attempts = 0;

	private int stage = 0;

	private MessageSyncOperation syncOperation = new MessageSyncOperation();

	protected final NetworkRequest nextPacket() {
		return syncOperation.buildRequest();
	}

	/**
	 * 后退
	 * @throws InterruptedException
	 */
	public final void backoff() throws InterruptedException {
		synchronized (lock) {
			lock.wait(timeouts[stage]);
		}
		synchronized (this) {
			// Once the last stage is reached, counting stops. From a reset, calls 1 to 5 each wait
			// 40000, calls 6 to 9 wait 120000, and every later call waits 240000.
			if (stage < timeouts.length - 1) {
				attempts++;
				if (attempts >= 5) {
					attempts = 1;
					stage++;
				}
			}
		}
	}

	/**
	 * 结束后退定时器
	 */
	public final void wakeUp() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 重新设置后退次数
	 */
	public final synchronized void reset() {
		attempts = 0;
		stage = 0;
	}

}
