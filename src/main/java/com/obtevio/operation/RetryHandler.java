/*
 * Keeps re-sending a request on queue 2 after network errors or a reply that asks for a retry.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;

/**
 * 重试句柄
 */
public final class RetryHandler implements ResponseListener {

	public final void onNetworkError(NetworkRequest request) {
		NetworkManager.getInstance().send(2, request);
	}

	public final void onResponse(NetworkRequest request, DataReader reader) {
		// The first byte is skipped. The next one is read unsigned, so it is between 0 and 255.
		reader.readByte();
		int responseCode = reader.readUnsignedByte();
		
		switch (responseCode) {
			case -1:
			case 1:
				// A result of 1 puts the same request back on queue 2. 0 and other values end the
				// handling.
				NetworkManager.getInstance().send(2, request);
				break;
			case 0:
				return;
			default:
				break;
		}
	}
}
