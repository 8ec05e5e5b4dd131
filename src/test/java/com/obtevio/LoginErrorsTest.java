package com.obtevio;

import org.junit.Test;

public class LoginErrorsTest extends AppDriver {

    @Test
    public void wrongPasswordLeadsBackToTheSetupForm() throws Exception {
        startAtSetupForm();
        String password = register("13800000012", "dave");
        // Picks a password that differs from the real one.
        submitLogin("13800000012", password.equals("1") ? "2" : "1");
        waitForAlert("No such user or wrong password.");
        press("OK");
        waitForTitle("wap setup");
    }
}
