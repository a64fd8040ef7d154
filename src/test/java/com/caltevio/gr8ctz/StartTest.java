/*
 * Checks the state right after start. A Logger call reaches LogCat with a tag that begins with the
 * app's prefix and the calling class, and the action bar is hidden. The menu shows under a licence
 * dialog carrying the no_license text, and dismissing that dialog leaves no ButtonDialogFragment
 * popup.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.ui.MenuFragment;
import com.caltevio.gr8ctz.ui.popup.ButtonDialogFragment;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends Harness {

    @Test
    public void menuShowsUnderTheRefusedLicenceDialog() {
        ACRA.getErrorReporter();
        Logger.info("started");
        // The newest LogCat entry is the one just written by the Logger call above.
        assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).tag.startsWith("[Gr8ctz] StartTest:"));

        assertFalse(activity.getActionBar().isShowing());
        assertTrue(screen() instanceof MenuFragment);

        ButtonDialogFragment licence = (ButtonDialogFragment) popup(ButtonDialogFragment.class);
        assertEquals(activity.getString(R.string.no_license),
                ((TextView) licence.getDialog().findViewById(R.id.message)).getText().toString());
        click(licence.getDialog(), R.id.dismiss);
        assertNull(popup(ButtonDialogFragment.class));
    }
}
