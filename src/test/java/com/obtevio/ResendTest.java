package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ResendTest extends AppDriver {

    @Test
    public void resendOfADraftSendsIt() throws Exception {
        startLoggedIn("13800000071", "uma");
        Peer other = new Peer();
        other.registerAndLogin("8613800000072", "vic");
        write("Later");
        // Cancel on an unsent message keeps it as a draft.
        press("Cancel");
        waitForTitle("Main Menu");
        select("DraftBox(1)");
        // A draft with no recipient is listed under this label.
        select("To Unknow Contactor");
        waitForTitle("ReadMessage");
        press("Resend");
        waitForTitle("Resend Message");
        // The recipient is only chosen at resend time.
        sendToNumber("13800000072");
        waitForAlert("Send Message Success");
        press("OK");
        assertEquals(Arrays.asList("Later"), other.receive());
    }
}
