/*
 * Shows the menu screen. The connect image forwards clicks to the MediaRouteButton, which opens
 * the Cast device chooser, and the settings and help images open those screens. A switch image
 * toggles the game mode stored in MainActivity. Each onResume resets the mode to singleplayer,
 * clears the Back flags and binds the route button to the activity's selector. onStart attaches
 * the three navigation listeners and onStop detaches them.
 */
package com.caltevio.gr8ctz.ui;

import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevio.gr8ctz.Gr8ctzApplication.AppType;
import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.ui.base.BaseFragment;
import com.caltevio.gr8ctz.util.ActivityUtils;

public class MenuFragment extends BaseFragment {

  private MediaRouteButton mMediaRouteButton;
  private ImageView mConnectButton;
  private ImageView mSettingsButton;
  private ImageView mHelpButton;
  private ImageView mSwitch;
  private boolean mSwitchIsMultiplayer;

  private View.OnClickListener mConnectOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Opens the route button's chooser. The chooser lists routes only after setRouteSelector has
      // run in onResume.
      mMediaRouteButton.performClick();
    }
  };
  
  private View.OnClickListener mSettingsOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      ActivityUtils.loadFragmentContent(getMainActivity(), R.id.fragment_frame, new SettingsFragment(), true);
    }
  };
  
  private View.OnClickListener mHelpOnClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      ActivityUtils.loadFragmentContent(getMainActivity(), R.id.fragment_frame, new HelpFragment(), true);
    }
  };
  
  private View.OnClickListener mSwitchOnClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      // The flag mirrors the shown icon. Icon and activity mode change together, then the flag
      // flips. For example, from singleplayer a tap shows the multi icon and sets MULTIPLAYER.
      if (mSwitchIsMultiplayer) {
        mSwitch.setImageResource(R.drawable.ic_user_single);
        getMainActivity().setMode(AppType.SINGLEPLAYER);
      } else {
        mSwitch.setImageResource(R.drawable.ic_user_multi);
        getMainActivity().setMode(AppType.MULTIPLAYER);
      }
      
      mSwitchIsMultiplayer = !mSwitchIsMultiplayer;
    }
  };
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_menu, null);
    
    mMediaRouteButton = (MediaRouteButton)view.findViewById(R.id.media_route_button);
    mConnectButton = (ImageView)view.findViewById(R.id.connect_button);
    mSettingsButton = (ImageView)view.findViewById(R.id.settings_button);
    mHelpButton = (ImageView)view.findViewById(R.id.help_button);
    mSwitch = (ImageView)view.findViewById(R.id.im_switch);
    
    return view;
  }
  
  @Override
  public void onStart() { 
    
    super.onStart();
    
    mConnectButton.setOnClickListener(mConnectOnClickListener);
    mSettingsButton.setOnClickListener(mSettingsOnClickListener);
    mHelpButton.setOnClickListener(mHelpOnClickListener);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // On the menu, Back behaves normally and never triggers the session-ending path.
    getMainActivity().setIsBackAvailable(true);
    getMainActivity().setIsReturnableToMenu(false);
    // The mode resets every time the menu resumes, so a game always starts as singleplayer unless
    // the switch is tapped again.
    getMainActivity().setMode(AppType.SINGLEPLAYER);
    mSwitchIsMultiplayer = false;
    mSwitch.setImageResource(R.drawable.ic_user_single);
    mSwitch.setOnClickListener(mSwitchOnClickListener);
    mMediaRouteButton.setRouteSelector(getMainActivity().getMediaRouteSelector());
  }
  
  @Override
  public void onStop() {
    // Listeners are detached so a stopped menu ignores clicks. onStart attaches them again.
    mConnectButton.setOnClickListener(null);
    mSettingsButton.setOnClickListener(null);
    mHelpButton.setOnClickListener(null);
    
    super.onStop();
  }
  
}
