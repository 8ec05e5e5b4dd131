package com.obtevio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterTest extends AppDriver {

    @Test
    public void registerSendsThePasswordBySms() throws Exception {
        startAtSetupForm();
        String password = register("13800000001", "alice");
        // The SMS password is one to eight digits.
        assertTrue(password.matches("\\d{1,8}"));
    }
}
