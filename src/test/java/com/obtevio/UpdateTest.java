package com.obtevio;

import org.junit.Test;

public class UpdateTest extends AppDriver {

    @Test
    public void aClientOlderThanTheServerAcceptsMustUpdateAndEnds() throws Exception {
        // The oldest version the server accepts is set above the app's own version, so the login
        // must be refused.
        startAtSetupForm("1.5", "1.4.7");
        String password = register("13800000013", "erin");
        submitLogin("13800000013", password);
        waitForAlert("you must update to continue");
        press("OK");
        waitForMidletEnd();
    }
}
