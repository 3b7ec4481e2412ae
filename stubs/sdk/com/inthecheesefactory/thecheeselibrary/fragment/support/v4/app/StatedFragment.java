// Stand-in for thecheeselibrary's StatedFragment (not served on Maven Central): a support Fragment
// that keeps its state in its arguments Bundle, so it survives both a saved instance and a stay on
// the back stack. onSaveState is called from onSaveInstanceState and from onDestroyView (only while
// the view exists) and its Bundle is stored in the arguments; onActivityCreated replays the last
// stored Bundle through onRestoreState.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class StatedFragment extends Fragment {

    private static final String KEY_SAVED_STATE = "StatedFragment.savedState";

    public StatedFragment() {
        super();
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle savedState = getArguments().getBundle(KEY_SAVED_STATE);
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    private void saveStateToArguments() {
        if (getView() == null) {
            return;
        }
        Bundle state = new Bundle();
        onSaveState(state);
        getArguments().putBundle(KEY_SAVED_STATE, state);
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
