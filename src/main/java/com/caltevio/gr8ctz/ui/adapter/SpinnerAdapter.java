/*
 * Backs spinners with a string-array resource. The closed spinner shows the label followed by the
 * arrow_down string, and the drop-down shows the label alone. When a subset name is given, entries
 * 1 and 3 get it appended in parentheses.
 */
package com.caltevio.gr8ctz.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Activity mActivity;
    private String[] mObjects;
    /**
     * Null when the two-argument constructor is used, which turns off the suffix in getText.
     */
    private String mSelectedSubset;

    public SpinnerAdapter(Activity activity, int itemId) {
        super(activity, R.layout.spinner_item, activity.getResources().getStringArray(itemId));
        mActivity = activity;
        // getText reads labels from this array, loaded from the same resource as the one given to
        // the superclass.
        mObjects = activity.getResources().getStringArray(itemId);
    }

    public SpinnerAdapter(Activity activity, int itemId, String selectedSubset) {
        super(activity, R.layout.spinner_item, activity.getResources().getStringArray(itemId));
        mActivity = activity;
        mObjects = activity.getResources().getStringArray(itemId);
        mSelectedSubset = selectedSubset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean dropDown) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Every call inflates a new view, so convertView is not reused.
        View view = inflater.inflate(dropDown ? R.layout.spinner_drop_item : R.layout.spinner_item, parent, false);
        TextView label = (TextView) view.findViewById(R.id.text);

        if (dropDown) {
            label.setText(getText(position));
        } else {
            label.setText(getText(position) + " " + mActivity.getString(R.string.arrow_down));
        }

        return view;
    }

    private String getText(int position){
        // With subset name "S", entry "A" at position 1 becomes "A (S)", while positions 0 and 2
        // stay unchanged.
        if (mSelectedSubset != null && (position == 1 || position == 3)) {
            return mObjects[position] + " (" + mSelectedSubset + ")";
        } else {
            return mObjects[position];
        }
    }
}
