/*
 * Inflates the messages tab and, only when UConnectUtils reports a login, places a new
 * MessagesFragment in its main_message_frag slot through the child fragment manager; without a
 * login the tab stays an empty layout.
 */
package com.soltefen.hyattziva.ui.messages.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

public class MessagesFragmentPhoneTab extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        if (container == null) {
            return null;
        } else {
            view = inflater.inflate(R.layout.messagetab_phone, container,
                    false);

            if (UConnectUtils.isLogin(getActivity().getApplicationContext())) {
                Fragment f = new MessagesFragment();
                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                // replace removes any fragment already in the slot, so recreating this view does
                // not stack copies.
                t.replace(R.id.main_message_frag, f);
                t.commit();
            }
        }

        return view;
    }


}
