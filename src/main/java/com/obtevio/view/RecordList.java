/*
 * Lists Message records for opening, deleting one, or deleting all. Selecting marks a message
 * read, refreshes its line and opens ReadMessageForm; delete commands go through
 * AlertDialog.confirm, whose OK comes back to commandAction with d equal to the stored dialog. As
 * an ExitGuard, each time Navigator shows it canShow drops records of other types and rebuilds the
 * list.
 */
package com.obtevio.view;

import java.util.Enumeration;
import java.util.Vector;

import com.obtevio.database.Message;
import com.obtevio.database.MessageStore;
import com.obtevio.util.Constants;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 消息记录列表。
 */
public final class RecordList extends List implements CommandListener, ExitGuard,
		ScreenLifecycle {
	protected boolean ready = true;

	/**
	 * 记录列表所引用的数据库记录。
	 */
	protected Vector records;

	/**
	 * 删除确认菜单。
	 */
	private Displayable deleteConfirm;
	private Displayable deleteAllConfirm;
	/**
	 * Taken from the first record given, or left as Message.DELETED for an empty vector;
	 * pruneUnknownTypes keeps only this type and the delivery types.
	 */
	private int recordType = Message.DELETED;

	
	/***
	 * 创建一个记录列表实例，不会显示。
	 * 
	 * @param title
	 *            列表标题。
	 * @param records
	 *            初始的记录。
	 */
	public RecordList(String title, Vector records) {
		super(title, List.IMPLICIT);
		setupCommands();
		this.records = records;
		if (records.size() > 0) {
			recordType = ((Message) records.firstElement()).getType();
		}
		loadRecords();
	}

	/**
	 * 向界面添加指令按钮。
	 */
	private void setupCommands() {
		setCommandListener(this);
		addCommand(new Command("Select", Command.SCREEN, 0));
		addCommand(Constants.backCommand);
		addCommand(new Command("DeleteAll", Command.SCREEN, 0x10));
		addCommand(new Command("Delete", Command.SCREEN, 0x08));
	}

	/**
	 * 加载记录，重新显示记录列表。
	 */
	private void loadRecords() {
		// Re-enables commands and appends without clearing; canShow clears the entries through
		// pruneUnknownTypes before calling it.
		onEnter();
		if (records != null) {
			Enumeration enu = records.elements();
			while (enu.hasMoreElements()) {
				Message record = (Message) enu.nextElement();
				append(record.getDisplayText(), null);
			}
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (ready && d == this) {
			onMenuCommand(c);
		} else if (d == deleteConfirm) {
			onDeleteConfirmed(c);
		} else if (d == deleteAllConfirm) {
			onDeleteAllConfirmed(c);
		}
	}

	/**
	 * 菜单按钮事件。
	 */
	private void onMenuCommand(Command c) {
		ready = false;
		int index = getSelectedIndex();
		if (c.getLabel().equals("Back")) {
			Navigator.goBack();
			return;
		} else if (c.getLabel().equals("Delete")) {
			if (index < 0) {
				onEnter();
				return;
			}
			deleteConfirm = AlertDialog.confirm(this
					, "Are you sure you want to delete?", false);
			return;
		} else if (c.getLabel().equals("DeleteAll")) {
			if (index < 0) {
				onEnter();
				return;
			}
			deleteAllConfirm = AlertDialog.confirm(this
					, "Are you sure you want to delete?", false);
			return;
		} else {if (index >= 0) {
			// List positions and records indexes match, kept aligned by deleteRecord.
			Message message = (Message) records.elementAt(index);
			message.markRead();
			set(index, message.getDisplayText(), null);
			Navigator.navigateTo(new ReadMessageForm(message));
			return;
		}
		onEnter();}
	}

	private void onDeleteAllConfirmed(Command c) {
		if (c.getLabel().equals("OK")) {
			deleteAllRecords();
		}
		Navigator.replaceTop(this);
	}

	/**
	 * 用户确认删除对话框返回事件。
	 */
	private void onDeleteConfirmed(Command c) {
		if (c.getLabel().equals("OK")) {
			deleteRecord(getSelectedIndex());
			// Rebuilds the list at once; Navigator calls canShow again when replaceTop shows this
			// list.
			canShow();
		}
		Navigator.replaceTop(this);
	}

	/**
	 * 删除指定index的记录。
	 * 
	 * @param index
	 *            要删除的记录的Index。
	 * @return 删除操作成功与否标志。
	 */
	private boolean deleteRecord(int index) {
		if (index >= 0 && index < records.size()) {
			Message message = (Message) records.elementAt(index);
			// The store deletion comes first; the vector and the list lose the entry only on
			// success, keeping their indexes aligned.
			if (MessageStore.getInstance().delete(message)) {
				records.removeElementAt(index);
				delete(index);
				return true;
			}
			return false;
		}
		return false;
	}

	private void deleteAllRecords() {
		// i advances only on a failed delete, since a success shifts the next record into i.
		// Example: records A, B, C with B failing: A is deleted at 0, B fails at 0 so i becomes 1,
		// C is deleted at 1, leaving B.
		for (int i = 0; i < records.size();) {
			if (!deleteRecord(i)) {
				i++;
			}
		}
	}

	private void pruneUnknownTypes() {
		for (int i = 0; i < records.size(); i++) {
			// Each pass removes one displayed entry from the front; removing a record steps i back
			// so the record that moved into i is checked next.
			delete(0);
			Message record = (Message) records.elementAt(i);
			int type = record.getType();
			if (type != Message.READ_DELIVERY && type != Message.NEW_DELIVERY
					&& type != recordType) {
				records.removeElement(record);
				i--;
			}
		}
	}

	/**
	 * 显示前移除其他类型的记录并重新显示列表。
	 * 
	 * @see ExitGuard#canShow()
	 */
	public final boolean canShow() {
		pruneUnknownTypes();
		loadRecords();
		return true;
	}

	public final void onEnter() {
		ready = true;
	}

	public final void onExit() {
	}
}
