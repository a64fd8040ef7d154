/*
 * Checks the results dialog for each guess outcome and the command sent when it closes. Helpers
 * reply with a doGuessResponse for Paris out of 10 cities and fetch the showing
 * ResultsDialogFragment's dialog. text returns "(hidden)" for a view that is not shown, so one
 * assertion covers both visibility and content. Single player closes through the next button, and
 * multiplayer closes on a doDialogHide reply. Two more tests cover the app stopping, or being
 * rebuilt, while a result is up.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.caltevio.gr8ctz.ui.GameFragment;
import com.caltevio.gr8ctz.ui.MenuFragment;
import com.caltevio.gr8ctz.ui.popup.ResultsDialogFragment;

import org.junit.Test;

/**
 * J10: the dialog after a guess, and what closing it asks for.
 */
public class GuessResultTest extends Harness {

    private Dialog result(String type, int correct, int wrong, int score) {
        guessResponse(type, correct, wrong, score);
        // Needs the dialog to be showing: popup returns null otherwise, and getDialog would then
        // throw.
        return popup(ResultsDialogFragment.class).getDialog();
    }

    private void guessResponse(String type, int correct, int wrong, int score) {
        reply("{\"response\":\"doGuessResponse\",\"type\":\"" + type + "\",\"city\":\"Paris\",\"correctCount\":"
                + correct + ",\"wrongCount\":" + wrong + ",\"citiesCount\":10,\"score\":" + score + "}");
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.isShown() ? view.getText().toString() : "(hidden)";
    }

    @Test
    public void singlePlayerResultsAndWhatClosingThemSends() {
        playGame();
        Fragment game = screen();

        Dialog wrong1 = result("wrong1", 0, 0, 0);
        assertEquals("Wrong!", text(wrong1, R.id.result));
        assertEquals(activity.getString(R.string.game_results_wrong1), text(wrong1, R.id.additional));
        assertEquals("(hidden)", text(wrong1, R.id.city));
        assertEquals("OK", text(wrong1, R.id.next));
        click(wrong1, R.id.next);
        // Closing a wrong1 result replays: play is sent again with the same level, and the game
        // fragment stays the same instance.
        assertSent("{\"command\":\"play\",\"level\":2,\"language\":\"en\",\"citiesSubset\":\"world\"}");
        assertSame(game, screen());

        Dialog correct = result("correct", 1, 0, 30);
        assertEquals("Correct!", text(correct, R.id.result));
        assertEquals("Paris", text(correct, R.id.city));
        assertEquals("30", text(correct, R.id.score));
        assertEquals("(hidden)", text(correct, R.id.additional));
        click(correct, R.id.next);
        // Closing a correct result asks for the next city and replaces the game screen with a new
        // GameFragment.
        assertSent("{\"command\":\"doNextCity\"}");
        assertTrue(screen() instanceof GameFragment);
        assertNotSame(game, screen());

        Dialog wrong3 = result("wrong3", 1, 1, 0);
        assertEquals("Paris", text(wrong3, R.id.city));
        // A wrong3 result shows -20 although the reply's score is 0.
        assertEquals("-20", text(wrong3, R.id.score));
        click(wrong3, R.id.next);
        assertSent("{\"command\":\"doNextCity\"}");

        // Three wrong answers finish the game, and so does having answered all 10 cities (4 + 6).
        Dialog lost = result("wrong3", 1, 3, 0);
        assertEquals(activity.getString(R.string.game_results_finished), text(lost, R.id.additional));
        Dialog allAnswered = result("wrong3", 4, 6, 0);
        assertEquals(activity.getString(R.string.game_results_finished), text(allAnswered, R.id.additional));

        // Five correct answers finish too. The next button then reads as statistics and asks for
        // the results.
        Dialog finished = result("correct", 5, 1, 30);
        assertEquals(activity.getString(R.string.game_results_finished), text(finished, R.id.additional));
        assertEquals(activity.getString(R.string.game_results_statistics), text(finished, R.id.next));
        click(finished, R.id.next);
        assertSent("{\"command\":\"doGetResults\"}");
    }

    @Test
    public void multiplayerResultsHaveNoNextAndCloseOnDialogHide() {
        connectMultiplayer("Anna");
        reply("{\"response\":\"joinSuccess\",\"n\":1}");
        reply("{\"response\":\"playSuccess\",\"n\":1}");

        Dialog wrong3 = result("wrong3", 0, 1, 0);
        assertEquals("(hidden)", text(wrong3, R.id.score_text));
        assertEquals("(hidden)", text(wrong3, R.id.score));
        // In multiplayer there is no next button; the dialog waits for the receiver to hide it.
        assertEquals(View.GONE, wrong3.findViewById(R.id.next).getVisibility());
        reply("{\"response\":\"doDialogHide\"}");
        assertNull(popup(ResultsDialogFragment.class));
        // Hiding an unfinished multiplayer result joins again under the same name.
        assertSent("{\"command\":\"joinMultiplayer\",\"language\":\"en\",\"name\":\"Anna\",\"apiVersion\":1}");

        // Five correct answers do not finish a multiplayer game; seven do.
        assertEquals("(hidden)", text(result("correct", 5, 1, 30), R.id.additional));
        assertEquals(activity.getString(R.string.game_results_finished),
                text(result("correct", 7, 1, 30), R.id.additional));
        reply("{\"response\":\"doDialogHide\"}");
        assertSent("{\"command\":\"doGetResults\"}");
    }

    @Test
    public void aResultDroppedWhileTheAppIsAwayAsksForNothing() {
        playGame();
        result("correct", 1, 0, 30);
        // Pause and stop take the app off screen before the next result arrives.
        controller.pause().stop();
        guessResponse("wrong1", 1, 1, 0);
        // The last message is still the play from playGame, so the dropped result sent nothing.
        assertSent("{\"command\":\"play\",\"level\":2,\"language\":\"en\",\"citiesSubset\":\"world\"}");
    }

    @Test
    public void aResultTheSystemRestoresClosesOverTheMenu() {
        playGame();
        result("correct", 1, 0, 30);
        // After the rebuild the menu is shown and no results dialog comes back.
        restore();
        assertTrue(screen() instanceof MenuFragment);
        assertNull(popup(ResultsDialogFragment.class));
    }
}
