/*
 * Checks the first messages the phone sends after connecting, using Harness to drive the UI and to
 * read what the Cast device received.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.media.MediaRouter;

import com.caltevio.gr8ctz.ui.popup.InputDialogFragment;

import org.junit.Test;

/**
 * J5 and J6: connecting in single and multiplayer mode.
 */
public class ConnectTest extends Harness {

    @Test
    public void singlePlayerJoinsAndPingsEveryFifteenSeconds() throws Exception {
        connect();
        assertSent("{\"command\":\"join\",\"language\":\"en\",\"apiVersion\":1}");

        // Sleeps real time rather than advancing the looper, then idles so the ping the timer
        // posted is delivered; 15.5 s leaves half a second past the interval.
        Thread.sleep(15500);
        idle();
        assertSent("{\"command\":\"ping\"}");
    }

    @Test
    public void multiplayerJoinsWithTheTypedName() {
        connectMultiplayer("Anna");

        assertSent("{\"command\":\"joinMultiplayer\",\"language\":\"en\",\"name\":\"Anna\",\"apiVersion\":1}");
        assertTrue(activity.isMultiplayerGame());
    }

    @Test
    public void multiplayerCancelEndsTheSession() {
        click(R.id.im_switch);
        connect();
        // In the name dialog button1 cancels, while Harness presses button2 to confirm.
        click(popup(InputDialogFragment.class).getDialog(), R.id.button1);

        assertSent("{\"command\":\"leave\"}");
        MediaRouter router = MediaRouter.getInstance(activity);
        // An ended session shows as the router back on its default route and the app no longer
        // running on the device.
        assertEquals(router.getDefaultRoute(), router.getSelectedRoute());
        assertFalse(device.isAppRunning());
    }
}
