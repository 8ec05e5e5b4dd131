package com.obtevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DraftsTest extends AppDriver {

    /**
     * false means the store is not created; opening throws if "Messages" does not exist yet.
     */
    private static int storedMessages() throws Exception {
        return RecordStore.openRecordStore("Messages", false).getNumRecords();
    }

    /**
     * Cancelling the editor keeps the text as a draft.
     */
    private static void draft(String text) {
        write(text);
        press("Cancel");
        waitForTitle("Main Menu");
    }

    @Test
    public void cancelledTextsStayInDraftBoxUntilDeleted() throws Exception {
        startLoggedIn("13800000061", "tom");
        draft("first");
        draft("second");
        draft("third");
        // The entry's label carries the number of drafts.
        select("DraftBox(3)");
        List box = waitFor(List.class);
        assertEquals(3, box.size());
        assertEquals(3, storedMessages());

        // Deletes the middle of the three drafts.
        highlight(1);
        press("Delete");
        waitForAlert("Are you sure you want to delete?");
        press("OK");
        waitFor(List.class);
        assertEquals(2, box.size());
        assertEquals(2, storedMessages());

        press("DeleteAll");
        waitForAlert("Are you sure you want to delete?");
        press("OK");
        waitFor(List.class);
        assertEquals(Collections.emptyList(), entries(box));
        assertEquals(0, storedMessages());
        press("Back");
        // Once the box is empty the label loses its count; it is the fourth entry of the main
        // menu.
        assertEquals("DraftBox", entries(waitFor(List.class)).get(3));
    }
}
