package com.obtevio;

import org.junit.Test;

public class AboutLogoutTest extends AppDriver {

    /** With nothing listening, the login fails and the main menu stays. */
    private static void aboutWithoutLogin() {
        submitLogin("13800000016", "1");
        waitForAlert("Net error, fail to connect to server.");
        press("OK");
        waitForTitle("Main Menu");
        press("About Obtevio");
        waitForAlert("You haven't logged in.");
        press("OK");
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        proxyToNothing();
        startMidlet();
        openSetupForm();
        aboutWithoutLogin();

        startServer();
        logOut();
        login("13800000016", register("13800000016", "heidi"));
        press("About Obtevio");
        waitForAlert("Obtevio account 8613800000016");
        press("OK");

        logOut();
        proxyToNothing();
        aboutWithoutLogin();
    }
}
