package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class PhoneBookSendTest extends AppDriver {

    @Test
    public void selectOpensTheEditorThatSendsStraightToTheContact() throws Exception {
        startLoggedIn("13800000087", "yara");
        Peer other = new Peer();
        other.registerAndLogin("8613800000088", "zack");
        select("Phone Book");
        addRecord("Zack", "8613800000088");
        select("Zack");
        ((TextBox) waitForTitle("Write Message")).setString("Hello Zack");
        press("Send");
        waitForAlert("Send Message Success: Your message has been delivered to zack.");
        assertEquals(Arrays.asList("Hello Zack"), other.receive());
    }
}
