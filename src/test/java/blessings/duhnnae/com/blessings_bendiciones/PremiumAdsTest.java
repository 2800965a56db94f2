/*
 * These Robolectric tests cover premium and subscription, ads and back navigation in MainActivity,
 * the saved-blessings list in ListBlessings, and tablet detection in AdsDuhnn. assertLocked
 * gathers what no premium looks like: wachuplin and wetrislo both 0, isAdFreeActive false, the
 * premium button shown and one child in ad_main. payWithBilling uses reflection to put into
 * MainActivity's private mBillingClient a BillingClient whose launchBillingFlow reports the given
 * sku as purchased. A donate tap then runs the app's purchase handling without the Play store.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import blessings.duhnnae.com.blessings_bendiciones.localdb.Blessing;
import blessings.duhnnae.com.blessings_bendiciones.localdb.DbHandler;
import blessings.duhnnae.com.blessings_bendiciones.util.AdsDuhnn;

/** Premium and subscription, ads, back navigation and the saved-blessings list (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class PremiumAdsTest {

    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Both helpers take the activity as a parameter because the tests hold MainActivity or
     * ListBlessings in local variables.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    private void assertLocked(MainActivity a) {
        assertEquals(0, sp.getInt("wachuplin", 0));
        assertEquals(0, sp.getInt("wetrislo", 0));
        assertFalse(MainActivity.isAdFreeActive(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_premium).getVisibility());
        // ad_main still holds its one banner child.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ad_main)).getChildCount());
    }

    /** The billing stand-in made paid by this test alone: its purchase flow ends with sku bought. */
    private static void payWithBilling(MainActivity a, String sku) throws Exception {
        Field client = MainActivity.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        // The listener is read from the current client's "listener" field, so the new client
        // reports to the same PurchasesUpdatedListener.
        Field listenerField = BillingClient.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) listenerField.get(client.get(a));
        // The purchase is PURCHASED and not yet acknowledged, with token "token-" + sku. Both
        // getSkus and getProducts return the sku, whichever of them the app reads.
        Purchase bought = new Purchase() {
            public List<String> getSkus() { return List.of(sku); }
            public List<String> getProducts() { return List.of(sku); }
            public int getPurchaseState() { return PurchaseState.PURCHASED; }
            public String getPurchaseToken() { return "token-" + sku; }
            public boolean isAcknowledged() { return false; }
        };
        client.set(a, new BillingClient(listener) {
            @Override
            public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
                // The purchase update runs synchronously inside launchBillingFlow, before that
                // method returns OK.
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(bought));
                return new BillingResult(BillingResponseCode.OK);
            }
        });
    }

    @Test
    public void premiumShowsTheStandInPricesAndAnUnpaidPurchaseUnlocksNothing() throws Exception {
        MainActivity a = AppHost.start(MainActivity.class);
        // Start-up stamps last_purchase_check with a positive time.
        assertTrue(sp.getLong("last_purchase_check", 0) > 0);

        click(a, R.id.button_premium);
        assertEquals("1.99 €/month", text(a, R.id.price_1));
        assertEquals("1.99 €", text(a, R.id.price_2));
        assertEquals("1.99 €/year", text(a, R.id.price_3));
        assertEquals("dialog_donate", sp.getString("curr_page", ""));

        // With the client start-up created, neither donate button unlocks anything.
        click(a, R.id.donate_2);
        click(a, R.id.donate_1);
        assertLocked(a);
    }

    @Test
    public void aPaidPurchaseStaysLockedWhenTheServerRefusesIt() throws Exception {
        MainActivity a = AppHost.start(MainActivity.class);
        click(a, R.id.button_premium);

        // Each paid purchase is set up just before its own button is tapped.
        payWithBilling(a, MainActivity.sku_free);
        click(a, R.id.donate_2);
        payWithBilling(a, "sub_month");
        click(a, R.id.donate_1);

        // v_s_sk_sub_month is written as 0; the default -1 would show if it had not been written.
        assertEquals(0, sp.getInt("v_s_sk_sub_month", -1));
        assertLocked(a);
    }

    @Test
    public void aStoredSubscriptionEndsAtStartAndSettingsOpenTheDialogOfTheState() throws Exception {
        // A stored wetrislo is ended by start-up, so assertLocked holds right after start.
        sp.edit().putInt("wetrislo", 1027).commit();
        MainActivity a = AppHost.start(MainActivity.class);
        assertLocked(a);

        // Settings then offer premium; with a subscription on (as unlock_subscription sets it), the subscription dialog.
        click(a, R.id.icon_settings);
        click(a, R.id.icon_subs);
        assertEquals("dialog_donate", sp.getString("curr_page", ""));
        a.onBackPressed();
        // The value is written again after start, so the start-up check that cleared it does not
        // run.
        sp.edit().putInt("wetrislo", 1027).commit();
        click(a, R.id.icon_settings);
        click(a, R.id.icon_subs);
        assertEquals("dialog_subscribe", sp.getString("curr_page", ""));
        click(a, R.id.dialog_button_1);
        // The subscription dialog's button opens a URI naming sub_month.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertTrue(store.getDataString().contains("subscriptions?sku=sub_month"));
    }

    @Test
    public void dialogsShowTheHouseAdAndNoInterstitialInTheFirstMinutes() throws Exception {
        MainActivity a = AppHost.start(MainActivity.class);

        click(a, R.id.button_rune);
        ViewGroup house = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ad_container)).getChildAt(0);
        house.performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        click(a, R.id.close_dialog);
        // A close in the first minutes shows no interstitial, so inter_shown stays at its default
        // of 0.
        assertEquals(0, sp.getLong("inter_shown", 0));
    }

    @Test
    public void aCloseShowsAnInterstitialThenNoneWithinTheInterval() throws Exception {
        // Ad settings of an earlier session: fetched lately, no first wait, 80 s between interstitials.
        sp.edit().putLong("check_ads", System.currentTimeMillis()).putLong("first_inter", 0)
                .putLong("inters_interval", 80000).commit();
        MainActivity a = AppHost.start(MainActivity.class);

        click(a, R.id.button_rune);
        click(a, R.id.close_dialog);
        // With no first wait, the first close shows an interstitial and stamps inter_shown.
        long shown = sp.getLong("inter_shown", 0);
        assertTrue(shown > 0);

        // The 5 ms pause makes any new stamp differ from the first. The second close, well within
        // 80 s, leaves it unchanged.
        Thread.sleep(5);
        click(a, R.id.button_rune);
        click(a, R.id.close_dialog);
        assertEquals(shown, sp.getLong("inter_shown", 0));
    }

    @Test
    public void backReturnsToTheOpeningScreenThenClosesThenLeaves() throws Exception {
        MainActivity a = AppHost.start(MainActivity.class);
        click(a, R.id.button_rune);
        click(a, R.id.plant_img_1);
        // The rune detail is a page inside the runes dialog.
        assertEquals("dialog_rune", sp.getString("curr_page", ""));

        // The first back returns to the runes page, the second closes the dialog and clears
        // curr_page, and only the third finishes the activity.
        a.onBackPressed();
        assertEquals("runes", sp.getString("curr_page", ""));
        assertTrue(a.findViewById(R.id.plant_img_1).isShown());

        a.onBackPressed();
        assertEquals("", sp.getString("curr_page", ""));
        assertEquals(View.GONE, a.findViewById(R.id.layout_dialog).getVisibility());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedBlessingsOpenShareAndDelete() throws Exception {
        // The two blessings are written with addDream before ListBlessings starts, so its list
        // reads both.
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        for (String message : new String[] {"Peace be with you", "Joy in every step"}) {
            Blessing b = new Blessing();
            b.setMessage(message);
            db.addDream(b);
        }
        ListBlessings list = AppHost.start(ListBlessings.class);
        ListView listView = list.findViewById(R.id.listViewMain);
        // getChildCount counts the rows laid out, and both rows fit.
        assertEquals(2, listView.getChildCount());

        // Tapping a row's text opens a dialog with the full message.
        listView.getChildAt(0).findViewById(R.id.listTV).performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        assertEquals("Peace be with you", ((TextView) open.findViewById(R.id.dialogDreamBody)).getText().toString());

        listView.getChildAt(1).findViewById(R.id.listImgShare).performClick();
        // The share is wrapped in a chooser, so the sharing intent is taken from EXTRA_INTENT. Its
        // text begins with the message and " - ".
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Joy in every step - "));

        // Deleting the first row leaves one adapter item, and the database keeps the second
        // blessing.
        listView.getChildAt(0).findViewById(R.id.listImgDel).performClick();
        AppHost.settle();
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Joy in every step", db.getAllDreams().get(0).getMessage());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")
    public void aScreenSixHundredDpWideTakesTheTabletBanner() throws Exception {
        // At 600 dp wide the screen counts as a tablet.
        assertTrue(AdsDuhnn.isTablet(AppHost.start(MainActivity.class)));
    }
}
