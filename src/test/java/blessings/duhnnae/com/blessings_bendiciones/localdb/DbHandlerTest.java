/*
 * Round trip through DbHandler on the Robolectric application. Two blessings are added with
 * addDream, read back in insertion order and searched by a word inside the message. One is then
 * deleted, and onUpgrade from 1 to 2 must keep the remaining row.
 */
package blessings.duhnnae.com.blessings_bendiciones.localdb;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {

    /**
     * Builds an unsaved blessing with the given message and language code "en".
     */
    private static Blessing blessing(String message) {
        Blessing b = new Blessing();
        b.setMessage(message);
        b.setLang("en");
        return b;
    }

    @Test
    public void storesFindsDeletesAndKeepsRowsOnUpgrade() {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        db.addDream(blessing("Peace be with you"));
        db.addDream(blessing("Joy in every step"));

        ArrayList<Blessing> all = db.getAllDreams();
        assertEquals(2, all.size());
        assertEquals("Peace be with you", all.get(0).getMessage());
        assertEquals("en", all.get(0).getLang());

        // Only the second message contains "every".
        ArrayList<Blessing> found = db.findDreams("every");
        assertEquals(1, found.size());
        assertEquals("Joy in every step", found.get(0).getMessage());

        db.deleteBlessing(all.get(0));
        assertEquals(1, db.getAllDreams().size());

        // Calls onUpgrade directly on the writable database, as a version change would.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        ArrayList<Blessing> kept = db.getAllDreams();
        assertEquals(1, kept.size());
        assertEquals("Joy in every step", kept.get(0).getMessage());
    }
}
