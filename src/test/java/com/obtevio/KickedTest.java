package com.obtevio;

import static org.junit.Assert.assertEquals;

import com.obtevio.network.NetworkManager;

import org.junit.Test;

public class KickedTest extends AppDriver {

    @Test
    public void aLaterLoginOfTheSameAccountKicksTheFirstClient() throws Exception {
        String password = startLoggedIn("13800000018", "judy");
        // Another client logs in to the same account with the same password.
        assertEquals(0, new Peer().login("8613800000018", password));
        // Makes the app poll now instead of after its backoff.
        NetworkManager.wakeUp();
        waitForAlert("Someone logged in the same account. You have been kicked.");
        press("OK");
        waitForTitle("wap setup");
    }
}
