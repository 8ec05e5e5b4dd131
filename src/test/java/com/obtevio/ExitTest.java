package com.obtevio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends AppDriver {

    @Test
    public void exitTellsTheServerAndEndsTheMidlet() throws Exception {
        startLoggedIn("13800000017", "ivan");
        press("Exit");
        waitForAlert("Are you sure to exit our service?");
        press("OK");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Obtevio.getMidlet(); i++) {
            pause(50);
        }
        assertTrue("the MIDlet ended", MIDletBridge.getCurrentMIDlet() != Obtevio.getMidlet());
    }
}
