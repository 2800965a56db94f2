/*
 * Robolectric tests of the charm, candle and garden dialogs opened from the main screen's buttons.
 * Each test may seed preferences, starts MainActivity through AppHost.start, then presses views
 * with a helper that settles the main looper and background work before the checks. Results are
 * read from shown texts, drawable resource ids, video shadows and the default shared preferences
 * the activity writes. Typing is done by setting EditText contents directly, and dialog buttons
 * are pressed through ShadowDialog's latest dialog.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.toast;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Issue 10: charms, candles and the garden, from the main screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class CharmCandleGardenTest {

    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by each test from AppHost.start; the helpers below use it, so they fail with
     * NullPointerException before start.
     */
    private MainActivity a;

    @Test
    public void charmPickedFromTheListOpensWithItsShareAndShowsOnTheCharmButton() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_charm);
        ListView list = a.findViewById(R.id.list_view);
        // The adapter builds row 2 on demand and its list_layout is clicked, picking the third
        // built-in charm, charm3, drawn with papyr2 on the button.
        list.getAdapter().getView(2, null, list).findViewById(R.id.list_layout).performClick();
        AppHost.settle();

        assertEquals(a.getString(R.string.charm3), text(R.id.tv_title_spell));
        assertEquals(R.drawable.papyr2, drawableOf(R.id.button_charm));
        // Each arrow press moves the charm's share by one percent, saved as "share_charm".
        click(R.id.img_increase);
        assertEquals("1%", text(R.id.dialogTitleSettings));
        assertEquals(1, sp.getInt("share_charm", 0));
        click(R.id.img_decrease);
        assertEquals("0%", text(R.id.dialogTitleSettings));

        // Reopening after close must show the same charm, so the choice is persisted, not held in
        // the dialog.
        click(R.id.close_dialog);
        click(R.id.button_charm);
        assertEquals(a.getString(R.string.charm3), text(R.id.tv_title_spell));
    }

    @Test
    public void storedOwnCharmShowsOnTheCharmButtonAtStart() throws Exception {
        // Own charms are stored under id 100 with their text in "curr_u_charm100"; an own charm
        // puts papyr1 on the button.
        sp.edit().putInt("curr_charm", 100).putString("curr_u_charm100", "Sun guard").commit();
        a = AppHost.start(MainActivity.class);
        assertEquals(R.drawable.papyr1, drawableOf(R.id.button_charm));
    }

    @Test
    public void ownCharmNeedsThreeLettersAndIsEditedFromTheList() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_charm);
        click(R.id.add_charm);
        Dialog add = ShadowDialog.getLatestDialog();
        // "ab" is refused with charm_low; "Sun guard" is accepted, shown as the title and stored
        // as charm 100.
        type(add, R.id.dialogDreamBody, "ab");
        add.findViewById(R.id.add_charm).performClick();
        assertEquals(a.getString(R.string.charm_low), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBody)).getText().toString());
        type(add, R.id.dialogDreamBody, "Sun guard");
        add.findViewById(R.id.add_charm).performClick();
        AppHost.settle();
        assertEquals("Sun guard", text(R.id.tv_title_spell));
        assertEquals(100, sp.getInt("curr_charm", 0));

        click(R.id.icon_switch);
        ListView list = a.findViewById(R.id.list_view);
        // In the list the own charm is row 9; renaming it through edit_charm updates both the
        // title and "curr_u_charm100".
        View own = list.getAdapter().getView(9, null, list);
        own.findViewById(R.id.edit_charm).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.dialogDreamBody, "Moon guard");
        edit.findViewById(R.id.add_charm).performClick();
        AppHost.settle();
        assertEquals("Moon guard", text(R.id.tv_title_spell));
        assertEquals("Moon guard", sp.getString("curr_u_charm100", ""));
    }

    @Test
    public void candleVideoIsChosenNamedAndStoppedOnClose() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_candle);
        // With nothing stored, candle 1 plays; the URI ends with "/" plus the raw resource id.
        assertTrue(video().getVideoURIString().endsWith("/" + R.raw.video_candle1));
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        click(R.id.icon_switch);
        assertEquals(a.getString(R.string.set_candle), text(R.id.dialogTitleSettings));
        // The candle chooser reuses the angel_N ids, so angel_3 selects candle 3 and its video.
        click(R.id.angel_3);
        assertEquals(3, sp.getInt("curr_sel_candle", 1));
        assertTrue(video().getVideoURIString().endsWith("/" + R.raw.video_candle3));

        click(R.id.layout_custom_share);
        Dialog ask = ShadowDialog.getLatestDialog();
        type(ask, R.id.edittext, "Hope");
        ask.findViewById(R.id.button_ok).performClick();
        assertEquals("Hope", text(R.id.energy_custom));
        // The typed name is saved per candle, here as "custom_candle3".
        assertEquals("Hope", sp.getString("custom_candle3", ""));

        // The shadow is kept before closing so the stop can be checked on the same video view.
        ShadowVideoView playing = video();
        click(R.id.close_dialog);
        assertEquals(ShadowVideoView.STOP, playing.getCurrentVideoState());
    }

    @Test
    public void candlesAboveSixStayPremiumWhileAdsAreActive() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_candle);
        click(R.id.icon_switch);
        // A visible linear_reward is the precondition that ads are active; then candle 8 only
        // shows the premium toast, and the selection and page stay unchanged.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_reward).getVisibility());
        click(R.id.angel_8);
        assertEquals(a.getString(R.string.available_premium), toast());
        assertEquals(1, sp.getInt("curr_sel_candle", 1));
        assertEquals("candle_choose", sp.getString("curr_page", ""));
    }

    @Test
    public void emptySlotOnlineIsPlantedAndNamed() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_flower);
        click(R.id.plant_img_1);
        // candle4 is the offering chosen for the empty slot; after naming it, the dialog and then
        // the slot show offer4, with the name in child 1 of the slot layout.
        click(R.id.candle4);
        Dialog ask = ShadowDialog.getLatestDialog();
        type(ask, R.id.edittext, "Rose");
        ask.findViewById(R.id.button_ok).performClick();
        AppHost.settle();

        assertEquals("Rose", text(R.id.dialogTitleSettings));
        assertEquals(R.drawable.offer4, drawableOf(R.id.gif_view));
        click(R.id.close_dialog);
        assertEquals(R.drawable.offer4, drawableOf(R.id.plant_img_1));
        assertEquals("Rose", ((TextView) ((RelativeLayout) a.findViewById(R.id.plant_lay_1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void plantedSlotTakesTextAndIsRemovedAfterConfirming() throws Exception {
        // Seeds slot 2 as planted with "Lily" and drawable 5, so pressing the slot opens its
        // detail view rather than the empty-slot chooser.
        sp.edit().putString("plant2", "Lily").putInt("curr_plant2_draw", 5).commit();
        a = AppHost.start(MainActivity.class);
        click(R.id.button_flower);
        click(R.id.plant_img_2);
        assertEquals("Lily", text(R.id.dialogTitleSettings));

        click(R.id.icon_write);
        Dialog ask = ShadowDialog.getLatestDialog();
        type(ask, R.id.edittext, "For grandma");
        ask.findViewById(R.id.button_ok).performClick();
        assertEquals("For grandma", text(R.id.energy_custom));
        assertEquals("For grandma", sp.getString("plant2_text", ""));

        click(R.id.icon_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_extingue).performClick();
        AppHost.settle();
        // After the confirmed removal "plant2" holds an empty string; the "?" fallback tells an
        // emptied key from a missing one, and the slot goes back to offer.
        assertEquals("", sp.getString("plant2", "?"));
        assertEquals(R.drawable.offer, drawableOf(R.id.plant_img_2));
    }

    @Test
    public void emptySlotOfflineShowsTheConnectionMessage() throws Exception {
        a = AppHost.start(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after start, so only the click on empty slot 3 sees no connection: it
        // records check_connex as the last message and stays on "flowers".
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.button_flower);
        click(R.id.plant_img_3);
        assertEquals(a.getString(R.string.check_connex), sp.getString("last_shown_message", ""));
        assertEquals("flowers", sp.getString("curr_page", ""));
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Shadow of the candle dialog's video view, giving its URI and play state.
     */
    private ShadowVideoView video() {
        return shadowOf((VideoView) a.findViewById(R.id.videoViewCandle));
    }

    /**
     * Sets the text straight on the dialog's EditText, without key events or focus.
     */
    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }
}
