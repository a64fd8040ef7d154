/*
 * Covers the ways a cast session ends, and the multiplayer failure notice. A session counts as
 * torn down when the media router is back on its default route. An end the phone did not ask for,
 * such as a broken message or a failed send, leaves the menu with a connection-closed dialog.
 * assertConnectionClosedOnMenu dismisses that dialog before it checks the teardown. The toast
 * tests advance the main looper's clock to check when the notice closes, including while the
 * activity is stopped.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.widget.TextView;

import com.caltevio.gr8ctz.ui.MenuFragment;
import com.caltevio.gr8ctz.ui.SelectLevelFragment;
import com.caltevio.gr8ctz.ui.popup.ButtonDialogFragment;
import com.caltevio.gr8ctz.ui.popup.ToastPopupDialogFragment;
import com.caltevio.gr8ctz.util.PopupUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * J12 and J13: how a session ends, and the multiplayer failure notice.
 */
public class SessionEndTest extends Harness {

    private static final String JOIN_SUCCESS = "{\"response\":\"joinSuccess\",\"n\":1}";
    /**
     * The command the phone sends to the receiver when it leaves.
     */
    private static final String LEAVE = "{\"command\":\"leave\"}";

    private void assertTornDown() {
        // Torn down means the selected route is the router's default route again.
        MediaRouter router = MediaRouter.getInstance(activity);
        assertEquals(router.getDefaultRoute(), router.getSelectedRoute());
    }

    private void assertConnectionClosedOnMenu() {
        assertTrue(screen() instanceof MenuFragment);
        ButtonDialogFragment dialog = (ButtonDialogFragment) popup(ButtonDialogFragment.class);
        assertEquals(activity.getString(R.string.connection_closed),
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        // Teardown is checked only after the dialog has been dismissed.
        click(dialog.getDialog(), R.id.dismiss);
        assertTornDown();
    }

    @Test
    public void serverLeaveShowsTheMenuWithoutLeaving() {
        connect();
        reply(JOIN_SUCCESS);
        reply("{\"response\":\"serverLeave\"}");

        assertTrue(screen() instanceof MenuFragment);
        // A leave from the server ends the session with no leave command from the phone and no
        // dialog, and the receiver app is no longer running.
        assertFalse(device.received().contains(LEAVE));
        assertFalse(device.isAppRunning());
        assertNull(popup(ButtonDialogFragment.class));
        assertTornDown();
    }

    @Test
    public void brokenMessagesAndFailedSendsCloseTheConnection() {
        connect();
        // Truncated JSON counts as a broken message.
        reply("{\"response\":");
        assertConnectionClosedOnMenu();

        connect();
        // A joinSuccess without its n field counts as broken as well.
        reply("{\"response\":\"joinSuccess\"}");
        assertConnectionClosedOnMenu();

        connect();
        reply(JOIN_SUCCESS);
        // With the device switched off, the send for the play tap fails, and that also closes the
        // connection.
        device.switchOff();
        click(R.id.play_button);
        assertConnectionClosedOnMenu();
    }

    @Test
    public void messagesWithoutAKnownResponseAreIgnored() {
        connect();
        reply(JOIN_SUCCESS);
        // Neither a message without a response field nor one with an unknown response changes the
        // screen, the popups or the receiver app.
        reply("{\"n\":2}");
        reply("{\"response\":\"somethingNew\"}");

        assertTrue(screen() instanceof SelectLevelFragment);
        assertNull(popup(ButtonDialogFragment.class));
        assertTrue(device.isAppRunning());
    }

    @Test
    public void backOnLevelSelectLeaves() {
        connect();
        reply(JOIN_SUCCESS);
        activity.onBackPressed();
        idle();

        // Back on level select sends leave, returns to the menu without a dialog and stops the
        // receiver app.
        assertSent(LEAVE);
        assertTrue(screen() instanceof MenuFragment);
        assertNull(popup(ButtonDialogFragment.class));
        assertFalse(device.isAppRunning());
        assertTornDown();

        // A new connect after leaving must reach level select again, so nothing left over from the
        // first session blocks a second one.
        connect();
        reply(JOIN_SUCCESS);
        assertTrue(screen() instanceof SelectLevelFragment);
    }

    @Test
    public void droppedAppOrFailedConnectionTearsDown() {
        connect();
        // The dropped app is reported to the phone later, on the main thread, so the looper is run
        // before the check.
        device.dropApp();
        idle();
        assertTornDown();

        // A connect to a switched-off device fails, and the session still ends torn down with no
        // app running.
        device.switchOff();
        connect();
        assertTornDown();
        assertFalse(device.isAppRunning());
    }

    @Test
    public void tapAfterDroppedAppClosesTheConnection() {
        connect();
        reply(JOIN_SUCCESS);
        device.dropApp();
        idle();
        click(R.id.play_button);
        assertConnectionClosedOnMenu();
    }

    @Test
    public void suspendedConnectionRegistersTheChannelAgainOrTearsDown() {
        connect();
        // Suspending clears the phone's channels; after a resume with the app still running, the
        // join reply can reach level select only if the phone registered its channel again.
        device.suspend();
        idle();
        device.resume(true);
        idle();
        reply(JOIN_SUCCESS);
        assertTrue(screen() instanceof SelectLevelFragment);

        device.suspend();
        idle();
        // Resuming with the app gone reports it as no longer running, and the phone tears down.
        device.resume(false);
        idle();
        assertTornDown();
    }

    @Test
    public void disconnectOnTheRouteButtonTearsDown() {
        connect();
        // With a cast route selected, the route button offers only Disconnect, and its positive
        // button selects the default route.
        click(R.id.connect_button);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertSent(LEAVE);
        assertFalse(device.isAppRunning());
        assertTornDown();
    }

    @Test
    public void multiplayerFailureToastClosesAfterThreeSeconds() {
        connect();
        reply("{\"response\":\"playMultiplayerFailed\"}");
        ToastPopupDialogFragment toast = (ToastPopupDialogFragment) popup(ToastPopupDialogFragment.class);
        assertEquals(activity.getString(R.string.dialog_play_multiplayer_failed),
                ((TextView) toast.getDialog().findViewById(R.id.message)).getText().toString());

        // At 2.9 s the toast still shows; 0.2 s later, past 3 s, it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(toast.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(popup(ToastPopupDialogFragment.class));
    }

    @Test
    public void toastLeftWhileTheAppIsAwayClosesAfterItsReturn() {
        connect();
        reply("{\"response\":\"playMultiplayerFailed\"}");
        // The activity is paused, stopped and its state saved, then 3.1 s pass; the toast must
        // still show after the return and close within a further 3.1 s, so time spent away does
        // not count toward its close.
        controller.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        controller.start().resume();
        idle();
        assertTrue(popup(ToastPopupDialogFragment.class).getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(popup(ToastPopupDialogFragment.class));
    }

    @Test
    public void loadingDialogShowsTheProgressBar() {
        // The loading dialog is a ToastPopupDialogFragment with its progress bar visible.
        PopupUtils.showLoadingDialog(activity, "Loading", null);
        idle();
        assertTrue(popup(ToastPopupDialogFragment.class).getDialog().findViewById(R.id.loading_bar).isShown());
    }
}
