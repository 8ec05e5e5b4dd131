package com.obtevio;

import org.junit.Test;

public class NetworkSetupTest extends AppDriver {

    @Test
    public void testFromTheSetupFormTellsWhetherTheServerAnswers() throws Exception {
        proxyToNothing();
        startMidlet();
        openSetupForm();
        press("Test");
        waitForAlert("You can't connect to the server");
        press("OK");
        waitForTitle("wap setup");

        startServer();
        press("Test");
        waitForAlert("You can connect to the server");
        press("OK");
        waitForTitle("Login");
    }
}
