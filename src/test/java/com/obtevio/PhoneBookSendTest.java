package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PhoneBookSendTest extends AppDriver {

    @Test
    public void selectOpensTheEditorThatSendsStraightToTheContact() throws Exception {
        startLoggedIn("13800000087", "yara");
        Peer other = new Peer();
        other.registerAndLogin("8613800000088", "zack");
        select("Phone Book");
        addRecord("Zack", "8613800000088");
        // Selecting a contact opens Write Message already addressed to it, so Send asks for no
        // number.
        select("Zack");
        waitForTitle("Write Message");
        setText("Hello Zack");
        press("Send");
        waitForAlert("Send Message Success: Your message has been delivered to zack.");
        assertEquals(Arrays.asList("Hello Zack"), other.receive());
    }
}
