/*
 * Checks the level screen shown after joinSuccess: the default difficulty, the spinner's labels
 * open and closed, and the play command it sends. It also checks that a second multiplayer player
 * sees a wait notice and a disabled play button.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.caltevio.gr8ctz.ui.SelectLevelFragment;

import org.junit.Test;

/**
 * J7: level select after joinSuccess.
 */
public class LevelSelectTest extends Harness {

    @Test
    public void playSendsTheLevelAndTheStoredSubset() {
        connect();
        reply("{\"response\":\"joinSuccess\",\"n\":1}");

        assertTrue(screen() instanceof SelectLevelFragment);
        // Position 1 is preselected, and play sends it as level 2.
        assertEquals(1, ((Spinner) find(R.id.difficulty)).getSelectedItemPosition());
        assertEquals("Easy: capitals", difficultyLabel(0, true));
        assertEquals("Easy: cities (World)", difficultyLabel(1, true));
        assertEquals("Hard: cities (World)", difficultyLabel(3, true));
        // The closed spinner adds ▼ to the label it shows.
        assertEquals("Easy: cities (World) ▼", difficultyLabel(1, false));

        click(R.id.play_button);
        assertSent("{\"command\":\"play\",\"level\":2,\"language\":\"en\",\"citiesSubset\":\"world\"}");
    }

    @Test
    public void laterMultiplayerPlayerWaits() {
        // An empty name is accepted by the name dialog.
        connectMultiplayer("");
        reply("{\"response\":\"joinSuccess\",\"n\":2}");

        assertEquals(View.VISIBLE, find(R.id.wait).getVisibility());
        // A player joining as number 2 cannot start the game.
        assertFalse(find(R.id.play_button).isEnabled());
    }
}
