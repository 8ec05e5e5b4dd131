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
        waitForTitle("Input Contact");
        press("Cancel");
        waitForTitle("Phone Book");
        // Each Cancel steps back one screen, from Phone Book to Write Message and then further.
        press("Cancel");
        waitForTitle("Write Message");
        press("Cancel");

        select("Phone Book");
        addRecord("Lee", "13800000024");
        select("Lee");
        waitForTitle("Write Message");
        setText("Anyone there?");
        // The proxy is cut only after the text is set, so that only the send itself fails.
        proxyToNothing();
        press("Send");
        waitForAlert("Send Message Error: Net error, fail to connect to server.");
    }
}
