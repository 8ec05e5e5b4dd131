/*
 * Asks the server to send the user's password by SMS. The identity is stored locally first. Codes
 * 0, 1 and -1 each show an alert that returns to setup form 1. -2 switches server and runs the
 * whole operation again.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.database.UserProfile;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;
import com.obtevio.view.SetupForm;

/**
 * 密码恢复
 */
public final class PasswordRecoveryOperation extends WaitingOperation implements ResponseListener {
	
	private String countryCode;	
	private String phoneNumber;

	public PasswordRecoveryOperation(String countryCode, String phoneNumber) {
		super("Please wait..");
		expectedStatus = 4;
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}
	
	protected final void sendRequest() {
		// The identity is stored before sending, whatever the reply.
		UserProfile.updateIdentity(countryCode, phoneNumber);
		
		DataWriter dw = new DataWriter();
		byte[] req = dw.writeByte(4).writeString(countryCode + phoneNumber)
				.toByteArray();
		NetworkManager.getInstance().send(0, new NetworkRequest(req, 2, this));
	}
	
	/**
	 * @see com.obtevio.operation.ResponseListener#onNetworkError(NetworkRequest)
	 */
	public final void onNetworkError(NetworkRequest request) {
		Navigator.endWaitAndPop();
		AlertDialog.showWithReturn("Get Password Error", "Net error, fail to connect to server.", new SetupForm(1));

	}
	
	/**
	 * @see com.obtevio.operation.ResponseListener#onResponse(NetworkRequest,DataReader)
	 */
	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {
		
		super.onResponse(request, reader);		
		
		byte responseCode = reader.readByte();

		String title, message;
		SetupForm modifyForm;
		
		switch(responseCode) {
			case 0:
				Navigator.endWaitAndPop();
				title = "Get Password Success";
				message = "Get password order has been accepted, please wait for the sms with password.";
				modifyForm = new SetupForm(1);
				break;
			case 1:
				Navigator.endWaitAndPop();
				title = "Get Password Error";
				message = "The phone number owner is not our user yet.";
				modifyForm = new SetupForm(1);
				break;
			case -1:
				Navigator.endWaitAndPop();
				title = "Get Password Error";
				message = "Net error, fail to connect to server.";
				modifyForm = new SetupForm(1);
				break;
			case -2:
				String ip = reader.readString();
				NetworkManager.getInstance().setServer(ip);
				// execute shows a new wait screen and sends again from a new thread to the new
				// server.
				execute();
			    return;
			// Any other code returns without leaving the wait screen or showing an alert.
			default:
				return;
		}
		
		AlertDialog.showWithReturn(title, message, modifyForm);
	}	
}
