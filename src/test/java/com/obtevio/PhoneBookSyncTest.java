package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class PhoneBookSyncTest extends AppDriver {

    @Test
    public void uploadedContactComesBackWithTheNextDownload() throws Exception {
        startLoggedIn("13800000091", "abel");
        select("Phone Book");
        addRecord("Ann", "13800000092");
        List book = waitFor(List.class);
        press("Upload");
        waitForAlert("The current phonebook will be uploaded to server in backend. "
                + "You can continue your operation while uploading.");
        press("OK");

        waitForTitle("Phone Book");
        highlight(0);
        press("Del");
        press("OK");
        waitForTitle("Phone Book");
        assertEquals(Arrays.asList("Obtevio"), entries(book));

        press("Download");
        waitForAlert("The server phonebook will merge to local phonebook.");
        press("OK");
        waitForAlert("Download finished.");
        press("OK");
        waitForTitle("Phone Book");
        assertEquals(Arrays.asList("Ann", "Obtevio"), entries(book));
    }
}
