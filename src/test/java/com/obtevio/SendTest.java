package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class SendTest extends AppDriver {

    @Test
    public void sentMessageReachesTheOtherAccountAndSendBox() throws Exception {
        startLoggedIn("13800000021", "kate");
        Peer other = new Peer();
        // The peer's register and login must give 0 before anything is sent.
        assertEquals(0, other.registerAndLogin("8613800000022", "leo"));

        write("Hello Leo");
        sendToNumber("13800000022");
        waitForAlert("Your message has been delivered to leo.");
        press("OK");
        waitForTitle("Main Menu");
        select("SendBox(1)");
        // The SendBox entry shows the number as it was typed, without the 86.
        assertEquals(Arrays.asList("To 13800000022"), entries(waitFor(List.class)));
        assertEquals(Arrays.asList("Hello Leo"), other.receive());
    }
}
