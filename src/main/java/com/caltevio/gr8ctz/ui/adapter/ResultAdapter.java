/*
 * Renders a mixed list of results, choosing the row view by each entry's runtime type. ResultItem
 * rows use the layout passed to the constructor, which the caller picks for single or multiplayer
 * mode, and show the correct city, the struck-through guesses, the score and the time. PlayerItem
 * rows always use list_player_item and show the player and the score.
 */
package com.caltevio.gr8ctz.ui.adapter;

import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.model.PlayerItem;
import com.caltevio.gr8ctz.model.Result;
import com.caltevio.gr8ctz.model.ResultItem;
import com.caltevio.gr8ctz.ui.MainActivity;

import java.util.List;

public class ResultAdapter extends ArrayAdapter<Result> {
    private MainActivity mActivity;
    private List<Result> mObjects;
    /**
     * Used only for ResultItem rows; player rows have a fixed layout.
     */
    private int mListRes;

    public ResultAdapter(MainActivity activity, List<Result> objects, int list) {
        super(activity, list, objects);
        mActivity = activity;
        mObjects = objects;
        mListRes = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        Result result = mObjects.get(position);

        if (result instanceof ResultItem) {
            return getResultItemView((ResultItem)result, parent);
        } else if (result instanceof PlayerItem) {
            return getPlayerItemView((PlayerItem)result, parent);
        }

        return null;
    }

    public View getResultItemView(ResultItem item, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // A new view is inflated for every row, because convertView is not passed on.
        View view = inflater.inflate(mListRes, parent, false);
        TextView correct = (TextView) view.findViewById(R.id.text);
        TextView guessed = (TextView) view.findViewById(R.id.guess);
        TextView score = (TextView) view.findViewById(R.id.score);
        TextView time = (TextView) view.findViewById(R.id.time);

        // The guessed-cities field is always struck through, which sets it apart from the correct
        // city above it.
        guessed.setPaintFlags(guessed.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        correct.setText(item.getCorrectCity());
        int gameScore = item.getScore();

        // A zero score shows as blank rather than "0".
        if (gameScore != 0) {
            score.setText(String.valueOf(gameScore));
        } else {
            score.setText("");
        }

        // getGuessedCities is converted to a string and parsed as HTML, so markup in it renders as
        // formatting.
        guessed.setText(Html.fromHtml(String.valueOf(item.getGuessedCities())));
        time.setText(item.getTime());

        return view;
    }

    public View getPlayerItemView(PlayerItem item, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.list_player_item, parent, false);
        TextView player = (TextView) view.findViewById(R.id.player);
        TextView score = (TextView) view.findViewById(R.id.score);

        player.setText(item.getPlayer());
        // Player scores are always shown, including 0.
        score.setText(String.valueOf(item.getScore()));

        return view;
    }
}
