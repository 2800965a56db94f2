package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.message;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.toast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BlessingTest {

    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** A later open whose stored blessing stands at the given percent. */
    private MainActivity startAt(int percent) throws Exception {
        // commit writes synchronously, so the values are in place before onCreate reads them;
        // "app_first_open" 1 is what the tests treat as a later open.
        sp.edit().putInt("app_first_open", 1).putString("curr_blessing", "Peace to this house")
                .putInt("current_bless_upgrade", percent).commit();
        return AppHost.start(MainActivity.class);
    }

    /** Clicks a view the user can see, then lets the work it starts finish. */
    private static void click(View view) throws Exception {
        // isShown is true only if the view and every ancestor are visible and attached, which
        // catches buttons set to GONE.
        assertTrue(view.isShown());
        view.performClick();
        AppHost.settle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void upgradeRaisesTheBlessingThenTellsTheTimeLeft() throws Exception {
        MainActivity a = startAt(40);

        click(a.findViewById(R.id.button_upgrade));
        int percent = sp.getInt("current_bless_upgrade", 0);
        // From 40 one upgrade lands between 43 and 61, a rise of 3 to 21 points, and the shown
        // text is that stored value plus "%".
        assertTrue(percent >= 43 && percent <= 61);
        assertEquals(percent + "%", text(a.findViewById(R.id.amount_progress)));
        assertTrue(Arrays.asList(a.getString(R.string.continue_blessing1), a.getString(R.string.continue_blessing2),
                a.getString(R.string.continue_blessing3)).contains(message()));

        // A second upgrade straight away is refused with the time-left message and leaves the
        // stored percent unchanged.
        click(a.findViewById(R.id.button_upgrade));
        assertTrue(message().startsWith(a.getString(R.string.time_next_rise)));
        assertEquals(percent, sp.getInt("current_bless_upgrade", 0));
    }

    @Test
    public void focusUpgradeReachesOneHundredAndShowsTheCompletedState() throws Exception {
        // With "times_to_focus" at 0 and the blessing at 97, one upgrade is capped at exactly 100,
        // which shows the completed message, the active label and hides the upgrade button.
        sp.edit().putInt("times_to_focus", 0).commit();
        MainActivity a = startAt(97);

        click(a.findViewById(R.id.button_upgrade));
        assertEquals(100, sp.getInt("current_bless_upgrade", 0));
        assertEquals(a.getString(R.string.blessing_complete), message());
        assertEquals("100% " + a.getString(R.string.bless_active), text(a.findViewById(R.id.upgrade_average)));
        assertEquals(View.GONE, a.findViewById(R.id.button_upgrade).getVisibility());
    }

    @Test
    public void statusShowsThePercentAndItsUpgradeTellsTheTimeLeft() throws Exception {
        // A last upgrade stamped now makes the status dialog's increase refuse with the time-left
        // message.
        sp.edit().putLong("last_upgrade", System.currentTimeMillis()).commit();
        MainActivity a = startAt(40);

        click(a.findViewById(R.id.icon_bless_stat));
        View status = a.findViewById(R.id.layout_dialog);
        assertEquals("40% " + a.getString(R.string.completed), text(status.findViewById(R.id.dialogTitleSettings)));
        assertEquals(a.getString(R.string.current_bless), text(status.findViewById(R.id.editTextBody)));

        click(status.findViewById(R.id.linear_increase));
        assertTrue(message().startsWith(a.getString(R.string.time_next_rise)));
    }

    @Test
    public void changeOfKindFetchesABlessingOfThatKindThenTellsTheWait() throws Exception {
        MainActivity a = startAt(40);

        click(a.findViewById(R.id.icon_change_bless));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The second kind fetches a night blessing from the server, closes the chooser, resets the
        // percent to 19 and hides the change icon.
        click(chooser.findViewById(R.id.layout_app_2));
        assertFalse(chooser.isShowing());
        assertEquals("Blessed be your night: may light walk with you today.", text(a.findViewById(R.id.tv_day_blessing)));
        assertEquals(19, sp.getInt("current_bless_upgrade", 0));
        assertEquals("19%", text(a.findViewById(R.id.amount_progress)));
        assertEquals(View.GONE, a.findViewById(R.id.icon_change_bless).getVisibility());

        click(a.findViewById(R.id.icon_bless_stat));
        // A change right after the first is refused with the new_bless wait message, and the
        // stored kind stays "night".
        click(a.findViewById(R.id.layout_dialog).findViewById(R.id.linear_change));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_app_1));
        assertTrue(message().startsWith(a.getString(R.string.new_bless)));
        assertEquals("night", sp.getString("search_new_selected", ""));
    }

    @Test
    public void premiumKindsAndOfflineKeepTheBlessing() throws Exception {
        MainActivity a = startAt(40);
        click(a.findViewById(R.id.icon_change_bless));
        Dialog chooser = ShadowDialog.getLatestDialog();

        // The fifth kind is premium and only shows a toast, leaving the chooser open for the next
        // click.
        click(chooser.findViewById(R.id.layout_app_5));
        assertEquals(a.getString(R.string.available_premium),
                toast());

        // A null active network makes the app see no connection, so the change shows
        // activate_internet, keeps the blessing and never stores "last_blessing".
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(chooser.findViewById(R.id.layout_app_1));
        assertEquals(a.getString(R.string.activate_internet), message());
        assertEquals("Peace to this house", text(a.findViewById(R.id.tv_day_blessing)));
        assertEquals(0, sp.getLong("last_blessing", 0));
    }

    @Test
    public void editReplacesTheBlessingOnlyWithThreeCharactersOrMore() throws Exception {
        MainActivity a = startAt(40);
        click(a.findViewById(R.id.icon_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText body = edit.findViewById(R.id.dialogDreamBody);
        assertEquals("Peace to this house", body.getText().toString());

        // Two characters are refused with blessing_low; three or more replace the shown and stored
        // blessing and close the dialog.
        body.setText("Hi");
        click(edit.findViewById(R.id.add_charm));
        assertEquals(a.getString(R.string.blessing_low), message());
        assertEquals("Peace to this house", text(a.findViewById(R.id.tv_day_blessing)));

        body.setText("Light on your road");
        click(edit.findViewById(R.id.add_charm));
        assertFalse(edit.isShowing());
        assertEquals("Light on your road", text(a.findViewById(R.id.tv_day_blessing)));
        assertEquals("Light on your road", sp.getString("curr_blessing", ""));
    }

    @Test
    public void shareSendsTheBlessingAndTheServerCountsIt() throws Exception {
        MainActivity a = startAt(40);
        click(a.findViewById(R.id.icon_bless_stat));

        click(a.findViewById(R.id.layout_dialog).findViewById(R.id.linear_bless));
        // Sharing starts a chooser wrapping the send intent, whose text is the quoted blessing
        // followed by the viewdIn string; the server records one share for this uid.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\"Peace to this house\"" + a.getString(R.string.viewdIn), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, AppHost.server.shares(sp.getString("uid", "")));
    }

    @Test
    public void eyeHidesTheCapsuleAcrossARestartAndShowsItAgain() throws Exception {
        MainActivity a = startAt(40);
        click(a.findViewById(R.id.icon_eye));
        assertEquals(View.GONE, a.findViewById(R.id.tv_day_capsule).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.icon_edit).getVisibility());
        assertFalse(sp.getBoolean("capsule_visible", true));

        // A second activity started on the same preferences must read "capsule_visible" false and
        // open with the capsule and its icons hidden.
        MainActivity again = AppHost.start(MainActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.tv_day_capsule).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.icon_bless_stat).getVisibility());

        click(again.findViewById(R.id.icon_eye));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_day_capsule).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.icon_bless_stat).getVisibility());
        assertTrue(sp.getBoolean("capsule_visible", false));
        // While the capsule is shown the settings icon is hidden, and the next eye click shows it
        // again.
        assertEquals(View.GONE, again.findViewById(R.id.icon_settings).getVisibility());

        click(again.findViewById(R.id.icon_eye));
        assertEquals(View.VISIBLE, again.findViewById(R.id.icon_settings).getVisibility());
    }
}
