package com.obtevio;

import org.junit.Test;

public class NetworkSetupTest extends AppDriver {

    @Test
    public void testFromTheSetupFormTellsWhetherTheServerAnswersDirectOrThroughTheWapGateway() throws Exception {
        // No server is reachable at first, so the first Test has to fail.
        proxyToNothing();
        startMidlet();
        openSetupForm();
        press("Test");
        waitForAlert("You can't connect to the server");
        press("OK");
        waitForTitle("wap setup");

        // The second Test runs with the server up and the CMWap gateway chosen.
        startServer();
        choose("Proxy", "Yes(CMWap)");
        press("Test");
        waitForAlert("You can connect to the server");
        press("OK");
        waitForTitle("Login");
    }
}
