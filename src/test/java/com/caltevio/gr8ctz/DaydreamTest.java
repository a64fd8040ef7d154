/*
 * Verifies the manifest declares the dream service with the bind-dream permission, then drives its
 * lifecycle by hand. The service is created, given an activity's window through DreamService's
 * non-public onWindowCreated by reflection, and attached. The test then checks the dream's flags
 * and that the first child of the content frame is a WebView with JavaScript enabled that loaded
 * the daydream page.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.dreams.DreamService;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/**
 * J15: the daydream, given its window as the system gives a dream one.
 */
@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {

    @Test
    public void dreamIsDeclaredAndShowsTheDaydreamPage() throws Exception {
        List<ResolveInfo> dreams = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(DreamService.SERVICE_INTERFACE), 0);
        // Only the first matching service is checked; with none declared, get(0) throws and the
        // test fails.
        assertEquals(DaydreamService.class.getName(), dreams.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_DREAM_SERVICE", dreams.get(0).serviceInfo.permission);

        DaydreamService dream = Robolectric.buildService(DaydreamService.class).create().get();
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // onWindowCreated is not public, so it is looked up on DreamService itself and opened with
        // setAccessible.
        Method onWindowCreated = DreamService.class.getDeclaredMethod("onWindowCreated", Window.class);
        onWindowCreated.setAccessible(true);
        onWindowCreated.invoke(dream, window);
        // Attach comes after the window is given, because the content view is only looked up in
        // that window afterwards.
        dream.onAttachedToWindow();

        assertTrue(dream.isFullscreen());
        assertFalse(dream.isInteractive());
        // The page must be the content frame's first child; any other view there fails the cast.
        WebView page = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("https://app.example/cc/daydream.html", shadowOf(page).getLastLoadedUrl());
    }
}
