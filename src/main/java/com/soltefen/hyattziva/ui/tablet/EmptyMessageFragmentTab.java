/*
 * Builds its view in code instead of inflating a layout: one TextView centred in the pane, showing
 * the message-history string. The fragment keeps no state of its own, so the pane can be recreated
 * at any time.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltefen.hyattziva.R;

/**
 * Message pane shown when there are no messages.
 */
public class EmptyMessageFragmentTab extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        TextView v = new TextView(getActivity());
        v.setGravity(Gravity.CENTER);
        v.setText(R.string.msg_history);
        return v;
    }
}
