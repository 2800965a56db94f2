/*
 * Checks what MainActivity shows at start. On a first open, the blessing fetched at start is both
 * displayed and stored, an 18-character uid is created and progress reads 19%. Once app_first_open
 * is 1, the stored blessing and upgrade progress are shown and kept.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void firstOpenShowsTheBlessingFetchedFromTheServer() throws Exception {
        MainActivity activity = AppHost.start(MainActivity.class);

        // The text a first open is expected to fetch, show and store.
        String blessing = "Blessed be your day: may light walk with you today.";
        assertEquals(blessing, ((TextView) activity.findViewById(R.id.tv_day_blessing)).getText().toString());
        assertEquals(blessing, sp.getString("curr_blessing", ""));
        assertEquals(18, sp.getString("uid", "").length());
        assertEquals("19%", ((TextView) activity.findViewById(R.id.amount_progress)).getText().toString());
    }

    @Test
    public void laterOpenShowsTheStoredBlessingWithoutFetching() throws Exception {
        // An app_first_open of 1 marks a later open, so the stored blessing is shown as is, and a
        // current_bless_upgrade of 40 shows as 40% and stays 40.
        sp.edit().putInt("app_first_open", 1).putString("curr_blessing", "Peace to this house")
                .putInt("current_bless_upgrade", 40).commit();

        MainActivity activity = AppHost.start(MainActivity.class);

        assertEquals("Peace to this house", ((TextView) activity.findViewById(R.id.tv_day_blessing)).getText().toString());
        assertEquals("40%", ((TextView) activity.findViewById(R.id.amount_progress)).getText().toString());
        assertEquals(40, sp.getInt("current_bless_upgrade", 0));
    }
}
