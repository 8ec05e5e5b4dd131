package com.obtevio;

import org.junit.Test;

public class SendErrorsTest extends AppDriver {

    @Test
    public void emptyNumberIsRefusedAndNoServerIsANetError() throws Exception {
        startLoggedIn("13800000023", "mia");
        write("Anyone there?");
        press("Send");
        select("Input PhoneNumber");
        press("OK");
        waitForAlert("Phonenumber can't be empty or more than 17!");
        press("OK");

        proxyToNothing();
        type("Receiver PhoneNumber", "13800000024");
        press("OK");
        waitForAlert("Send Message Error: Net error, fail to connect to server.");
    }
}
