/*
 * Shows the app's single main menu, whose six entries lead to the message composer, the three
 * message folders, the phone book and logout, with side commands for profile, about and exit. One
 * listener serves the menu and the two confirmation screens it creates, telling them apart by the
 * Displayable passed in. canShow rewrites the folder entries with message counts from
 * MessageStore; the constructor calls it, and it returns true. The ready flag lets one menu
 * command act until onEnter resets it.
 */
package com.obtevio.view;

import com.obtevio.database.MessageStore;
import com.obtevio.database.UserProfile;
import com.obtevio.network.NetworkManager;
import com.obtevio.operation.ExitOperation;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener,
        ScreenLifecycle, ExitGuard {

    private boolean ready;
    /**
     * Confirmation screens returned by AlertDialog.confirm; commandAction compares against them to
     * route their OK or cancel to handleConfirm or handleAlert.
     */
    private Displayable exitAlert;
    private Displayable logoutAlert;
    private static MainMenu instance;

    private MainMenu() {
        super("Main Menu", List.IMPLICIT);
        ready = true;
        append("Write Message", null);
        append("InBox", null);
        append("SendBox", null);
        append("DraftBox", null);
        append("Phone Book", null);
        append("Log Out", null);
        setCommandListener(this);
        addCommand(new Command("Select", Command.SCREEN, 0));
        addCommand(new Command("Edit Profile", Command.SCREEN, 2));
        addCommand(new Command("About Obtevio", Command.SCREEN, 4));
        addCommand(new Command("Exit", Command.SCREEN, 5));
        canShow();
    }

    /**
     * Lazy singleton: the first call builds the menu and its counts, and later calls return the
     * same List.
     */
    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            handleMenuSelect(command, displayable);
        } else if (displayable == exitAlert) {
            handleConfirm(command);
        } else if (displayable == logoutAlert) {
            handleAlert(command);
        }
    }

    private static void handleAlert(Command command) {
        Displayable displayable;
        // OK logs out and opens a SetupForm created with 1; any other command returns to the menu.
        if (command.getLabel().equals("OK")) {
            NetworkManager.getInstance().logout();
            displayable = new SetupForm(1);
        } else {
            displayable = getInstance();
        }
        Navigator.navigateTo(displayable);
    }

    private void handleMenuSelect(Command command, Displayable displayable) {
        if (!ready) {
            return;
        }
        ready = false;
        // Commands are matched by label; any command matching none of these falls through to the
        // switch on the selected entry.
        if (command.getLabel().equals("Exit")) {
            exitAlert = AlertDialog.confirm(this,
                    "Are you sure to exit our service?", false);
            return;
        }
        if (command.getLabel().equals("Edit Profile")) {
            Navigator.navigateTo(new ProfileForm());
            return;
        }
        if (command.getLabel().equals("About Obtevio")) {
            // When logged in, the alert shows the profile signature and challenge on two lines;
            // otherwise it shows a fixed notice.
            AlertDialog.show("About Obtevio", NetworkManager.getInstance().isLoggedIn() ? (
                    new StringBuffer()).append(
                    UserProfile.getInstance().getSignature()).append("\r\n")
                    .append(UserProfile.getInstance().getChallenge())
                    .toString() : "You haven't logged in.");
            return;
        }
        // Indices follow the append order in the constructor: 0 compose, 1 to 3 folders, 4 phone
        // book, 5 logout.
        switch (((List) displayable).getSelectedIndex()) {
        case 0:
            Navigator.navigateTo(new MessageEditor());
            break;
        case 1:
            Navigator
                    .navigateTo(new RecordList("InBox", MessageStore
                            .getInstance().getMainMessages()));
            break;
        case 2:
            Navigator
                    .navigateTo(new RecordList("SendBox", MessageStore
                            .getInstance().getSent()));
            break;
        case 3:
            Navigator
                    .navigateTo(new RecordList("DraftBox", MessageStore
                            .getInstance().getPending()));
            break;
        case 4:
            Navigator.navigateTo(new PhoneBookList((byte) 0));
            break;
        case 5:
            logoutAlert = AlertDialog.confirm(this,
                    "Are you sure to logout from our service?", false);
            break;
        }
    }

    private static void handleConfirm(Command command) {
        if (command.getLabel().equals("OK")) {
            (new ExitOperation()).execute();
        } else {
            Navigator.navigateTo(getInstance());
        }
    }

    public final boolean canShow() {
        // Slots used here are 0 read and 1 unread inbox, 2 drafts and 3 sent; only entries 1 to 3
        // are relabeled.
        int counts[] = MessageStore.getInstance().getFolderCounts();
        int draftCount = counts[2];
        int sendCount = counts[3];
        int readCount = counts[0];
        int unreadCount = counts[1];
        int inboxTotal = readCount + unreadCount;
        // With 2 unread and 3 read the label is InBox(2/5); with 0 unread and 3 read it is
        // InBox(3); with none it is plain InBox.
        if (unreadCount > 0) {
            set(1, (new StringBuffer())
                    .append("InBox(").append(unreadCount).append("/").append(inboxTotal).append(
                            ")").toString(), null);
        } else if (inboxTotal > 0) {
            set(1, (new StringBuffer()).append("InBox(").append(inboxTotal)
                    .append(")").toString(), null);
        } else {
            set(1, "InBox", null);
        }
        // Empty folders drop the count, so a label never reads SendBox(0) or DraftBox(0).
        if (sendCount > 0) {
            set(2, (new StringBuffer()).append("SendBox(")
                    .append(sendCount).append(")").toString(),
                    null);
        } else {
            set(2, "SendBox", null);
        }
        if (draftCount > 0) {
            set(3, (new StringBuffer()).append("DraftBox(")
                    .append(draftCount).append(")").toString(),
                    null);
        } else {
            set(3, "DraftBox", null);
        }
        return true;
    }

    public final void onEnter() {
        ready = true;
    }

    public final void onExit() {
    }
}
