/*
 * Shows a short message in a dialog that closes by itself after the builder's duration, on a tap
 * when cancelable, or on Back, which also finishes the host activity. onCreateDialog fills in the
 * message and shows the loading bar in progress mode. onResume posts a delayed dismiss and
 * attaches the tap listener, and onPause removes both. onDismiss cancels any pending timed dismiss
 * and passes the close on to the builder's dismiss listener. Subclasses can override onToastClick
 * to act on a tap before the cancelable check.
 */
package com.caltevio.gr8ctz.ui.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;

@SuppressLint("ValidFragment")
public class ToastPopupDialogFragment extends DialogFragment {

    private final Builder mBuilder;

    /**
     * Created on the thread that builds the fragment, so the timed dismiss runs on that thread's
     * looper.
     */
    private final Handler mHandler = new Handler();
    private Dialog mDialog;

    public ToastPopupDialogFragment() {
        mBuilder = null;
    }

    public ToastPopupDialogFragment(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.Gr8ctzTheme_AlertDialog);
        mDialog.setContentView(R.layout.fragment_dialog_toast_popup);

        // A fragment the system rebuilt has no builder, so no message: it closes at once.
        if (mBuilder != null) {
            ((TextView) mDialog.findViewById(R.id.message)).setText(mBuilder.getMessage());

            // Progress mode only makes the loading bar visible and leaves the timing alone.
            if (mBuilder.isProgressMode()) {
                mDialog.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
            }
        } else {
            dismiss();
        }

        // Back finishes the host activity as well as closing the dialog, whatever the cancelable
        // flag is; every key is consumed.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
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
        if (mBuilder != null) {
            // Zero or less means no timed close; it stays 0 when setDuration was never called, so
            // the popup stays open until a tap or Back.
            int duration = mBuilder.getDuration();
            if (duration > 0) {
                // A delay is posted on each resume. onPause and onDismiss remove one still pending.
                mHandler.postDelayed(mDismissCommand, duration);
            }
        }
        mDialog.findViewById(R.id.lay_toast_popup).setOnClickListener(mToastClickListener);
    }

    @Override
    public void onPause() {
        // A dismiss after the activity saved its state would throw; onResume posts it again.
        mHandler.removeCallbacks(mDismissCommand);
        mDialog.findViewById(R.id.lay_toast_popup).setOnClickListener(null);
        super.onPause();
    }

    /**
     * Runs on the handler after the delay, and is also the token that onPause and onDismiss
     * remove.
     */
    private Runnable mDismissCommand = new Runnable() {
        @Override
        public void run() {
            // This clears any other post of this command before dismissing.
            mHandler.removeCallbacks(this);
            ToastPopupDialogFragment.this.dismiss();
        }
    };
    /**
     * onToastClick runs on every tap, even when the fragment is not cancelable and stays open.
     */
    private View.OnClickListener mToastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToastClick();
            if (isCancelable()) {
                ToastPopupDialogFragment.this.dismiss();
            }
        }
    };

    /**
     * Empty hook for subclasses, called on each tap before the cancelable check.
     */
    protected void onToastClick() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes a pending timed dismiss so it cannot fire after a close by tap or Back.
        mHandler.removeCallbacks(mDismissCommand);
        // The builder's listener gets getDialog(), not the dialog argument.
        if(mBuilder != null && mBuilder.mOnDismissListener != null) {
            mBuilder.mOnDismissListener.onDismiss(getDialog());
        }
        super.onDismiss(dialog);
    }

    public static class Builder {

        /**
         * Delays in milliseconds for setDuration's codes 0 and 1.
         */
        private static final int DURATION_SHORT = 1500;
        private static final int DURATION_LONG = 3000;

        private CharSequence mMessage;
        private int mDuration;
        private boolean mProgressMode;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setProgressModeEnabled(boolean progressModeEnabled) {
            mProgressMode = progressModeEnabled;
            return this;
        }

        public Builder setDuration(int duration) {
            // 0 and 1 select the short and long presets, and any other value is taken as
            // milliseconds. Example: setDuration(1) stores 3000 and setDuration(500) stores 500; a
            // negative value is stored, then skipped by onResume.
            switch (duration) {
                case 0:
                    mDuration = DURATION_SHORT;
                    break;
                case 1:
                    mDuration = DURATION_LONG;
                    break;
                default:
                    mDuration = duration;
                    break;
            }
            return this;
        }

        public ToastPopupDialogFragment build() {
            return new ToastPopupDialogFragment(this);
        }

        private CharSequence getMessage() {
            return mMessage;
        }

        private boolean isProgressMode() {
            return mProgressMode;
        }

        /**
         * Public, unlike the other getters; onResume reads it on each resume.
         */
        public int getDuration() {
            return mDuration;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }
    }
}
