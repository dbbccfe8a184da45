/*
 * Inflates the about-tab layout and, for a logged-in user only, puts an AboutFragment into the
 * main_about_frag container as a child fragment.
 */
package com.soltefen.hyattziva.ui.settings.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

public class AboutFragmentPhoneTab  extends Fragment {



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 	{
		// With no parent container there is nothing to attach to, so no view is inflated.
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.abouttab_phone, container, false);

		// The findFragmentById check means no second AboutFragment is added when the container
		// already holds one.
		if(UConnectUtils.isLogin(getActivity().getApplicationContext()) && getChildFragmentManager().findFragmentById(R.id.main_about_frag) == null) {
		Fragment frag = new AboutFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.main_about_frag,frag);
		ft.commit();
	    }

		return v;
	}

	
}
