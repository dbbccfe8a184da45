/*
 * Hosts the dialer tab: it inflates the tab layout and, only when UConnectUtils reports a
 * logged-in user, puts a new DialerFragment into the main_dialer_frag container. When no user is
 * logged in, the tab shows the layout alone.
 */
package com.soltefen.hyattziva.ui.dialpad.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

public class DialerFragmentPhoneTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			return v;
		}
		v = inflater.inflate(R.layout.dialerttab_phone,
				container, false);
		
		// Check Login
		if (UConnectUtils.isLogin(getActivity()
				.getApplicationContext())) {
		// Each view creation builds a fresh DialerFragment, and replace removes whatever fragment
		// was in the container before.
		Fragment f = new DialerFragment();
		FragmentTransaction t = getFragmentManager().beginTransaction();
		// Replace the container with the new fragment
		 t.replace(R.id.main_dialer_frag, f); 
		// Commit the transaction
		 t.commit();
		 
		}
		return v;
	}

}
