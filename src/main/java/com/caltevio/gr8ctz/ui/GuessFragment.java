/*
 * Shows each city in mCities as a button, in two columns in portrait or three in landscape, and
 * sends the tapped city's index as a guess. onActivityCreated calls setOrientation after
 * onCreateView has bound the containers and read the density. setOrientation sets the column mode,
 * derives one button size from the display metrics and city count, then has fillList rebuild the
 * columns. Every button gets the text size at which the longest city fits that size.
 */
package com.caltevio.gr8ctz.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.ui.base.BaseFragment;
import com.caltevio.gr8ctz.util.ActivityUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class GuessFragment extends BaseFragment {

  /**
   * Each mode value doubles as the column count: setOrientation divides both the width and the
   * city count by it.
   */
  private static final int CONTAINER_MODE_PORTRAIT  = 2;
  private static final int CONTAINER_MODE_LANDSCAPE = 3;

  private int mButtonWidth;
  private int mButtonHeight;

  private int mContainerMode;

  private LinearLayout mContainer1;
  private LinearLayout mContainer2;
  private LinearLayout mContainer3;

  private List<String> mCities;

  private float mScaledDensity;

  /**
   * The system recreates fragments through this constructor, which leaves mCities null.
   */
  public GuessFragment() { }

  public GuessFragment(List<String> cities) {
    mCities = cities;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_guess, null);

    Display dd = getMainActivity().getWindowManager().getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    dd.getMetrics(dm);
    // generateButton uses scaledDensity to convert between sp and px.
    mScaledDensity = dm.scaledDensity;

    mContainer1 = (LinearLayout) view.findViewById(R.id.container1);
    mContainer2 = (LinearLayout) view.findViewById(R.id.container2);
    mContainer3 = (LinearLayout) view.findViewById(R.id.container3);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setOrientation(getResources().getConfiguration().orientation);
  }

  @Override
  public void onResume() {
    super.onResume();

    getMainActivity().setIsReturnableToMenu(false);
    getMainActivity().setIsBackAvailable(false);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void fillList() {
    try {
      mContainer1.removeAllViews();
      mContainer2.removeAllViews();
      mContainer3.removeAllViews();

      // One LayoutParams, with weight 1 and 5 px margins, is shared by every button and filler, so
      // the cells of a column split its height evenly.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT,
          1f
      );
      lp.setMargins(5, 5, 5, 5);
      // This is 1 for an odd count, so portrait puts the extra city in the first column.
      final int oddAdding = (mCities.size() % 2);

      for (int i = 0; i < mCities.size(); i++) {
        Button button = generateButton(i);

        // In portrait, 7 cities put indexes 0 to 3 in the first column and 4 to 6 in the second.
        // In landscape, ceil(7/3) is 3 and ceil(14/3.0) is 5, so indexes 0 to 2, 3 to 4 and 5 to 6
        // fill the three columns. The final else is reached only in landscape.
        if (mContainerMode == CONTAINER_MODE_PORTRAIT && i < (mCities.size() + oddAdding) / 2) {
          mContainer1.addView(button, lp);
        } else if (mContainerMode == CONTAINER_MODE_PORTRAIT) {
          mContainer2.addView(button, lp);
        } else if (mContainerMode == CONTAINER_MODE_LANDSCAPE && i < Math.ceil(mCities.size() / 3.0)) {
          mContainer1.addView(button, lp);
        } else if (mContainerMode == CONTAINER_MODE_LANDSCAPE && i < Math.ceil(mCities.size() * 2 / 3.0)) {
          mContainer2.addView(button, lp);
        } else {
          mContainer3.addView(button, lp);
        }
      }

      // Empty filler views even out the columns so each button gets the same height. In landscape,
      // 7 cities leave 3, 2 and 2, and a filler in the second and third columns makes 3 each; 8
      // cities leave 3, 3 and 2 and get one filler in the third.
      if (mCities.size() % 2 == 1 && mContainerMode == CONTAINER_MODE_PORTRAIT) {
        View dummy = new View(getActivity());
        mContainer2.addView(dummy, lp);
      } else if (mCities.size() % 3 == 2 && mContainerMode == CONTAINER_MODE_LANDSCAPE) {
        View dummy = new View(getActivity());
        mContainer3.addView(dummy, lp);
      } else if (mCities.size() % 3 == 1 && mContainerMode == CONTAINER_MODE_LANDSCAPE) {
        View dummy = new View(getActivity());
        mContainer2.addView(dummy, lp);

        dummy = new View(getActivity());
        mContainer3.addView(dummy, lp);
      }

    } catch (NullPointerException ne) {
      Logger.debug("Can't change elements after orientation change.");
    }
  }

  private Button generateButton(final int pos) throws NullPointerException {
    Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.button_guess, null);

    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // pos is the city's index in mCities, as fillList passes it. Back, which onResume turned
        // off, is enabled again before the activity's onBackPressed runs.
        getMessageStream().doGuess(pos);
        getMainActivity().setIsReturnableToMenu(false);
        getMainActivity().setIsBackAvailable(true);
        getMainActivity().onBackPressed();
      }
    });

    Rect bounds = new Rect();
    Paint p = new Paint();
    p.setTypeface(button.getTypeface());
    int maxFont = 30;
    // Reserves 32 sp, converted to px, from each limit. With a scaled density of 2 and a button
    // height of 200 px, text may reach 136 px.
    int maxTextHeight = (int) (mButtonHeight - 32 * mScaledDensity);
    int maxTextWidth = (int) (mButtonWidth - 32 * mScaledDensity);

    // Grows the size one px at a time from 30 until the longest city's bounds reach either limit.
    // Measuring the longest city gives every button the same size. If a limit is 0 or less, the
    // loop never runs and the size ends at 28 px.
    while (-bounds.top < maxTextHeight && bounds.right < maxTextWidth) {
      p.setTextSize(maxFont);
      p.getTextBounds(getLongestWord(), 0, getLongestWord().length(), bounds);
      maxFont++;
    }

    // maxFont - 1 is the last size measured, the first that reached a limit, so maxFont - 2 is the
    // last that fit; dividing by scaledDensity turns px into the sp that setTextSize expects.
    button.setTextSize((int) ((maxFont - 2) / mScaledDensity));
    button.setText(mCities.get(pos));

    return button;
  }

  private String getLongestWord() {
    // Starts from the first city and replaces it only with a strictly longer one, so ties go to
    // the earlier city; length counts characters, not drawn width.
    String word = mCities.get(0);
    for (String city : mCities) {
      if (city.length() > word.length()) {
        word = city;
      }
    }
    return word;
  }

  public void setOrientation(int orientation) {
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      mContainer3.setVisibility(View.GONE);
      mContainerMode = CONTAINER_MODE_PORTRAIT;
    } else {
      mContainer3.setVisibility(View.VISIBLE);
      mContainerMode = CONTAINER_MODE_LANDSCAPE;
    }

    ActivityUtils.Metrics metrics = ActivityUtils.getDisplayMetrics(getActivity());
    // A fragment the system rebuilt has no cities; it gets no sizes, and fillList catches the rest.
    if (metrics != null && mCities != null) {
      // For example, a 1080 px width, a 32 px horizontal margin and a 16 px medium margin give
      // (1080 - 64) / 2 - 16 = 492 px per button in portrait.
      mButtonWidth = (metrics.getWidth() - (int) (getResources().getDimension(R.dimen.activity_horizontal_margin) * 2)) / mContainerMode -
          (int) (getResources().getDimension(R.dimen.margin_medium));
      // Rounded up, as fillList pads short columns: 7 cities in portrait give 4 per column.
      int citiesInColumn = (mCities.size() + mContainerMode - 1) / mContainerMode;
      mButtonHeight = (metrics.getHeight() - (int) (getResources().getDimension(R.dimen.activity_vertical_margin) * 2)) / citiesInColumn -
          (int) (getResources().getDimension(R.dimen.margin_medium));
    }

    fillList();
  }
}
