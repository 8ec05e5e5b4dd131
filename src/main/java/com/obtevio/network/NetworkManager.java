package com.obtevio.network;

import com.obtevio.database.UserProfile;
import com.obtevio.operation.RetryHandler;
import com.obtevio.util.DataReader;
import com.obtevio.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 网络管理器：一个网络线程，三个发送队列（0 控制，1 用户数据，2 重试），
 * 每次HTTP交换发送各队列的一批请求，并按同样的顺序处理响应
 */
public final class NetworkManager implements Runnable {

	/**
	 * Created lazily by getInstance; every caller shares this one manager and its network thread.
	 */
	private static NetworkManager instance;

	/**
	 * 一次交换中各队列的顺序
	 */
	private static final int[] ORDER = { 1, 0, 2 };

	/**
	 * Used only when the profile is CMWap; the real server then goes in the X-Online-Host header.
	 */
	private static final String WAP_GATEWAY = "http://10.0.0.172:80/";

	/**
	 * The index here is the queue number given to send; queue 0 also takes the poll packets made
	 * by the timer.
	 */
	private final SendQueue[] queues = {
		new SendQueue(new RetryHandler(), 10, "control", "login, sync and message poll"),
		new SendQueue(new RetryHandler(), 10, "data", "user data"),
		new SendQueue(new RetryHandler(), 10, "retry", "requests sent again") };

	private final BackoffTimer timer = new BackoffTimer();

	/**
	 * The network thread waits on this when it has nothing to send; wakeUp notifies it.
	 */
	private final Object lock = new Object();

	private Thread thread;

	/**
	 * Set before the thread starts and cleared by shutdown; the loop ends once it is false.
	 */
	private boolean running;

	private boolean active;

	private boolean connected;

	/**
	 * Set by stopNetwork and cleared by startNetwork; while set, no poll is sent, but queued
	 * requests still go out.
	 */
	private boolean stopped;

	private boolean foreground = true;

	/**
	 * Null means not logged in. It is taken from the Session response header, sent back with every
	 * later request, and cleared by disconnect.
	 */
	private String session;

	private NetworkManager() {
	}

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * 请求入队并唤醒网络线程
	 * @param queue 队列编号
	 * @param request
	 */
	public final void send(int queue, NetworkRequest request) {
		// The queue is set before enqueueing, so the request knows its queue before the network
		// thread can take it. Only 0 to 2 are valid numbers.
		request.setQueue(queues[queue]);
		queues[queue].enqueueAndWake(request);
	}

	/**
	 * 结束网络线程的等待
	 */
	public static void wakeUp() {
		// Both waits end: the timer's backoff and the idle wait on lock.
		NetworkManager manager = getInstance();
		manager.timer.wakeUp();
		synchronized (manager.lock) {
			manager.lock.notifyAll();
		}
	}

	public final synchronized void startNetwork() {
		stopped = false;
		foreground = true;
		// A thread is made only while none exists; later calls only reset the flags. running is
		// set first so the new loop does not end at once.
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * 用户取消等待：清空队列，丢弃还未到达的响应
	 */
	public final void stopNetwork() {
		// stopped is set before the queues are cleared, so the loop cannot fall into a poll in
		// between.
		stopped = true;
		clearQueues();
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isLoggedIn() {
		return session != null;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final void onMessagesReceived() {
		timer.reset();
	}

	public final void onBatchFinished() {
		connected = false;
	}

	public final void setServer(String address) {
		UserProfile.setServer(address);
	}

	public final void logout() {
		disconnect();
	}

	/**
	 * With active false no more polls are made; with session null the next request goes without a
	 * Session header.
	 */
	public final void disconnect() {
		active = false;
		session = null;
		clearQueues();
	}

	public final void shutdown() {
		running = false;
		wakeUp();
	}

	private void clearQueues() {
		for (int i = 0; i < queues.length; i++) {
			queues[i].clear();
		}
	}

	private boolean hasPending() {
		for (int i = 0; i < queues.length; i++) {
			if (queues[i].hasPending()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The order of the steps matters: pending requests first, then a poll when active, in the
	 * foreground and not stopped, otherwise an idle wait. Any Throwable is logged so the thread
	 * survives it.
	 */
	public final void run() {
		while (running) {
			try {
				if (hasPending()) {
					exchange();
				} else if (active && foreground && !stopped) {
					timer.backoff();
					// Checked again after the backoff, since shutdown or disconnect may have come
					// during it.
					if (running && active) {
						send(0, timer.nextPacket());
					}
				} else {
					synchronized (lock) {
						// Checked again under the lock: a shutdown sets running and then notifies
						// under this lock, so it cannot be missed between the outer check and the
						// wait.
						if (running && !hasPending()) {
							lock.wait();
						}
					}
				}
			} catch (Throwable e) {
				TimeUtil.log("network: " + e);
			}
		}
	}

	/**
	 * 一次HTTP交换：发送各队列的一批请求，按顺序处理响应
	 */
	private void exchange() {
		// batches[i] belongs to queue ORDER[i] and is null when that queue had nothing. post
		// writes the batches in this order and the responses are read back in the same order.
		NetworkRequest[][] batches = new NetworkRequest[ORDER.length][];
		for (int i = 0; i < ORDER.length; i++) {
			if (queues[ORDER[i]].hasPending()) {
				batches[i] = queues[ORDER[i]].takeBatch();
			}
		}

		// Counts the batches whose responses were handled. On failure only the rest are finished.
		// For example, if batch 0 was handled and batch 1 throws, handled is 1 and batches 1 and 2
		// get finishBatch.
		int handled = 0;
		HttpConnection c = null;
		try {
			// c is assigned inside the call so that finally can close it even when post throws.
			byte[] answer = post(c = open(), batches);
			// Set only after a full HTTP 200 answer has been read.
			connected = true;
			DataReader reader = new DataReader(answer);
			for (; handled < batches.length; handled++) {
				if (batches[handled] != null) {
					queues[ORDER[handled]].handleBatch(batches[handled], reader);
				}
			}
		} catch (Throwable e) {
			TimeUtil.log("exchange failed: " + e);
			for (; handled < batches.length; handled++) {
				if (batches[handled] != null) {
					queues[ORDER[handled]].finishBatch(batches[handled]);
				}
			}
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * 打开到服务器的连接，CMWap时经由WAP网关
	 */
	private HttpConnection open() throws IOException {
		String server = UserProfile.getInstance().getServer();
		HttpConnection c;
		if (UserProfile.getInstance().isCmwap()) {
			c = (HttpConnection) Connector.open(WAP_GATEWAY);
			c.setRequestProperty("X-Online-Host", server);
		} else {
			c = (HttpConnection) Connector.open("http://" + server + "/");
		}
		return c;
	}

	/**
	 * 发送请求体：每个请求先写长度（short）再写数据；返回响应体
	 */
	private byte[] post(HttpConnection c, NetworkRequest[][] batches) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(buffer);
		for (int i = 0; i < batches.length; i++) {
			for (int j = 0; batches[i] != null && j < batches[i].length; j++) {
				byte[] data = batches[i][j].getData();
				// Each request is framed as a 2-byte big-endian length and then its bytes. A
				// 300-byte request gives 0x01 0x2C and then 300 bytes. Lengths must fit in 16
				// bits.
				body.writeShort(data.length);
				body.write(data);
			}
		}
		// The whole body is buffered first so that Content-Length can be set before sending.
		byte[] data = buffer.toByteArray();

		c.setRequestMethod(HttpConnection.POST);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		c.setRequestProperty("Content-Length", String.valueOf(data.length));
		if (session != null) {
			c.setRequestProperty("Session", session);
		}
		OutputStream out = c.openOutputStream();
		out.write(data);
		out.close();

		// Any status other than 200 throws, so exchange finishes every batch without reading a
		// response.
		if (c.getResponseCode() != HttpConnection.HTTP_OK) {
			throw new IOException("HTTP " + c.getResponseCode());
		}
		// A new token replaces the session; without the header the current one is kept.
		String token = c.getHeaderField("Session");
		if (token != null) {
			session = token;
		}

		InputStream in = c.openInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] chunk = new byte[512];
		int n;
		// The loop ends when read returns -1 at the end of the stream.
		while ((n = in.read(chunk)) > 0) {
			answer.write(chunk, 0, n);
		}
		in.close();
		return answer.toByteArray();
	}
}
