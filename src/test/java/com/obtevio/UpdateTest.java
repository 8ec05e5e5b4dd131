package com.obtevio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class UpdateTest extends AppDriver {

    @Test
    public void aClientOlderThanTheServerAcceptsMustUpdateAndEnds() throws Exception {
        startAtSetupForm("1.5", "1.4.7");
        String password = register("13800000013", "erin");
        submitLogin("13800000013", password);
        waitForAlert("you must update to continue");
        press("OK");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Obtevio.getMidlet(); i++) {
            pause(50);
        }
        assertTrue("the MIDlet ended", MIDletBridge.getCurrentMIDlet() != Obtevio.getMidlet());
    }
}
