package com.obtevio;

import org.junit.Test;

public class InviteTest extends AppDriver {

    @Test
    public void aMessageToANonUserOffersTheInvitation() throws Exception {
        startLoggedIn("13800000031", "nina");
        write("Join me");
        sendToNumber("13900000031");
        waitForAlert("This person is not our user, do you want to invite him?");
        // The message itself still goes out as an SMS before the invitation is answered.
        waitForOutput("SMS to 13900000031: nina: Join me");
        press("OK");
        waitForAlert("Invite order has been accepted");
        waitForOutput("SMS to 13900000031: nina invites you");
    }
}
