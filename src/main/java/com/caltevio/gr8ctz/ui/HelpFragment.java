/*
 * Shows a help page from the app's assets in a WebView with a transparent background, rendered in
 * software on API 11 and above. On resume it allows back but not return to the menu.
 */
package com.caltevio.gr8ctz.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.ui.base.BaseFragment;

public class HelpFragment extends BaseFragment {

  private WebView mWebView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mWebView = (WebView) inflater.inflate(R.layout.fragment_help, null);
    // The file name is built from the current_lang string: a value of "en" loads en_help.html from
    // the assets folder.
    mWebView.loadUrl("file:///android_asset/" + getString(R.string.current_lang) + "_help.html");

    mWebView.setBackgroundColor(Color.TRANSPARENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    return mWebView;
  }

  @Override
  public void onResume() {
    super.onResume();

    getMainActivity().setIsBackAvailable(true);
    getMainActivity().setIsReturnableToMenu(false);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

}
