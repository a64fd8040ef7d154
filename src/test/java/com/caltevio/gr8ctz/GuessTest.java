/*
 * Opens the guess screen from the game with a five-city list. It checks how the cities fill the
 * columns in each orientation, that back does not leave the screen, and that a guess returns to
 * the same game fragment. column reads a container's children as button texts, with _ for any cell
 * that is not a button.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltevio.gr8ctz.ui.GuessFragment;
import com.caltevio.gr8ctz.ui.MenuFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * J9 and the guess screen's part of J14: the guess screen measures text, so it needs real graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuessTest extends Harness {

    private static final String CITIES = "{\"response\":\"doGetGuessListResponse\","
            + "\"cities\":[\"Paris\",\"Rome\",\"Oslo\",\"Lima\",\"Kyiv\"]}";

    private String column(int id) {
        LinearLayout column = (LinearLayout) find(id);
        StringBuilder cities = new StringBuilder();
        for (int i = 0; i < column.getChildCount(); i++) {
            View cell = column.getChildAt(i);
            cities.append(cell instanceof Button ? ((Button) cell).getText() : "_").append(' ');
        }
        return cities.toString().trim();
    }

    @Test
    public void citiesFillTwoOrThreeColumnsAndAGuessReturnsToTheGame() {
        playGame();
        Fragment game = screen();
        click(R.id.guess_portrait_button);
        reply(CITIES);

        assertTrue(screen() instanceof GuessFragment);
        assertEquals("Paris Rome Oslo", column(R.id.container1));
        // Portrait puts three cities in each of two columns, and Kyiv's column ends in one filler
        // cell. The third column is hidden.
        assertEquals("Lima Kyiv _", column(R.id.container2));
        assertEquals(View.GONE, find(R.id.container3).getVisibility());

        // Back is swallowed: the guess screen stays.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof GuessFragment);

        rotate("+land");
        // Landscape regroups the same five cities into three columns of two.
        assertEquals("Paris Rome", column(R.id.container1));
        assertEquals("Oslo Lima", column(R.id.container2));
        assertEquals("Kyiv _", column(R.id.container3));
        assertEquals(View.VISIBLE, find(R.id.container3).getVisibility());

        ((LinearLayout) find(R.id.container2)).getChildAt(1).performClick();
        idle();
        // Child 1 of the second landscape column is Lima, fourth in the list (Paris 0, Rome 1,
        // Oslo 2, Lima 3), so the guess is sent as 3.
        assertSent("{\"command\":\"doGuess\",\"guess\":3}");
        assertSame(game, screen());
        // The game screen comes back still in landscape, with the landscape controls shown.
        assertEquals(View.VISIBLE, find(R.id.control_landscape).getVisibility());

        rotate("+port");
        assertEquals(View.VISIBLE, find(R.id.control_portrait).getVisibility());
    }

    @Test
    public void aGuessScreenTheSystemRebuildsGivesWayToTheMenu() {
        playGame();
        click(R.id.guess_portrait_button);
        reply(CITIES);
        restore();
        // A rebuilt guess screen is not kept; the app falls back to the menu.
        assertTrue(screen() instanceof MenuFragment);
    }
}
