package com.obtevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtevio.network.NetworkManager;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ReceiveTest extends AppDriver {

    @Test
    public void polledMessageIsListedReadAndConfirmed() throws Exception {
        String password = startLoggedIn("13800000041", "olga");
        Peer other = new Peer();
        other.registerAndLogin("8613800000042", "paul");
        other.sendTo("13800000041", "Hi Olga");

        pollNewMessage();
        select("InBox(1/1)");
        assertEquals(Arrays.asList("*paul"), entries(waitFor(List.class)));
        press("Back");
        select("InBox(1/1)");
        assertEquals("opened twice, listed once", Arrays.asList("*paul"), entries(waitFor(List.class)));

        select("*paul");
        Form read = (Form) waitForTitle("ReadMessage");
        // Any other first item gives an empty text, so the assertion below fails with a message
        // instead of a ClassCastException.
        String text = read.get(0) instanceof StringItem ? ((StringItem) read.get(0)).getText() : "";
        // The lines are the sender, the text, the date as yyyy-MM-dd and the time as HH:mm.
        assertTrue(text, text.matches("(?s)paul:\nHi Olga\n\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d"));
        press("Back");
        // The star is gone once the message has been read.
        assertEquals(Arrays.asList("paul"), entries(waitFor(List.class)));
        press("Back");
        waitForTitle("Main Menu");
        select("InBox(1)");
        press("Back");

        // wakeUp and the pause let the app poll again and confirm the read message before the
        // check.
        NetworkManager.wakeUp();
        pause(1000);
        Peer self = new Peer();
        // A peer logged in to the same account sees what the server still hands out.
        self.login("8613800000041", password);
        assertEquals("confirmed, no longer handed out", Collections.emptyList(), self.receive());
    }
}
