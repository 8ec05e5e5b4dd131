package com.obtevio;

import org.junit.Test;

public class ExitTest extends AppDriver {

    @Test
    public void exitTellsTheServerAndEndsTheMidlet() throws Exception {
        startLoggedIn("13800000017", "ivan");
        press("Exit");
        waitForAlert("Are you sure to exit our service?");
        press("OK");
        waitForMidletEnd();
    }
}
