/*
 * Base for the journey tests. Before each test it switches on a Cast host under the app's id,
 * builds and sets up MainActivity and drains the main looper, leaving device, controller and
 * activity for subclasses. Helpers act as the player: clicks on the current screen or a dialog,
 * the connect chooser, the name dialog, rotation and a save-and-rebuild. Others act as the
 * receiver: reply delivers JSON, and assertSent compares with the last message the device
 * received. Clicks, connect, rotate and reply idle afterwards so the app's reaction has run before
 * the next assertion.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.caltevio.gr8ctz.ui.MainActivity;
import com.caltevio.gr8ctz.ui.popup.InputDialogFragment;
import com.google.android.gms.cast.CastHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Starts the app as a player would, with the stand-in Cast device switched on, and plays the
 * receiver: reads what the phone sent and delivers replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /**
     * device keeps every message the app sent. controller and activity are replaced together by
     * restore, so older references to either go stale.
     */
    protected CastHost device;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        device = CastHost.switchOn(RuntimeEnvironment.getApplication(), "Living room TV",
                RuntimeEnvironment.getApplication().getString(R.string.app_id));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Runs the tasks already due on the main looper. Delayed tasks wait until the clock is
     * advanced, as idleFor does in the tests.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment screen() {
        // The fragment in the main frame. It is null when no fragment is there, and find would
        // then fail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    protected DialogFragment popup(Class<? extends DialogFragment> type) {
        // Returns the first fragment of the type whose dialog is showing. It returns null when
        // none is, including a fragment whose dialog was dismissed.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    protected View find(int id) {
        // Searches only the current screen's view, so ids inside dialogs need click(Dialog, int)
        // instead.
        View view = screen().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    protected void click(int id) {
        find(id).performClick();
        idle();
    }

    /**
     * The difficulty spinner's label at position, open (drop-down) or closed.
     */
    protected String difficultyLabel(int position, boolean open) {
        Spinner difficulty = (Spinner) find(R.id.difficulty);
        SpinnerAdapter adapter = difficulty.getAdapter();
        // A null convertView makes the adapter build a fresh view for the given position.
        View label = open ? adapter.getDropDownView(position, null, difficulty) : adapter.getView(position, null, difficulty);
        return ((TextView) label).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Connect image, then the Cast device in the chooser.
     */
    protected void connect() {
        click(R.id.connect_button);
        // The latest alert dialog is taken as the route chooser, and item 0 as the Cast device.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        idle();
    }

    /**
     * Multiplayer mode, connect, then OK in the name dialog with the name typed.
     */
    protected void connectMultiplayer(String name) {
        click(R.id.im_switch);
        connect();
        Dialog dialog = popup(InputDialogFragment.class).getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        // button2 confirms the typed name; ConnectTest presses button1 to cancel.
        click(dialog, R.id.button2);
    }

    /**
     * Single player from the menu to the game screen.
     */
    protected void playGame() {
        connect();
        // joinSuccess must come first, because the play button belongs to the level screen it
        // opens.
        reply("{\"response\":\"joinSuccess\",\"n\":1}");
        click(R.id.play_button);
        reply("{\"response\":\"playSuccess\",\"n\":1}");
    }

    /**
     * Turns the device, "+land" or "+port"; MainActivity handles the change itself, unrecreated.
     */
    protected void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
        idle();
        // The same instance proves the activity handled the change rather than being recreated.
        assertSame(activity, controller.get());
    }

    /**
     * The system stops the app, keeps its saved state and later builds the activity anew from it.
     */
    protected void restore() {
        Bundle saved = new Bundle();
        // Follows the system's order: pause, stop, save state into the bundle, destroy. A new
        // controller is then set up from that bundle.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        // Without this, later helpers would work on the destroyed activity.
        activity = controller.get();
    }

    protected JSONObject lastSent() {
        List<String> sent = device.received();
        try {
            // Throws if nothing was sent yet. A JSON error becomes an AssertionError so it shows
            // as a test failure.
            return new JSONObject(sent.get(sent.size() - 1));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected void assertSent(String json) {
        // Compares re-serialised text, so expected strings must match toString's key order and
        // compact formatting.
        assertEquals(json, lastSent().toString());
    }

    protected void reply(String json) {
        device.reply(json);
        idle();
    }
}
