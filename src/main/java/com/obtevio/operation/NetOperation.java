/*
 * Base for operations whose replies begin with an echoed status byte. onResponse reads that byte
 * and throws if it differs from the expected one.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;

/**
 * 检查响应码的网络操作
 */
public abstract class NetOperation extends BaseOperation implements ResponseListener {

	/**
	 * 执行操作
	 */
	public abstract void execute();
	
	/**
	 * @see com.obtevio.operation.ResponseListener#onNetworkError(NetworkRequest)
	 */
	public abstract void onNetworkError(NetworkRequest request);
	
	/**
	 * @see com.obtevio.operation.ResponseListener#onResponse(NetworkRequest, com.obtevio.util.DataReader)
	 */
	public void onResponse(NetworkRequest request, DataReader reader)
			throws Exception {
		// 获取响应码
		responseStatus = reader.readByte();
		
		// Subclasses call this first, so a mismatch stops them before they parse anything. On
		// success the reader is left at the result code.
		if(!statusMatches()) {
			throw new Exception();
		}
	}
}
