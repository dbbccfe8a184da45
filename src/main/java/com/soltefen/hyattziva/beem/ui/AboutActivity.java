package com.soltefen.hyattziva.beem.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.settings.phone.AboutFragment;

/**
 * The tablet's Settings screen: it hosts the about screen (name, version, signed-in account).
 */
public class AboutActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abouttab_phone);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_about_frag, new AboutFragment()).commit();
		}
	}
}
