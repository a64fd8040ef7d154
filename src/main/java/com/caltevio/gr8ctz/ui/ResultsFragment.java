/*
 * Shows the results list after a game and totals the scores. The result list arrives through the
 * constructor, and onCreate wraps it in a ResultAdapter whose row layout depends on whether the
 * game is multiplayer. onCreateView inflates the fragment layout for the same mode and fills the
 * final score. onResume binds the adapter and the listeners, and onPause unbinds them, so rows and
 * buttons respond only while the fragment is resumed. Tapping a ResultItem row opens a geo: map
 * intent at its position, Play loads SelectLevelFragment, and Exit goes back.
 */
package com.caltevio.gr8ctz.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.model.Result;
import com.caltevio.gr8ctz.model.ResultItem;
import com.caltevio.gr8ctz.ui.adapter.ResultAdapter;
import com.caltevio.gr8ctz.ui.base.BaseFragment;
import com.caltevio.gr8ctz.util.ActivityUtils;

import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class ResultsFragment extends BaseFragment {
    /**
     * Holds a mix of Result subtypes; only ResultItem entries count toward the score or open a map
     * when tapped.
     */
    private List<Result> mResultItems;
    private View mFinalScore;
    private ListView mList;
    private Button mPlay;
    private Button mExit;
    private ResultAdapter mAdapter;

    public ResultsFragment() {
        super();
    }

    /**
     * The list is kept only in this field and not in fragment arguments, so an instance built
     * through the no-argument constructor has a null list.
     */
    public ResultsFragment(List<Result> resultItems) {
        mResultItems = resultItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The row layout is picked by the same multiplayer flag as the fragment layout in
        // onCreateView, so the two stay matched; the adapter is built once and reattached on each
        // resume.
        mAdapter = new ResultAdapter(getMainActivity(), mResultItems, getMainActivity().isMultiplayerGame() ? R.layout.list_result_item_mp : R.layout.list_result_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view;

        if (getMainActivity().isMultiplayerGame()) {
            container_view = inflater.inflate(R.layout.fragment_results_mp, null);
        } else {
            container_view = inflater.inflate(R.layout.fragment_results, null);
        }

        mList = (ListView)container_view.findViewById(R.id.list);
        mPlay = (Button)container_view.findViewById(R.id.play);
        mExit = (Button)container_view.findViewById(R.id.exit);
        mFinalScore = container_view.findViewById(R.id.final_score);

        // final_score may be absent from the inflated layout, and a fragment the system rebuilt has
        // no list, so the total is shown only where both exist.
        if (mFinalScore != null && mResultItems != null) {
            ((TextView)mFinalScore).setText(String.valueOf(getFinalScore()));
        }

        return  container_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setIsBackAvailable(true);
        getMainActivity().setIsReturnableToMenu(true);

        // The adapter and these listeners are cleared again in onPause.
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mResultItems directly because the list has no header rows;
                // taps on rows that are not ResultItem (player rows) do nothing.
                if (mResultItems.get(position) instanceof ResultItem) {
                    ResultItem item = (ResultItem) mResultItems.get(position);
                    // Locale.ENGLISH keeps a dot as the decimal separator: lat 48.5 and lon 2.25
                    // give "geo:48.500000,2.250000?q=48.500000,2.250000(GR8CTZ)", whereas a
                    // comma-decimal locale would write "48,500000" and break the coordinate pair.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(GR8CTZ)", item.getPositionLat(), item.getPositionLon(), item.getPositionLat(), item.getPositionLon());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    getActivity().startActivity(intent);
                }
            }
        });

        mPlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces the frame content with level selection for a new round.
                        ActivityUtils.loadFragmentContent(getMainActivity(), R.id.fragment_frame, new SelectLevelFragment(), false);
                    }
                }
        );

        mExit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the returnable-to-menu flag that onResume set to true, before
                        // going back.
                        getMainActivity().setIsReturnableToMenu(false);
                        getMainActivity().onBackPressed();
                    }
                }
        );
    }

    @Override
    public void onPause() {
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mPlay.setOnClickListener(null);
        mExit.setOnClickListener(null);
        super.onPause();
    }

    /**
     * Adds only the ResultItem scores, for example rows scoring 120, 0 and 80 plus a PlayerItem
     * give 200; an empty list gives 0.
     */
    private int getFinalScore() {
        int score = 0;

        for (Result result : mResultItems) {
            if (result instanceof ResultItem) {
                score += ((ResultItem) result).getScore();
            }
        }

        return score;
    }
}
