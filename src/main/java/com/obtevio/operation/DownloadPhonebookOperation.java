/*
 * Downloads the phonebook from the server into the local contact store. The network is marked
 * inactive while the request is pending and active again on reply or error. On success the view is
 * reloaded.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.database.ContactStore;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;
import com.obtevio.view.PhoneBookList;

public final class DownloadPhonebookOperation extends WaitingOperation implements ResponseListener {

	PhoneBookList view;

	public DownloadPhonebookOperation(PhoneBookList view) {
		super("Download Phonebook");
		this.view = view;
		this.expectedStatus = 114;
	}

	protected final void sendRequest() {
		DataWriter dw = new DataWriter();
		// The request body is only the opcode 114, which is also the expected status.
		byte[] data = dw.writeByte(114).toByteArray();
		NetworkRequest req = new NetworkRequest(data, 2, this);
		NetworkManager.getInstance().setActive(false);
		NetworkManager.getInstance().send(1, req);
		NetworkManager.wakeUp();
	}

	public final void onNetworkError(NetworkRequest request) {
		Navigator.endWait();
		NetworkManager.getInstance().setActive(true);
		AlertDialog.show("Download Phonebook", "Net error, fail to connect to server.");
	}

	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {
		super.onResponse(request, reader);
		byte status = reader.readByte();
		Navigator.endWaitAndPop();
		// Reactivation comes before handleError, which does nothing while the network is inactive.
		NetworkManager.getInstance().setActive(true);
		switch (status) {
			case 0:
				// The count is an unsigned byte, so there are 0 to 255 entries. Each entry has a
				// name, a number and a third string, which is read only to advance the reader.
				int len = reader.readUnsignedByte();
				String name, phonenumber;
				for (int i = 0; i < len; i++) {
					name = reader.readString();
					phonenumber = reader.readString();
					reader.readString();
					// A failure on one contact is ignored so the remaining entries still import.
					try {
						ContactStore.getInstance().getOrCreate(name, phonenumber, null, 0);
					} catch (Exception e) {
					}
				}
				view.reload();
				AlertDialog.show("Download Phonebook", "Download finished.");
				break;
			default:
				super.handleError(status, "Download Phonebook");
				break;
		}
	}

}
