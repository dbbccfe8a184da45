/*
 * Logs in to the IM service behind an animation and reports the outcome to the caller. onCreate
 * starts BeemService so it keeps running beyond this binding, then binds it. When the binding
 * connects, LoginTask calls connectSync off the main thread, and onPostExecute sets the result and
 * finishes. A failed login also stops the service, and onDestroy unbinds.
 */
package com.soltefen.hyattziva.beem.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;

/**
 * The IM login screen, started for a result. It starts and binds BeemService, waits until the
 * service has logged in and answers RESULT_OK, or RESULT_CANCELED (and stops the service) when
 * the login fails.
 */
public class LoginAnimPhone extends Activity {

	private static final String TAG = "LoginAnimPhone";
	private final ServiceConnection mServConn = new LoginServiceConnection();
	/**
	 * Holds bindService's result, so onDestroy unbinds only a binding that exists.
	 */
	private boolean mBinded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_anim_phone);
		Intent service = new Intent(this, BeemService.class);
		// Because the service is started before it is bound, it keeps running after onDestroy
		// unbinds; a service that was only bound would not.
		startService(service);
		mBinded = bindService(service, mServConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
	}

	private class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// connectSync blocks until the login ends, so it runs on the task's background thread
			// rather than on the main thread, where this callback arrives.
			new LoginTask().execute(IXmppFacade.Stub.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private class LoginTask extends AsyncTask<IXmppFacade, Void, Boolean> {
		@Override
		protected Boolean doInBackground(IXmppFacade... facade) {
			try {
				return facade[0].createConnection().connectSync();
			} catch (RemoteException e) {
				Log.e(TAG, "login", e);
				// A binder failure counts as a failed login.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			if (!loggedIn) {
				stopService(new Intent(LoginAnimPhone.this, BeemService.class));
			}
			setResult(loggedIn ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}
}
