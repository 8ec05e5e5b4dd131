package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ReplyForwardTest extends AppDriver {

    @Test
    public void replyGoesToTheSenderAndForwardThroughThePicker() throws Exception {
        startLoggedIn("13800000051", "quinn");
        Peer sender = new Peer();
        sender.registerAndLogin("8613800000052", "rita");
        Peer third = new Peer();
        third.registerAndLogin("8613800000053", "sam");
        sender.sendTo("13800000051", "Lunch?");
        pollNewMessage();
        select("InBox(1/1)");
        select("*rita");
        waitForTitle("ReadMessage");

        // Reply is already addressed to the sender, so no number is asked for.
        press("Reply");
        waitForTitle("Reply to rita");
        setText("Yes");
        press("Send");
        waitForAlert("Send Message Success: Your message has been delivered to rita.");
        press("OK");
        assertEquals(Arrays.asList("Yes"), sender.receive());

        // After the OK the app is back on the read message, and Forward sends the received text.
        waitForTitle("ReadMessage");
        press("Forward");
        waitForTitle("Forward Message");
        sendToNumber("13800000053");
        waitForAlert("Send Message Success: Your message has been delivered to sam.");
        // The forward carries the received "Lunch?", not the reply.
        assertEquals(Arrays.asList("Lunch?"), third.receive());
    }
}
