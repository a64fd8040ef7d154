/*
 * Edits the app language and the city subset, both stored as strings in the COMMON_DATA
 * preferences. onCreate builds the spinner adapters and turns the saved values into spinner
 * indices, and onCreateView applies those indices. Save writes both values, applies the language
 * through ActivityUtils.setLanguage, and goes back. The Save listener is attached only between
 * onResume and onPause.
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

import java.util.Arrays;

public class SettingsFragment extends BaseFragment {
    private Button mSave;
    private Spinner mLanguage;
    private Spinner mCitiesSubset;
    private SpinnerAdapter mLanguageAdapter;
    private SpinnerAdapter mCitiesSubsetAdapter;
    private int mSelectedLanguage;
    private int mSelectedCitiesSubset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLanguageAdapter = new SpinnerAdapter(getActivity(), R.array.settings_language);
        mCitiesSubsetAdapter = new SpinnerAdapter(getActivity(), R.array.select_level_cities_subset);

        CharSequence[] languageCodes = getResources().getTextArray(R.array.settings_language_codes);
        String languageCode = ActivityUtils.getLanguage(getActivity());
        // The index found here also selects the row in settings_language, so that array and
        // settings_language_codes must share one order; an unknown code gives -1, which is reset
        // to 0 below.
        mSelectedLanguage = Arrays.asList(languageCodes).indexOf(languageCode);

        if (mSelectedLanguage < 0) {
            mSelectedLanguage = 0;
        }

        String subsetStr = ActivityUtils.getSharedPreferencesStringField(getActivity(), ActivityUtils.Preferences.COMMON_DATA, ActivityUtils.Preferences.CITIES_SUBSET);
        // Uses the same default of 3 and the same parsing as SelectLevelFragment, so the two must
        // change together.
        mSelectedCitiesSubset = subsetStr.isEmpty() ? 3 : Integer.valueOf(subsetStr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view = inflater.inflate(R.layout.fragment_settings, null);
        mLanguage = (Spinner) container_view.findViewById(R.id.language);
        mCitiesSubset = (Spinner) container_view.findViewById(R.id.cities_subset);
        mSave = (Button) container_view.findViewById(R.id.save_button);

        mLanguage.setAdapter(mLanguageAdapter);
        // The indices come from onCreate, so a view rebuilt later shows the values read at that
        // time.
        mLanguage.setSelection(mSelectedLanguage);
        mCitiesSubset.setAdapter(mCitiesSubsetAdapter);
        mCitiesSubset.setSelection(mSelectedCitiesSubset);

        return  container_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setIsBackAvailable(true);
        // Unlike the other screens, this one marks itself as not returnable to the menu.
        getMainActivity().setIsReturnableToMenu(false);

        mSave.setOnClickListener(mSaveOnClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSave.setOnClickListener(null);
    }

    public void save() {
        CharSequence[] languageCodes = getResources().getTextArray(R.array.settings_language_codes);
        // Stores the code at the chosen position, for example position 2 stores the third entry of
        // settings_language_codes.
        ActivityUtils.setSharedPreferencesStringField(getActivity(), ActivityUtils.Preferences.COMMON_DATA, ActivityUtils.Preferences.LANGUAGE, languageCodes[mLanguage.getSelectedItemPosition()].toString());
        // The subset is saved as its decimal index, which is the form parsed by Integer.valueOf
        // here and in SelectLevelFragment.
        ActivityUtils.setSharedPreferencesStringField(getActivity(), ActivityUtils.Preferences.COMMON_DATA, ActivityUtils.Preferences.CITIES_SUBSET, String.valueOf(mCitiesSubset.getSelectedItemPosition()));
        ActivityUtils.setLanguage(getActivity());
        // Returns to the screen Settings was opened from, whose onResume rereads the new subset.
        getMainActivity().onBackPressed();
    }

    private View.OnClickListener mSaveOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            save();
        }};
}
