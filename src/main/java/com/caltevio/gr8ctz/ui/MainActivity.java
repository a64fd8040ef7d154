/*
 * Runs the game in one activity. It swaps every screen into a single frame and finds Cast routes
 * through MediaRouter. When the user selects a route, it connects a GoogleApiClient, launches the
 * receiver app and wires a message channel into a GameMessageStream. Control runs from the
 * selected route to launchReceiver, then ConnectionCallbacks.onConnected, then mResultCallback,
 * which creates the channel and stream, joins a single- or multiplayer game according to mMode,
 * and starts pinging. Stream callbacks swap fragments and store player numbers that fragments read
 * back through the getters. Route loss, receiver disconnects, failed connections, destruction and
 * Back from a returnable screen all end in teardown.
 */
package com.caltevio.gr8ctz.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.Cast.ApplicationConnectionResult;
import com.google.android.gms.cast.Cast.MessageReceivedCallback;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.caltevio.gr8ctz.Gr8ctzApplication.AppType;
import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.model.Result;
import com.caltevio.gr8ctz.stream.GameMessageStream;
import com.caltevio.gr8ctz.ui.base.BaseActivity;
import com.caltevio.gr8ctz.ui.popup.InputDialogFragment.DialogButtonsClickListener;
import com.caltevio.gr8ctz.util.ActivityUtils;
import com.caltevio.gr8ctz.util.PopupUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts every screen in R.id.fragment_frame and owns the Cast session: selected device, API
 * client, receiver app, message channel, game stream and ping timer. teardown releases these; the
 * game stream stays, so a send on it afterwards fails and closes the connection.
 */
public final class MainActivity extends BaseActivity {

  private ConnectionFailedListener mConnectionFailedListener;
  private GameFragment mGameFragment;
  private GameMessageStream mGameMessageStream;
  private Gr8ctzChannel mGr8ctzChannel;
  private MediaRouteSelector mMediaRouteSelector;
  private MediaRouter.Callback mMediaRouterCallback;
  private MediaRouter mMediaRouter;
  /**
   * Set by MenuFragment through setMode and read once the receiver app has launched, to choose
   * between joinMultiplayer and join.
   */
  private AppType mMode;
  private Timer mTimer;
  private GoogleApiClient mApiClient;
  private CastDevice mSelectedDevice;
  private Cast.Listener mCastListener;
  private ConnectionCallbacks mConnectionCallbacks;
  /**
   * Set when the client connection is suspended, so the next onConnected re-registers the channel
   * instead of launching the receiver app again.
   */
  private boolean mWaitingForReconnect;
  /**
   * True from a successful receiver launch until teardown. It decides whether teardown sends leave
   * and stops the receiver app.
   */
  private boolean mApplicationStarted;
  private int mMyPlayerNumber;
  private int mActivePlayerNumber;
  private boolean mIsMultiplayerGame;
  private LicenseCheckerCallback mLicenseCheckerCallback;
  private LicenseChecker mChecker;
  
  /**
   * Back flags set by the fragment on screen. A returnable screen makes Back end the session and
   * show the menu. Otherwise Back only works when mIsBackAvailable is true.
   */
  private boolean mIsReturnableToMenu;
  private boolean mIsBackAvailable = true;

  /**
   * Public key that LicenseChecker uses to verify signed responses from the licensing server.
   */
  private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
  private static final byte[] SALT = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // getActionBar exists only from API 11, so older devices skip hiding the bar.
    if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) { 
      ActionBar actionBar = getActionBar(); 
      actionBar.hide(); 
    }
    
    setContentView(R.layout.activity_main);

    ActivityUtils.loadFragmentContent(this, R.id.fragment_frame, new MenuFragment(), false);
    mMediaRouter = MediaRouter.getInstance(getApplicationContext());
    // The chooser offers only routes that can run the receiver app whose id is in R.string.app_id.
    mMediaRouteSelector = new MediaRouteSelector.Builder()
            .addControlCategory(
                    CastMediaControlIntent.categoryForCast(getResources().getString(R.string.app_id)))
            .build();
    mMediaRouterCallback = new Gr8ctzMediaRouterCallback();
    
    String deviceId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
    mLicenseCheckerCallback = new MyLicenseCheckerCallback();
    mChecker = new LicenseChecker(this, 
        new ServerManagedPolicy(this,
            new AESObfuscator(SALT, getPackageName(), deviceId)),
        BASE64_PUBLIC_KEY);
    // The answer arrives asynchronously in MyLicenseCheckerCallback.
    mChecker.checkAccess(mLicenseCheckerCallback);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Active scanning runs while the activity is resumed, so the route button sees devices
    // quickly.
    mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
            MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
  }

  @Override
  protected void onPause() {
    // The callback stays registered across ordinary pauses. It is removed only when the activity
    // is finishing.
    if (isFinishing()) {
      mMediaRouter.removeCallback(mMediaRouterCallback);
    }
    super.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      
      // The shown screen, also after Back has popped the guess screen
      Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
      if (current instanceof GameFragment) {
        ((GameFragment)current).setOrientation(newConfig.orientation);
      } else if (current instanceof GuessFragment) {
        ((GuessFragment)current).setOrientation(newConfig.orientation);
      }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal;
   
    // The action bar's home item behaves exactly like the Back key.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        retVal = true;
        break;
       
      default:
        retVal = false;
        break;
    }
    
    return retVal;
  }
  
  @Override
  public void onDestroy() {
    // teardown runs before super.onDestroy, so leave is still sent and the client disconnected
    // while the activity exists. mChecker.onDestroy then releases the licensing service
    // connection.
    teardown();
    super.onDestroy();
    mChecker.onDestroy();
  }
  
  @Override
  public void onBackPressed() {
    // The returnable check comes first, so on a returnable screen Back always ends the session,
    // whatever mIsBackAvailable says.
    if (mIsReturnableToMenu) {
      teardown();
      ActivityUtils.loadFragmentContent(this, R.id.fragment_frame, new MenuFragment(), false);
    } else if (mIsBackAvailable) {
      super.onBackPressed();
    }
  }
  
  public void setIsReturnableToMenu(boolean isReturnableToMenu) {
    mIsReturnableToMenu = isReturnableToMenu;
  }
  
  public void setIsBackAvailable(boolean isBackAvailable) {
    mIsBackAvailable = isBackAvailable;
  }
  
  public MediaRouteSelector getMediaRouteSelector() {
    return mMediaRouteSelector;
  }

  public GameMessageStream getCommunicationStream() {
    return mGameMessageStream;
  }
  
  /**
   * Asks the receiver for the next city and shows a fresh GameFragment without waiting for a
   * reply. The new fragment replaces mGameFragment, so later action and player-change notices
   * reach it.
   */
  public void doNextCity() {
    mGameMessageStream.doNextCity();
    mGameFragment = new GameFragment();
    ActivityUtils.loadFragmentContent(this, R.id.fragment_frame, mGameFragment, false);
  }
  
  public void doGetResults() {
    mGameMessageStream.doGetResults();
  }
  
  public boolean isMultiplayerGame() {
    return mIsMultiplayerGame;
  }
  
  public int getMyPlayerNumber() {
    return mMyPlayerNumber;
  }
  
  public int getActivePlayerNumber() {
    return mActivePlayerNumber;
  }
  
  public void setMode(AppType mode) {
    mMode = mode;
  }

  public AppType getMode() {
    return mMode;
  }

  private class Gr8ctzMediaRouterCallback extends MediaRouter.Callback {

    @Override
    public void onRouteSelected(MediaRouter router, RouteInfo route) {
      // The Cast device travels in the route's extras bundle. launchReceiver needs it to build the
      // Cast options.
      mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
      launchReceiver();
    }

    @Override
    public void onRouteUnselected(MediaRouter router, RouteInfo route) {
      // teardown also clears mSelectedDevice when it finishes without an exception.
      teardown();
      mSelectedDevice = null;
    }
  }

  /**
   * Only builds and connects the API client. The receiver app is launched later, in onConnected.
   * Any exception here is only logged.
   */
  private void launchReceiver() {
    try {
      mCastListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int errorCode) {
          // The receiver app is already gone, so teardown skips sending leave.
          teardown(false);
        }
      };
      mConnectionCallbacks = new ConnectionCallbacks();
      mConnectionFailedListener = new ConnectionFailedListener();
      Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);

      mApiClient = new GoogleApiClient.Builder(this)
              .addApi(Cast.API, apiOptionsBuilder.build())
              .addConnectionCallbacks(mConnectionCallbacks)
              .addOnConnectionFailedListener(mConnectionFailedListener)
              .build();

      mApiClient.connect();
    } catch (Exception e) {
      Logger.error("Failed to launch receiver: " + e);
    }
  }

  /* Creates a stream class for transferring messages */
  private void createGameMessageStream() {
    // The anonymous stream turns receiver replies into UI changes and fields of this activity,
    // which the fragments read through the getters.
    mGameMessageStream = new GameMessageStream(this, mApiClient, mGr8ctzChannel) {

      @Override
      public void closeConnection() {
        // Pinging stops first, so the timer sends nothing more on a closed connection.
        if (mTimer != null) {
          mTimer.cancel();
          mTimer = null;
        }
        // Posted to the UI thread because this can run on the ping Timer's thread when a ping send
        // fails.
        runOnUiThread(new Runnable() {
          
          @Override
          public void run() {
            PopupUtils.showButtonDialog(MainActivity.this, R.string.connection_closed);
          }
        });
        // actionLeave shows the menu and tears down without sending leave.
        actionLeave();
      }

      @Override
      public void joinSuccess(int myPlayerNumber) {
        // Kept for fragments, which read it through getMyPlayerNumber.
        mMyPlayerNumber = myPlayerNumber;
        ActivityUtils.loadFragmentContent(MainActivity.this, R.id.fragment_frame, new SelectLevelFragment(), false);
      }
      
      @Override
      public void playSuccess(int activePlayerNumber) {
        mActivePlayerNumber = activePlayerNumber;
        // Kept in mGameFragment so multiplayerChange and actionsResponse can notify the game
        // screen.
        mGameFragment = new GameFragment();
        ActivityUtils.loadFragmentContent(MainActivity.this, R.id.fragment_frame, mGameFragment, false);
      }
      
      @Override
      public void playMultiplayerFailed() {
        PopupUtils.showToastDialog(MainActivity.this, R.string.dialog_play_multiplayer_failed);
      }

      @Override
      public void multiplayerChange(int activePlayerNumber) {
        mActivePlayerNumber = activePlayerNumber;
        // mGameFragment is null before the first game screen, and the stored fragment may no
        // longer be attached, so failures are logged instead of thrown.
        try {
          mGameFragment.notifyActivePlayerChanged();
        } catch (Exception e) {
          Logger.warn("Notifying GameFragment failed: " + e);
        }
      }
      
      @Override
      public void guessListResponse(List<String> cities) {
        // The guess list opens as its own screen. onConfigurationChanged forwards orientation
        // changes to it.
        ActivityUtils.loadFragmentContent(MainActivity.this, R.id.fragment_frame, new GuessFragment(cities), true);
      }
      
      @Override
      public void guessResponse(String type, String correctCity, int correctCount, int wrongCount, int citiesCount, int score) {
        PopupUtils.showResultsDialog(MainActivity.this, type, correctCity, correctCount, wrongCount, citiesCount, score, isMultiplayerGame());
      }
      
      @Override
      public void getResultsResponse(List<Result> items) {
        ActivityUtils.loadFragmentContent(MainActivity.this, R.id.fragment_frame, new ResultsFragment(items), false);
      }
      
      @Override
      public void actionsResponse(boolean walkForward, boolean walkBackward, boolean rotateTop, boolean rotateBottom, boolean zoomIn, boolean zoomOut) {
        try {
          mGameFragment.notifyActions(walkForward, walkBackward, rotateTop, rotateBottom, zoomIn, zoomOut);
        } catch (Exception e) {
          Logger.warn("Notifying GameFragment failed: " + e);
        }
      }

      @Override
      public void actionLeave() {
        ActivityUtils.loadFragmentContent(MainActivity.this, R.id.fragment_frame, new MenuFragment(), false);
        // The leave came from the receiver, so none is sent back.
        teardown(false);
      }
      
      @Override
      public void dialogHide() {
        PopupUtils.dismissAllPopupDialogs(MainActivity.this);
      }
    };
  }

  private void playSingleplayer() {
    // The language goes with the join request. The game screen appears only when playSuccess
    // arrives.
    mGameMessageStream.join(ActivityUtils.getLanguage(this));
    mIsMultiplayerGame = false;
  }

  /* Asks for the player's name, then joins the multiplayer game */
  private void playMultiplayer() {
    // The first button cancels and tears down the whole Cast session, including sending leave. The
    // second joins with the typed name.
    PopupUtils.showInputNameDialog(this, new DialogButtonsClickListener() {
      
      @Override
      public void onButton1Click(View v, Dialog dialog, String name) {
        teardown();
        dialog.dismiss();
      }
      
      @Override
      public void onButton2Click(View v, Dialog dialog, String name) {
        mGameMessageStream.joinMultiplayer(ActivityUtils.getLanguage(MainActivity.this), name);
        mIsMultiplayerGame = true;
        dialog.dismiss();
      }
    });
  }

  /* Starts timer for pings */
  private void startPinging() {
    // The first ping goes out after 15000 ms and then one every 15000 ms, on the Timer's
    // background thread, not the UI thread.
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {

      @Override
      public void run() {
        if (mGameMessageStream != null) {
          mGameMessageStream.ping();
        }
      }
    }, 15000L, 15000L);
  }
  
  public class Gr8ctzChannel implements MessageReceivedCallback {

    /**
     * @return custom namespace
     */
    public String getNamespace() {
      // Read from resources, so registering and removing the callbacks in teardown always use the
      // same namespace.
      return getString(R.string.namespace);
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace,
            String message) {
      // Every message on this namespace is forwarded unparsed to the stream, which dispatches it
      // to the callbacks above.
      mGameMessageStream.onMessageReceived(message);
    }
  }

  private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    @Override
    public void onConnected(Bundle connectionHint) {
      // teardown sets mApiClient to null, so late callbacks from a discarded client do nothing.
      if (mApiClient == null) {
        return;
      }

      // After a suspension the receiver app may still run. In that case only the message callbacks
      // are registered again, instead of launching a second time.
      if (mWaitingForReconnect) {
        mWaitingForReconnect = false;
        // Check if the receiver app is still running
        if ((connectionHint != null) && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
          teardown();
        } else {
          try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    mGr8ctzChannel.getNamespace(), mGr8ctzChannel);
          } catch (IOException e) {
            Logger.error("Exception while creating channel: " + e);
          }
        }
      } else {
        // Passing false for relaunchIfRunning joins an instance of the receiver app that is
        // already running, rather than restarting it.
        Cast.CastApi.launchApplication(mApiClient, getString(R.string.app_id), false)
                .setResultCallback(mResultCallback);
      }
    }

    @Override
    public void onConnectionSuspended(int cause) {
      mWaitingForReconnect = true;
    }
  }

  private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    @Override
    public void onConnectionFailed(ConnectionResult result) {
      // The connection never came up, so teardown skips sending leave.
      teardown(false);
    }
  }

  private ResultCallback<Cast.ApplicationConnectionResult> mResultCallback
  = new ResultCallback<Cast.ApplicationConnectionResult>() {

    @Override
    public void onResult(ApplicationConnectionResult result) {
      Status status = result.getStatus();
      if (status.isSuccess()) {
        mApplicationStarted = true;

        // The channel must exist before createGameMessageStream, which hands it to the stream. The
        // callbacks are registered after the stream exists, because onMessageReceived forwards to
        // it.
        mGr8ctzChannel = new Gr8ctzChannel();
        createGameMessageStream();
        try {
          Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                  mGr8ctzChannel.getNamespace(), mGr8ctzChannel);
        } catch (IOException e) {
          Logger.error("Exception while creating channel: " + e);
        }
        
        // Both branches set the stream's multiplayer flag before any join request is sent.
        if (mMode.equals(AppType.MULTIPLAYER)) {
          mGameMessageStream.setIsMultiplayer(true);
          playMultiplayer();
        } else {
          mGameMessageStream.setIsMultiplayer(false);
          playSingleplayer();
        }
        
        // Pinging starts only after a successful launch. A failed launch starts nothing further.
        startPinging();
      }
    }
  };

  /**
   * Steps run in order: switch back to the default route, send leave if requested and the app is
   * running, leave and stop the receiver app and unregister the channel, disconnect and drop the
   * client, then clear the device, reconnect flag and timer. The outer catch ends the method at
   * the first exception, so later steps are skipped.
   */
  private void teardown(boolean isWithMessage) {
    try {
      if (mMediaRouter != null) {
        mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
      }

      if ((mGameMessageStream != null) && isWithMessage && mApplicationStarted) {
        mGameMessageStream.leave();
      }

      if (mApiClient != null) {
        if (mApplicationStarted) {
          try {
            Cast.CastApi.leaveApplication(mApiClient);
            Cast.CastApi.stopApplication(mApiClient);
            if (mGr8ctzChannel != null) {
              Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mGr8ctzChannel.getNamespace());
              mGr8ctzChannel = null;
            }
          } catch (Exception e) {
            Logger.error("Exception: " + e);
          }
          // Cleared even when stopping threw, so a later teardown does not try again.
          mApplicationStarted = false;
        }
        if (mApiClient.isConnected()) {
          mApiClient.disconnect();
        }
        mApiClient = null;
      }

      mSelectedDevice = null;
      mWaitingForReconnect = false;
      mTimer.cancel();
      mTimer = null;
    } catch (Exception e) {
      Logger.debug("Teardown error: " + e);
    }
  }

  /**
   * The default form sends leave to the receiver first.
   */
  private void teardown() {
    teardown(true);
  }

  /**
   * Only a denied license shows anything. allow and applicationError return without acting.
   */
  private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

    @Override
    public void allow(int policyReason) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
    }

    @Override
    public void dontAllow(int policyReason) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        PopupUtils.showButtonDialog(MainActivity.this, R.string.no_license);
    }

    @Override
    public void applicationError(int errorCode) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
    }
  }
  
}
