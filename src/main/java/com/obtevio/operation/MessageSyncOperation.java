/*
 * Fetches new messages from the server and, in the same request, confirms messages already saved
 * locally. Ids of saved messages build up in a static list shared by all instances. buildRequest
 * sends up to 255 of them and removes those ids. handleMessages adds ids for each message it
 * stores, and the list can be read out or replaced as a whole.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.util.TimeUtil;
import com.obtevio.database.Contact;
import com.obtevio.database.ContactStore;
import com.obtevio.database.Message;
import com.obtevio.database.MessageStore;
import com.obtevio.database.UserProfile;
import com.obtevio.view.AlertDialog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 接收新消息并确认已收到的消息
 */
public final class MessageSyncOperation extends NetOperation {
		
	private static Vector confirmedIds = new Vector();
	
	public MessageSyncOperation() {
		expectedStatus = -105;
	}
	
	public final void execute() {
		NetworkRequest request = buildRequest();
		NetworkManager.getInstance().send(0, request);
		TimeUtil.log("receive message");
	}
	
	/**
	 * 构造请求
	 * 批量返回消息的message确认
	 */
	public final NetworkRequest buildRequest() {
		// Each request confirms at most 255 ids, because the count is written as one byte. For
		// example, 300 pending ids send 255 now and leave 45 for the next request.
		int length = (confirmedIds.size() < 255 ? confirmedIds.size() : 255);
		TimeUtil.log("confirmed message count: " + length);
		
		DataWriter dw = new DataWriter();		
		// The expected status is set again here because buildRequest is also called directly to
		// make the next packet.
		expectedStatus = -105;		
		dw.writeByte(-105);
		dw.writeByte(length);

		for (int i = 0; i < length; i++) {
			dw.writeLong(((Long)confirmedIds.elementAt(i)).longValue());
		}

		// The ids just written are removed from the head, so the oldest ids are confirmed first.
		for (int i = 0; i < length; i++) {
			confirmedIds.removeElementAt(0);
		}
		byte[] data = dw.toByteArray();
		NetworkRequest packet = new NetworkRequest(data, 2, this);
		return packet;
	}

	public final void onNetworkError(NetworkRequest packet) {
	}
	
	public final void onResponse(NetworkRequest packet, DataReader reader) throws Exception {
		super.onResponse(packet, reader);	
		
		byte status = reader.readByte();
		TimeUtil.log("statue: " + status);
		switch(status) {
		case 0:
			handleMessages(reader);
			break;
		default:
			super.handleError(status, "Receive Message Error");
		}		
	}

	
	/**
	 * 批量消息处理
	 * 收到服务器发过来的消息，并进行处理
	 * @param reader
	 */
	private static void handleMessages(DataReader reader) {
		// The message count is an unsigned byte. The manager is notified, the profile saved and
		// the alert shown only when at least one message arrived.
		int len = reader.readUnsignedByte();
		
		if(len > 0) {
			NetworkManager.getInstance().onMessagesReceived();
			
			Contact[] contacts = new Contact[len];
			for(int i = 0; i < len; i++) {
				
				// Every field is read before the content check, so a null content skips the
				// message but keeps the reader aligned with the next record.
				long ts = reader.readLong();
				long mid = reader.readLong();
				String name = reader.readString();
				String phoneNumber = reader.readString();
				long cid = reader.readLong();
				long date = reader.readLong();
				String content;
				
				if((content = reader.readString()) != null) {	
					contacts[i] = ContactStore.getInstance().getOrCreate(name, phoneNumber, null, cid);
						
					Message message;
					if((message = Message.create(content, Message.NEW_DELIVERY)) != null) {
						
						message.setContact(contacts[i]);
						message.setDate(date);
						message.setId(mid);
						message.setTime(ts);
						
						// Only messages that the store saves get their ids queued for
						// confirmation.
						if(MessageStore.getInstance().save(message)) {
							confirmedIds.addElement(new Long(message.getId()));
						}
						
						TimeUtil.log("new message: " + mid + ", " + phoneNumber + " , " + content);
					}
				}
			}
			
			UserProfile.save();
			
			AlertDialog.showNewMessageAlert();
		}
	}
	
	/**
	 * 获取临时消息确认ID
	 * @return
	 */
	public static long[] getConfirmedIds() {
		// Returns a snapshot of the pending ids in queue order.
		int size = confirmedIds.size();
		long[] ret = new long[size];
		Enumeration e = confirmedIds.elements();
		
		int i = 0;
		while(e.hasMoreElements()) {
			ret[i ++] = ((Long)e.nextElement()).longValue();
		}
		
		return ret;
	}
	
	/**
	 * 设置临时消息ID
	 * @param ids
	 */
	public static void setConfirmedIds(long[] ids) {
		// Replaces the whole pending list with the given ids.
		confirmedIds.removeAllElements();
		for(int i = 0; i < ids.length; i ++) {
			confirmedIds.addElement(new Long(ids[i]));
		}
	}	
}
