package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class PhoneBookSyncTest extends AppDriver {

    @Test
    public void uploadedContactComesBackWithTheNextDownload() throws Exception {
        String password = startLoggedIn("13800000091", "abel");
        select("Phone Book");
        addRecord("Ann", "13800000092");
        List book = waitFor(List.class);
        press("Upload");
        waitForAlert("The current phonebook will be uploaded to server in backend. "
                + "You can continue your operation while uploading.");
        press("OK");

        waitForTitle("Phone Book");
        highlight(0);
        // Ann is deleted locally after the upload, so only the download can bring her back.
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
        // The book is sorted, so Ann comes before Obtevio.
        assertEquals(Arrays.asList("Ann", "Obtevio"), entries(book));

        // a download that finds no server leaves the message poll running
        proxyToNothing();
        press("Download");
        waitForAlert("The server phonebook will merge to local phonebook.");
        press("OK");
        waitForAlert("Download Phonebook: Net error, fail to connect to server.");
        press("OK");
        // The proxy is restored before the peer sends, so the poll that keeps running can fetch
        // the message.
        proxyTo(port);
        Peer other = new Peer();
        other.registerAndLogin("8613800000093", "cora");
        other.sendTo("13800000091", "Still there?");
        waitForTitle("Phone Book");
        press("Back");
        pollNewMessage();

        // a download answered with an error status shows it
        new Peer().login("8613800000091", password);
        select("Phone Book");
        press("Download");
        waitForAlert("The server phonebook will merge to local phonebook.");
        press("OK");
        waitForAlert("You have been kicked.");
    }
}
