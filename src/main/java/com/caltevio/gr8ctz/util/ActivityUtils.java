/*
 * Groups static helpers for an Android UI: string values kept in private SharedPreferences files,
 * the app language read from and applied through them, fragment swaps in a container view, screen
 * size lookup, and alpha dimming of image views. getLanguage and setLanguage both read the
 * language key of the common preferences file, so a value written with
 * setSharedPreferencesStringField takes effect the next time setLanguage runs. loadFragmentContent
 * records the fragment it commits in a static field that getCurrentFragment returns. The alpha
 * helpers choose between an animation path and setAlpha by API level.
 */
package com.caltevio.gr8ctz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.ui.base.BaseActivity;

import java.util.Locale;

public class ActivityUtils {

	/**
	 * Process-wide reference to the last fragment whose replace transaction loadFragmentContent
	 * committed. It is null until the first such commit and is never cleared here.
	 */
	private static Fragment sCurrentFragment;

	/**
	 * COMMON_DATA is the file name passed as prefName; LANGUAGE and CITIES_SUBSET are keys inside
	 * that file.
	 */
	public static class Preferences {
		public static final String COMMON_DATA = "com.caltevio.gr8ctz.preferences.common";
		public static final String LANGUAGE = "language";
		public static final String CITIES_SUBSET = "citiesSubset";
	}

	private static SharedPreferences getSharedPreferences(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * Writes one string and saves it with commit(), which writes synchronously on the calling
	 * thread. Its boolean result is not checked.
	 */
	public static void setSharedPreferencesStringField(Context context, String prefName, String fieldName, String data) {
		SharedPreferences.Editor editor = getSharedPreferences(context, prefName).edit();
		editor.putString(fieldName, data);
		editor.commit();
	}

	/**
	 * Returns the empty string when the key is absent, and getLanguage and setLanguage read that
	 * as no language stored.
	 */
	public static String getSharedPreferencesStringField(Context context, String prefName, String fieldName) {
		SharedPreferences prefs = getSharedPreferences(context, prefName);
		return prefs.getString(fieldName, "");
	}

    /**
     * Falls back to the default locale's language, e.g. "en", when nothing is stored. Because
     * setLanguage also changes that default, the fallback follows the last language applied.
     */
    public static String getLanguage(Context context) {
        String language = getSharedPreferencesStringField(context,
                Preferences.COMMON_DATA, Preferences.LANGUAGE);
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

	/**
	 * Replaces whatever is in viewId with fragment. With addToBackStack true, the back button
	 * reverses the replacement.
	 */
	public static void loadFragmentContent(BaseActivity activity, int viewId, Fragment fragment, boolean addToBackStack) {
        try {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(viewId, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
            sCurrentFragment = fragment;

        } catch (IllegalStateException ex) {
            // commit() throws when called after the activity saved its state. The error is logged
            // and swallowed, so the transaction is dropped and sCurrentFragment keeps its old
            // value.
            Logger.debug("Illegal state: " + ex);
        }
	}

    public static Fragment getCurrentFragment() {
        return sCurrentFragment;
    }

	/**
	 * Does nothing when no language is stored. Otherwise it sets both the resources configuration
	 * locale and the JVM default locale to the stored code, so resources looked up afterwards use
	 * that language.
	 */
	public static void setLanguage(Context context) {
		String language = getSharedPreferencesStringField(context, Preferences.COMMON_DATA, Preferences.LANGUAGE);
		if (!language.equals("")) {
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = new Locale(language);
			Locale.setDefault(new Locale(language));
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * Snapshot of the screen size in pixels plus the density scale factor from DisplayMetrics,
	 * e.g. 2.0 on a 320 dpi screen (320 / 160).
	 */
	public static class Metrics {
		private int mWidth;
		private int mHeight;
		private float mDensity;

		public Metrics(int width, int height, float density) {
			this.mWidth = width;
			this.mHeight = height;
			this.mDensity = density;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public float getDensity() {
			return mDensity;
		}
	}

	/**
	 * Returns null if any call in the lookup throws NullPointerException, for example when no
	 * window service comes back, so callers must check the result for null.
	 */
	public static Metrics getDisplayMetrics(Context context) {
		Metrics metrics = null;
		try {
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();

			int displayWidth;
			int displayHeight;
			// On API 13 and above this uses getSize(). Older releases fall back to
			// getWidth()/getHeight(). Both give pixels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				displayWidth = size.x;
				displayHeight = size.y;
				metrics = new Metrics(displayWidth, displayHeight,
						context.getResources().getDisplayMetrics().density);
			} else {
				displayWidth = display.getWidth();
				displayHeight = display.getHeight();
				metrics = new Metrics(displayWidth, displayHeight,
						context.getResources().getDisplayMetrics().density);
			}
		} catch (NullPointerException e) {
		}
		return metrics;
	}

    /**
     * Enables or disables the view and dims a disabled one to 30% opacity.
     */
    public static void setDisabledImageAlpha(ImageView view, boolean isEnabled) {
        // Views have no setAlpha before API 11, so a zero-length AlphaAnimation with fillAfter
        // keeps its end alpha on the view. Only the end value, 1.0 or 0.3, has any visible effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (isEnabled) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                view.setEnabled(true);
            } else {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                view.setEnabled(false);
            }
        } else {
            if (isEnabled) {
                view.setAlpha(1f);
                view.setEnabled(true);
            } else {
                view.setAlpha(0.3f);
                view.setEnabled(false);
            }
        }
    }

    /**
     * Uses the same two paths as setDisabledImageAlpha, but only sets opacity (full when pressed,
     * 40% otherwise) and leaves the enabled state as it is.
     */
    public static void setImageAlpha(ImageView view, boolean isPressed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (isPressed) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            } else {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        } else {
            if (isPressed) {
                view.setAlpha(1f);
            } else {
                view.setAlpha(0.4f);
            }
        }
    }
}
