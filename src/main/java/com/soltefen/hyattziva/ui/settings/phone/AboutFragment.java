/*
 * Builds the about view from the default shared preferences. The version line comes from the
 * package manager. The login flag decides both the account lines and whether the sign-out button
 * stays.
 */
package com.soltefen.hyattziva.ui.settings.phone;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;

/**
 * About screen: the app's name and version and, while someone is signed in, the account; on the
 * phone's fifth tab it then also offers sign-out.
 */
public class AboutFragment extends Fragment {

	private static final String TAG = AboutFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_phone, container, false);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// If the package lookup fails this stays empty, so the line then shows only the app name.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "version name: " + e.getMessage());
		}
		((TextView) v.findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
		// Without the flag the account text is blank. With it, the text shows the full name above
		// the user name, and either one falls back to an empty string.
		boolean loggedIn = pref.getBoolean(getString(R.string.pref_login_flag_key), false);
		((TextView) v.findViewById(R.id.about_account)).setText(loggedIn ? pref.getString(getString(R.string.pref_uconnect_fullname_key), "")
				+ "\n" + pref.getString(getString(R.string.pref_username_key), "") : "");
		Button signOut = (Button) v.findViewById(R.id.about_sign_out);
		// The click handler casts the host to MainActivityPhone to call signOut, so the button
		// needs both a signed-in user and that host. In every other case it is removed from the
		// layout.
		if (loggedIn && getActivity() instanceof MainActivityPhone) {
			signOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivityPhone) getActivity()).signOut();
				}
			});
		} else {
			signOut.setVisibility(View.GONE);
		}
		return v;
	}
}
