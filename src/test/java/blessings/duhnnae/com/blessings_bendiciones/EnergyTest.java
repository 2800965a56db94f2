/*
 * These Robolectric tests cover MainActivity's energy. A remaining amount, kept in remain_amount,
 * is shared out among share_* keys with plus and minus buttons, and it is refilled each hour and
 * by a rewarded ad. start(energy) writes an earlier session with the given energy and with
 * last_added_energy set to now, so start-up gives nothing back. Each test then clicks through the
 * energy dialogs and checks the preferences, the texts shown, and AppHost.message and toast.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.message;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.toast;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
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
public class EnergyTest {

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3600000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity a;

    /**
     * app_first_open 1 marks a session that is not the first. With last_added_energy at now, zero
     * full hours have passed, so the energy starts exactly at the given value.
     */
    private MainActivity start(int energy) throws Exception {
        sp.edit().putInt("app_first_open", 1).putInt("remain_amount", energy)
                .putLong("last_added_energy", System.currentTimeMillis()).commit();
        return a = AppHost.start(MainActivity.class);
    }

    private void click(int id) throws Exception {
        click(a.findViewById(id));
    }

    /**
     * Settles after the click so that the dialog updates and preference writes are done before the
     * caller asserts.
     */
    private void click(View v) throws Exception {
        v.performClick();
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void environmentSharesTakeAndGiveBackEnergyAndTheCustomShareGetsItsText() throws Exception {
        start(100);
        click(R.id.button_energy);
        click(R.id.layout_environ);

        // Each increase moves 1 from the energy to the birds share: two increases give 2% and take
        // 100 to 98, and one decrease returns 1, giving 1% and 99%.
        click(R.id.img_increase_birds);
        click(R.id.img_increase_birds);
        assertEquals("2%", text(R.id.dialogTitleSettings_birds));
        assertEquals(98, sp.getInt("remain_amount", 0));
        click(R.id.img_decrease_birds);
        assertEquals("1%", text(R.id.dialogTitleSettings_birds));
        assertEquals("99%", text(R.id.amount_remain));

        // The custom share asks for its text in a dialog. OK stores the text in custom_share and
        // shows it in energy_custom.
        click(R.id.layout_custom_share);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edittext)).setText("My street");
        click(ask.findViewById(R.id.button_ok));
        assertEquals("My street", sp.getString("custom_share", ""));
        assertEquals("My street", text(R.id.energy_custom));
    }

    @Test
    public void addsStopAtFivePerHourAndExtractionAtTheShareLimit() throws Exception {
        start(100);
        click(R.id.button_energy);
        click(R.id.layout_environ);
        // Only five adds are allowed per hour, so the sixth increase is refused: the ocean share
        // stays 5 and the add_limit message names 5.
        for (int i = 0; i < 6; i++) click(R.id.img_increase_ocean);
        assertEquals(5, sp.getInt("share_ocean", 0));
        assertTrue(message().startsWith(a.getString(R.string.add_limit) + " 5 "));

        // Extraction stops at -1, so the first decrease on earth takes back 1 and the next three
        // are refused with extract_max. The energy is 100 - 5 + 1 = 96.
        for (int i = 0; i < 4; i++) click(R.id.img_decrease_earth);
        assertEquals(-1, sp.getInt("share_earth", 0));
        assertEquals(a.getString(R.string.extract_max), message());
        assertEquals(96, sp.getInt("remain_amount", 0));
    }

    @Test
    public void sharedEnergyRowsGetANameAnAvatarAndAtMostTenPercent() throws Exception {
        // Row 1 already holds 10, the most one user may get.
        sp.edit().putInt("share_user_shared_energy_1", 10).commit();
        start(90);
        click(R.id.button_energy);
        click(R.id.layout_shared);
        // add_row adds a second row under the existing one.
        click(R.id.add_row);
        ViewGroup rows = a.findViewById(R.id.container_items);
        assertEquals(2, rows.getChildCount());

        // Row 1 at 10 refuses another point with max_share_user. Row 2 rises to 1 under
        // share_user_shared_energy_2, since row keys count from 1.
        click(rows.getChildAt(0).findViewById(R.id.img_increase_template));
        assertEquals(a.getString(R.string.max_share_user), message());
        click(rows.getChildAt(1).findViewById(R.id.img_increase_template));
        assertEquals(1, sp.getInt("share_user_shared_energy_2", 0));

        // The protection icon opens the avatar dialog. Picking its child 0 stores 4 as that row's
        // avatar.
        click(rows.getChildAt(1).findViewById(R.id.img_protection_template));
        ViewGroup avatars = ShadowDialog.getLatestDialog().findViewById(R.id.container_imgs);
        click(avatars.getChildAt(0));
        assertEquals(4, sp.getInt("selected_avatar_share_2", 0));
    }

    @Test
    public void fightOpensWhereThePremiumCheckDoesNotApply() throws Exception {
        // A phone in Japan, a country of the default list the premium check leaves out.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        start(100);
        click(R.id.button_energy);
        click(R.id.layout_fight);
        // The fight dialog opens with its info title, and an increase on fear moves 1 from the
        // energy as the other shares do.
        assertEquals(a.getString(R.string.fight_energy), text(R.id.dialogTitleInfo));
        click(R.id.img_increase_fear);
        assertEquals("1%", text(R.id.dialogTitleSettings_fear));
        assertEquals(99, sp.getInt("remain_amount", 0));
    }

    @Test
    public void skillsShowTheBonusOfTheWornRingAndAmuletAndFightAsksForPremium() throws Exception {
        // Ring 7 is worn, and the user's own wisdom share is 1.
        sp.edit().putInt("curr_ring", 7).putInt("share_wisdom", 1).commit();
        start(100);
        click(R.id.button_energy);
        click(R.id.layout_fight);
        // Here the country is not left out of the premium check, so fight answers with
        // available_premium.
        assertEquals(a.getString(R.string.available_premium), toast());

        click(R.id.layout_skills);
        // Wisdom shows 5% although its own share is only 1; the rest comes from the items worn.
        // Patience has no bonus and shows 0%.
        assertEquals("5%", text(R.id.dialogTitleSettings_wisdom));
        assertEquals("0%", text(R.id.dialogTitleSettings_patience));
        click(R.id.img_increase_patience);
        assertEquals("1%", text(R.id.dialogTitleSettings_patience));
        // A share the user raises is shown in orange.
        assertEquals(a.getColor(R.color.orange), ((TextView) a.findViewById(R.id.dialogTitleSettings_patience)).getCurrentTextColor());
        // Tapping a skill that holds an item bonus explains where the bonus comes from.
        click(R.id.dialogTitleSettings_wisdom);
        assertEquals(a.getString(R.string.receive_from_item), message());
    }

    @Test
    public void distributionListsEachShareAndTotalsThePositiveOnes() throws Exception {
        // The shares are birds 3, nature -2, fear 4 and user row 5.
        sp.edit().putInt("share_birds", 3).putInt("share_nature", -2).putInt("share_fear", 4)
                .putInt("share_user_shared_energy_1", 5).commit();
        start(88);
        click(R.id.button_overview);
        // The total adds only the positive shares: 3 + 4 + 5 = 12, with nature's -2 left out.
        assertEquals("12", text(R.id.total_shared));
        ViewGroup grid = a.findViewById(R.id.grid_layout);
        assertEquals(42, grid.getChildCount());
    }

    @Test
    public void indicatorOffersARewardedAdThatAddsOneThenAMinuteToWait() throws Exception {
        // check_ads at now marks the ad settings as fetched lately.
        sp.edit().putLong("check_ads", System.currentTimeMillis()).commit();
        start(90);
        click(R.id.linear_power);
        // Tapping the energy indicator shows remain_power2 and opens a dialog with the ad row.
        assertEquals(a.getString(R.string.remain_power2), message());
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.linear_ad));
        // The rewarded ad adds exactly 1, from 90 to 91, and confirms it with the cards_on toast.
        assertEquals(91, sp.getInt("remain_amount", 0));
        assertEquals(a.getString(R.string.cards_on), toast());
        assertEquals("91%", text(R.id.amount_remain));

        click(R.id.linear_power);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.linear_ad));
        // A second ad within the minute is refused with wait_reward followed by seconds, such as "
        // 42s" as the pattern allows, and the energy stays at 91.
        assertTrue(toast(), toast().matches(a.getString(R.string.wait_reward) + " \\d+s"));
        assertEquals(91, sp.getInt("remain_amount", 0));
    }

    @Test
    public void energyPurchaseIsLeftUnpaid() throws Exception {
        start(90);
        click(R.id.linear_power);
        Dialog d = ShadowDialog.getLatestDialog();
        // The purchase row is shown. purchase_1 closes the dialog but adds nothing, so the energy
        // stays at 90.
        assertEquals(View.VISIBLE, d.findViewById(R.id.linear_purchase).getVisibility());
        click(d.findViewById(R.id.purchase_1));
        assertFalse(d.isShowing());
        assertEquals(90, sp.getInt("remain_amount", 0));
    }

    @Test
    public void startGivesBackOneEnergyPerFullHourUpToHundredWhereNoAdIsOffered() throws Exception {
        // 3.5 hours have passed, which is 3 full hours, but the refill stops at 100. From 98 only
        // 2 are added, and the message says 2.
        sp.edit().putInt("app_first_open", 1).putInt("remain_amount", 98)
                .putLong("last_added_energy", System.currentTimeMillis() - 3 * HOUR - HOUR / 2).commit();
        a = AppHost.start(MainActivity.class);
        assertEquals(100, sp.getInt("remain_amount", 0));
        assertEquals(a.getString(R.string.you_recovered) + " 2 " + a.getString(R.string.energy), message());
        assertEquals("100%", text(R.id.amount_remain));

        click(R.id.linear_power);
        // At 100 the ad row is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.linear_ad).getVisibility());
    }

    @Test
    public void closingADialogGivesBackAtMostTwelve() throws Exception {
        start(50);
        click(R.id.button_energy);
        // The 30 hours are written after the dialog has opened, so the refill runs on close. 30
        // full hours are capped at 12, which takes 50 to 62.
        sp.edit().putLong("last_added_energy", System.currentTimeMillis() - 30 * HOUR).commit();
        click(R.id.close_dialog);
        assertEquals(62, sp.getInt("remain_amount", 0));
        assertEquals(a.getString(R.string.you_recovered) + " 12 " + a.getString(R.string.energy), message());
    }
}
