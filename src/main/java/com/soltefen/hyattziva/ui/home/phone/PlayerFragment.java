package com.soltefen.hyattziva.ui.home.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hands the movie it is given (MOVIE_DATA: asset url, title) on to the player.
 */
public class PlayerFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(getActivity(), PlayerActivityPhone.class);
        i.putStringArrayListExtra("MOVIE_DATA", getArguments().getStringArrayList("MOVIE_DATA"));
        startActivity(i);
    }
}
