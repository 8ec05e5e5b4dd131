/*
 * Fetches session settings from the server. Only the timezone offset, signature and challenge are
 * kept in the user profile. Network errors are ignored.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.database.UserProfile;

/**
 * 同步操作
 */
public final class SyncOperation extends NetOperation {

	public SyncOperation() {
		expectedStatus = 115;
	}
	
	public final void execute() {
		byte[] req = (new DataWriter()).writeByte(115).toByteArray();
		NetworkManager.getInstance().send(0, new NetworkRequest(req, 2, this));
	}	

	public final void onNetworkError(NetworkRequest packet) {
		// do nothing
	}
	
	public final void onResponse(NetworkRequest packet, DataReader reader) throws Exception {
		super.onResponse(packet, reader);	
		
		byte code = reader.readByte();
		switch(code) {
		case 0:
			// The fields are read in a fixed order: string, long, string, short, timezone byte,
			// four bytes, signature, challenge. Unused fields are read only to advance the reader.
			reader.readString();
			reader.readLong();
			reader.readString();
			reader.readShort();
			byte timezoneOffset = reader.readByte();
			reader.readByte();
			reader.readByte();
			reader.readByte();
			reader.readByte();
			
			String signature = reader.readString();
			String challenge = reader.readString();
				
			UserProfile.setTimezoneOffset(timezoneOffset);
			UserProfile.getInstance().setChallenge(challenge);
			UserProfile.getInstance().setSignature(signature);
			break;
			
		default:
			super.handleError(code, "Receive Message Error");
		}		
	}	
}
