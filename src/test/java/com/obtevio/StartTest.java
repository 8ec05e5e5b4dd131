package com.obtevio;

import org.junit.Test;

public class StartTest extends AppDriver {

    @Test
    public void startsOnTheWriteMessageEditor() throws Exception {
        proxyToNothing();
        startMidlet();
        waitForTitle("Write Message");
    }
}
