package com.obtevio;

import org.junit.Test;

public class StartTest extends AppDriver {

    @Test
    public void startsOnTheWriteMessageEditorWhoseMessageGoesOutWithTheLogin() throws Exception {
        startServer();
        new Peer().registerAndLogin("8613800000101", "ola");
        // The peer only sets up the account; the app logs in with the password from the SMS.
        String password = passwordSentTo("8613800000101");
        startMidlet();
        waitForTitle("Write Message");
        setText("Before the login");
        // No account has this number, so the server's SMS output shows the nickname, then the
        // text.
        sendToNumber("13900000101");
        waitForTitle("wap setup");
        press("OK");
        waitForTitle("Login");
        // back on the setup form, the message still waits for the login
        press("Back");
        waitForTitle("wap setup");
        submitLogin("13800000101", password);
        waitForOutput("SMS to 13900000101: ola: Before the login");
    }
}
