/*
 * Presents a two-field form for a phone book entry: empty for a new contact (mode 0), or filled
 * from the contact selected in the parent PhoneBookList (mode 1). On OK the name and number are
 * checked. A new contact is then stored, or the selected Contact is updated and saved through
 * ContactStore, after which the parent list is reloaded and the navigator goes back. Any other
 * command goes back without saving. The ready flag lets only one command act per visit, until
 * onEnter sets it again.
 */
package com.obtevio.view;

import com.obtevio.database.Contact;
import com.obtevio.database.ContactStore;
import com.obtevio.database.UserProfile;
import com.obtevio.util.Constants;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditRecordForm extends Form implements CommandListener,
        ScreenLifecycle {

    /**
     * 0 builds the add form and 1 builds the edit form; any other value leaves the form without
     * fields or commands.
     */
    private int mode;
    private TextField nameField;
    private TextField phoneField;
    private PhoneBookList parentList;
    private Contact contact;
    /**
     * Cleared by the first handled command and set again only in onEnter, so repeated key presses
     * cannot save twice.
     */
    private boolean ready;
    public EditRecordForm(int mode, PhoneBookList list) {
        super("Edit Record");
        ready = true;
        parentList = list;
        nameField = new TextField("Name: ", "", 17, TextField.ANY);
        phoneField = new TextField("Phone Number: ", "", 17, TextField.PHONENUMBER);
        setCommandListener(this);
        this.mode = mode;
        switch (this.mode) {
        
        case 1:
            buildEditForm();
            break;
   
        case 0:
            buildAddForm();
            break;
        }
    }

    private void buildAddForm() {
        append(nameField);
        append(phoneField);
        addCommand(new Command("OK", Command.OK, 0));
        addCommand(Constants.cancelCommand);
    }

    private void buildEditForm() {
        append(nameField);
        append(phoneField);
        // Requires a selection in the parent list; the fetched Contact is kept so that
        // commandAction updates that same object.
        contact = (Contact) parentList.contacts
                .elementAt(parentList.getSelectedIndex());
        nameField.setString(contact.getName());
        phoneField.setString(contact.getNumber());
        addCommand(new Command("OK", Command.OK, 0));
        addCommand(Constants.cancelCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!ready) {
            return;
        }
        ready = false;
        // A failed check returns with ready still false, so later commands are ignored until
        // onEnter runs.
        if (command.getLabel().equals("OK")) {
            if (!UserProfile.isValidName(phoneField.getString())) {
                AlertDialog.show("ERROR",
                        "Phonenumber can't be empty or more than 17!");
                return;
            }
            if (!UserProfile.isValidLabel(nameField.getString())) {
                AlertDialog.show("ERROR",
                        "User name can't be empty or more than 17!");
                return;
            }
            if (mode == 0) {
                ContactStore.getInstance().getOrCreate(nameField.getString(),
                        phoneField.getString(), null, 0L);
                parentList.reload();
            } else if (mode == 1) {
                String name = nameField.getString();
                String number = phoneField.getString();
                contact.setName(name);
                contact.setNumber(number);
                ContactStore.getInstance().update(contact);
                parentList.reload();
            }
            Navigator.goBack();
            return;
        } else {
            Navigator.goBack();
            return;
        }
    }

    public final void onEnter() {
        ready = true;
    }

    public final void onExit() {
    }
}
