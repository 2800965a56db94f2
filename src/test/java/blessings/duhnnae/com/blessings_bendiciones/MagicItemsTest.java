/*
 * These Robolectric tests cover MainActivity's magic items: the items and talisman overviews, an
 * item's detail with its share, bonuses and plus/minus buttons, runes, the choosers, the offerings
 * and the offline messages. start(...) writes an earlier session with app_first_open 1,
 * curr_blessing "Peace" and the given key/value pairs, then starts the activity. Expected texts
 * are looked up by resource name through string(name), so they follow the resources. Chooser tiles
 * are tapped through chooseTile, and every click asserts that a listener was attached.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.message;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MagicItemsTest {

    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity a;

    /** Starts the app on a stored earlier session holding the given keys and values. */
    private void start(Object... keysAndValues) throws Exception {
        SharedPreferences.Editor e = sp.edit().putInt("app_first_open", 1).putString("curr_blessing", "Peace");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
            else if (value instanceof String) e.putString(key, (String) value);
            else e.putInt(key, (Integer) value);
        }
        e.commit();
        a = AppHost.start(MainActivity.class);
    }

    private void click(int id) throws Exception {
        // performClick returns true only if a click listener ran, so a view without a listener
        // fails here.
        assertTrue(a.findViewById(id).performClick());
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String string(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so a misspelt name fails loudly.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    private ViewGroup grid() {
        return a.findViewById(R.id.layout_grid);
    }

    /** Clicks the image of the chooser's tile n (from 1). */
    private void chooseTile(int n) throws Exception {
        // Each tile is a view group whose first child is the image that takes the click. n counts
        // from 1, so tile 4 is grid child 3.
        assertTrue(((ViewGroup) grid().getChildAt(n - 1)).getChildAt(0).performClick());
        AppHost.settle();
    }

    @Test
    public void itemsOverviewOpensAnItemsDetailWithItsShareBonusesAndPlusMinus() throws Exception {
        // The ring has a share of 4 and is ring 3; the shield has a share of 2.
        start("share_ring", 4, "curr_ring", 3, "share_shield", 2);
        click(R.id.button_items);

        assertEquals(string("magic_items"), text(R.id.dialogTitleSettings));
        // Overview slots 1 to 3 show 0%, the ring's 4% and the shield's 2%, and slot 4 is hidden.
        assertEquals("0%", text(R.id.tv_amount1));
        assertEquals("4%", text(R.id.tv_amount2));
        assertEquals("2%", text(R.id.tv_amount3));
        assertEquals(View.GONE, a.findViewById(R.id.linear_traveler4).getVisibility());

        click(R.id.traveler2);
        // The detail title shows the item's share. Ring 3 gives +2 comprehension and +1 learn, one
        // bonus to a line.
        assertEquals("4%", text(R.id.dialogTitleSettings));
        assertEquals(string("ring_info"), text(R.id.editTextBody));
        assertEquals("+2 " + string("energy_comprehension") + "\n+1 " + string("energy_learn"), text(R.id.item_bonus));

        // One increase takes the share from 4 to 5, two decreases take it from 5 to 3, and the
        // title follows each step.
        click(R.id.img_increase);
        assertEquals(5, sp.getInt("share_ring", 0));
        assertEquals("5%", text(R.id.dialogTitleSettings));
        click(R.id.img_decrease);
        click(R.id.img_decrease);
        assertEquals(3, sp.getInt("share_ring", 0));
        assertEquals("3%", text(R.id.dialogTitleSettings));
    }

    @Test
    public void anItemsRuneShowsOnItsTileAndGoesWhenItsShareFallsToZero() throws Exception {
        // A shield share of 1 has rune slot 3 holding "shield".
        start("share_shield", 1, "curr_rune3", "shield");
        click(R.id.button_items);
        // The rune is laid over the tile as one more child of its slot.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.linear_traveler3)).getChildCount());
        // A tile without a rune has one child fewer: 2 against 3.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.linear_traveler1)).getChildCount());

        click(R.id.traveler3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_runes).getVisibility());
        // a long press tells what runes do and leaves the slot as it is
        AppHost.longPress(a.findViewById(R.id.rune3));
        assertEquals(string("power_runes_info"), message());
        // The long press leaves the slot's rune unchanged.
        assertEquals("shield", sp.getString("curr_rune3", ""));
        // The decrease takes the shield from 1 to 0. This clears curr_rune3 and hides the runes
        // row.
        click(R.id.img_decrease);

        // The defaults -1 and "?" differ from the expected values, so the keys must have been
        // written rather than left absent.
        assertEquals(0, sp.getInt("share_shield", -1));
        assertEquals("", sp.getString("curr_rune3", "?"));
        assertEquals(View.GONE, a.findViewById(R.id.layout_runes).getVisibility());
    }

    @Test
    public void talismanOverviewLeadsToTheChooserFirstAndToTheDetailOnceChanged() throws Exception {
        // The candle has been changed before and holds a share of 6.
        start("share_candle", 6, "candle_change", true, "curr_candle", 2);
        click(R.id.button_items2);

        assertEquals(string("overview"), text(R.id.dialogTitleSettings));
        assertEquals(string("talisman_desc"), text(R.id.text_desc));
        assertEquals("6%", text(R.id.tv_amount4));

        // Slot 1 has no change stored, so it opens the 12-tile planet chooser rather than a
        // detail.
        click(R.id.traveler1);
        assertEquals(string("choose_planet"), text(R.id.dialogTitleSettings));
        assertEquals(12, grid().getChildCount());

        click(R.id.button_items2);
        // Slot 4, with candle_change set, goes straight to the candle's detail.
        click(R.id.traveler4);
        assertEquals("6%", text(R.id.dialogTitleSettings));
        assertEquals(string("candle_info"), text(R.id.editTextBody));
        // curr_page_prot records whose detail page is open.
        assertEquals("candle", sp.getString("curr_page_prot", ""));
    }

    @Test
    public void auraOpensTheElementsDetail() throws Exception {
        // With element_change set, the aura goes straight to the element's detail, where
        // curr_element 5 picks element_desc5.
        start("element_change", true, "curr_element", 5, "share_element", 3);
        click(R.id.button_aura);

        assertEquals("3%", text(R.id.dialogTitleSettings));
        assertEquals(string("element_info"), text(R.id.editTextBody));
        assertEquals(string("element_desc5"), text(R.id.tv_title_spell));
        assertEquals("element", sp.getString("curr_page_prot", ""));
    }

    @Test
    public void switchIconOpensTheChooserOfThatKindAndATileBecomesTheItem() throws Exception {
        start("curr_ring", 3);
        click(R.id.button_items);
        click(R.id.traveler2);
        // The switch icon opens the 12-tile ring chooser.
        click(R.id.icon_switch);

        assertEquals(string("choose_ring"), text(R.id.dialogTitleSettings));
        assertEquals(12, grid().getChildCount());
        chooseTile(4);

        // The tile number becomes the ring number, here 4. ring_change is set, and the view
        // returns to the ring detail with ring 4's bonus of +4 learn.
        assertEquals(4, sp.getInt("curr_ring", 0));
        assertTrue(sp.getBoolean("ring_change", false));
        assertEquals(string("ring_info"), text(R.id.editTextBody));
        assertEquals("+4 " + string("energy_learn"), text(R.id.item_bonus));
    }

    @Test
    public void offeringSlotOpensTheOfferChooserAndTheChoiceFillsThatSlot() throws Exception {
        start();
        // The offering screen opens and is recorded as page "offer".
        click(R.id.img_energy_offer);
        assertEquals("offer", sp.getString("curr_page", ""));

        // Slot 2 opens the 14-tile offer chooser.
        click(R.id.offer2);
        assertEquals(string("choose_offer"), text(R.id.dialogTitleSettings));
        assertEquals(14, grid().getChildCount());
        chooseTile(11);

        // Tile 11 stores 11 in slot 2 only. The default -1 for slot 1 shows that it was not
        // written, and the page stays "offer".
        assertEquals(11, sp.getInt("curr_offer2", 0));
        assertEquals(-1, sp.getInt("curr_offer1", -1));
        assertEquals("offer", sp.getString("curr_page", ""));
        assertTrue(a.findViewById(R.id.offer2).isShown());
    }

    @Test
    public void offeringsRequestIsWrittenInTheAskDialogUpToAHundredCharacters() throws Exception {
        start();
        click(R.id.img_energy_offer);
        click(R.id.layout_custom_share);

        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.set_request), ((TextView) ask.findViewById(R.id.dialogTitleSettings)).getText().toString());
        // The request is 32 characters long, so four copies make 128. Only the first 100 are kept,
        // both in custom3_offer and on screen.
        String request = "Health and peace for my family, ";
        ((EditText) ask.findViewById(R.id.edittext)).setText(request + request + request + request);
        ask.findViewById(R.id.button_ok).performClick();

        String kept = (request + request + request + request).substring(0, 100);
        assertEquals(kept, sp.getString("custom3_offer", ""));
        assertEquals(kept, text(R.id.energy_custom));
    }

    @Test
    public void offlineTheOfferingAndTheTalismansShowTheConnectionMessage() throws Exception {
        start();
        // The network is removed after start, so start-up still ran online.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        click(R.id.img_energy_offer);
        // The offering shows check_connex and builds none of its slots.
        assertEquals(a.getString(R.string.check_connex), message());
        assertNull(a.findViewById(R.id.offer1));

        // The start-up's country check found this country valid, which picks the second wording.
        assertTrue(sp.getBoolean("valid_country", false));
        // The talismans show check_connex2 and build none of their tiles.
        click(R.id.button_items2);
        assertEquals(a.getString(R.string.check_connex2), message());
        assertNull(a.findViewById(R.id.traveler1));
    }
}
