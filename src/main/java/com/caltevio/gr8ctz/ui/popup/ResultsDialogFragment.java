/*
 * Shows the result of one city guess from the builder's data: whether it was correct or which
 * wrong attempt it was, the correct city, the score and whether the game is over. onCreateDialog
 * picks texts and visibilities from the result type, then lets a finished game and a multiplayer
 * builder override them. Every close goes through onDismiss, which calls back into MainActivity to
 * show the results or move to the next city. mAllowNextCity and mIsViewDestroyed carry that
 * decision from creation and teardown into onDismiss.
 */
package com.caltevio.gr8ctz.ui.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.stream.Communication;
import com.caltevio.gr8ctz.ui.MainActivity;

@SuppressLint("ValidFragment")
public class ResultsDialogFragment extends DialogFragment {

    private final Builder mBuilder;
    /**
     * Passed to build() by the caller; unlike the builder's isMultiplayer, it only decides whether
     * a wrong3 result shows the score penalty.
     */
    private boolean mIsMultiplayerGame;

    private Dialog mDialog;

    /**
     * Set only for correct and wrong3 results; onDismiss reads it to decide whether to move on to
     * the next city.
     */
    private boolean mAllowNextCity;

    /**
     * Must be true before the superclass call in onDestroyView, because that call closes the
     * dialog and so reaches onDismiss.
     */
    private boolean mIsViewDestroyed;

    /**
     * The system rebuilds the fragment through this constructor, without a builder; it then closes
     * at once.
     */
    public ResultsDialogFragment() {
        mBuilder = null;
    }

    /**
     * Called by Builder.build; only a reference to the builder is kept, so the fragment sees its
     * values as they stand when onCreateDialog and onDismiss run.
     */
    public ResultsDialogFragment(Builder builder, boolean isMultiplayerGame) {
        mBuilder = builder;
        mIsMultiplayerGame = isMultiplayerGame;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.Gr8ctzTheme_AlertDialog);
        mDialog.setContentView(R.layout.fragment_dialog_results);
        // A rebuilt fragment has no result data, so it closes at once with the empty layout.
        if (mBuilder == null) {
            dismiss();
            return mDialog;
        }

        TextView resultTv = ((TextView) mDialog.findViewById(R.id.result));
        TextView cityNameTv = ((TextView) mDialog.findViewById(R.id.city));
        TextView additionalTv = ((TextView) mDialog.findViewById(R.id.additional));
        TextView scoreTextTv = ((TextView) mDialog.findViewById(R.id.score_text));
        TextView scoreTextValueTv = ((TextView) mDialog.findViewById(R.id.score));
        Button nextBtn = ((Button) mDialog.findViewById(R.id.next));

        // Wrong1
        // Wrong2
        // Wrong3
        // Correct
        resultTv.setText(R.string.game_results_wrong);
        // The result text starts as wrong and only a correct type replaces it; wrong1 and wrong2
        // change only the extra line and turn the button into OK, and they leave mAllowNextCity
        // false, so closing their dialog does not advance.
        if (mBuilder.getType().equals(Communication.DoGuessResponse.TYPE_CORRECT)) {
            cityNameTv.setVisibility(View.VISIBLE);
            additionalTv.setVisibility(View.GONE);
            scoreTextTv.setVisibility(View.VISIBLE);
            scoreTextValueTv.setVisibility(View.VISIBLE);

            resultTv.setText(R.string.game_results_correct);
            cityNameTv.setText(mBuilder.getCorrectCity());
            scoreTextValueTv.setText(String.valueOf(mBuilder.getScore()));
            // Correct and wrong3 both end the current city, so both allow advancing on close.
            mAllowNextCity = true;
        } else if (mBuilder.getType().equals(Communication.DoGuessResponse.TYPE_WRONG1)) {
            additionalTv.setText(R.string.game_results_wrong1);
            nextBtn.setText(R.string.ok);
        } else if (mBuilder.getType().equals(Communication.DoGuessResponse.TYPE_WRONG2)) {
            additionalTv.setText(R.string.game_results_wrong2);
            nextBtn.setText(R.string.ok);
        } else if (mBuilder.getType().equals(Communication.DoGuessResponse.TYPE_WRONG3)) {
            cityNameTv.setVisibility(View.VISIBLE);
            additionalTv.setVisibility(View.GONE);
            scoreTextTv.setVisibility(View.VISIBLE);
            scoreTextValueTv.setVisibility(View.VISIBLE);

            cityNameTv.setText(mBuilder.getCorrectCity());

            // A single game shows a fixed -20 as the score for a third wrong answer; a multiplayer
            // game hides the score row instead.
            if (!mIsMultiplayerGame) {
                scoreTextValueTv.setText("-20");
            } else {
                scoreTextTv.setVisibility(View.GONE);
                scoreTextValueTv.setVisibility(View.GONE);
            }
            mAllowNextCity = true;
        }

        // This check runs after the type branches, so a finished game overrides the additional
        // text and the next label set above, and shows the text that correct and wrong3 hid.
        if (mBuilder.isGameFinished()) {
            additionalTv.setVisibility(View.VISIBLE);
            additionalTv.setText(R.string.game_results_finished);
            nextBtn.setText(R.string.game_results_statistics);
        }

        // With the next button gone, the dialog closes only by Back, or by a tap on the popup when
        // cancelable.
        if (mBuilder.isMultiplayer()) {
            nextBtn.setVisibility(View.GONE);
        }

        // Back closes the dialog whatever the cancelable flag is, and returning true consumes
        // every key, so no other key handling runs while it is shown.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tap on the popup closes the dialog only when the fragment is cancelable; next closes
        // it in every case.
        mDialog.findViewById(R.id.lay_toast_popup).setOnClickListener(mToastClickListener);
        mDialog.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        // Both listeners are cleared so no click reaches dismiss while paused; onResume attaches
        // them again.
        mDialog.findViewById(R.id.lay_toast_popup).setOnClickListener(null);
        mDialog.findViewById(R.id.next).setOnClickListener(null);
        super.onPause();
    }

    private View.OnClickListener mToastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCancelable()) {
                dismiss();
            }
        }
    };

    @Override
    public void onDestroyView() {
        mIsViewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every close path: next, Back or popup tap, and also when the view is
        // destroyed, a close that asks for nothing. A finished game shows results instead of
        // advancing. doNextCity runs only if the result allowed advancing and the builder is not
        // multiplayer.
        if (!mIsViewDestroyed && mBuilder.isGameFinished()) {
            // Needs setMainActivity to have been called, since both the finished check and the
            // callback go through the builder's activity.
            mBuilder.getMainActivity().doGetResults();
        } else if (!mIsViewDestroyed && mAllowNextCity && !mBuilder.isMultiplayer()) {
            mBuilder.getMainActivity().doNextCity();
        }
        super.onDismiss(dialog);
    }

    /**
     * Result data for one guess; its counts drive isGameFinished, and its activity both answers
     * isMultiplayerGame and receives the close callbacks.
     */
    public static class Builder {

        private int mCorrectCount;
        private int mWrongCount;
        private int mCitiesCount;
        private String mType;
        private String mCorrectCity;
        private MainActivity mMainActivity;
        /**
         * Separate from the flag passed to build(): this one hides the next button and stops
         * doNextCity.
         */
        private boolean mIsMultiplayer;
        private int mScore;

        public Builder setMainActivity(MainActivity mainActivity) {
            mMainActivity = mainActivity;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setCorrectCity(String correctCity) {
            mCorrectCity = correctCity;
            return this;
        }

        public Builder setCorrectCount(int correctCount) {
            mCorrectCount = correctCount;
            return this;
        }

        public Builder setWrongCount(int wrongCount) {
            mWrongCount = wrongCount;
            return this;
        }

        public Builder setCitiesCount(int citiesCount) {
            mCitiesCount = citiesCount;
            return this;
        }

        public Builder setScore(int score) {
            mScore = score;
            return this;
        }

        public Builder setIsMultiplayer(boolean isMultiplayer) {
            mIsMultiplayer = isMultiplayer;
            return this;
        }

        public MainActivity getMainActivity() {
            return mMainActivity;
        }

        public String getType() {
            return mType;
        }

        public String getCorrectCity() {
            return mCorrectCity;
        }

        public int getCorrectCount() {
            return mCorrectCount;
        }

        public int getWrongCount() {
            return mWrongCount;
        }

        public int getCitiesCount() {
            return mCitiesCount;
        }

        public int getScore() {
            return mScore;
        }

        public boolean isMultiplayer() {
            return mIsMultiplayer;
        }

        /**
         * Finished when every city has been answered, at 7 correct in a multiplayer game or 5 in a
         * single game, or at 3 wrong in either. Example: single game, 10 cities, 5 correct and 1
         * wrong gives true through the correct limit; 4 correct and 2 wrong gives 6 of 10 and
         * false.
         */
        public boolean isGameFinished() {
            boolean isFinished = false;

            // The mode comes from the activity, not from mIsMultiplayer; the tests use equality,
            // so a limit counts only when a count equals it exactly.
            if (getMainActivity().isMultiplayerGame()) {
                if (mCorrectCount + mWrongCount == mCitiesCount || mCorrectCount == 7 || mWrongCount == 3) {
                    isFinished = true;
                }
            } else {
                if (mCorrectCount + mWrongCount == mCitiesCount || mCorrectCount == 5 || mWrongCount == 3) {
                    isFinished = true;
                }
            }

            return isFinished;
        }

        /**
         * The flag given here goes to the fragment and only affects the wrong3 score row.
         */
        public ResultsDialogFragment build(boolean isMultiplayerGame) {
            return new ResultsDialogFragment(this, isMultiplayerGame);
        }

    }
}
