package com.obtevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegisterErrorsTest extends AppDriver {

    @Test
    public void takenNumberAndEmptyUserNameAreRefused() throws Exception {
        startAtSetupForm();
        register("13800000002", "bob");

        press("OK");
        waitForTitle("Login");
        choose("Choose", "Regist");
        type("Phone Number", "13800000002");
        type("User Name", "bobby");
        press("OK");
        waitForAlert("Phone number already exists, please change one and regist again.");
        press("OK");
        waitForTitle("wap setup");

        // The count of printed server lines is taken before the blank name, to prove that no
        // request follows.
        int printed = serverOutput.size();
        press("OK");
        waitForTitle("Regist");
        type("Phone Number", "13800000003");
        // A single space counts as an empty name.
        type("User Name", " ");
        press("OK");
        waitForAlert("User name can't be empty or more than 17!");
        // The pause gives a stray request time to show in the output.
        pause(1000);
        assertEquals("nothing sent", printed, serverOutput.size());
    }
}
