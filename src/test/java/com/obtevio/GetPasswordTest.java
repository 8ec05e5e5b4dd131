package com.obtevio;

import org.junit.Test;

public class GetPasswordTest extends AppDriver {

    private static void getPassword(String phone) {
        press("OK");
        choose("Choose", "Get Password");
        type("Phone Number", phone);
        press("OK");
    }

    @Test
    public void theStandInSendsThePasswordAgainToUsersOnly() throws Exception {
        startAtSetupForm();
        String password = register("13800000014", "frank");
        // Clearing the output means only the SMS sent again can match, not the one from
        // registration.
        serverOutput.clear();
        getPassword("13800000014");
        waitForAlert("please wait for the sms with password");
        waitForOutput("SMS to 8613800000014: Your Obtevio password is " + password);

        press("OK");
        waitForTitle("wap setup");
        // A number that was never registered.
        getPassword("13800000099");
        waitForAlert("The phone number owner is not our user yet.");
    }
}
