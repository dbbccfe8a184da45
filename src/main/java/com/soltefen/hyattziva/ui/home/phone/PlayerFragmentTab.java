/*
 * Inflates a container layout and immediately replaces its frag_take3 slot with a new
 * PlayerFragment. The hosting activity's intent extras become that fragment's arguments, and the
 * transaction is added to the back stack under "Player".
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltefen.hyattziva.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PlayerFragmentTab extends Fragment{
    private static final String TAG = PlayerFragmentTab.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = null;
        // With no container there is nowhere to place the view, so nothing is inflated and no
        // child transaction is started.
        if (container == null) {
            return null;
        } else {
            view = inflater.inflate(R.layout.take3_frag, container, false);
            Bundle b = getActivity().getIntent().getExtras();
            ArrayList<String> list = b.getStringArrayList("MOVIE_DATA");
            Log.i(TAG, " Api not null return===");
            Fragment f = new PlayerFragment();
            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.replace(R.id.frag_take3, f);
            t.addToBackStack("Player");
            // The arguments are attached before commit, so they are in place before the
            // transaction runs and PlayerFragment is created.
            f.setArguments(b);
            t.commit();
        }
        return view;
    }

}
