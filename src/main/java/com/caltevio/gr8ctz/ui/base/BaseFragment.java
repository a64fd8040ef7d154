package com.caltevio.gr8ctz.ui.base;

import android.support.v4.app.Fragment;

import com.caltevio.gr8ctz.stream.GameMessageStream;
import com.caltevio.gr8ctz.ui.MainActivity;

/**
 * Every screen is hosted by MainActivity and talks to the receiver through its game stream.
 */
public abstract class BaseFragment extends Fragment {

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public GameMessageStream getMessageStream() {
        return getMainActivity().getCommunicationStream();
    }
}
