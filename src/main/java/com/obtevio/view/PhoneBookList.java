/*
 * Shows the stored contacts sorted, either as a phone book menu (mode 0) or as a contact picker
 * (mode 1); other modes get an empty list. Commands from the list itself go to the menu or picker
 * handler, while confirmation dialogs opened with AlertDialog.confirm and the ContactInputForm
 * send their commands back here, and commandAction tells them apart by comparing d with the stored
 * dialog or form. In picker mode the chosen contact is kept in selectedContact and
 * Navigator.dispatchCommand pops this list and forwards the command, with d set to this list, to
 * the screen beneath, which can call getSelectedContact.
 */
package com.obtevio.view;

import java.util.Vector;

import com.obtevio.database.Contact;
import com.obtevio.database.ContactStore;
import com.obtevio.database.Message;
import com.obtevio.operation.DownloadPhonebookOperation;
import com.obtevio.operation.UploadPhonebookOperation;
import com.obtevio.util.Constants;
import com.obtevio.util.TimeUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

/**
 * 联系人列表界面，既作为电话本也作为联系人选择器使用。
 */
public final class PhoneBookList extends List implements CommandListener,
		ScreenLifecycle {
	/**
	 * Cleared when a command from this list is handled, set again by onEnter when Navigator next
	 * shows the list.
	 */
	private boolean ready = true;

	/**
	 * 联系人数据库单位实例。
	 */
	private ContactStore contactStore;
	/**
	 * 列表要显示的联系人。
	 */
	protected Vector contacts;

	private Contact selectedContact;
	/**
	 * 删除记录确认提示。
	 */
	private Displayable deleteConfirm;

	private byte mode;
	private Displayable downloadConfirm;
	private Displayable uploadConfirm;
	private ContactInputForm contactForm;

	/**
	 * 创建联系人列表实例，不会显示。
	 * 
	 * @param mode
	 *            列表使用方式。
	 */
	public PhoneBookList(byte mode) {
		super("Phone Book", List.IMPLICIT);
		this.mode = mode;
		switch (this.mode) {
		case 0:
		case 1:
			reload();
			break;
		}
		setCommandListener(this);
		setupCommands();
	}

	/**
	 * 加载联系人记录，重新载入联系人显示名称列表。
	 */
	public final void reload() {
		switch (mode) {
			case 1 :
				// In picker mode entry 0 is this input entry, so contact i sits at list index i +
				// 1.
				append("Input PhoneNumber", null);
				break;
		}
		// Removes as many entries from the front as the previous contacts vector held.
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++){
				delete(0);
			}
		}
		contactStore = ContactStore.getInstance();
		Contact[] contactArray = contactStore.getContacts();

		contacts = new Vector(contactArray.length);
		for (int i = 0; i < contactArray.length; i++) {
			contacts.addElement(contactArray[i]);
		}
		// 联系人排序
		TimeUtil.quickSort(contacts, 0, contacts.size(), 1, 0);
		// The vector is sorted before this loop, so list positions follow contacts order as the
		// handlers expect.
		for (int i = 0; i < contacts.size(); i++) {
			Contact c= (Contact) contacts.elementAt(i);
			append(c.getDisplayName(), null);
		}
	}

	/**
	 * 添加指令按钮。
	 */
	private void setupCommands() {
		addCommand(new Command("Select", Command.SCREEN, 0));
		switch (mode) {
		case 0:
			addCommand(Constants.backCommand);
			addCommand(new Command("Add Record", Command.SCREEN, 1));
			addCommand(new Command("Edit", Command.SCREEN, 3));
			addCommand(new Command("Del", Command.SCREEN, 4));
			addCommand(new Command("Upload", Command.SCREEN, 6));
			addCommand(new Command("Download", Command.SCREEN, 7));
			break;
		case 1:
			addCommand(Constants.cancelCommand);
			break;
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// A command from this list while not ready falls through to the last branch and only
		// re-enables the list.
		if (ready && d == this) {
			ready = false;
			switch (mode) {
			case 0:
				onMenuCommand(c);
				break;
			case 1:
				onPickerCommand(c);
				break;
			}
		} else if (d == deleteConfirm) {
			onDeleteConfirmed(c);
		} else if (d == downloadConfirm) {
			onDownloadConfirmed(c);
		} else if (d == uploadConfirm) {
			onUploadConfirmed(c);
		} else if (d == contactForm) {
			onContactPicked(c);
		} else {
			onEnter();
		}
	}
	
	private void onContactPicked(Command c) {
		selectedContact = contactForm.contact;
		// ContactInputForm has already popped itself, so this pops the list and forwards the OK to
		// the screen that opened the picker.
		Navigator.dispatchCommand(c, this);
	}
	
	private void onUploadConfirmed(Command c) {
		if (c.getLabel().equals("OK")) {
			(new UploadPhonebookOperation()).execute();
		}
		// The confirm dialog was popped before this call, so replace finds this list on top and
		// shows it again.
		Navigator.replace(this);
	}
	
	private void onDownloadConfirmed(Command c) {
		if (c.getLabel().equals("OK")) {
			(new DownloadPhonebookOperation(this)).execute();
		}
		Navigator.replace(this);
	}

	private void onDeleteConfirmed(Command c) {
		if (c.getLabel().equals("OK") && getSelectedIndex() >= 0) {
			// Mode 0 has no leading input entry, so the selected index maps straight into
			// contacts.
			Contact ct = (Contact) contacts.elementAt(getSelectedIndex());
			ContactStore.getInstance().remove(ct);
			reload();
		}
		Navigator.replace(this);
	}

	private void onPickerCommand(Command c) {
		if (c.getLabel().equals("Cancel")) {
			Navigator.goBack();
			return;
		}
		switch (getSelectedIndex()) {
			case 0:
				contactForm = new ContactInputForm();
				Navigator.navigateTo(contactForm);
				break;
			default:
				// Index 0 opens the input form; other entries are shifted by one, e.g. selected
				// index 3 picks contacts element 2.
				selectedContact = (Contact) contacts.elementAt(getSelectedIndex() - 1);
				Navigator.dispatchCommand(c, this);
				break;
		}
	}

	private void onMenuCommand(Command c) {
		Screen f = null;
		if (c.getLabel().equals("Add Record")) {
			f = new EditRecordForm(0, this);
		} else if (c.getLabel().equals("Edit") && getSelectedIndex() >= 0) {
			f = new EditRecordForm(1, this);
		} else if (c.getLabel().equals("Del")) {
			deleteConfirm = AlertDialog.confirm(this
					, "Are you sure to delete the record?", false);
			return;
		} else if (c.getLabel().equals("Download")) {
			downloadConfirm = AlertDialog.confirm(this
					, "The server phonebook will merge to local phonebook. \r\n"
					+ "Do you want to continue?", false);
			return;
		} else if (c.getLabel().equals("Upload")) {
			uploadConfirm = AlertDialog.confirm(this
										, "The current phonebook will be uploaded to server in backend. "
										+ "You can continue your operation while uploading. \r\n"
										+ "Do you want to continue?", false);
			return;
		} else if (c == Constants.backCommand){
			Navigator.goBack();
			return;
		} else if (getSelectedIndex() < 0) {
			// 电话本为空，没有选中的联系人
			ready = true;
			return;
		}  else {
			// Select on a chosen contact creates a pending outgoing message addressed to it and
			// opens it in MessageEditor.
			Contact contact = (Contact) contacts.elementAt(getSelectedIndex());
			
			Message msg = Message.create("", Message.PENDING_OUTGOING);
			if (msg == null) {
				return;
			}
			msg.setContact(contact);
			f = new MessageEditor(msg, (byte) 7);
		}
		Navigator.navigateTo(f);
	}

	public final void onEnter() {
		ready = true;
	}

	public final void onExit() {
	}

	/**
	 * 获取被选中的联系人。
	 */
	protected final Contact getSelectedContact() {
		return selectedContact;
	}
}
