/*
 * Sends a list of invitees to the server and reports whether the server accepted the invitation. A
 * message sync is also queued when the request is sent.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;

public final class InviteOperation extends WaitingOperation implements ResponseListener {

	private String[] invitees;

	public InviteOperation(String[] invitees) {
		super("Invite");
		this.invitees = invitees;
		expectedStatus = 103;
	}

	protected final void sendRequest() {
		// The body is opcode 103, the invitee count written with writeByte, and then one string
		// per invitee.
		DataWriter dw = (new DataWriter()).writeByte(103).writeByte(
			invitees.length);
		for (int i = 0; i < invitees.length; i++) {
			dw.writeString(invitees[i]);
		}
		byte[] data = dw.toByteArray();
		NetworkRequest nr = new NetworkRequest(data, 2, this);
		NetworkManager.getInstance().send(1, nr);
		new MessageSyncOperation().execute();
	}

	public final void onNetworkError(NetworkRequest request) {
		Navigator.endWait();
		AlertDialog.show("Invite", "Fail to connect to server.");
	}

	public final void onResponse(NetworkRequest request, DataReader reader) throws Exception {	
		super.onResponse(request, reader);		
		byte code = reader.readByte();
		Navigator.endWaitAndPop();
		switch (code) {
			case 0:
				// The reply has one string and one byte per entry. Both are read only to advance
				// the reader.
				int length = reader.readUnsignedByte();
				for (int i = 0; i < length; i++) {
					reader.readString();
					reader.readByte();
				}
				AlertDialog.show("Invite", "Invite order has been accepted");
				break;
			default:
				super.handleError(code, "Receive Message Error");
				break;				
		}
	}
}
