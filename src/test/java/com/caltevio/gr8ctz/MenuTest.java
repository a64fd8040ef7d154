/*
 * Drives the main menu, the settings screen and the help page through the Harness helpers. The
 * mode switch flips between single player and multiplayer, and its icon follows, until the menu is
 * shown again. Saved settings go to the common SharedPreferences file as strings and change the
 * app's language, which the help page and the level-select labels then use. The default locale is
 * set back to US after each test, since one test here switches the language.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.caltevio.gr8ctz.Gr8ctzApplication.AppType;
import com.caltevio.gr8ctz.ui.MenuFragment;
import com.caltevio.gr8ctz.ui.SelectLevelFragment;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.Locale;

/**
 * J2, J3 and J4: mode switch, settings and help, from the menu and from level select.
 */
public class MenuTest extends Harness {

    @After
    public void defaultLocaleBack() {
        Locale.setDefault(Locale.US);
    }

    private int switchIcon() {
        // Resource id of the drawable that the switch icon was built from, read through
        // Robolectric's shadow.
        return shadowOf(((ImageView) find(R.id.im_switch)).getDrawable()).getCreatedFromResId();
    }

    private String helpPage() {
        // The current screen's root view is expected to be a WebView; the result is the last URL
        // it loaded.
        return shadowOf((WebView) screen().getView()).getLastLoadedUrl();
    }

    @Test
    public void switchTogglesTheModeUntilTheMenuShowsAgain() {
        click(R.id.im_switch);
        assertEquals(AppType.MULTIPLAYER, activity.getMode());
        assertEquals(R.drawable.ic_user_multi, switchIcon());
        click(R.id.im_switch);
        assertEquals(AppType.SINGLEPLAYER, activity.getMode());
        assertEquals(R.drawable.ic_user_single, switchIcon());

        // Switching to multiplayer, then leaving the menu for help and coming back, resets the
        // mode to single player and the icon with it.
        click(R.id.im_switch);
        click(R.id.help_button);
        activity.onBackPressed();
        idle();
        assertEquals(AppType.SINGLEPLAYER, activity.getMode());
        assertEquals(R.drawable.ic_user_single, switchIcon());
    }

    @Test
    public void settingsAreSavedAppliedAndShownOnLevelSelect() throws IOException {
        click(R.id.help_button);
        assertEquals("file:///android_asset/en_help.html", helpPage());
        activity.onBackPressed();
        idle();

        click(R.id.settings_button);
        // Position 3 of the cities subset spinner is the default before any save.
        assertEquals(3, ((Spinner) find(R.id.cities_subset)).getSelectedItemPosition());
        ((Spinner) find(R.id.language)).setSelection(1);
        ((Spinner) find(R.id.cities_subset)).setSelection(0);
        click(R.id.save_button);

        SharedPreferences common = activity.getSharedPreferences("com.caltevio.gr8ctz.preferences.common",
                Context.MODE_PRIVATE);
        // Language position 1 is stored as the code ru, and the subset position as its decimal
        // string, 0 for the first entry.
        assertEquals("ru", common.getString("language", null));
        assertEquals("0", common.getString("citiesSubset", null));
        assertEquals("ru", activity.getString(R.string.current_lang));
        assertTrue(screen() instanceof MenuFragment);

        // After a join, level select offers the same settings; the language spinner must come up
        // on the saved position 1.
        connect();
        reply("{\"response\":\"joinSuccess\",\"n\":1}");
        click(R.id.preferences_button);
        assertEquals(1, ((Spinner) find(R.id.language)).getSelectedItemPosition());
        ((Spinner) find(R.id.cities_subset)).setSelection(2);
        click(R.id.save_button);
        assertTrue(screen() instanceof SelectLevelFragment);
        // With subset position 2 saved, the label for difficulty 1 names the America cities and is
        // in Russian.
        assertEquals("Легко: города (Америка)", difficultyLabel(1, true));

        click(R.id.help_button);
        assertEquals("file:///android_asset/ru_help.html", helpPage());
        // Each language code in the settings array needs a matching <code>_help.html asset; open
        // throws IOException for a missing one, which fails the test.
        for (String code : activity.getResources().getStringArray(R.array.settings_language_codes)) {
            activity.getAssets().open(code + "_help.html").close();
        }
    }
}
