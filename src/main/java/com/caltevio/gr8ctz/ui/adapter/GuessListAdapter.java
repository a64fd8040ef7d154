/*
 * Shows a list of strings, each in a fresh list_item row whose text view holds the entry. The
 * spinner_item layout given to the superclass is not used, because getView is overridden.
 */
package com.caltevio.gr8ctz.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;

import java.util.List;

public class GuessListAdapter extends ArrayAdapter<String> {
    private Activity mActivity;
    private List<String> mObjects;

    public GuessListAdapter(Activity activity, List<String> objects) {
        super(activity, R.layout.spinner_item, objects);
        mActivity = activity;
        mObjects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every call and convertView is ignored, so rows are not reused
        // while scrolling.
        View view = mActivity.getLayoutInflater().inflate(R.layout.list_item, parent, false);
        TextView label = (TextView) view.findViewById(R.id.text);
        label.setText(mObjects.get(position));
        return view;
    }
}
