/*
 * Sends new user settings to the server and applies them to the local profile only after the
 * server accepts them. The language byte is sent as its code from the language table. timezoneFix
 * is not sent and is stored locally only on success.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.Constants;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.database.UserProfile;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;

/**
 * 修改用户信息
 */
public final class EditProfileOperation extends WaitingOperation implements ResponseListener {

	private String username;
	private String password;
	private byte language;
	private boolean timezoneFix;

	public EditProfileOperation(String username, String password, byte language, boolean timezoneFix) {
		super("Please wait..");
		
		expectedStatus = 105;
		
		this.username = username;
		this.password = password;
		this.language = language;
		this.timezoneFix = timezoneFix;
	}

	protected final void sendRequest() {
		
		DataWriter dw = new DataWriter();
		byte[] data = dw.writeByte(105).writeString(username).writeString(password)
				.writeString(Constants.languageCodes[language]).toByteArray();
		// The edit is queued on queue 1, then a message sync is started right away.
		NetworkManager.getInstance().send(1, new NetworkRequest(data, 0, this));
		(new MessageSyncOperation()).execute();
	}

	public final void onNetworkError(NetworkRequest request) {
		Navigator.endWaitAndPop();
		// A null username selects the system-settings title.
		AlertDialog.show(username == null ? "Edit System Settings" : "Edit User Profile Error", "Net error, fail to connect to server.");
	}

	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {
		super.onResponse(request, reader);
		Navigator.endWaitAndPop();
		byte code = reader.readByte();
		switch (code) {
			case 0:
				// On success a second screen is popped after the wait screen, and then the profile
				// is updated with all four values.
				Navigator.popScreen();
				UserProfile.updateProfile(username, password, language, timezoneFix);
				AlertDialog.show("Edit User Profile Success", "Edit order has been accepted");
				break;
			default:
				super.handleError(code, "Edit User Profile Error");
				break;				
		}
	}
	
}
