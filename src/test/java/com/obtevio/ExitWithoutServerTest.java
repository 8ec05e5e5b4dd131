package com.obtevio;

import org.junit.Test;

public class ExitWithoutServerTest extends AppDriver {

    @Test
    public void exitEndsTheMidletWhenTheServerCannotBeTold() throws Exception {
        startLoggedIn("13800000019", "kurt");
        // Nothing listens anymore, so telling the server fails; exit must still end the MIDlet.
        proxyToNothing();
        press("Exit");
        waitForAlert("Are you sure to exit our service?");
        press("OK");
        waitForMidletEnd();
    }
}
