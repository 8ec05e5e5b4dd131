/*
 * A form for editing the nickname, password, language and timezone-fix flag, filled in from the
 * stored user profile. OK checks the input in order and, if all checks pass, starts
 * EditProfileOperation. Cancel goes back without changes.
 */
package com.obtevio.view;

import com.obtevio.database.UserProfile;
import com.obtevio.operation.EditProfileOperation;
import com.obtevio.util.Constants;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edit user profile information form.
 * 
 */
public final class ProfileForm extends Form implements CommandListener {

    private TextField usernameField;

    private TextField newPasswordField;

    private TextField confirmPasswordField;

    private ChoiceGroup languageGroup;

    private ChoiceGroup timezoneGroup;

    /**
     * Constructor.
     * 
     */
    public ProfileForm() {
        super("Edit User Profile");
        buildForm(UserProfile.getInstance());

        addCommand(new Command("OK", Command.OK, 0));
        addCommand(Constants.cancelCommand);
        setCommandListener(this);
    }

    /**
     * Create input UIs.
     * 
     * @param profile the profile information cached.
     */
    private void buildForm(final UserProfile profile) {
        // The 17 and 8 size limits match the lengths named in the error messages below.
        usernameField = new TextField("Username: ",
                UserProfile.getInstance().getNickname(), 17, TextField.ANY);
        // Both password fields start with the current secret, so an unchanged submit passes the
        // match check.
        newPasswordField = new TextField("New password: ",
                UserProfile.getInstance().getSecret(), 8, TextField.PASSWORD);
        confirmPasswordField = new TextField("Confirm password: ",
                UserProfile.getInstance().getSecret(), 8, TextField.PASSWORD);
        languageGroup = new ChoiceGroup("Language: ", Choice.EXCLUSIVE, 
                Constants.languageNames, null);
        timezoneGroup = new ChoiceGroup("Need timezone fix:", Choice.EXCLUSIVE,
                Constants.yesNoLabels, null);
        // yesNoValues runs in parallel with yesNoLabels, so a stored flag of false selects index
        // 1, "No".
        for (int i = 0; i < Constants.yesNoValues.length; i++) {
            if (UserProfile.getInstance().isTimezoneFix() ==
                Constants.yesNoValues[i]) {
                timezoneGroup.setSelectedIndex(i, true);
                break;
            }
        }

        // The stored language is used as an index into Constants.languageNames: 0 is Chinese and 1
        // is English.
        languageGroup.setSelectedIndex(profile.getLanguage(), true);

        append(usernameField);
        append(newPasswordField);
        append(confirmPasswordField);
        append(languageGroup);
        append(timezoneGroup);
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(
     * Command, Displayable)
     */
    public void commandAction(final Command command, final Displayable screen) {
        // The OK command is matched by its label because it is created inline; Cancel is matched
        // by identity with the shared instance.
        if (command.getLabel().equals("OK")) {
            String username = usernameField.getString();
            String newPassword = newPasswordField.getString();
            String confirmPassword = confirmPasswordField.getString();

            // Checks run as name, then password match, then password validity. The first failure
            // shows an alert and nothing is sent.
            if (!UserProfile.isValidLabel(username)) {
                AlertDialog.show("ERROR", 
                        "User name can't be empty or more than 17!");
            } else if (!newPassword.equals(confirmPassword)) {
                AlertDialog.show("ERROR", 
                        "The confirm password is not same as the password.");
            } else if (!UserProfile.isValidSecret(newPassword)) {
                AlertDialog.show("ERROR", 
                        "Password can't be empty or more than 8!");
            } else {
                // The language index is passed as a byte, and the timezone choice is mapped back
                // to its boolean through yesNoValues.
                new EditProfileOperation(username, newPassword,
                        (byte) languageGroup.getSelectedIndex(),
                        Constants.yesNoValues[timezoneGroup.getSelectedIndex()]).
                        execute();
            }
        } else if (command == Constants.cancelCommand) {
            Navigator.goBack();
        }
    }
}
