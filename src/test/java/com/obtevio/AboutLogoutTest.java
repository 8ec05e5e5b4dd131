package com.obtevio;

import org.junit.Test;

public class AboutLogoutTest extends AppDriver {

    /** With a server that never answers, the login is still on its way and the main menu shows. */
    private static void aboutWithoutLogin() throws Exception {
        proxyToSilentServer();
        submitLogin("13800000016", "1");
        waitForTitle("Main Menu");
        press("About Obtevio");
        waitForAlert("You haven't logged in.");
        press("OK");
        waitForTitle("Main Menu");
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        proxyToNothing();
        startMidlet();
        openSetupForm();
        aboutWithoutLogin();
        // the connection ends and the login's tries find nothing listening
        proxyToNothing();
        closeSilentServer();
        waitForAlert("Net error, fail to connect to server.");
        press("OK");

        startServer();
        logOut();
        login("13800000016", register("13800000016", "heidi"));
        press("About Obtevio");
        waitForAlert("Obtevio account 8613800000016");
        press("OK");

        // After a real login and logout, About must again report no login.
        logOut();
        aboutWithoutLogin();
    }
}
