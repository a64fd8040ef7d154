/*
 * Lets the player choose a difficulty and starts a game by sending the difficulty, the app
 * language and a city-subset code through getMessageStream(). In a multiplayer game, a player
 * numbered above 1 gets a disabled Play button, hidden controls and a visible wait view. onResume
 * rereads the saved subset preference each time, so the spinner labels reflect changes made in
 * SettingsFragment after returning from it. onPause removes the click listeners that onResume
 * attached.
 */
package com.caltevio.gr8ctz.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.ui.adapter.SpinnerAdapter;
import com.caltevio.gr8ctz.ui.base.BaseFragment;
import com.caltevio.gr8ctz.util.ActivityUtils;
import com.caltevio.gr8ctz.util.PopupUtils;

public class SelectLevelFragment extends BaseFragment {
    private Button mPlay;
    private Spinner mDifficulty;
    private SpinnerAdapter mDifficultyAdapter;
    private View mHelp;
    private View mPreferences;
    /**
     * Index into both select_level_cities_subset and select_level_cities_subset_codes, so those
     * two arrays must list subsets in the same order.
     */
    private int mSelectedSubset;
    private CharSequence[] mSubsetNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view = inflater.inflate(R.layout.fragment_select_level, null);
        mHelp = container_view.findViewById(R.id.help_button);
        mPreferences = container_view.findViewById(R.id.preferences_button);
        mDifficulty = (Spinner) container_view.findViewById(R.id.difficulty);
        mPlay = (Button) container_view.findViewById(R.id.play_button);

        // Only player 1, or a single-player game, may choose the level; the other players wait.
        if (getMainActivity().isMultiplayerGame() && getMainActivity().getMyPlayerNumber() > 1) {
            mPlay.setEnabled(false);
            mHelp.setVisibility(View.GONE);
            mPreferences.setVisibility(View.GONE);
            mDifficulty.setVisibility(View.GONE);
            container_view.findViewById(R.id.difficulty_label).setVisibility(View.GONE);
            container_view.findViewById(R.id.wait).setVisibility(View.VISIBLE);
        }
        return  container_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setIsBackAvailable(true);
        getMainActivity().setIsReturnableToMenu(true);

        PopupUtils.dismissAllPopupDialogs(getActivity());

        mSubsetNames = getResources().getTextArray(R.array.select_level_cities_subset);
        String subsetStr = ActivityUtils.getSharedPreferencesStringField(getActivity(), ActivityUtils.Preferences.COMMON_DATA, ActivityUtils.Preferences.CITIES_SUBSET);
        // An empty preference falls back to index 3, and a stored "1" gives 1; the stored value
        // must be a valid index into mSubsetNames.
        mSelectedSubset = subsetStr.isEmpty() ? 3 : Integer.valueOf(subsetStr);

        // The subset name is passed so that the adapter appends it to the difficulty labels at
        // positions 1 and 3.
        mDifficultyAdapter = new SpinnerAdapter(getActivity(), R.array.select_level_difficulty, mSubsetNames[mSelectedSubset].toString());
        mDifficulty.setAdapter(mDifficultyAdapter);
        // Each resume resets the spinner to its second entry, so an earlier choice is not kept.
        mDifficulty.setSelection(1);

        mPlay.setOnClickListener(mStartOnClickListener);

        mPreferences.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.loadFragmentContent(getMainActivity(), R.id.fragment_frame, new SettingsFragment(), true);
                    } }
        );

        mHelp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.loadFragmentContent(getMainActivity(), R.id.fragment_frame, new HelpFragment(), true);
                    } }
        );
    }

    @Override
    public void onPause() {
        super.onPause();

        mPlay.setOnClickListener(null);
        mPreferences.setOnClickListener(null);
        mHelp.setOnClickListener(null);
    }

    private View.OnClickListener mStartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CharSequence[] codes = getResources().getTextArray(R.array.select_level_cities_subset_codes);
            // The spinner position is zero-based but the value sent is one-based, so the second
            // entry sends 2.
            getMessageStream().play(mDifficulty.getSelectedItemPosition() + 1, ActivityUtils.getLanguage(getActivity()), codes[mSelectedSubset].toString());
        }
    };
}
