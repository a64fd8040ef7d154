package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltevio.gr8ctz.ui.SelectLevelFragment;

import org.junit.Test;

/**
 * J7: level select after joinSuccess.
 */
public class LevelSelectTest extends Harness {

    private String label(int position) {
        Spinner difficulty = (Spinner) find(R.id.difficulty);
        return ((TextView) difficulty.getAdapter().getDropDownView(position, null, difficulty)).getText().toString();
    }

    @Test
    public void playSendsTheLevelAndTheStoredSubset() {
        connect();
        reply("{\"response\":\"joinSuccess\",\"n\":1}");

        assertTrue(screen() instanceof SelectLevelFragment);
        assertEquals(1, ((Spinner) find(R.id.difficulty)).getSelectedItemPosition());
        assertEquals("Easy: capitals", label(0));
        assertEquals("Easy: cities (World)", label(1));
        assertEquals("Hard: cities (World)", label(3));
        Spinner difficulty = (Spinner) find(R.id.difficulty);
        assertEquals("Easy: cities (World) ▼",
                ((TextView) difficulty.getAdapter().getView(1, null, difficulty)).getText().toString());

        click(R.id.play_button);
        assertSent("{\"command\":\"play\",\"level\":2,\"language\":\"en\",\"citiesSubset\":\"world\"}");
    }

    @Test
    public void laterMultiplayerPlayerWaits() {
        connectMultiplayer("");
        reply("{\"response\":\"joinSuccess\",\"n\":2}");

        assertEquals(View.VISIBLE, find(R.id.wait).getVisibility());
        assertFalse(find(R.id.play_button).isEnabled());
    }
}
