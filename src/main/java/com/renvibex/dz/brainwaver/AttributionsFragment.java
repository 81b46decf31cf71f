/*
 * Shows a fixed credits screen: onCreateView inflates attributions_fragment against the container
 * without attaching it, because a fragment's returned view is added by the fragment manager
 * itself.
 */
package com.renvibex.dz.brainwaver;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Credits for the background sounds, opened from the drawer.
 */
public class AttributionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attributions_fragment, container, false);
    }
}
