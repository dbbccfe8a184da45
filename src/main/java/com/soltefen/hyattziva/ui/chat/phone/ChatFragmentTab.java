/*
 * Inflates the phone chat tab and, when the user is logged in, places the contact list fragment
 * into the tab's chat container under the tag "ContactList_Fragment"; otherwise the bare layout is
 * shown.
 */
package com.soltefen.hyattziva.ui.chat.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

public class ChatFragmentTab extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view;
		// With no parent container, the fragment gets no view and no child fragment is added.
		if (container == null) {
			view = null;
		} else {
			view = inflater.inflate(R.layout.chattab_phone, container, false);
			if (UConnectUtils.isLogin(getActivity().getApplicationContext())){
				Fragment f = new ContactListFragmentPhone();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.main_chat_frag, f, "ContactList_Fragment");
				ft.commit();
			}
		}
		return view;
	}
}
