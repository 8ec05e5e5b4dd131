package com.obtevio;

import static org.junit.Assert.assertEquals;

import com.obtevio.util.DataReader;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PhoneBookTest extends AppDriver {

    /** Name and number of each contact in the record store, sorted. */
    private static java.util.List<String> stored() throws Exception {
        // With false the store must already exist; MIDP throws RecordStoreNotFoundException
        // otherwise.
        RecordStore store = RecordStore.openRecordStore("phoneBookRecords", false);
        java.util.List<String> all = new ArrayList<String>();
        // Enumeration order is not defined, hence the sort below.
        for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
            DataReader r = new DataReader(e.nextRecord());
            // The leading long is skipped; name and number follow it.
            r.readLong();
            all.add(r.readNullableString() + " " + r.readNullableString());
        }
        java.util.Collections.sort(all);
        return all;
    }

    @Test
    public void addEditAndDelKeepTheListSortedAndStored() throws Exception {
        startLoggedIn("13800000081", "wendy");
        select("Phone Book");
        List book = waitFor(List.class);
        assertEquals(Arrays.asList("Obtevio"), entries(book));

        addRecord("Zed", "13800000082");
        addRecord("ann", "13800000083");
        waitForTitle("Phone Book");
        // The on-screen list ignores case: ann, Obtevio, Zed.
        assertEquals(Arrays.asList("ann", "Obtevio", "Zed"), entries(book));

        // Index 2 is Zed; renamed to Bob, the entry moves to the middle.
        highlight(2);
        press("Edit");
        waitForTitle("Edit Record");
        type("Name", "Bob");
        type("Phone Number", "13800000084");
        press("OK");
        waitForTitle("Phone Book");
        assertEquals(Arrays.asList("ann", "Bob", "Obtevio"), entries(book));
        // stored() sorts by plain String order, where capitals come first, so "ann" comes last.
        assertEquals(Arrays.asList("Bob 13800000084", "Obtevio +1000", "ann 13800000083"), stored());

        // Index 1 is Bob.
        highlight(1);
        press("Del");
        waitForAlert("Are you sure to delete the record?");
        press("OK");
        waitForTitle("Phone Book");
        assertEquals(Arrays.asList("ann", "Obtevio"), entries(book));
        assertEquals(Arrays.asList("Obtevio +1000", "ann 13800000083"), stored());

        // Two more deletes empty the book, built-in Obtevio entry included.
        for (int left = 2; left > 0; left--) {
            highlight(0);
            press("Del");
            waitForAlert("Are you sure to delete the record?");
            press("OK");
            waitForTitle("Phone Book");
        }
        // nothing is selected in the empty book: Select, Edit and Del leave it as it is
        press("Select");
        press("Edit");
        press("Del");
        // Del still asks for confirmation on the empty book, and confirming removes nothing.
        waitForAlert("Are you sure to delete the record?");
        press("OK");
        addRecord("Cid", "13800000089");
        waitForTitle("Phone Book");
        assertEquals(Arrays.asList("Cid"), entries(book));
    }
}
