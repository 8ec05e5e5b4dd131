/*
 * Registers a phone number and user name with the server, along with the MIDlet-Support
 * application property. Success returns to setup form 1. Each error returns to setup form 0, and
 * -2 switches server and sends again.
 */
package com.obtevio.operation;

import com.obtevio.Obtevio;
import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;
import com.obtevio.view.SetupForm;

/**
 * 注册
 */
public final class RegisterOperation extends WaitingOperation implements ResponseListener {

	private final String countryCode;
	
	private final String phoneNumber;
	
	private final String userName;
	
	private final String supportInfo;
	

	public RegisterOperation(String countryCode, String phoneNumber, String userName) {
		super("Please wait..");
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.userName = userName;
		// Read once at construction and sent with every attempt, including redirected ones.
		this.supportInfo = Obtevio.getMidlet().getAppProperty("MIDlet-Support");
		// 设置期望返回码
		expectedStatus = 3;
	}

	protected final void sendRequest() {
		DataWriter dw = new DataWriter();
		// The body is opcode 3, the joined country code and phone number, the user name, and the
		// support string.
		byte[] req = dw.writeByte(3)
					.writeString(countryCode + phoneNumber)
					.writeString(userName)
					.writeString(supportInfo)					
					.toByteArray();
		
		NetworkManager.getInstance().send(0, new NetworkRequest(req, 2, this));
	}

	public final void onNetworkError(NetworkRequest request) {
		Navigator.endWaitAndPop();
		AlertDialog.showWithReturn("Regist Error", "Net error, fail to connect to server.", new SetupForm(0));
	}

	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {
		super.onResponse(request, reader);
		byte code = reader.readByte();
		Navigator.endWaitAndPop();
		String title, message;
		SetupForm modifyForm;
		switch (code) {
			case 0:
				title = "Regist Success";
				message = "Registion compelet, please wait for the sms of the initial password.";
				modifyForm = new SetupForm(1);
				break;
			case 3:
				Navigator.endWaitAndPop();
				title = "Regist Error"; 
				message = "Phone number already exists, please change one and regist again.";
				modifyForm = new SetupForm(0);
				break;
			case 2:
				title = "Regist Error"; 
				message = "Illeagal username.";
				modifyForm = new SetupForm(0);
				break;
			case 4:
				Navigator.endWaitAndPop();
				title = "Regist Error"; 
				message = "Illeagal phonenumber, please check and retry.";
				modifyForm = new SetupForm(0);
				break;
			case -2:
				// After the wait screen closes, execute opens a new one and sends to the new
				// server.
				String ip = reader.readString();
				NetworkManager.getInstance().setServer(ip);
				execute();
			    return;
			default:
				Navigator.endWaitAndPop();
				title = "Regist Error";
				message = "Net error, fail to connect to server.";
				modifyForm = new SetupForm(0);
				break;
		}
		AlertDialog.showWithReturn(title, message, modifyForm);
	}

}
