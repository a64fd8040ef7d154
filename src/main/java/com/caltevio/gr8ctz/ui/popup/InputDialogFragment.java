/*
 * Shows a text-input dialog with a title, a hint and two buttons, all set through the nested
 * Builder, and hands the typed text to a listener the caller supplies. build() passes the builder
 * to the constructor, and onCreateDialog copies the builder's texts onto the views. onResume
 * attaches the two button listeners and onPause removes them, so clicks reach the caller only
 * while the fragment is resumed. Each click forwards the button view, the dialog and the current
 * input text; the fragment never closes the dialog on a click, so closing is left to the listener.
 */
package com.caltevio.gr8ctz.ui.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevio.gr8ctz.R;

@SuppressLint("ValidFragment")
public class InputDialogFragment extends DialogFragment {

    /**
     * Null after the no-argument constructor, which the system uses when it recreates the
     * fragment.
     */
    private final Builder mBuilder;

    private Dialog   mDialog;
    /**
     * Set in onCreateDialog; both button listeners read its text at click time, not when the
     * dialog was built.
     */
    private EditText mInput;
    /**
     * Reads mBuilder and mInput only when clicked, so it needs onCreateDialog to have run first
     * and onResume to have attached it.
     */
    private View.OnClickListener mButton1OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBuilder.getDialogButtonsClickListener().onButton1Click(v, mDialog, mInput.getText().toString());
        }
    };
    private View.OnClickListener mButton2OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBuilder.getDialogButtonsClickListener().onButton2Click(v, mDialog, mInput.getText().toString());
        }
    };

    public InputDialogFragment() {
        mBuilder = null;
    }

    /**
     * Called by Builder.build(); only a reference to the builder is kept, so setter calls made on
     * it before onCreateDialog still change what the dialog shows.
     */
    public InputDialogFragment(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.Gr8ctzTheme_AlertDialog);
        mDialog.setContentView(R.layout.fragment_dialog_input_popup);
        mInput = (EditText) mDialog.findViewById(R.id.input);

        // A fragment the system rebuilt has no builder, so no listener for its buttons: it closes
        // at once.
        if (mBuilder != null) {
            mInput.setHint(mBuilder.getInputHint());
            ((Button) mDialog.findViewById(R.id.button1)).setText(mBuilder.getButton1Text());
            ((Button) mDialog.findViewById(R.id.button2)).setText(mBuilder.getButton2Text());
            ((TextView) mDialog.findViewById(R.id.title)).setText(mBuilder.getTitle());
        } else {
            dismiss();
        }

        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        mDialog.findViewById(R.id.button1).setOnClickListener(mButton1OnClickListener);
        mDialog.findViewById(R.id.button2).setOnClickListener(mButton2OnClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mDialog.findViewById(R.id.button1).setOnClickListener(null);
        mDialog.findViewById(R.id.button2).setOnClickListener(null);
    }

    /**
     * Mutable settings for the dialog; each setter returns the same builder so calls can be
     * chained, and build() hands this instance to the fragment.
     */
    public static class Builder {

        private CharSequence mTitle;
        private CharSequence mInputHint;
        private DialogButtonsClickListener mDialogButtonsClickListener;
        private CharSequence mButton1Text;
        private CharSequence mButton2Text;

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setInputHint(CharSequence inputHint) {
            mInputHint = inputHint;
            return this;
        }

        /**
         * Обработчик нажатий на кнопки диалога
         *
         * @param dialogButtonsClickListener обработчик
         */

        public Builder setDialogButtons(CharSequence button1Text, CharSequence button2Text, DialogButtonsClickListener dialogButtonsClickListener) {
            // Both labels and the single listener are set in one call; the listener tells the
            // buttons apart by which of its methods is called.
            mButton1Text = button1Text;
            mButton2Text = button2Text;
            mDialogButtonsClickListener = dialogButtonsClickListener;
            return this;
        }

        public InputDialogFragment build() {
            return new InputDialogFragment(this);
        }

        private CharSequence getTitle() {
            return mTitle;
        }

        private CharSequence getInputHint() {
            return mInputHint;
        }

        private DialogButtonsClickListener getDialogButtonsClickListener() {
            return mDialogButtonsClickListener;
        }

        private CharSequence getButton1Text() {
            return mButton1Text;
        }

        private CharSequence getButton2Text() {
            return mButton2Text;
        }
    }

    /**
     * Callback for the two buttons; each method gets the clicked view, the dialog, which the
     * fragment leaves open, and the input text as a String.
     */
    public interface DialogButtonsClickListener {
        void onButton1Click(View button1View, Dialog dialog, String value);

        void onButton2Click(View button2View, Dialog dialog, String value);
    }
}
