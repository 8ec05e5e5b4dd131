package com.obtevio;

import org.junit.Test;

public class NetworkTestCancelTest extends AppDriver {

    @Test
    public void cancellingTheNetworkTestLeavesTheSetupFormLeadingOnToLogin() throws Exception {
        // The silent server keeps the test running, so Cancel is pressed while it still waits.
        proxyToSilentServer();
        startMidlet();
        openSetupForm();
        press("Test");
        waitForTitle("Now testing, please wait.");
        press("Cancel");
        waitForTitle("wap setup");
        press("OK");
        waitForTitle("Login");
    }
}
