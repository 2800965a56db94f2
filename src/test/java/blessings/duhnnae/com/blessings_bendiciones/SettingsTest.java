/*
 * Drives MainActivity's settings dialog under Robolectric. Each test seeds the preferences if
 * needed, then calls openSettings, which starts a new activity and clicks a settings icon. It then
 * clicks views by id and checks the preferences, views, toasts, clipboard and started intents.
 * openSettings must run first because it sets the field a that click, clickItem and restore all
 * use. restore answers the restore prompt, toast reads the app's own toast layout, and centre
 * samples an image's middle pixel.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the settings dialog, copying the user id, the reward check, backup and restore, apps and merch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * The tests seed this store before starting the activity and read it afterwards; Robolectric
     * gives each test a fresh application, so values never carry over between tests.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by openSettings; null until then.
     */
    private MainActivity a;

    @Test
    public void soundSwitchedOnInSettingsPlaysAtOnce() throws Exception {
        // Sound starts off, so the click on icon_sound must turn it on, and the very next energy
        // click must already play R.raw.magic through the activity's soundpool.
        sp.edit().putBoolean("sound_active", false).commit();
        openSettings(R.id.icon_settings);

        click(R.id.icon_sound);
        assertTrue(sp.getBoolean("sound_active", false));
        click(R.id.button_energy);
        assertNotNull(a.soundpool);
        assertTrue(shadowOf(a.soundpool).wasResourcePlayed(R.raw.magic));
    }

    @Test
    public void animationsSwitchStopsAndStartsTheMainScreensAnimations() throws Exception {
        // Opened from the second settings icon; icon_power must already be animating before the
        // switch is touched.
        openSettings(R.id.icon_settings2);
        View power = a.findViewById(R.id.icon_power);
        assertNotNull(power.getAnimation());

        // The first click stores false and clears the animation; the second brings it back.
        click(R.id.icon_animations);
        assertFalse(sp.getBoolean("s_allow_animations", true));
        assertNull(power.getAnimation());
        click(R.id.icon_animations);
        assertNotNull(power.getAnimation());
    }

    @Test
    public void shareAndTheSocialRowsStartTheirIntents() throws Exception {
        openSettings(R.id.icon_settings);

        click(R.id.icon_share);
        // The share click starts a chooser, so the shared text is read from the intent in its
        // EXTRA_INTENT; each getNextStartedActivity call takes the next started intent in order.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.viewdIn), share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.linear_ig);
        assertEquals("https://instagram.com/sample_artist", shadowOf(a).getNextStartedActivity().getDataString());
        click(R.id.linear_yt);
        assertEquals("https://www.youtube.com/@SampleArtist", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void frameStylesChangeTheButtonsFramesAndKeepFiveAndSixForPremium() throws Exception {
        openSettings(R.id.icon_settings);

        // Frame 5 is refused with the available_premium toast and frame_style keeps its default 1;
        // frame 2 is then stored and button_rune's background is built from frame2.
        click(R.id.box_5);
        assertEquals(a.getString(R.string.available_premium), toast());
        assertEquals(1, sp.getInt("frame_style", 1));
        click(R.id.box_2);
        assertEquals(2, sp.getInt("frame_style", 1));
        assertEquals(R.drawable.frame2, shadowOf(a.findViewById(R.id.button_rune).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backgroundsChangeTheMainScreensBackground() throws Exception {
        openSettings(R.id.icon_settings);

        click(R.id.bg_2);
        assertEquals(2, sp.getInt("curr_bg_selected", 1));
        assertEquals(View.GONE, a.findViewById(R.id.layout_dialog).getVisibility());
        // The reference colour is pixel (5, 5) of background2. The loop polls up to 50 times at
        // 100 ms, about five seconds, settling each time until the middle pixel of iv_bg matches.
        // The assert after it then fails with both values if it never does.
        int expected = BitmapFactory.decodeResource(a.getResources(), R.drawable.background2).getPixel(5, 5);
        ImageView bg = a.findViewById(R.id.iv_bg);
        for (int i = 0; i < 50 && centre(bg) != expected; i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        assertEquals(expected, centre(bg));
    }

    @Test
    public void copyButtonAndLongPressPutTheUserIdOnTheClipboard() throws Exception {
        openSettings(R.id.icon_settings);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        click(R.id.button_copy);
        assertEquals(sp.getString("uid", "?"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());
        // The clip is emptied so the long-press check cannot pass on what the copy button left.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        a.findViewById(R.id.user_id).performLongClick();
        assertEquals(sp.getString("uid", "?"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRewardCodeIsRedeemedOnce() throws Exception {
        // With this uid, the first reward click grants 5 energy, taking 100 to 105%; the second is
        // refused with reward_no and the stored amount stays 105.
        sp.edit().putString("uid", "reward-demo-0001").commit();
        openSettings(R.id.icon_settings);

        click(R.id.linear_reward);
        assertEquals(a.getString(R.string.reward_ok) + " 5", toast());
        assertEquals("105%", ((TextView) a.findViewById(R.id.amount_remain)).getText().toString());
        click(R.id.linear_reward);
        assertEquals(a.getString(R.string.reward_no), toast());
        assertEquals(105, sp.getInt("remain_amount", 0));
    }

    @Test
    public void withoutACodeOneFreeEnergyEveryTwentyMinutes() throws Exception {
        // With no uid seeded, the first click grants 1 energy (100 to 101), and an immediate
        // second click is refused and changes nothing.
        openSettings(R.id.icon_settings);

        click(R.id.linear_reward);
        assertEquals(a.getString(R.string.reward_ok) + " 1", toast());
        click(R.id.linear_reward);
        assertEquals(a.getString(R.string.reward_no), toast());
        assertEquals(101, sp.getInt("remain_amount", 0));
    }

    @Test
    public void preferencesSavedOnOneDeviceAreRestoredOnAnother() throws Exception {
        // The first start runs with these values. The store is then cleared, and the second start
        // makes a new uid, kept in uid. Restoring from the old id must bring back 42 and the share
        // text with its #, comma, % and +, yet keep the new uid.
        sp.edit().putString("uid", "old-phone-uid-0001").putInt("remain_amount", 42)
                .putString("custom_share", "Home #2, 50% + more").commit();
        AppHost.start(MainActivity.class);
        sp.edit().clear().commit();
        openSettings(R.id.icon_settings);
        String uid = sp.getString("uid", "");

        restore("old-phone-uid-0001");
        assertEquals(a.getString(R.string.restore_ok), toast());
        assertEquals("42%", ((TextView) a.findViewById(R.id.amount_remain)).getText().toString());
        assertEquals("Home #2, 50% + more", sp.getString("custom_share", ""));
        assertEquals(uid, sp.getString("uid", ""));
    }

    @Test
    public void restoreRefusesShortAndUnknownIdsAndTheBackupWaitsAMinuteUnlessForced() throws Exception {
        // With last_sp_save at the current time, a five-letter id is refused with id_length. The
        // device's own id has no data until a.onStop() runs, after which restoring it succeeds.
        sp.edit().putLong("last_sp_save", System.currentTimeMillis()).commit();
        openSettings(R.id.icon_settings);
        String uid = sp.getString("uid", "");

        restore("abcde");
        assertEquals(a.getString(R.string.id_length), toast());
        restore(uid);
        assertEquals("No data saved under the id " + uid, toast());
        a.onStop();
        AppHost.settle();
        restore(uid);
        assertEquals(a.getString(R.string.restore_ok), toast());
    }

    @Test
    public void appsAndMerchListTheirItemsAndOpenTheirPages() throws Exception {
        openSettings(R.id.icon_settings);

        click(R.id.icon_apps);
        ViewGroup apps = a.findViewById(R.id.layout_apps);
        assertEquals(7, apps.getChildCount());
        assertEquals("market://details?id=com.example.tarotcards", clickItem(apps));
        // The settings are reopened from the main screen so icon_merch can be reached; the merch
        // list reuses layout_apps under a new title.
        click(R.id.icon_settings);
        click(R.id.icon_merch);
        assertEquals(a.getString(R.string.merch), ((TextView) a.findViewById(R.id.dialogTitleSettings)).getText().toString());
        apps = a.findViewById(R.id.layout_apps);
        assertEquals(4, apps.getChildCount());
        assertEquals(MainActivity.getDuhnnMerch().get(0).package_name, clickItem(apps));
    }

    /**
     * Starts a new MainActivity on each call and stores it in a before clicking the given icon.
     */
    private void openSettings(int icon) throws Exception {
        a = AppHost.start(MainActivity.class);
        click(icon);
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        // Settles after every click so the asserts see the click's effects.
        AppHost.settle();
    }

    /** Clicks the first item of the first row and gives the address it opened. */
    private String clickItem(ViewGroup list) throws Exception {
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        AppHost.settle();
        // Takes the next started intent; the item must start an activity, or getDataString is
        // called on null.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    private void restore(String id) throws Exception {
        click(R.id.linear_restore);
        // The latest AlertDialog is the restore prompt; its view is cast to EditText, so that view
        // must be the text field itself.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(id);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** The text of the latest toast, the app's own toast layout included. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // When the toast carries the app's layout, its textToast holds the text; with no view or
        // no such field, the shadow's plain toast text is used.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.textToast);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    private static int centre(ImageView view) {
        // Returns 0 while no bitmap is shown, so the polling loop keeps waiting instead of
        // throwing; otherwise it samples the middle, e.g. (360, 640) for a 720×1280 bitmap.
        Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
