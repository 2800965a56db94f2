/*
 * Drives the spell book of MainActivity. button_book opens the chooser inside the activity's own
 * layout_dialog, or the list of active spells once spell_change is set. dlg finds views there,
 * while latest returns separate Dialog windows such as the cast confirmation and the create form.
 * cast clicks a chooser tile and then linear_extingue in the confirmation. texts flattens a row
 * tree into one ordered list of TextView texts. Tests seed preferences before start and read them
 * after each settled click.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.message;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpellTest {

    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity a;

    private MainActivity start() throws Exception {
        return a = AppHost.start(MainActivity.class);
    }

    /** A view of the dialog shown in the activity (createDialog). */
    private View dlg(int id) {
        // layout_dialog belongs to the activity's view tree, so its views are found through a
        // rather than through a Dialog.
        return a.findViewById(R.id.layout_dialog).findViewById(id);
    }

    private static void click(View v) throws InterruptedException {
        v.performClick();
        AppHost.settle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A pre-order walk: a TextView's text comes before its children's, so two spell rows give
     * Shield, 0%, Power, 3% in that order.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(text(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Chooser tile, then "Confirm" in the confirmation. */
    private void cast(int tile) throws InterruptedException {
        click(dlg(tile));
        // The confirm button is looked up in the latest Dialog, so the tile click must have opened
        // the confirmation.
        click(latest().findViewById(R.id.linear_extingue));
    }

    @Test
    public void bookOpensTheChooserUntilASpellIsCastThenTheActiveSpellsUpToThree() throws Exception {
        start();
        click(a.findViewById(R.id.button_book));
        // Without spell_change, the book shows the chooser.
        assertEquals("Choose a spell", text(dlg(R.id.dialogTitleSettings)));

        // Two active spells are seeded; spell 1 has no share and shows 0%, while share_spell2 of 3
        // shows 3%.
        sp.edit().putBoolean("spell_change", true).putInt("amount_spells", 2).putString("curr_spell", "shield")
                .putString("curr_spell1", "shield").putString("curr_spell2", "power").putInt("share_spell2", 3).commit();
        click(a.findViewById(R.id.button_book));
        assertEquals("Active spells", text(dlg(R.id.dialogTitleInfo)));
        assertEquals(List.of("Shield", "0%", "Power", "3%"), texts(dlg(R.id.layout_container), new ArrayList<>()));

        // add_spell reopens the chooser; casting tile 3 fills the third slot and counts three
        // spells, after which add_spell is hidden.
        click(dlg(R.id.add_spell));
        cast(R.id.layout_spell3);
        assertEquals("magic", sp.getString("curr_spell3", ""));
        assertEquals(3, sp.getInt("amount_spells", 0));

        click(a.findViewById(R.id.button_book));
        assertEquals(List.of("Shield", "0%", "Power", "3%", "Magic", "0%"), texts(dlg(R.id.layout_container), new ArrayList<>()));
        assertEquals(View.GONE, dlg(R.id.add_spell).getVisibility());
    }

    @Test
    public void castTakesTwoEnergyStoresTheSpellAndOpensItsDetail() throws Exception {
        start();
        // Read after start; 100 if the key is absent.
        int energy = sp.getInt("remain_amount", 100);
        click(a.findViewById(R.id.button_book));
        click(dlg(R.id.layout_spell3));
        assertEquals("Confirm", text(latest().findViewById(R.id.tv1)));
        // Confirming closes the dialog and takes 2 energy. It also writes magic to curr_spell and
        // the first slot, sets spell_change and picks a focus from 1 to 15. Finally it opens the
        // detail with that focus as the progress.
        click(latest().findViewById(R.id.linear_extingue));

        assertFalse(latest().isShowing());
        assertEquals(energy - 2, sp.getInt("remain_amount", 0));
        assertEquals((energy - 2) + "%", text(a.findViewById(R.id.amount_remain)));
        assertEquals("magic", sp.getString("curr_spell", ""));
        assertEquals("magic", sp.getString("curr_spell1", ""));
        assertTrue(sp.getBoolean("spell_change", false));
        int focus = sp.getInt("curr_focus_spell", 0);
        assertTrue(focus >= 1 && focus <= 15);
        assertEquals("Magic", text(dlg(R.id.tv_title_spell)));
        assertEquals(focus, ((ProgressBar) dlg(R.id.progress_spell)).getProgress());
    }

    @Test
    public void castIsRefusedForASpellAlreadyCastAndWithLessThanTwoEnergy() throws Exception {
        // One energy, with last_added_energy at the current time; the end check needs the amount
        // still at 1. Shield is placed in slot 2.
        sp.edit().putInt("remain_amount", 1).putLong("last_added_energy", System.currentTimeMillis())
                .putString("curr_spell2", "shield").commit();
        start();
        click(a.findViewById(R.id.button_book));

        // With shield in slot 2, tile 1 must be refused with spell_already_casted.
        click(dlg(R.id.layout_spell1));
        assertEquals(a.getString(R.string.spell_already_casted), message());

        // Tile 3 passes the tile check, but its confirmation fails on energy below 2, leaving both
        // the energy and slot 1 untouched.
        cast(R.id.layout_spell3);
        assertEquals(a.getString(R.string.not_enough_energy_2), message());
        assertEquals(1, sp.getInt("remain_amount", 0));
        assertFalse(sp.contains("curr_spell1"));
    }

    private void openSpellDetail() throws Exception {
        // Seeds one active shield with focus 10 and intensity 1; the book then shows the list, and
        // its first row opens the detail.
        sp.edit().putBoolean("spell_change", true).putString("curr_spell", "shield").putString("curr_spell1", "shield")
                .putInt("curr_focus_spell", 10).putInt("curr_intensity_spell", 1).commit();
        start();
        click(a.findViewById(R.id.button_book));
        click(((ViewGroup) dlg(R.id.layout_container)).getChildAt(0));
        assertEquals("Shield", text(dlg(R.id.tv_title_spell)));
    }

    @Test
    public void focusRaisesTheSpellThenWaitsShowingTheTimeLeft() throws Exception {
        openSpellDetail();
        // Focus rises from 10 to between 15 and 29, and last_spell_focus is set 25 to 100 seconds
        // ahead; a second tap before then keeps the focus and reports the time left.
        click(dlg(R.id.focus_icon));
        int focus = sp.getInt("curr_focus_spell", 0);
        assertTrue(focus >= 15 && focus <= 29);
        assertEquals(focus, ((ProgressBar) dlg(R.id.progress_spell)).getProgress());
        long wait = sp.getLong("last_spell_focus", 0) - System.currentTimeMillis();
        assertTrue(wait > 25000 && wait <= 100000);

        click(dlg(R.id.focus_icon));
        assertEquals(focus, sp.getInt("curr_focus_spell", 0));
        // The wait is expected to read like "1m 5s" or "40s", after next_focus, a colon and a
        // blank line.
        assertTrue(message(), message().matches(a.getString(R.string.next_focus) + ":\n\n(\\d+m )?\\d+s"));
    }

    @Test
    public void intensityShareAndCastOnTheSpellDetail() throws Exception {
        openSpellDetail();
        assertEquals(View.GONE, dlg(R.id.layout_runes).getVisibility());

        // Intensity goes from 1 to between 3 and 6 and sets background_power's alpha to intensity
        // / 100 (e.g. 4 gives 0.04), with intensity_info shown.
        click(dlg(R.id.intensity_icon));
        int intensity = sp.getInt("curr_intensity_spell", 0);
        assertTrue(intensity >= 3 && intensity <= 6);
        assertEquals(intensity / 100f, dlg(R.id.background_power).getAlpha(), 0.001f);
        assertEquals(a.getString(R.string.intensity_info), message());

        int energy = sp.getInt("remain_amount", 100);
        // Increase moves 1 energy into share_spell, shown as 1% in the title; decrease gives it
        // back, restoring both values.
        click(dlg(R.id.img_increase));
        assertEquals(1, sp.getInt("share_spell", 0));
        assertEquals("1%", text(dlg(R.id.dialogTitleSettings)));
        assertEquals(energy - 1, sp.getInt("remain_amount", 0));
        click(dlg(R.id.img_decrease));
        assertEquals(0, sp.getInt("share_spell", 0));
        assertEquals("0%", text(dlg(R.id.dialogTitleSettings)));
        assertEquals(energy, sp.getInt("remain_amount", 0));

        // A long press only shows info_cast and starts nothing; a click starts a chooser whose
        // inner intent shares a sentence naming the spell, followed by viewdIn.
        AppHost.longPress(dlg(R.id.cast_icon));
        assertEquals(a.getString(R.string.info_cast), message());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(dlg(R.id.cast_icon));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I have cast the spell 'Shield' for you." + a.getString(R.string.viewdIn), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void createMakesACustomSpellThatAppearsLockedInTheChooser() throws Exception {
        start();
        click(a.findViewById(R.id.button_book));
        click(dlg(R.id.create_spell));
        Dialog create = latest();
        EditText name = create.findViewById(R.id.dialog_edittext);

        // A one-letter name is refused with spell_length, and no custom spell is stored.
        name.setText("m");
        click(create.findViewById(R.id.create_spell));
        assertEquals(a.getString(R.string.spell_length), message());
        assertFalse(sp.contains("curr_custom_spell"));

        // One step right in the image picker gives freshair; the name is stored as typed, the
        // count becomes 1 and the form closes.
        click(create.findViewById(R.id.spell_right));
        name.setText("moon light");
        click(create.findViewById(R.id.create_spell));
        assertFalse(create.isShowing());
        assertEquals("moon light", sp.getString("spell_custom_0_txt", ""));
        assertEquals("freshair", sp.getString("spell_custom_0_img", ""));
        assertEquals(1, sp.getInt("curr_custom_spell", 0));

        // The new spell is the first tile of the first row of layout_table, titled "Moon light"
        // and shown locked at alpha 0.49; clicking it opens the purchase_item2 page.
        View tile = ((ViewGroup) ((ViewGroup) dlg(R.id.layout_table)).getChildAt(0)).getChildAt(0);
        assertEquals(List.of("Moon light"), texts(tile, new ArrayList<>()));
        assertEquals(0.49f, tile.getAlpha(), 0.001f);
        click(tile);
        assertEquals(a.getString(R.string.purchase_item2), text(dlg(R.id.dialogTitleSettings)));
    }

    @Test
    public void focusOnALockedSpellUnlocksItAtAHundredWithAWaitBetweenTaps() throws Exception {
        // At 92 health progress, tile 5 is locked at 0.49 and its page shows 92%. One increase
        // reaches at least 100 and unlocks health with item_activated, leaving unlock_unlock
        // false.
        sp.edit().putInt("progress_spell_health", 92).commit();
        start();
        click(a.findViewById(R.id.button_book));
        assertEquals(0.49f, dlg(R.id.layout_spell5).getAlpha(), 0.001f);
        click(dlg(R.id.layout_spell5));
        assertEquals(a.getString(R.string.purchase_item2), text(dlg(R.id.dialogTitleSettings)));
        assertEquals("92%", text(dlg(R.id.tv_progress)));

        click(dlg(R.id.linear_increase));
        assertTrue(sp.getInt("progress_spell_health", 0) >= 100);
        assertTrue(sp.getBoolean("unlock_spell_health", false));
        assertEquals(a.getString(R.string.item_activated), message());
        assertFalse(sp.getBoolean("unlock_unlock", false));

        click(a.findViewById(R.id.button_book));
        assertEquals(1f, dlg(R.id.layout_spell5).getAlpha(), 0.001f);
        // Right after, an increase on tile 6 is refused with next_focus2, and its progress stays
        // 0.
        click(dlg(R.id.layout_spell6));
        click(dlg(R.id.linear_increase));
        assertEquals(0, sp.getInt("progress_spell_purify", 0));
        assertTrue(message().startsWith(a.getString(R.string.next_focus2) + "\n\n"));

        click(a.findViewById(R.id.button_book));
        // The now unlocked tile 5 goes straight to the cast confirmation.
        click(dlg(R.id.layout_spell5));
        assertEquals("Confirm", text(latest().findViewById(R.id.tv1)));
    }
}
