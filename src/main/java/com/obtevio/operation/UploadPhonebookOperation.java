package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.database.Contact;
import com.obtevio.database.ContactStore;
import com.obtevio.view.AlertDialog;

/**
 * 在后台上传电话本
 */
public final class UploadPhonebookOperation extends NetOperation {

	public UploadPhonebookOperation() {
		this.expectedStatus = 113;
	}

	public final void execute() {
		Contact[] contacts = ContactStore.getInstance().getContacts();
		int len = contacts.length < 255 ? contacts.length : 255;
		DataWriter dw = (new DataWriter()).writeByte(113).writeByte(len);
		for (int i = 0; i < len; i++) {
			dw.writeString(contacts[i].getName()).writeString(contacts[i].getNumber())
					.writeString(contacts[i].getLabel());
		}
		NetworkManager.getInstance().send(1, new NetworkRequest(dw.toByteArray(), 2, this));
	}

	public final void onNetworkError(NetworkRequest request) {
		AlertDialog.show("Upload Phonebook", "Net error, fail to connect to server.");
	}

	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {
		super.onResponse(request, reader);
		byte status = reader.readByte();
		if (status != 0) {
			super.handleError(status, "Upload Phonebook");
		}
	}
}
