package com.obtevio.operation;

import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;

/**
 * The listener to listen response.
 * 
 */
public interface ResponseListener {

    /**
     * Called when response is received.
     * 
     * @param request the original request.
     * @param reader the input stream in which response info is encoded.
     * @throws Exception if any error occurs during 
     * response processing.
     */
    void onResponse(NetworkRequest request, DataReader reader) throws Exception;

    /**
     * Called when network error occurs.
     * 
     * @param request the original request.
     */
    void onNetworkError(NetworkRequest request);
}
