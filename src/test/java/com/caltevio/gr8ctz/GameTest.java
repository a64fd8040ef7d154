/*
 * Drives the game screen in both orientations and checks the JSON commands it sends and how an
 * actions-state reply sets its controls. The landscape test clicks buttons. The portrait test
 * builds multi-pointer MotionEvents on the portrait panel to make taps, a fling and pinches. It
 * counts zoom commands in the device's log to show that a second pinch sends nothing until an
 * actions reply arrives and 1.2 s of real time passes. The multiplayer test switches between the
 * wait panel and the controls as turn replies arrive.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caltevio.gr8ctz.ui.GameFragment;
import com.caltevio.gr8ctz.util.ActivityUtils;

import org.junit.Test;

import java.time.Duration;

/**
 * J8 and the game screen's part of J14.
 */
public class GameTest extends Harness {

    /**
     * Enables walkForward, rotateBottom and zoomIn and disables the other three, so each button's
     * state can be told apart below.
     */
    private static final String ACTIONS = "{\"response\":\"doActionsResponse\",\"walkForward\":true,"
            + "\"walkBackward\":false,\"rotateTop\":false,\"rotateBottom\":true,\"zoomIn\":true,\"zoomOut\":false}";

    private void clickSends(int id, String json) {
        click(id);
        assertSent(json);
    }

    /**
     * xy holds flat coordinate pairs, and pointer i with id i sits at (xy[2i], xy[2i+1]).
     * touch(MOVE, 90, 200, 210, 200) therefore makes two pointers on one row.
     */
    private void touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now, so each event stands alone in time. Spacing comes
        // only from the idling after dispatch.
        long now = SystemClock.uptimeMillis();
        find(R.id.control_portrait).dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Advancing 10 ms after each event gives a gesture a time spread and runs any callbacks
        // that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The extra 500 ms lets handling that is delayed after the up run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void pinch() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // The second pointer goes down with its index 1 packed into the action bits, as real
        // multi-touch events carry it.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // Fifteen moves, from spread 10 to 150. The pointers end at -50 and 350, 400 px apart
        // after starting 100 apart: a four-fold spread, read as zoom in.
        for (int spread = 10; spread <= 150; spread += 10) {
            touch(MotionEvent.ACTION_MOVE, 100 - spread, 200, 200 + spread, 200);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 350, 200);
        touch(MotionEvent.ACTION_UP, 0, 200);
    }

    /**
     * Counts every doZoom the device has received since connecting, not just the latest message.
     */
    private int zooms() {
        int zooms = 0;
        for (String message : device.received()) {
            zooms += message.contains("doZoom") ? 1 : 0;
        }
        return zooms;
    }

    @Test
    public void landscapeButtonsSendTheirActionsAndTheStateSetsThem() {
        playGame();
        rotate("+land");
        assertEquals(View.VISIBLE, find(R.id.control_landscape).getVisibility());

        clickSends(R.id.go_forward, "{\"command\":\"doWalk\",\"direction\":\"forward\"}");
        // After a walk both walk buttons stay disabled until the next actions reply re-enables
        // them.
        assertFalse(find(R.id.go_forward).isEnabled());
        assertFalse(find(R.id.go_backward).isEnabled());
        clickSends(R.id.go_backward, "{\"command\":\"doWalk\",\"direction\":\"backward\"}");
        clickSends(R.id.zoom_in, "{\"command\":\"doZoom\",\"direction\":\"in\"}");
        clickSends(R.id.zoom_out, "{\"command\":\"doZoom\",\"direction\":\"out\"}");
        clickSends(R.id.rotate_top, "{\"command\":\"doRotate\",\"direction\":\"top\"}");
        clickSends(R.id.rotate_bottom, "{\"command\":\"doRotate\",\"direction\":\"bottom\"}");
        clickSends(R.id.rotate_left, "{\"command\":\"doRotate\",\"direction\":\"left\"}");
        clickSends(R.id.rotate_right, "{\"command\":\"doRotate\",\"direction\":\"right\"}");
        clickSends(R.id.guess_button, "{\"command\":\"doGetGuessList\"}");

        reply(ACTIONS);
        assertTrue(find(R.id.go_forward).isEnabled());
        assertEquals(1f, find(R.id.go_forward).getAlpha(), 0f);
        assertFalse(find(R.id.go_backward).isEnabled());
        // A disabled control is drawn at 0.3 alpha and an enabled one at full alpha.
        assertEquals(0.3f, find(R.id.go_backward).getAlpha(), 0f);
        assertFalse(find(R.id.rotate_top).isEnabled());
        assertTrue(find(R.id.rotate_bottom).isEnabled());
        assertTrue(find(R.id.zoom_in).isEnabled());
        assertFalse(find(R.id.zoom_out).isEnabled());

        // Coming back from pause makes the screen ask the receiver for the current actions state.
        controller.pause().resume();
        idle();
        assertSent("{\"command\":\"doGetActionsState\"}");

        rotate("+port");
        assertEquals(View.VISIBLE, find(R.id.control_portrait).getVisibility());
        assertEquals(View.GONE, find(R.id.control_landscape).getVisibility());
    }

    @Test
    public void portraitPanelTurnsTapsFlingsAndPinchesIntoActions() throws Exception {
        playGame();
        assertEquals(View.VISIBLE, find(R.id.control_portrait).getVisibility());
        // A tap in the top sixth walks forward and one in the bottom sixth walks back. With a
        // height of 1200 the taps land at y 200 and 1000.
        int height = ActivityUtils.getDisplayMetrics(activity).getHeight();

        tap(100, height / 6f);
        assertSent("{\"command\":\"doWalk\",\"direction\":\"forward\"}");
        tap(100, height * 5 / 6f);
        assertSent("{\"command\":\"doWalk\",\"direction\":\"backward\"}");
        View guess = find(R.id.guess_portrait_button);
        int[] guessAt = new int[2];
        int[] panelAt = new int[2];
        guess.getLocationInWindow(guessAt);
        find(R.id.control_portrait).getLocationInWindow(panelAt);
        // Converts the guess button's centre from window coordinates to panel coordinates, since
        // touch dispatches to the panel.
        tap(guessAt[0] - panelAt[0] + guess.getWidth() / 2f, guessAt[1] - panelAt[1] + guess.getHeight() / 2f);
        assertSent("{\"command\":\"doGetGuessList\"}");

        // A leftward drag from x 250 to 50 maps to rotating right.
        touch(MotionEvent.ACTION_DOWN, 250, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 200);
        touch(MotionEvent.ACTION_UP, 50, 200);
        assertSent("{\"command\":\"doRotate\",\"direction\":\"right\"}");

        pinch();
        assertSent("{\"command\":\"doZoom\",\"direction\":\"in\"}");
        pinch();
        // The second pinch sent nothing; the count is still one.
        assertEquals(1, zooms());
        reply(ACTIONS);
        // Real sleep, not looper time, is needed before a pinch counts again.
        Thread.sleep(1200);
        pinch();
        assertEquals(2, zooms());
    }

    @Test
    public void multiplayerWaitsForItsTurn() {
        connectMultiplayer("Bob");
        // This player joined as number 2 while playSuccess names player 1, so the wait panel
        // shows. multiplayerChange to 2 then hands over the turn.
        reply("{\"response\":\"joinSuccess\",\"n\":2}");
        reply("{\"response\":\"playSuccess\",\"n\":1}");
        assertTrue(screen() instanceof GameFragment);
        assertEquals(View.VISIBLE, find(R.id.control_wait).getVisibility());
        assertEquals(View.GONE, find(R.id.control_portrait).getVisibility());

        reply("{\"response\":\"multiplayerChange\",\"n\":2}");
        assertEquals(View.GONE, find(R.id.control_wait).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.control_portrait).getVisibility());
    }
}
