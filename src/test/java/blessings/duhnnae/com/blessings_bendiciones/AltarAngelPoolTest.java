package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Runes, kanji, guardian angel, angel videos, energy pool and tree (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class AltarAngelPoolTest {

    /**
     * The same default preferences the activity uses, so values put here before AppHost.start are
     * what the screen reads when it opens.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by each test from AppHost.start; every helper below dereferences it, so calling one
     * before start throws a NullPointerException.
     */
    private MainActivity a;

    /**
     * performClick runs the listener at once, but dialogs, posted messages and AsyncTasks finish
     * only during settle, so asserting without it would read stale views.
     */
    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Casts to TextView, so an id of any other kind of view throws ClassCastException instead of
     * failing an assertion.
     */
    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, so the result can be
     * compared with R.drawable ids or with ids found through res.
     */
    private int drawn(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks the resource up by name at run time so names like "c_rune1" or "vid_angel4" can be
     * built from an index; getIdentifier returns 0 when no such resource exists.
     */
    private int res(String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    @Test
    public void runeBrowserPutsTheConfirmedRuneOnItsSlotAndClosingKeepsTheOld() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_rune);
        // Opening the browser from slot 2 starts at Fehu; one step left from the first rune wraps
        // to Dagaz, and two steps right go back through Fehu to Uruz.
        click(R.id.plant_img_2);
        assertEquals("Fehu", text(R.id.energy_custom));
        click(R.id.spell_left);
        assertEquals("Dagaz", text(R.id.energy_custom));
        click(R.id.spell_right);
        click(R.id.spell_right);
        assertEquals("Uruz", text(R.id.energy_custom));
        assertEquals("Strength and health", text(R.id.energy_custom2));
        click(R.id.button_confirm);

        // The confirmed rune is saved per slot under "selected_rune2", here index 1 for Uruz, and
        // that index also picks the drawable "c_rune1".
        assertEquals(1, sp.getInt("selected_rune2", -1));
        assertEquals(res("c_rune1", "drawable"), drawn(R.id.plant_img_2));
        RelativeLayout slot = a.findViewById(R.id.plant_lay_2);
        // Within the slot layout the rune's name sits in child 2.
        assertEquals("Uruz", ((TextView) slot.getChildAt(2)).getText().toString());

        // Moving to another rune and closing without confirming must leave both the stored index
        // and the slot image at Uruz.
        click(R.id.plant_img_2);
        click(R.id.spell_right);
        click(R.id.close_dialog);
        assertEquals(1, sp.getInt("selected_rune2", -1));
        assertEquals(res("c_rune1", "drawable"), drawn(R.id.plant_img_2));
    }

    @Test
    public void confirmedKanjiGoesOnTheButtonAndItsPhraseComesFromTheAi() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_kanji);
        // The kanji browser opens at MANABU and one step right reaches CHIE, stored as index 1 and
        // drawn as "c_kanji1".
        assertEquals("MANABU", text(R.id.energy_custom));
        click(R.id.spell_right);
        assertEquals("CHIE", text(R.id.energy_custom));
        click(R.id.button_confirm);

        assertEquals(1, sp.getInt("selected_kanji", 0));
        assertEquals(res("c_kanji1", "drawable"), drawn(R.id.button_kanji));
        // Once a kanji is confirmed, pressing its button shows the phrase in energy_custom3, with
        // the kanji's meaning, Wisdom, inside the text.
        click(R.id.button_kanji);
        assertEquals("Your kanji (Wisdom): may light walk with you today.", text(R.id.energy_custom3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.energy_custom3).getVisibility());
    }

    @Test
    public void angelShowsItsPhraseAndTheChooserChangesItForOneEnergy() throws Exception {
        a = AppHost.start(MainActivity.class);
        // Energy is read after start rather than assumed, since 100 is only the fallback for an
        // unset key.
        int energy = sp.getInt("remain_amount", 100);
        click(R.id.button_angel);
        assertEquals("Your angel: may light walk with you today.", text(R.id.tv_phrase_angel));

        // nothing stored yet: angel 0 is on the button, so angel 1 is a change
        click(R.id.spell_choose);
        click(R.id.angel_1);
        // Choosing a different angel first shows a confirm dialog with the cost, 1;
        // linear_extingue is its accept button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) confirm.findViewById(R.id.tv_cost)).getText().toString());
        confirm.findViewById(R.id.linear_extingue).performClick();
        AppHost.settle();
        assertEquals(1, sp.getInt("selected_angel", 0));
        assertEquals(energy - 1, sp.getInt("remain_amount", 100));
        assertEquals(res("c_angel1_s", "drawable"), drawn(R.id.button_angel));

        // Two left steps from angel 1 go to 0 and wrap to 8; each step saves the choice and
        // changes the button image.
        click(R.id.spell_left);
        click(R.id.spell_left);
        assertEquals(8, sp.getInt("selected_angel", 0));
        assertEquals(res("c_angel8_s", "drawable"), drawn(R.id.button_angel));
    }

    @Test
    public void angelChooserWithNoEnergyLeftSaysSo() throws Exception {
        a = AppHost.start(MainActivity.class);
        // Energy is set to zero after start, so the chooser has to read the stored amount at click
        // time; the selection stays at its fallback 0.
        sp.edit().putInt("remain_amount", 0).commit();
        click(R.id.button_angel);
        click(R.id.spell_choose);
        click(R.id.angel_5);
        assertEquals(a.getString(R.string.not_enough_energy2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBody)).getText().toString());
        assertEquals(0, sp.getInt("selected_angel", 0));
    }

    @Test
    public void angelVideosPlayTheChosenAngelsAndStopOnClose() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_angel2);
        ShadowVideoView first = shadowOf((VideoView) a.findViewById(R.id.videoView1));
        // The video URI ends with "/" plus the raw resource id; with nothing stored, the first
        // view plays angel 1 and the second angel 2.
        assertTrue(first.getVideoURIString().endsWith("/" + res("vid_angel1", "raw")));
        assertEquals(ShadowVideoView.START, first.getCurrentVideoState());

        // A touch down on the first video opens the angel chooser for that view, so angel_4
        // changes only "curr_angel_1" and the second view keeps angel 2.
        a.findViewById(R.id.videoView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.settle();
        click(R.id.angel_4);
        assertEquals(4, sp.getInt("curr_angel_1", 1));
        VideoView v1 = a.findViewById(R.id.videoView1), v2 = a.findViewById(R.id.videoView2);
        assertTrue(shadowOf(v1).getVideoURIString().endsWith("/" + res("vid_angel4", "raw")));
        assertTrue(shadowOf(v2).getVideoURIString().endsWith("/" + res("vid_angel2", "raw")));

        // Closing the dialog must stop both videos.
        click(R.id.close_dialog);
        assertEquals(ShadowVideoView.STOP, shadowOf(v1).getCurrentVideoState());
        assertEquals(ShadowVideoView.STOP, shadowOf(v2).getCurrentVideoState());
    }

    @Test
    public void poolMovesEnergyInAndOutUpToTenAndGathersRewardsWithTime() throws Exception {
        // Seeds level 9, one gathered reward and a last reward 150 minutes ago: one reward every
        // 600 / 9 ≈ 66.7 minutes gives 2 whole rewards, so 1 + 2 = 3 of the cap of 5.
        sp.edit().putInt("energy_pool", 9).putInt("energy_pool_reward", 1)
                .putLong("last_reward_pool", System.currentTimeMillis() - 150 * 60000L).commit();
        a = AppHost.start(MainActivity.class);
        int energy = sp.getInt("remain_amount", 100);
        click(R.id.button_pool);
        // level 9 gives a reward every 10 h / 9: two in 2.5 h
        assertEquals("3/5", text(R.id.bar_pool_txt_reward));
        assertEquals("9/10", text(R.id.bar_pool_txt));

        // Level 9 rises to 10 on the first press and the second is refused at the cap, so only one
        // energy is taken.
        click(R.id.img_increase);
        click(R.id.img_increase);
        assertEquals("10/10", text(R.id.bar_pool_txt));
        assertEquals(energy - 1, sp.getInt("remain_amount", 100));
        // At 10/10 the button shows energy_pool; below full it shows energy_pool2.
        assertEquals(R.drawable.energy_pool, drawn(R.id.button_pool));
        // Two presses take the pool from 10 to 8 and give back two energy, leaving the total one
        // above the starting amount.
        click(R.id.img_decrease);
        click(R.id.img_decrease);
        assertEquals("8/10", text(R.id.bar_pool_txt));
        assertEquals(energy + 1, sp.getInt("remain_amount", 100));
        assertEquals(R.drawable.energy_pool2, drawn(R.id.button_pool));
    }

    @Test
    public void poolClaimAddsOneEnergyThenWaitsAMinute() throws Exception {
        a = AppHost.start(MainActivity.class);
        int energy = sp.getInt("remain_amount", 100);
        click(R.id.button_pool);
        // never rewarded before: the rewards stand at their cap
        assertEquals("5/5", text(R.id.bar_pool_txt_reward));
        click(R.id.linear_reward);
        assertEquals(energy + 1, sp.getInt("remain_amount", 100));
        assertEquals("4/5", text(R.id.bar_pool_txt_reward));

        // A second claim at once is refused: energy and count stay put and the dialog message
        // begins with time_next_claim2.
        click(R.id.linear_reward);
        assertEquals(energy + 1, sp.getInt("remain_amount", 100));
        assertEquals("4/5", text(R.id.bar_pool_txt_reward));
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBody)).getText().toString();
        assertTrue(msg, msg.startsWith(a.getString(R.string.time_next_claim2)));
    }

    @Test
    public void treeIsHiddenAndShowsFourFlowersTwoFruitsAndTwoApples() throws Exception {
        a = AppHost.start(MainActivity.class);
        // The tree button starts hidden, so the test opens the tree by calling showTree directly.
        assertEquals(View.GONE, a.findViewById(R.id.button_tree).getVisibility());
        a.showTree();
        AppHost.settle();

        int[] counts = new int[3];
        // Indexes match kinds, so a slot stored as "flower-..." must show fruit_apple3,
        // "fruit-..." fruit_apple2 and "apple-..." fruit_apple.
        int[] art = {R.drawable.fruit_apple3, R.drawable.fruit_apple2, R.drawable.fruit_apple};
        String[] kinds = {"flower", "fruit", "apple"};
        // Size 16 lets slots 1 to 15 be indexed directly; index 0 stays unused.
        String[] tree = new String[16];
        for (int i = 1; i <= 15; i++) {
            String stored = tree[i] = sp.getString("apple_tree_" + i, "");
            ImageView spot = a.findViewById(res("fruit_" + i, "id"));
            for (int k = 0; k < 3; k++) {
                if (stored.startsWith(kinds[k] + "-")) {
                    counts[k]++;
                    assertEquals(art[k], shadowOf(spot.getDrawable()).getCreatedFromResId());
                }
            }
            // An empty stored value means an empty spot, whose ImageView must hold no drawable.
            if (stored.isEmpty()) {
                assertNull(spot.getDrawable());
            }
        }
        // The first showing fills 8 of the 15 slots: 4 flowers, 2 fruits and 2 apples.
        assertEquals("4 2 2", counts[0] + " " + counts[1] + " " + counts[2]);

        // opened again, the tree keeps what it holds
        a.showTree();
        AppHost.settle();
        for (int i = 1; i <= 15; i++) {
            assertEquals(tree[i], sp.getString("apple_tree_" + i, ""));
        }
    }
}
