/*
 * These Robolectric tests start MainActivity through AppHost and drive its companion, heart and
 * chat views with clicks and touch events, then check the default SharedPreferences and the texts
 * on screen. A test that needs an earlier session writes those keys before AppHost.start, so
 * MainActivity reads them while it starts. Every click and touch goes through a helper that calls
 * AppHost.settle afterwards, so work the activity queues has finished before the next assertion.
 * The expected phrases are compared as whole strings or by prefix and suffix, so any change in how
 * MainActivity builds a phrase fails here.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static blessings.duhnnae.com.blessings_bendiciones.AppHost.toast;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: the companion, the heart, the master's chat and the AI phrases asked for at start. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {

    /**
     * The store is taken from the application rather than the activity, so a test can write to it
     * before MainActivity exists, and read back what the activity saved.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Each test sets this with AppHost.start, and every helper below reads it, so no helper may
     * run before the activity is started.
     */
    private MainActivity a;

    @Test
    public void companionShowsItsPhraseAndTheChooserChangesTheMainButton() throws Exception {
        a = AppHost.start(MainActivity.class);
        click(R.id.button_companion);

        // The companion phrase is wrapped in quote marks, with the companion's description in
        // parentheses after "Your companion".
        assertEquals("\"Your companion (A quiet spirit who walks beside you.): may light walk with you today.\"", text(R.id.companion_phrase));
        click(R.id.spell_change);
        // The chooser is the latest dialog shown. Grid child 2 is the third tile, and it selects
        // companion 3: tile positions count from 0, while stored numbers count from 1.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((ViewGroup) chooser.findViewById(R.id.grid_layout)).getChildAt(2).performClick();

        // Choosing the tile at position 2 stores selected_compa 3 and swaps both the button
        // drawable (c_compa3) and the info text (companion_info3).
        assertEquals(3, sp.getInt("selected_compa", 0));
        assertEquals(R.drawable.c_compa3, resId(R.id.button_companion));
        assertEquals(a.getString(R.string.companion_info3), text(R.id.companion_info));
        // A choice also dismisses the chooser.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void aTapOnTheHeartChoosesItsMoodAndSizeAndADragKeepsItInTheUpperHalf() throws Exception {
        a = AppHost.start(MainActivity.class);
        View heart = a.findViewById(R.id.button_heart);
        // A DOWN followed by an UP at the same point, with no MOVE between them, counts as a tap
        // and opens the heart chooser rather than a drag.
        touch(heart, MotionEvent.ACTION_DOWN, 0);
        touch(heart, MotionEvent.ACTION_UP, 0);

        assertEquals(a.getString(R.string.choose_heart), text(R.id.dialogTitleSettings));
        grid().getChildAt(9).performClick(); // heart 10 is premium
        assertEquals(a.getString(R.string.available_premium), toast());
        // Child 4 is heart 5, so the stored number and the drawable heart_mood5 are one more than
        // the position.
        grid().getChildAt(4).performClick();
        assertEquals(5, sp.getInt("selected_heart", 0));
        assertEquals(R.drawable.heart_mood5, resId(R.id.button_heart));

        // A second tap reopens the dialog. There heart_big sets the heart's layout width to the
        // dimension widthButton9, in pixels.
        touch(heart, MotionEvent.ACTION_DOWN, 0);
        touch(heart, MotionEvent.ACTION_UP, 0);
        click(R.id.heart_big);
        assertEquals(a.getResources().getDimensionPixelOffset(R.dimen.widthButton9), heart.getLayoutParams().width);

        View main = a.findViewById(R.id.relLayoutMain);
        // A MOVE to 100000 on both axes lies far outside the layout, so the heart is clamped. Its
        // x stops at the main width minus the heart width, and its y stops at half the main
        // height, which is the upper-half limit.
        touch(heart, MotionEvent.ACTION_MOVE, 100000);
        assertEquals(main.getWidth() - heart.getWidth(), heart.getX(), 0);
        assertEquals(main.getHeight() / 2, heart.getY(), 0);
    }

    @Test
    public void aQuestionToTheMasterGetsItsAnswerInTheConversation() throws Exception {
        a = AppHost.start(MainActivity.class);
        openChat();

        ask("How can I find some peace?");

        // The answer quotes the question back and ends with the companion's description in
        // parentheses.
        String answer = "About \"How can I find some peace?\": listen to your heart (A quiet spirit who walks beside you.).";
        // The stored exchange is the question and the answer joined by "---".
        assertEquals("How can I find some peace?---" + answer, sp.getString("curr_chat_phrase", ""));
        // The conversation starts with the master's opening phrase taken from
        // curr_chat_start_phrase, and each turn follows as "You:" or "Master:" after a blank line.
        // startsWith leaves any later text unchecked.
        assertTrue(text(R.id.dialog_tasks).startsWith("Master: " + sp.getString("curr_chat_start_phrase", "")
                + "\n\nYou: How can I find some peace?\n\nMaster: " + answer));

        // typed signs reach the master as they are
        ask("Peace & love, 100% + more #1?");
        // Only the ending is compared, because the stored value begins with the question and the
        // "---" separator.
        assertTrue(sp.getString("curr_chat_phrase", "").endsWith("About \"Peace & love, 100% + more #1?\": listen to your heart (A quiet spirit who walks beside you.)."));
    }

    @Test
    public void aShortQuestionIsNotSentAndPastTheQuestionsOfTheHourTheWaitShows() throws Exception {
        // The earlier session has made 2 checks, the last one just now, which puts this session
        // past the questions allowed for the hour.
        sp.edit().putInt("amount_checks", 2).putLong("last_answer_check2", System.currentTimeMillis()).commit();
        a = AppHost.start(MainActivity.class);
        openChat();

        // "Why?" is too short to send, so only the detailed_info2 hint is shown.
        ask("Why?");
        assertEquals(a.getString(R.string.detailed_info2), sp.getString("last_shown_message", ""));
        ask("How can I find some peace?");
        // The longer question is refused because the hourly limit is reached. The message begins
        // with max_checks4, a newline and check_time3; whatever follows is not compared.
        assertTrue(sp.getString("last_shown_message", "").startsWith(a.getString(R.string.max_checks4) + "\n" + a.getString(R.string.check_time3)));
        // Neither question reached the master, so no exchange was stored.
        assertEquals("", sp.getString("curr_chat_phrase", ""));
    }

    @Test
    public void aFlaggedAnswerIsCountedAndClosesTheConversation() throws Exception {
        a = AppHost.start(MainActivity.class);
        openChat();
        ask("Can I curse my neighbour?");

        // One flagged answer stores flagged_conv as 1 and flagged_user_count as 2.
        assertEquals(1, sp.getInt("flagged_conv", 0));
        assertEquals(2, sp.getInt("flagged_user_count", 1));
        // Hiding the answer field ends the conversation, so nothing more can be asked.
        assertEquals(View.GONE, a.findViewById(R.id.et_response).getVisibility());
    }

    @Test
    public void pastMaxFlagsQuestionsWaitThoughAFlagIsTakenOffEachFiftyHours() throws Exception {
        // last_flagged is 180000000 ms ago, which is 50 hours (180000000 / 3600000), the period
        // after which one flag is taken off.
        sp.edit().putInt("flagged_user_count", MainActivity.MAX_FLAGS + 2)
                .putLong("last_flagged", System.currentTimeMillis() - 180000000L).commit();
        a = AppHost.start(MainActivity.class);
        openChat();
        // Opening the chat takes off one flag, so MAX_FLAGS + 2 becomes MAX_FLAGS + 1. That is
        // still above MAX_FLAGS, so questions must still wait.
        assertEquals(MainActivity.MAX_FLAGS + 1, sp.getInt("flagged_user_count", 1));

        ask("How can I find some peace?");
        // The care_questions2 message is shown instead of an answer, and nothing is sent.
        assertEquals(a.getString(R.string.care_questions2), sp.getString("last_shown_message", ""));
        assertEquals("", sp.getString("curr_chat_phrase", ""));
    }

    @Test
    public void atStartEachDuePhraseIsAskedForAndAChangeOfLanguageAsksAgain() throws Exception {
        long now = System.currentTimeMillis();
        // The stored language is "es", and the angel and counsel phrases are stamped with the
        // current time.
        sp.edit().putString("last_language", "es").putString("curr_angel_phrase", "Tu ángel").putLong("last_angel_phrase", now)
                .putString("curr_counsel_phrase", "Tu consejo").putLong("last_counsel_phrase", now).commit();
        a = AppHost.start(MainActivity.class);

        // type_ai_queries is a list joined by "---". The phrase for each type is kept under
        // curr_<type>_phrase.
        for (String type : MainActivity.type_ai_queries.split("---")) {
            String phrase = sp.getString("curr_" + type + "_phrase", "");
            // Passing the type as the assertion message names the type that failed. Only counsel
            // keeps its Spanish text. Every other type, angel included even though its timestamp
            // is current, ends with the English phrase.
            assertTrue(type, type.equals("counsel") ? phrase.equals("Tu consejo") : phrase.endsWith(": may light walk with you today."));
        }
        // The heart and angel phrases are checked whole, with their "Your <type>: " prefix.
        assertEquals("Your heart: may light walk with you today.", sp.getString("curr_heart_phrase", ""));
        assertEquals("Your angel: may light walk with you today.", sp.getString("curr_angel_phrase", ""));
    }

    /**
     * performClick runs the listener even on a hidden view, so the chat button's visibility is
     * asserted first; this proves that opening the companion reveals it.
     */
    private void openChat() throws Exception {
        click(R.id.button_companion);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_chat).getVisibility());
        click(R.id.button_chat);
    }

    /**
     * Types the question into the answer field and presses the send button of the chat dialog.
     */
    private void ask(String question) throws Exception {
        ((EditText) a.findViewById(R.id.et_response)).setText(question);
        click(R.id.dialog_button_1);
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * MotionEvent.obtain takes down time, event time, action, x, y and meta state. The same value
     * is used for x and y, so one number moves the view on both axes.
     */
    private void touch(View view, int action, float at) throws Exception {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        AppHost.settle();
    }

    /**
     * The heart chooser's grid is looked up in the activity's own layout, not in a Dialog.
     */
    private ViewGroup grid() {
        return a.findViewById(R.id.grid_layout);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id that Robolectric's shadow recorded when the drawable was created, so
     * the result can be compared with R.drawable ids.
     */
    private int resId(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
