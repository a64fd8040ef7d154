package com.caltevio.gr8ctz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Dreams exist only from API 17 on; the system does not start this service on older releases.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DaydreamService extends DreamService {

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Exit dream upon user touch
        setInteractive(false);

        setFullscreen(true);

        mWebView = new WebView(this);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        // The WebView is the whole dream content, and the page loaded below draws everything
        // shown.
        setContentView(mWebView);

        mWebView.loadUrl("https://app.example/cc/daydream.html");
    }

    @Override
    public void onDetachedFromWindow() {
        // The dream has ended: the page stops and the WebView lets go of this service.
        mWebView.destroy();
        super.onDetachedFromWindow();
    }
}
