/*
 * Checks that the server can be reached by sending a fixed three-byte packet. Any reply counts as
 * success and leads to the given next screen. A network error returns to setup form 1.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;
import com.obtevio.view.SetupForm;

import javax.microedition.lcdui.Displayable;

/**
 * 网络测试
 */
public final class NetworkTestOperation extends WaitingOperation
		implements ResponseListener {

	private Displayable nextScreen;

	public NetworkTestOperation(Displayable nextScreen) {
		super("Now testing, please wait.");
		this.nextScreen = nextScreen;

		// 设置期望返回码
		expectedStatus = 0;
	}

	protected final void sendRequest() {
		// 发送测试数据包
		byte[] heartBeat = { 0, 0, 0 };
		NetworkRequest request = new NetworkRequest(heartBeat, 2,
				this);
		NetworkManager.getInstance().send(0, request);
	}

	public final void onNetworkError(NetworkRequest request) {
		Navigator.endWaitAndPop();
		AlertDialog
				.showWithReturn(
						"wap setup",
						"You can't connect to the server. \r\n\r\nPlease change your network config!!!",
						new SetupForm(1));
	}

	public final void onResponse(NetworkRequest request,
			DataReader reader) throws Exception {
		// The reply is not read, so its content never affects the result.
		Navigator.endWaitAndPop();
		AlertDialog
				.showWithReturn(
						"wap setup",
						"You can connect to the server. \r\n\r\nPlease continue what you were doing.",
						nextScreen);
	}

}
