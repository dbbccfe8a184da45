package com.soltefen.hyattziva.beem.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import org.jivesoftware.smack.ConnectionConfiguration;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.ui.FileAvatarCache;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * The IM service. Its binder is the XmppFacade. Started, it logs in to the IM server as the stored
 * user; it logs out when it is stopped (sign-out).
 */
public class BeemService extends Service {

	private static final String TAG = "BeemService";
	public static final int DEFAULT_XMPP_PORT = 5222;

	private XmppConnectionAdapter mConnection;
	private XmppFacade mBind;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String login = settings.getString(getString(R.string.pref_uconnect_username_key), "");
		String password = settings.getString(getString(R.string.pref_passwd_key), "");
		ConnectionConfiguration config = new ConnectionConfiguration(UCConstants.IM_SERVER_URL,
				DEFAULT_XMPP_PORT, UCConstants.IM_SERVER_URL);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		mConnection = new XmppConnectionAdapter(config, login, password, this);
		mBind = new XmppFacade(mConnection);
		FileAvatarCache.init(new File(getCacheDir(), "avatar"));
		Log.i(TAG, "created for " + login);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mConnection.connectAsync();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	/** Tells of a message whose chat is not open, as SipService tells of a text; the notification opens the chat. */
	void notifyChat(Contact contact, String body) {
		Contact known = mConnection.getRoster().getContact(contact.getJID());
		UConnectUtils.showMainScreenNotification(this, 2, new Intent("com.soltefen.hyattziva.phone.action.CHAT", contact.toUri()),
				known != null ? known.getName() : contact.getName(), body);
	}

	@Override
	public void onDestroy() {
		mConnection.disconnect();
		super.onDestroy();
	}
}
