/*
 * Ends the application. It first notifies the server when the network is active, and otherwise
 * exits at once.
 */
package com.obtevio.operation;

import com.obtevio.Obtevio;
import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.view.Navigator;

/**
 * 退出操作
 */
public final class ExitOperation extends WaitingOperation implements ResponseListener {

	public final void onNetworkError(NetworkRequest request) {
		// A network error is treated like a reply. onResponse reads nothing, so the null reader is
		// not used.
		onResponse(request, null);
	}

	public ExitOperation() {
		super("Exit");
		expectedStatus = 5;
	}

	public final void onResponse(NetworkRequest request, DataReader reader) {
		Navigator.endWaitAndPop();
		Obtevio.getMidlet().notifyDestroyed();
	}

	protected final void sendRequest() {
		if (NetworkManager.getInstance().isActive()) {
			DataWriter dw = new DataWriter();
			byte[] data = dw.writeByte(5).toByteArray();
			NetworkRequest request = new NetworkRequest(data, 2, this);
			// The exit packet is queued on queue 0. The network is then marked inactive.
			NetworkManager.getInstance().send(0, request);
			NetworkManager.getInstance().setActive(false);
		} else {
			// With no active session, the app exits without sending anything.
			onResponse(null, null);
		}
	}
}
