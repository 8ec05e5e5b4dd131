package com.obtevio;

import org.junit.Test;

public class EditProfileTest extends AppDriver {

    @Test
    public void editedPasswordServesTheNextLogin() throws Exception {
        startLoggedIn("13800000015", "grace");
        press("Edit Profile");
        waitForTitle("Edit User Profile");
        // A confirm that does not match is rejected, and the form stays.
        type("New password", "4321");
        type("Confirm password", "1234");
        press("OK");
        waitForAlert("The confirm password is not same as the password.");
        press("OK");

        waitForTitle("Edit User Profile");
        // The new password typed before is kept; only the confirm is corrected.
        type("Username", "gracie");
        type("Confirm password", "4321");
        choose("Language", "Chinese");
        choose("Need timezone fix", "Yes");
        press("OK");
        waitForAlert("Edit order has been accepted");
        press("OK");

        logOut();
        // Only the new password logs in, and About shows the new name.
        login("13800000015", "4321");
        press("About Obtevio");
        waitForAlert("(gracie)");
    }
}
