/*
 * Sends one outgoing message and records its outcome in the message store. sendRequest marks the
 * message as sending, saves it, queues the binary request built by buildRequest, and starts a
 * message sync without waiting for the reply. onResponse reads a status byte. On success it stores
 * the server's time, id and date and shows an alert; status 2 also offers to invite the recipient,
 * and commandAction acts on that. Any other status, and any network error, stores the message as
 * pending outgoing. All these steps share the one message field.
 */
package com.obtevio.operation;

import com.obtevio.database.Contact;
import com.obtevio.database.Message;
import com.obtevio.database.MessageStore;
import com.obtevio.network.NetworkManager;
import com.obtevio.network.NetworkRequest;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.util.TimeUtil;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.Navigator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The operation for sending message. The message is stored
 * before the send message request is sent.
 * 
 */
public final class MessageSender extends WaitingOperation implements
        ResponseListener, CommandListener {

    private Message message;

    /**
     * Holds the confirm dialog shown for status 2, so commandAction can tell its commands apart
     * from those of other screens.
     */
    private Displayable alert;

    /**
     * One-element array; onResponse puts the recipient's number in it only for status 2, and
     * commandAction passes it to InviteOperation.
     */
    private String[] recipients;

    /**
     * Constructor.
     * 
     * @param message the message to be sent.
     */
    public MessageSender(final Message message) {
        super("Sending message");
        // Same value as the leading byte that buildRequest writes into the request.
        this.expectedStatus = 100;
        this.message = message;
    }

    /**
     * Constructor for message forward.
     * 
     * @param message the message to forward.
     * @param contact the receiver.
     */
    public MessageSender(final Message message, final Contact contact) {
        this(message);
        // Sets the contact on the caller's message object itself, not on a copy.
        this.message.setContact(contact);
    }

    /**
     * @see WaitingOperation#sendRequest()
     */
    protected void sendRequest() {
        message.setType(Message.SENDING);
        // The type is set before saving, so the stored record reads as sending until onResponse or
        // onNetworkError saves it again.
        MessageStore.getInstance().save(message);

        NetworkManager.getInstance().send(1,
                buildRequest());

        // Runs straight after the request is queued, so the sync does not wait for this message's
        // response.
        new MessageSyncOperation().execute();
    }

    /**
     * Build network request.
     */
    private NetworkRequest buildRequest() {
        DataWriter writer = new DataWriter();
        // Request layout: byte 100, send time, message id, contact-encoding byte 1, contact name,
        // contact number, contact id, then the text. The message must already have a contact, or
        // getContact() fails here.
        writer.writeByte(100);

        long sendTime = message.getTime();
        // A time of zero or less goes out as 0; for example, -5 is written as 0.
        if (sendTime > 0) {
            writer.writeLong(message.getTime());
        } else {
            writer.writeLong(0);
        }
        // DataWriter.writeLong writes an id of -1 as 0.
        writer.writeLong(message.getId());

        byte contactEncoding = 1;
        writer.writeByte(contactEncoding);
        writer.writeString(message.getContactName());
        writer.writeString(message.getContact().getNumber());
        writer.writeLong(message.getContact().getId());

        // A null text is written as an empty string.
        writer.writeString(message.getText());

        byte[] data = writer.toByteArray();
        NetworkRequest request = new NetworkRequest(data,
                2, this);
        return request;
    }

    /**
     * @see com.obtevio.operation.ResponseListener#onResponse(
     * NetworkRequest, DataReader)
     */
    public void onResponse(final NetworkRequest request,
            final DataReader reader) throws Exception {
        super.onResponse(request, reader);
        byte status = reader.readByte();
        TimeUtil.log("send statue: " + status);

        // The wait screen is closed before any other screen change in the status cases below.
        Navigator.endWaitAndPop();

        recipients = new String[1];
        switch (status) {
            case 0:
                message.setType(Message.SENT);
                // Status 0 carries a notice string before the three timestamps; status 2 does not,
                // so the read order differs between the two cases.
                String notice = reader.readString();
                applyTimestamps(reader);
                MessageStore.getInstance().save(message);

                // Pops one more screen before showing the alert.
                Navigator.popScreen();
                AlertDialog.show("Send Message Success", notice);
                break;
            case 2:
                message.setType(Message.SENT);
                applyTimestamps(reader);
                MessageStore.getInstance().save(message);

                recipients[0] = message.getContact().getNumber();
                Navigator.popScreen();
                alert = AlertDialog.confirm(this, "Message successfully sent. "
                        + "\nThis person is not our user, do you want to"
                        + " invite him?", false);
                break;
            default:
                // Every status other than 0 and 2 leaves the message pending outgoing, with the
                // error reported by the superclass.
                message.setType(Message.PENDING_OUTGOING);
                MessageStore.getInstance().save(message);

                super.handleError(status, "Send Message Error");
        }
    }

    /**
     * Reads three longs in the order time, id, date; this order must match the response. A failed
     * read gives -1.
     */
    private void applyTimestamps(final DataReader reader) {
        long time = reader.readLong();
        long id = reader.readLong();
        long date = reader.readLong();

        message.setTime(time);
        message.setId(id);
        message.setDate(date);
    }

    /**
     * @see com.obtevio.operation.ResponseListener#onNetworkError(
     * NetworkRequest)
     */
    public void onNetworkError(final NetworkRequest request) {
        Navigator.endWait();
        message.setType(Message.PENDING_OUTGOING);
        MessageStore.getInstance().save(message);
        AlertDialog.show("Send Message Error",
                "Net error, fail to connect to server.");
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(
     * Command, Displayable)
     */
    public void commandAction(final Command command,
            final Displayable screen) {
        // Only OK on the invite dialog starts an invite; every command then goes back.
        if (screen == alert && command.getLabel().equals("OK")) {
            new InviteOperation(recipients).execute();
        }
        Navigator.goBack();
    }
}
