/*
 * Feeds doGetResultsResponse messages to the results screen and reads its list rows through the
 * adapter. In single player the screen sums the round scores into a final score, shows one row per
 * round and opens a geo map for a tapped row. In multiplayer it lists the players with their
 * totals before the rounds, shows no final score and opens nothing on a tap. A results screen
 * rebuilt by the system is replaced by the menu.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.gr8ctz.ui.MenuFragment;
import com.caltevio.gr8ctz.ui.SelectLevelFragment;

import org.junit.Test;

/**
 * J11: the results screen.
 */
public class ResultsTest extends Harness {

    /**
     * One round: players and guessed are parallel lists, so Bob guessed Rome and Anna guessed
     * Paris, the correct city.
     */
    private static final String PARIS = "{\"correct\":\"Paris\",\"guessed\":[\"Rome\",\"Paris\"],"
            + "\"players\":[\"Bob\",\"Anna\"],\"lat\":48.85,\"lon\":2.35,\"score\":30,\"time\":125}";

    private TextView cellView(int row, int id) {
        ListView list = (ListView) find(R.id.list);
        // Passing null as the convert view makes the adapter build a fresh row for that position.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
    }

    private String cell(int row, int id) {
        return cellView(row, id).getText().toString().trim();
    }

    @Test
    public void singlePlayerRowsScoreAndButtons() {
        playGame();
        reply("{\"response\":\"doGetResultsResponse\",\"data\":[" + PARIS + ","
                + "{\"correct\":\"Oslo\",\"guessed\":[\"Lima\",\"Kyiv\",\"Rome\"],\"players\":[],"
                + "\"lat\":59.91,\"lon\":10.75,\"score\":-20,\"time\":65},"
                + "{\"correct\":\"Lima\",\"guessed\":[],\"players\":[],\"lat\":0,\"lon\":0,\"score\":0,\"time\":7}]}");

        // The final score is the sum of the round scores: 30 + (-20) + 0 gives 10.
        assertEquals("10", ((TextView) find(R.id.final_score)).getText().toString());
        assertEquals("Paris", cell(0, R.id.text));
        // The correct guess is left out of the guess column, so the Paris row shows only Rome,
        // while the Oslo row, with no correct guess, lists all three guesses on separate lines.
        assertEquals("Rome", cell(0, R.id.guess));
        assertEquals("30", cell(0, R.id.score));
        // A time of 125 is shown as 2 and 5, that is 2 * 60 + 5 seconds.
        assertEquals("2\" 5'", cell(0, R.id.time));
        assertEquals("Lima\nKyiv\nRome", cell(1, R.id.guess));
        // A zero round score shows as an empty cell.
        assertEquals("", cell(2, R.id.score));
        assertTrue((cellView(0, R.id.guess).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        shadowOf((ListView) find(R.id.list)).performItemClick(0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The URI carries the row's lat and lon with six decimals, both as the position and as the
        // query, labelled GR8CTZ.
        assertEquals("geo:48.850000,2.350000?q=48.850000,2.350000(GR8CTZ)", map.getData().toString());

        click(R.id.play);
        assertTrue(screen() instanceof SelectLevelFragment);
    }

    @Test
    public void multiplayerListsPlayersFirstAndExitLeaves() {
        connectMultiplayer("Anna");
        reply("{\"response\":\"joinSuccess\",\"n\":1}");
        reply("{\"response\":\"playSuccess\",\"n\":1}");
        reply("{\"response\":\"doGetResultsResponse\",\"players\":[\"Anna\",\"Bob\"],"
                + "\"results\":{\"Anna\":3,\"Bob\":5},\"data\":[" + PARIS + ","
                + "{\"correct\":\"Oslo\",\"guessed\":[\"Rome\"],\"players\":[\"Anna\"],"
                + "\"lat\":59.91,\"lon\":10.75,\"score\":-20,\"time\":65}]}");

        View page = screen().getView();
        assertNull(page.findViewById(R.id.final_score));
        // Rows 0 and 1 are the players in the order of the players array, with their totals taken
        // from results, so Bob's row shows 5.
        assertEquals("Anna", cell(0, R.id.player));
        assertEquals("5", cell(1, R.id.score));
        // Each guess is paired with its player: Anna guessed Paris correctly and Bob guessed Rome.
        assertEquals("Paris — Anna", cell(2, R.id.text));
        assertEquals("Rome — Bob", cell(2, R.id.guess));
        assertEquals("Oslo", cell(3, R.id.text));
        // In multiplayer a round row shows no score, even for -20.
        assertEquals("", cell(3, R.id.score));
        shadowOf((ListView) find(R.id.list)).performItemClick(0);
        // Tapping a row in multiplayer starts no map activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResultsScreenTheSystemRebuildsGivesWayToTheMenu() {
        playGame();
        reply("{\"response\":\"doGetResultsResponse\",\"data\":[" + PARIS + "]}");
        restore();
        assertTrue(screen() instanceof MenuFragment);
    }
}
