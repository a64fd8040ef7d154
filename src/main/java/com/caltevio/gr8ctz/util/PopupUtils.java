/*
 * Shows and dismisses the app's dialog fragments on a BaseActivity, each under a fixed tag taken
 * from sPopups by a Popups index. Every show method first calls dismissAllPopupDialogs, so resumed
 * popups with these tags are dismissed before the new one appears. Most then remove any leftover
 * fragment under their own tag, build the dialog through its builder and show it with that tag.
 * Activities that are not a BaseActivity are ignored, and showResultsDialog needs a non-null
 * MainActivity instead. An IllegalStateException from showing, as after the activity saved its
 * state, is logged as a warning and the dialog is dropped.
 */
package com.caltevio.gr8ctz.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.caltevio.gr8ctz.R;
import com.caltevio.gr8ctz.ui.MainActivity;
import com.caltevio.gr8ctz.ui.base.BaseActivity;
import com.caltevio.gr8ctz.ui.popup.ButtonDialogFragment;
import com.caltevio.gr8ctz.ui.popup.InputDialogFragment;
import com.caltevio.gr8ctz.ui.popup.ResultsDialogFragment;
import com.caltevio.gr8ctz.ui.popup.ToastPopupDialogFragment;

public final class PopupUtils {

    /**
     * Indices into sPopups. Each constant must equal the position of its tag there, since the show
     * and dismiss code looks tags up by these values.
     */
    public static class Popups {
        public static final int TOAST_POPUP = 0;
        public static final int LOADING_POPUP = 1;
        public static final int RESULTS_DIALOG = 2;
        public static final int INPUT_DIALOG = 3;
        public static final int BUTTON_DIALOG = 4;
    }

    /**
     * Fragment tags. The loading dialog is also a ToastPopupDialogFragment, so it gets a suffixed
     * tag that tells it apart from the plain toast.
     */
    private static final String sPopups[] = { ToastPopupDialogFragment.class
            .getName(),
            ToastPopupDialogFragment.class.getName() + "_LoadingMode",
            ResultsDialogFragment.class.getName(),
            InputDialogFragment.class.getName(),
            ButtonDialogFragment.class.getName() };

    protected PopupUtils() {
    }

    /**
     * Dismisses each resumed fragment whose tag is one of sPopups; fragments that are not resumed
     * stay in place. The fragment list is scanned once per tag, five passes in all. The cast
     * assumes anything carrying one of these tags is a DialogFragment.
     */
    public static void dismissAllPopupDialogs(Activity aActivity) {
        if (aActivity instanceof BaseActivity) {
            FragmentManager fm = ((BaseActivity) aActivity)
                    .getSupportFragmentManager();
            for (String tag : sPopups) {
                // The support fragment manager can report null before any fragment has been added.
                // Then there is nothing to dismiss, so the method returns.
                if (fm.getFragments() == null)
                    return;
                for (Fragment f : fm.getFragments()) {
                    if (f != null && f.isResumed() && f.getTag() != null
                            && f.getTag().equals(tag))
                        ((DialogFragment) f).dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Resolves the string resource only for a BaseActivity; for any other activity nothing
     * happens.
     */
    public static void showLoadingDialog(Activity aActivity, int aMessageId,
            DialogInterface.OnDismissListener onDismissListener) {
        if (aActivity instanceof BaseActivity) {
            showLoadingDialog(aActivity, aActivity.getString(aMessageId),
                    onDismissListener);
        }
    }

    public static void showLoadingDialog(Activity aActivity, String aMessage,
            DialogInterface.OnDismissListener onDismissListener) {
        dismissAllPopupDialogs(aActivity);
        if (aActivity instanceof BaseActivity) {
            // Progress mode turns the toast popup into the loading popup, which is shown under the
            // LOADING_POPUP tag rather than the toast tag.
            DialogFragment df = new ToastPopupDialogFragment.Builder()
                    .setMessage(aMessage)
                    .setOnDismissListener(onDismissListener).setProgressModeEnabled(true).build();
            // Not cancelable, so back presses and outside taps cannot close it. It stays until
            // dismissed in code, for example by the next show call.
            df.setCancelable(false);
            try {
                // Unlike the other show methods, this one does not remove a leftover fragment with
                // this tag first.
                df.show(((BaseActivity) aActivity).getSupportFragmentManager(),
                        sPopups[Popups.LOADING_POPUP]);
            } catch (IllegalStateException ex) {
                Log.w(PopupUtils.class.getName(), ex);
            }
        }
    }

    /**
     * The overloads without a listener pass null, and the resource id overloads resolve the id to
     * a string before delegating to the String version.
     */
    public static void showToastDialog(Activity aActivity, int aMessageId) {
        showToastDialog(aActivity, aMessageId, null);
    }

    public static void showToastDialog(Activity aActivity, int aMessageId,
            DialogInterface.OnDismissListener onDismissListener) {
        if (aActivity instanceof BaseActivity) {
            showToastDialog(aActivity, aActivity.getString(aMessageId),
                    onDismissListener);
        }
    }

    public static void showToastDialog(Activity aActivity, String aMessage) {
        showToastDialog(aActivity, aMessage, null);
    }

    public static void showToastDialog(Activity aActivity, String aMessage,
            DialogInterface.OnDismissListener onDismissListener) {
        dismissAllPopupDialogs(aActivity);
        if (aActivity instanceof BaseActivity) {
            try {
                BaseActivity baseActivity = (BaseActivity) aActivity;
                // Removes a fragment still holding the toast tag, which dismissAllPopupDialogs
                // skips when it is not resumed, so the new toast does not join an old one under
                // the same tag.
                Fragment fragment = baseActivity.getSupportFragmentManager()
                        .findFragmentByTag(sPopups[Popups.TOAST_POPUP]);
                if (fragment != null) {
                    baseActivity.getSupportFragmentManager().beginTransaction()
                            .remove(fragment).commitAllowingStateLoss();
                }

                DialogFragment toastPopupDialogFragment = new ToastPopupDialogFragment.Builder()
                        .setMessage(aMessage)
                        .setDuration(1)
                        .setOnDismissListener(onDismissListener).build();
                toastPopupDialogFragment.show(
                        baseActivity.getSupportFragmentManager(), sPopups[Popups.TOAST_POPUP]);
            } catch (IllegalStateException ex) {
                Log.w(PopupUtils.class.getName(), ex);
            }
        }
    }
    
	/**
	 * aMessage is a string resource id, resolved with getString before the dialog is built.
	 */
	public static void showButtonDialog(Activity aActivity, int aMessage) {
		dismissAllPopupDialogs(aActivity);
		if (aActivity instanceof BaseActivity) {
			try {
				BaseActivity baseActivity = (BaseActivity) aActivity;
				Fragment fragment = baseActivity.getSupportFragmentManager().findFragmentByTag(sPopups[Popups.BUTTON_DIALOG]);
				if (fragment != null) {
					baseActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}

				ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment.Builder().setMessage(aActivity.getString(aMessage)).build();
				buttonDialogFragment.show(baseActivity.getSupportFragmentManager(), sPopups[Popups.BUTTON_DIALOG]);
			} catch (IllegalStateException ex) {
				Log.w(PopupUtils.class.getName(), ex);
			}
		}
	}

	/**
	 * Checks for null rather than instanceof because the parameter is already a MainActivity. Both
	 * aIsMPGame and the activity's own isMultiplayerGame() reach the builder: the first through
	 * setIsMultiplayer, the second through build.
	 */
	public static void showResultsDialog(MainActivity aActivity, String aType, String aCorrectCity, int aCorrectCount, int aWrongCount, int aCitiesCount,
			int aScore, boolean aIsMPGame) {
		dismissAllPopupDialogs(aActivity);
		if (aActivity != null) {
			try {
				Fragment fragment = aActivity.getSupportFragmentManager().findFragmentByTag(sPopups[Popups.RESULTS_DIALOG]);
				if (fragment != null) {
					aActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
				DialogFragment df = new ResultsDialogFragment.Builder()
						.setMainActivity(aActivity)
                        .setType(aType)
                        .setCorrectCity(aCorrectCity)
                        .setCorrectCount(aCorrectCount)
						.setWrongCount(aWrongCount)
                        .setCitiesCount(aCitiesCount)
                        .setScore(aScore)
                        .setIsMultiplayer(aIsMPGame)
                        .build(aActivity.isMultiplayerGame());
				// Not cancelable, so back presses and outside taps do not close the results.
				df.setCancelable(false);
				df.show(aActivity.getSupportFragmentManager(), sPopups[Popups.RESULTS_DIALOG]);
			} catch (IllegalStateException ex) {
				Log.w(PopupUtils.class.getName(), ex);
			}
		}
	}
    /**
     * Uses fixed resources: the name title and hint, cancel as the first button and ok as the
     * second. The listener is handed to the dialog's buttons.
     */
    public static void showInputNameDialog(Activity aActivity, InputDialogFragment.DialogButtonsClickListener listener) {
        showInputDialog(aActivity, listener, R.string.dialog_name, R.string.dialog_name_hint,R.string.cancel,R.string.ok);
    }

    /**
     * Resolves all four string ids on aActivity, then follows the same dismiss, remove, build and
     * show steps as the other show methods.
     */
    private static void showInputDialog(Activity aActivity, InputDialogFragment.DialogButtonsClickListener listener, int  dialogTitle,  int dialogInputHint, int dialogButton1Text, int dialogButton2Text) {
        dismissAllPopupDialogs(aActivity);

        if (aActivity instanceof BaseActivity) {
            try {
                BaseActivity baseActivity = (BaseActivity) aActivity;
                Fragment fragment = baseActivity.getSupportFragmentManager()
                        .findFragmentByTag(sPopups[Popups.INPUT_DIALOG]);
                if (fragment != null) {
                    baseActivity.getSupportFragmentManager().beginTransaction()
                            .remove(fragment).commitAllowingStateLoss();
                }

                InputDialogFragment inputDialogFragment = new InputDialogFragment.Builder()
                        .setTitle(aActivity.getString(dialogTitle))
                        .setInputHint(aActivity.getString(dialogInputHint))
                        .setDialogButtons(aActivity.getString(dialogButton1Text), aActivity.getString(dialogButton2Text), listener)
                        .build();
                inputDialogFragment.show(baseActivity.getSupportFragmentManager(),
                        sPopups[Popups.INPUT_DIALOG]);
            } catch (IllegalStateException ex) {
                Log.w(PopupUtils.class.getName(), ex);
            }
        }
    }

}
