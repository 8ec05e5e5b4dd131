package com.obtevio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppDriver {

    @Test
    public void loginOpensTheSessionAndAboutShowsTheProfileSync() throws Exception {
        startLoggedIn("13800000011", "carol");
        press("About Obtevio");
        String about = waitForAlert("Obtevio account 8613800000011");
        // About shows the account text, then a CRLF, then a lowercase hex string.
        assertTrue("signature and challenge", about.matches("(?s).+\r\n[0-9a-f]+"));
    }
}
