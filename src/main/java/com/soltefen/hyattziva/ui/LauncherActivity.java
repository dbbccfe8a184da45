/*
 * Entry activity that starts the tablet or phone main screen, chosen by UConnectUtils.isTablet,
 * and then finishes itself.
 */
package com.soltefen.hyattziva.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (UConnectUtils.isTablet(this)) {
			intent = new Intent(this, MainActivityTab.class);
		} else {
			intent = new Intent(this, MainActivityPhone.class);
		}
		startActivity(intent);
		// Finishing removes this activity from the back stack, so Back from the main screen does
		// not return here.
		finish();
	}
}
