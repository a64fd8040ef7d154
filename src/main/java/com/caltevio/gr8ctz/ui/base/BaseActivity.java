/*
 * Applies the app's language setting through ActivityUtils to the application context each time a
 * subclass activity is created.
 */
package com.caltevio.gr8ctz.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caltevio.gr8ctz.util.ActivityUtils;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.setLanguage(getApplicationContext());
    }
}
