/*
 * Collects one phone number and turns it into a Contact for the screen that opened this form. On
 * OK with a non-empty number it gets or creates the contact through ContactStore and keeps it in
 * contact, then Navigator.dispatchCommand pops this form and forwards the OK command to the screen
 * beneath it, which reads contact.
 */
package com.obtevio.view;

import com.obtevio.database.Contact;
import com.obtevio.database.ContactStore;
import com.obtevio.util.Constants;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 联系人表格，只用于输入和保存手机号码。
 */
public final class ContactInputForm extends Form implements CommandListener,
		ScreenLifecycle {
	/**
	 * Blocks repeat handling between a handled command and the next onEnter.
	 */
	private boolean ready = true;

	
	/**
	 * 保存后的联系人实例。
	 */
	public Contact contact = null;
	
	private TextField phoneField = new TextField("Receiver PhoneNumber: ", "",
			24, TextField.PHONENUMBER);

	public ContactInputForm() {
		super("Input Contact");
		setCommandListener(this);
		append(phoneField);
		append("International phone number format is: +86137XXXXXXXX or 0086137XXXXXXXX");
		addCommand(new Command("OK", Command.SCREEN, 0));
		addCommand(Constants.cancelCommand);
	}

	public final void commandAction(Command c, Displayable d) {
		if (ready) {
			ready = false;
			if (c.getLabel().equals("OK")) {
				if (phoneField.getString().length() == 0) {
					AlertDialog
							.show("ERROR", "Phonenumber can't be empty or more than 17!");
					// An empty number leaves ready false; dismissing the alert goes back to this
					// form, and Navigator's onEnter call then re-enables it.
					return;
				}

				
				contact = ContactStore.getInstance().getOrCreate(
						null,phoneField.getString(), null, 0L);
				Navigator.dispatchCommand(c, this);
			} else {
				// Cancel
				Navigator.goBack();
			}
		}
	}

	public final void onEnter() {
		ready = true;
	}

	public final void onExit() {
	}

}
