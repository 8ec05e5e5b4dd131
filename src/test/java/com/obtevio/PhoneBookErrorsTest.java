package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class PhoneBookErrorsTest extends AppDriver {

    @Test
    public void recordNeedsANameAndANumber() throws Exception {
        startLoggedIn("13800000085", "xena");
        select("Phone Book");
        // Each refusal goes back to the editor, and Cancel then leaves only the built-in Obtevio
        // entry.
        addRecord("", "13800000086");
        waitForAlert("User name can't be empty or more than 17!");
        press("OK");
        waitForTitle("Edit Record");
        type("Name", "Yuri");
        type("Phone Number", "");
        press("OK");
        waitForAlert("Phonenumber can't be empty or more than 17!");
        press("OK");
        waitForTitle("Edit Record");
        press("Cancel");
        assertEquals(Arrays.asList("Obtevio"), entries(waitFor(List.class)));
    }
}
