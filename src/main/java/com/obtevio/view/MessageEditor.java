/*
 * A text box for writing a message in one of several modes: new, resend, reply, forward or send.
 * The constructor chooses the title, the starting text and the message object for the mode, and
 * prepareMessage finishes setting up the message. On Send, the draft is saved, then the message
 * goes out directly or a phone-book picker opens; the contact picked there is used to build a
 * MessageSender. On Cancel, the draft is saved and the screen goes back, with a login and sync
 * when the network is not connected. The accepting flag ignores repeated commands on this screen
 * until onEnter runs.
 */
package com.obtevio.view;

import com.obtevio.database.Message;
import com.obtevio.database.MessageStore;
import com.obtevio.database.UserProfile;
import com.obtevio.network.NetworkManager;
import com.obtevio.operation.LoginOperation;
import com.obtevio.operation.MessageSender;
import com.obtevio.operation.MessageSyncOperation;
import com.obtevio.util.Constants;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edit message screen.
 * 
 */
public final class MessageEditor extends TextBox implements CommandListener,
        ScreenLifecycle {

    /**
     * Cleared on the first handled command and set again by onEnter. While it is false, commands
     * on this screen are ignored, but commands from the picker still reach their branch.
     */
    private boolean accepting = true;

    /**
     * For resend and send the caller's message is edited in place; other modes get a new message
     * from prepareMessage.
     */
    private Message message;

    private PhoneBookList contactPicker;

    /**
     * Decides whether Send goes out directly (1, 7) or opens the picker (0, 2).
     */
    private byte mode;

    /**
     * Constructor.
     */
    public MessageEditor() {
        super("Write Message", "", 1000, TextField.ANY);
        message = Message.create("", Message.PENDING_OUTGOING);
        // With mode 0, Send opens the contact picker.
        mode = 0;
        setupCommands();
    }

    /**
     * Constructor.
     *
     * @param msg the message. the message can be
     * the message to forward or the message to
     * reply or resend.
     * @param editMode the edit mode. 0 for resending, 1 for replying,
     * 2 for forwarding, 7 for send.
     */
    public MessageEditor(final Message msg, final byte editMode) {
        super("Write Message", "", 1000, TextField.ANY);
        this.mode = editMode;
        if (editMode == 2) {
            // For a forward, only the text is copied; prepareMessage then builds a new message
            // from this box's text.
            setString(msg.getText());
            setTitle("Forward Message");
        } else if (editMode == 1) {
            // For a reply the text starts empty; prepareMessage copies the original contact into
            // the new message.
            setTitle("Reply to " + msg.getContactName());
        } else if (editMode == 0) {
            setString(msg.getText());
            setTitle("Resend Message");
            this.message = msg;
            // A resend to a known contact switches to mode 1, so Send goes out directly instead of
            // asking for a recipient.
            if (msg.getContact() != null && msg.getContact().
                    getDisplayName().indexOf("Unknow Contactor") < 0) {
                this.mode = 1;
            }
        } else if (editMode == 7) {
            setTitle("Write Message");
            setString(msg.getText());
            this.message = msg;
        }

        // Receives the original editMode, not the possibly changed mode, so a resend never takes
        // the reply branch there.
        prepareMessage(msg, editMode);
        setupCommands();
    }

    /**
     * Prepare message for editor. The message may be
     * new created, forwarding, replying, or sending message.
     * 
     * @param msg the message which need to be forwarded, replied
     * or sent.
     * @param editMode the edit mode. 0 for resending, 1 for replying,
     * 2 for forwarding, 7 for send.
     */
    private void prepareMessage(final Message msg, final byte editMode) {
        // Stays null here only for modes other than 0 and 7. Any unlisted mode also gets a
        // message, built from the empty box.
        if (message == null) {
            message = Message.create(getString(), Message.PENDING_OUTGOING);
        }
        if (msg != null) {
            // Copies the original time; MessageSender writes it only when it is positive.
            message.setTime(msg.getTime());
        }
        if (editMode == 1) {
            message.setContact(msg.getContact());
        }
    }

    /**
     * Set up commands.
     */
    private void setupCommands() {
        // Any other mode gets neither commands nor a listener, so the screen offers no actions.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 7:
                setCommandListener(this);
                addCommand(new Command("Send", Command.OK, 1));
                addCommand(Constants.cancelCommand);
                break;
            default:
        }
    }

    /**
     * Command listener.
     *
     * @see javax.microedition.lcdui.CommandListener#commandAction(
     * Command, Displayable)
     */
    public void commandAction(final Command command,
            final Displayable screen) {
        if (!accepting || screen != this) {
            if (screen == contactPicker) {
                // A cancel, or no contact chosen, drops the picker and puts this editor back on
                // screen.
                if (command == Constants.cancelCommand ||
                        contactPicker.getSelectedContact() == null) {
                    contactPicker = null;
                    Navigator.replace(this);
                    return;
                } else {
                    // With an incomplete profile, the prepared sender is handed to SetupForm
                    // instead of being executed.
                    if (!UserProfile.getInstance().isComplete()) {
                        Navigator.navigateTo(new SetupForm(1,
                                new MessageSender(message,
                                    contactPicker.getSelectedContact())));
                        return;
                    } else {
                        // Login is queued before the send, which then carries the picked contact.
                        new LoginOperation(UserProfile.getInstance().getCode(),
                                UserProfile.getInstance().getName(),
                                UserProfile.getInstance().getSecret()).execute();
                        new MessageSender(message, contactPicker.
                                getSelectedContact()).execute();
                    }
                }
            }
            return;
        }

        accepting = false;

        Displayable next;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 7:
                if (command == Constants.cancelCommand) {
                    saveDraft();
                    if (NetworkManager.getInstance().isConnected()) {
                        Navigator.goBack();
                        return;
                    }

                    if (UserProfile.getInstance().isComplete()) {
                        new LoginOperation(
                                UserProfile.getInstance().getCode(),
                                UserProfile.getInstance().getName(),
                                UserProfile.getInstance().getSecret()).
                                execute();
                        new MessageSyncOperation().execute();
                        Navigator.goBack();
                        return;
                    } else {
                        next = new SetupForm(1);
                    }
                } else {
                    // saveDraft always copies the box text into the message, so the sender gets
                    // the current text even when it is empty.
                    saveDraft();
                    if (mode == 1 ||
                            mode == 7) {
                        new MessageSender(message).execute();
                        return;
                    } else {
                        // Kept in a field so that later commands can be matched to the picker by
                        // screen identity.
                        contactPicker = new PhoneBookList(
                                (byte) 1);
                        next = contactPicker;
                    }
                }
                Navigator.navigateTo(next);
                break;
            default:
        }
    }

    /**
     * @see ScreenLifecycle#onExit()
     */
    public void onExit() {
        saveDraft();
    }

    /**
     * Copies the text on every call, but stores it with the current date only when it is
     * non-empty. For example, an empty box is never saved.
     */
    private void saveDraft() {
        message.setText(getString());
        if (message.getText() != null && message.getText().length() > 0) {
            message.setDate(System.currentTimeMillis());
            MessageStore.getInstance().save(message);
        }
    }

    /**
     * @see ScreenLifecycle#onEnter()
     */
    public void onEnter() {
        // Re-enables commands each time the screen is shown again.
        accepting = true;
    }
}
