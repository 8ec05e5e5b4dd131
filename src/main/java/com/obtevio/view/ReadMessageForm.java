/*
 * Displays one message as its display text, body and date. Reply is offered for received messages
 * and Resend for pending outgoing ones, with Forward and Back on every message. Reply, Forward and
 * Resend each open a MessageEditor on the same message with a mode byte of 1, 2 or 0, while Back
 * returns through the navigator. The ready flag lets only one command act until onEnter.
 */
package com.obtevio.view;

import com.obtevio.database.Message;
import com.obtevio.util.Constants;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ReadMessageForm extends Form implements CommandListener,
        ScreenLifecycle {

    private boolean ready = true;
    protected final Command replyCommand = new Command("Reply", Command.SCREEN,
            0);
    protected final Command forwardCommand = new Command("Forward",
            Command.SCREEN, 2);
    protected final Command resendCommand = new Command("Resend",
            Command.SCREEN, 1);
    private Message message = null;
    private String text;

    public ReadMessageForm(Message message) {
        super("ReadMessage");
        this.message = message;
        // received messages can be replied to, unsent ones can be resent
        int type = message.getType();
        if (type == Message.READ_DELIVERY || type == Message.NEW_DELIVERY) {
            addCommand(replyCommand);
        }
        if (type == Message.PENDING_OUTGOING) {
            addCommand(resendCommand);
        }
        addCommand(forwardCommand);
        addCommand(Constants.backCommand);
        setCommandListener(this);
        showBody();
    }

    private void showBody() {
        // Builds the display text, then a colon and newline, the body, another newline and the
        // date, and appends all of it as one string item.
        text = (new StringBuffer()).append(message.getDisplayText()).append(
                ":\n").append(message.getText()).append("\n").append(
                message.getDateText()).toString();
        append(text);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!ready) {
            return;
        }
        ready = false;
        // Commands are compared by identity, so only these field instances open the editor; every
        // other command goes back.
        if (command == replyCommand) {
            Navigator.navigateTo(new MessageEditor(message, (byte) 1));
        } else if (command == forwardCommand) {
            Navigator.navigateTo(new MessageEditor(message, (byte) 2));
        } else if (command == resendCommand) {
            Navigator.navigateTo(new MessageEditor(message, (byte) 0));
        } else {
            Navigator.goBack();
        }
    }

    public final void onEnter() {
        ready = true;
    }

    public final void onExit() {
    }
}
