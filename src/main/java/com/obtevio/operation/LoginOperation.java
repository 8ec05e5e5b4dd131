/*
 * Logs in with a country code, phone number and password. The account is stored locally first, and
 * then the request is sent together with device details and a sync operation. The reply decides
 * the next step: it can save the session, ask the user to update the client, follow a server
 * redirect, or return to setup form 1 with an error. The mandatory-update confirmation closes the
 * app when the user chooses OK.
 */
package com.obtevio.operation;

import com.obtevio.Obtevio;
import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.util.TimeUtil;
import com.obtevio.database.ContactStore;
import com.obtevio.database.MessageStore;
import com.obtevio.database.UserProfile;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;
import com.obtevio.view.SetupForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * 登录操作
 */
public final class LoginOperation extends NetOperation implements CommandListener {

	private String countryCode;
	
	private String password;
	
	private String phoneNumber;

	public LoginOperation(String countryCode, String phoneNumber, String password) {
		// 设置期望返回码
		expectedStatus = 1;
		
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.password = password;
	}

	public final void execute() {
		
		// The account is stored before sending, so re-login after error -4 reuses these values.
		UserProfile.updateAccount(countryCode, phoneNumber, password);
		
		DataWriter dw = new DataWriter();
		// The body, in order: opcode 1, the joined country code and phone number, the password,
		// two platform property strings, free heap, free message storage, contact count, and the
		// client version string.
		byte[] data = dw.writeByte(1)
						.writeString(countryCode + phoneNumber)
						.writeString(password)
						.writeString(System.getProperty("microedition.pim.version"))
						.writeString(System.getProperty("microedition.io.file.FileConnection.version"))
						.writeLong(Runtime.getRuntime().freeMemory())
						.writeLong(MessageStore.getInstance().getFreeSpace())
						.writeInt(ContactStore.getInstance().getContactCount())
						.writeString("1.4.6.2")
						.toByteArray();
		
		NetworkRequest request = new NetworkRequest(data, 2, this);
		// The login goes on queue 1, and a SyncOperation is queued right after it.
		NetworkManager.getInstance().send(1, request);
		(new SyncOperation()).execute();
		TimeUtil.log("login");
	}

	public final void onNetworkError(NetworkRequest request) {
		AlertDialog.show("Login Error", "Net error, fail to connect to server.");
	}

	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {

		super.onResponse(request, reader);

		// 响应码
		byte responseCode = reader.readByte();
		Navigator.endWaitAndPop();
		TimeUtil.log("login statue: " + responseCode);
		SetupForm modifyForm = null;
		String title, message; 
		// Status -4 also reaches the default branch, because this class does not call handleError.
		switch (responseCode) {
			case 0:
				saveSession(reader);
				return;				
			case 3:				
				// The string that follows code 3 is read only to advance the reader. Code 2 does
				// the same before saving the session.
				reader.readString();
				AlertDialog.confirm(this, "Now new version is available and you must update to continue using our service.", true);
				return;
			case 2:
				reader.readString();
				saveSession(reader);
				AlertDialog.confirm(this, "Now new version is available, but your client still can work without some new feature. We recommand you update the client.", false);
				return;
			case -2:
				// Code -2 carries a new server address. The same request is then queued again on
				// queue 0.
				String ip = reader.readString();
				NetworkManager.getInstance().setServer(ip);
				NetworkManager.getInstance().send(0, request);
				return;
			case -1:
				title = "Login Error";
				message = "Net error, fail to connect to server.";
				modifyForm = new SetupForm(1);
				break;
			default:
				title = "Login Error";
				message = "No such user or wrong password.";
				modifyForm = new SetupForm(1);
		}
		AlertDialog.showWithReturn(title, message, modifyForm);
		return;
	}
	
	/**
	 * 保存Session信息
	 * @param reader
	 */
	private static void saveSession(DataReader reader) {
		// Marks the network active, then reads the language code, last sync time and nickname in
		// that order.
		NetworkManager.getInstance().setActive(true);
		
		String language = reader.readString();
		long lastSync = reader.readLong();
		String nickname = reader.readString();		
		
		UserProfile.setLanguageByCode(language);
		UserProfile.setLastSync(lastSync);
		UserProfile.setNickname(nickname);
	}

	public final void commandAction(Command c, Displayable d) {
		// Any command labelled OK pops the screen and closes the app. Other commands are ignored.
		if (c.getLabel().equals("OK")) {
			Navigator.popScreen();
			Obtevio.getMidlet().notifyDestroyed();
		}
	}
}
