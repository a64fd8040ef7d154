/*
 * Turns touch input and on-screen buttons into walk, rotate, zoom and guess requests sent through
 * getMessageStream(), and shows the control set that fits the orientation and whose turn it is. In
 * portrait, one touch listener feeds a scale detector and a gesture detector: a tap in the top,
 * middle or bottom third of the display walks or guesses, a fling rotates and a pinch zooms. In
 * landscape the same requests come from image buttons whose click listeners are attached in
 * onResume and removed in onPause. notifyActions re-enables the walk buttons that a walk click
 * turned off and updates each control from its flags. One second later it clears the zoom block
 * that a pinch set.
 */
package com.caltevio.gr8ctz.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.stream.Communication;
import com.caltevio.gr8ctz.ui.base.BaseFragment;
import com.caltevio.gr8ctz.util.ActivityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GameFragment extends BaseFragment {

  private View mView;

  private ScaleGestureDetector mScaleDetector;
  private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      super.onScaleEnd(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Returning false until a threshold is passed makes the detector keep accumulating the
      // factor across events instead of restarting from each one. For example, a factor of 1.15
      // sends zoom in, 0.85 sends zoom out, and 1.05 sends nothing yet.
      boolean res = false;
      mNoActionsPerformed = false;
      // mZoomBlocked is set after one zoom, so the rest of the pinch sends nothing more; only the
      // timer started in notifyActions clears it.
      if (detector.getScaleFactor() > 1.1 && !mZoomBlocked) {
        getMessageStream().doZoom(Communication.DoZoom.DIRECTION_IN);
        mZoomBlocked = true;
        res = true;
      } else if (detector.getScaleFactor() < 0.9 && !mZoomBlocked) {
        getMessageStream().doZoom(Communication.DoZoom.DIRECTION_OUT);
        mZoomBlocked = true;
        res = true;
      }

      return res;
    }
  };

  /**
   * Handles taps and flings on the portrait control view, in screen pixels.
   */
  class GestureListener extends GestureDetector.SimpleOnGestureListener {
    // Constant variables
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Velocity from GestureDetector is in pixels per second; distance is in pixels.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    public boolean onDown(MotionEvent e) {
      // GestureDetector reports later events such as confirmed taps and flings only for a gesture
      // whose onDown returned true.
      return true;
    }

    GestureListener() {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // The display height is split into thirds. With a height of 1800, part is 600: y above 1200
      // walks backward and y at or below 600 walks forward. In the middle band a tap guesses only
      // inside the portrait guess button, whose top and bottom are shifted down by part.
      int part = ActivityUtils.getDisplayMetrics(getMainActivity()).getHeight() / 3;
      if (e.getY() > part * 2) {
        getMessageStream().doWalk(Communication.DoWalk.DIRECTION_BACKWARD);
        mControlPortrait.playSoundEffect(SoundEffectConstants.CLICK);
      } else if (e.getY() > mGuessPortraitButton.getTop() + part && e.getY() < mGuessPortraitButton.getBottom() + part
          && e.getX() > mGuessPortraitButton.getLeft() && e.getX() < mGuessPortraitButton.getRight()) {
        getMessageStream().doAction(Communication.DoGetGuessList.COMMAND);
        mControlPortrait.playSoundEffect(SoundEffectConstants.CLICK);
      } else if (e.getY() <= part) {
        getMessageStream().doWalk(Communication.DoWalk.DIRECTION_FORWARD);
        mControlPortrait.playSoundEffect(SoundEffectConstants.CLICK);
      }
      // This runs for every confirmed tap, even one in the middle band outside the button that
      // sent nothing.
      mNoActionsPerformed = false;
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean res = false;
      // With more than one pointer, or while zoom is blocked, no rotation is sent and false is
      // returned; the first event goes to the scale detector instead.
      if (e1.getPointerCount() != 1 || mZoomBlocked) {
        mScaleDetector.onTouchEvent(e1);
      } else {
        mNoActionsPerformed = false;
        // The checks run in order and the first match wins, so a diagonal fling that passes both
        // the horizontal and vertical tests rotates horizontally. For example, x moving from 500
        // to 300 at 400 px/s is a leftward swipe and sends DIRECTION_RIGHT.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          getMessageStream().doRotate(Communication.DoRotate.DIRECTION_RIGHT);
          res = true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          getMessageStream().doRotate(Communication.DoRotate.DIRECTION_LEFT);
          res = true;
        } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
          getMessageStream().doRotate(Communication.DoRotate.DIRECTION_BOTTOM);
          res = true;
        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
          getMessageStream().doRotate(Communication.DoRotate.DIRECTION_TOP);
          res = true;
        }
      }
      return res;
    }
  }

  private GestureDetector mGestureDetector;

  private ImageView mGoForward;
  private ImageView mGoBackward;
  private ImageView mGoPortraitForward;
  private ImageView mGoPortraitBackward;
  private ImageView mRotateTop;
  private ImageView mRotateBottom;
  private ImageView mRotateLeft;
  private ImageView mRotateRight;
  private ImageView mGuessLandscapeButton;
  private ImageView mGuessPortraitButton;
  private ImageView mGuessNotMyTurn;
  private ImageView mZoomIn;
  private ImageView mZoomOut;

  private View mControlPortrait;
  private View mControlLandscape;
  private View mControlWait;

  /**
   * volatile so the UI thread sees the write made on the Timer thread in notifyActions. It stays
   * true from a pinch zoom until one second after the next notifyActions call.
   */
  private volatile boolean mZoomBlocked = false;
  /**
   * True from onCreate until the first walk, rotate, zoom or guess request; while it is still
   * true, onResume does not ask for the action state.
   */
  private boolean mNoActionsPerformed;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mNoActionsPerformed = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Both detectors are built before the views are bound, because setOrientation below may attach
    // mOnTouchListener, which uses them.
    mGestureDetector = new GestureDetector(getMainActivity(), new GestureListener());
    mScaleDetector = new ScaleGestureDetector(getMainActivity(), mScaleListener);

    mView = inflater.inflate(R.layout.fragment_game, null);

    mControlPortrait = mView.findViewById(R.id.control_portrait);
    mControlLandscape = mView.findViewById(R.id.control_landscape);
    mControlWait = mView.findViewById(R.id.control_wait);
    mGoForward = (ImageView) mView.findViewById(R.id.go_forward);
    mGoBackward = (ImageView) mView.findViewById(R.id.go_backward);
    mGoPortraitForward = (ImageView) mView.findViewById(R.id.go_portrait_forward);
    mGoPortraitBackward = (ImageView) mView.findViewById(R.id.go_portrait_backward);
    mZoomIn = (ImageView) mView.findViewById(R.id.zoom_in);
    mZoomOut = (ImageView) mView.findViewById(R.id.zoom_out);
    mRotateTop = (ImageView) mView.findViewById(R.id.rotate_top);
    mRotateBottom = (ImageView) mView.findViewById(R.id.rotate_bottom);
    mRotateLeft = (ImageView) mView.findViewById(R.id.rotate_left);
    mRotateRight = (ImageView) mView.findViewById(R.id.rotate_right);
    mGuessLandscapeButton = (ImageView) mView.findViewById(R.id.guess_button);
    mGuessPortraitButton = (ImageView) mView.findViewById(R.id.guess_portrait_button);
    mGuessNotMyTurn = (ImageView) mView.findViewById(R.id.guess_not_my_turn);

    // This must follow the lookups above, since setOrientation changes the visibility and touch
    // listener of the control views found there.
    setOrientation(getResources().getConfiguration().orientation);

    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();

    getMainActivity().setIsBackAvailable(true);
    getMainActivity().setIsReturnableToMenu(true);

    // Listeners are attached here and cleared in onPause, so button clicks send nothing while the
    // fragment is paused. The portrait guess button gets no listener; its taps reach the gesture
    // listener instead.
    mGoForward.setOnClickListener(mGoOnClickListener);
    mGoBackward.setOnClickListener(mGoOnClickListener);

    mZoomIn.setOnClickListener(mZoomOnClickListener);
    mZoomOut.setOnClickListener(mZoomOnClickListener);

    mRotateTop.setOnClickListener(mRotateOnClickListener);
    mRotateBottom.setOnClickListener(mRotateOnClickListener);
    mRotateLeft.setOnClickListener(mRotateOnClickListener);
    mRotateRight.setOnClickListener(mRotateOnClickListener);

    mGuessLandscapeButton.setOnClickListener(mGuessOnClickListener);
    mGuessNotMyTurn.setOnClickListener(mGuessOnClickListener);

    // Skipped until some request has been sent, so a fresh fragment does not ask for the action
    // state on its first resume.
    if (!mNoActionsPerformed) {
      getMessageStream().doGetActionsState();
    }
  }

  @Override
  public void onPause() {
    mGoForward.setOnClickListener(null);
    mGoBackward.setOnClickListener(null);

    mZoomIn.setOnClickListener(null);
    mZoomOut.setOnClickListener(null);

    mRotateTop.setOnClickListener(null);
    mRotateBottom.setOnClickListener(null);
    mRotateLeft.setOnClickListener(null);
    mRotateRight.setOnClickListener(null);

    mGuessLandscapeButton.setOnClickListener(null);
    mGuessNotMyTurn.setOnClickListener(null);

    super.onPause();
  }

  /**
   * Shared by the landscape guess button and the not-my-turn image, so both ask for the guess
   * list.
   */
  private View.OnClickListener mGuessOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      getMessageStream().doAction(Communication.DoGetGuessList.COMMAND);
      mNoActionsPerformed = false;
    }
  };

  private View.OnClickListener mGoOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Stays empty if the clicked view's id matches neither case, and is then sent as is.
      String direction = "";

      switch (v.getId()) {
        case R.id.go_forward:
          direction = Communication.DoWalk.DIRECTION_FORWARD;
          break;

        case R.id.go_backward:
          direction = Communication.DoWalk.DIRECTION_BACKWARD;
          break;
      }
      // Both walk buttons stay disabled until notifyActions re-enables them, so no second walk is
      // sent before then.
      mGoForward.setEnabled(false);
      mGoBackward.setEnabled(false);
      getMessageStream().doWalk(direction);
      mNoActionsPerformed = false;
    }
  };

  private View.OnClickListener mZoomOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      String direction = "";

      switch (v.getId()) {
        case R.id.zoom_in:
          direction = Communication.DoZoom.DIRECTION_IN;
          break;

        case R.id.zoom_out:
          direction = Communication.DoZoom.DIRECTION_OUT;
          break;
      }
      getMessageStream().doZoom(direction);
      mNoActionsPerformed = false;
    }
  };

  private View.OnClickListener mRotateOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      String direction = "";

      switch (v.getId()) {
        case R.id.rotate_left:
          direction = Communication.DoRotate.DIRECTION_LEFT;
          break;

        case R.id.rotate_top:
          direction = Communication.DoRotate.DIRECTION_TOP;
          break;

        case R.id.rotate_bottom:
          direction = Communication.DoRotate.DIRECTION_BOTTOM;
          break;

        case R.id.rotate_right:
          direction = Communication.DoRotate.DIRECTION_RIGHT;
          break;
      }
      getMessageStream().doRotate(direction);
      mNoActionsPerformed = false;
    }
  };

  /**
   * setOrientation attaches this only to the portrait control view.
   */
  private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The scale detector must see every event to track pinches; when the gesture detector runs,
      // its result is the one returned.
      // Gestures are only handled when no scaling is in progress
      boolean res = mScaleDetector.onTouchEvent(event);
      if (!mScaleDetector.isInProgress()) {
        res = mGestureDetector.onTouchEvent(event);
      }
      return res;
    }
  };

  /**
   * Re-enables the walk buttons and passes each flag to ActivityUtils.setDisabledImageAlpha for
   * the landscape and portrait controls alike; the left and right rotate buttons and the guess
   * buttons are left unchanged. A new Timer then clears mZoomBlocked on its own thread after 1000
   * ms, and only after that can a pinch zoom again.
   */
  public void notifyActions(boolean walkForward, boolean walkBackward, boolean rotateTop, boolean rotateBottom,
      boolean zoomIn, boolean zoomOut) throws IllegalStateException {
    mGoForward.setEnabled(true);
    mGoBackward.setEnabled(true);
    ActivityUtils.setDisabledImageAlpha(mGoForward, walkForward);
    ActivityUtils.setDisabledImageAlpha(mGoBackward, walkBackward);
    ActivityUtils.setDisabledImageAlpha(mGoPortraitForward, walkForward);
    ActivityUtils.setDisabledImageAlpha(mGoPortraitBackward, walkBackward);
    ActivityUtils.setDisabledImageAlpha(mRotateTop, rotateTop);
    ActivityUtils.setDisabledImageAlpha(mRotateBottom, rotateBottom);
    ActivityUtils.setDisabledImageAlpha(mZoomIn, zoomIn);
    ActivityUtils.setDisabledImageAlpha(mZoomOut, zoomOut);

    new Timer().schedule(new TimerTask() {

      @Override
      public void run() {
        mZoomBlocked = false;
      }
    }, 1000);
  }

  public void setOrientation(int orientation) {
    // In a multiplayer game, another player's turn overrides orientation and shows only the wait
    // view.
    if (getMainActivity().isMultiplayerGame() && getMainActivity().getMyPlayerNumber() != getMainActivity().getActivePlayerNumber()) {
      mControlLandscape.setVisibility(View.GONE);
      mControlPortrait.setVisibility(View.GONE);
      mControlWait.setVisibility(View.VISIBLE);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      mControlLandscape.setVisibility(View.GONE);
      mControlPortrait.setVisibility(View.VISIBLE);
      mControlWait.setVisibility(View.GONE);
      // The touch listener is set only for portrait and removed in landscape; in the wait case it
      // keeps whatever it had.
      mControlPortrait.setOnTouchListener(mOnTouchListener);
    } else {
      mControlLandscape.setVisibility(View.VISIBLE);
      mControlPortrait.setVisibility(View.GONE);
      mControlWait.setVisibility(View.GONE);
      mControlPortrait.setOnTouchListener(null);
    }
  }

  /*
   * Notifies the fragment that the active player changed
   */
  public void notifyActivePlayerChanged() {
    // Reads the orientation from the current configuration, so the wait view swaps in or out
    // alongside the right control set.
    setOrientation(getResources().getConfiguration().orientation);
  }
}
