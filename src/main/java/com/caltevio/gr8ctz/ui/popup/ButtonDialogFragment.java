package com.caltevio.gr8ctz.ui.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;

@SuppressLint("ValidFragment")
public class ButtonDialogFragment extends DialogFragment {

    private final Builder mBuilder;

    private final Handler mHandler = new Handler();
    private Dialog        mDialog;

    public ButtonDialogFragment() {
        mBuilder = null;
    }

    /**
     * The builder is kept in a field rather than in arguments, so a fragment rebuilt through the
     * no-arg constructor has a null builder, and closes at once.
     */
    public ButtonDialogFragment(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.Gr8ctzTheme_AlertDialog);
        mDialog.setContentView(R.layout.fragment_dialog_button);

        // Without a builder the message is lost, so the dialog closes instead of showing it blank.
        if (mBuilder != null) {
            ((TextView) mDialog.findViewById(R.id.message)).setText(mBuilder.getMessage());
        } else {
            dismiss();
        }

        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while resumed and is cleared in onPause, so taps while
        // paused do nothing.
        mDialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mDialog.findViewById(R.id.dismiss).setOnClickListener(null);
    }

    public static class Builder {

        private CharSequence mMessage;

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public ButtonDialogFragment build() {
            return new ButtonDialogFragment(this);
        }

        private CharSequence getMessage() {
            return mMessage;
        }
    }
}
