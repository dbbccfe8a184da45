package com.soltefen.hyattziva.beem.service;

import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

import com.soltefen.hyattziva.beem.service.aidl.IXmppConnection;
import com.soltefen.hyattziva.beem.utils.BeemBroadcastReceiver;
import com.soltefen.hyattziva.beem.utils.Status;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;

/**
 * The connection to the IM server for one account. The roster, chat and privacy adapters exist
 * once it is logged in. When the server closes the stream because the account logged in
 * elsewhere, the main screen shows its duplicate-login alert.
 */
public class XmppConnectionAdapter extends IXmppConnection.Stub {

	private static final String TAG = "XmppConnectionAdapter";
	/** Every device logs in with this resource, so a second login replaces the first. */
	public static final String RESOURCE = "Android";

	/** Hash of the avatar the user last published. */
	public String avatarHash;

	private final XMPPConnection mAdaptee;
	private final String mLogin;
	private final String mPassword;
	private final BeemService mService;
	private final ConnectionListener mConListener = new ConnexionListener();
	private RosterAdapter mRoster;
	private ChatManagerAdapter mChatManager;
	private PrivacyListManagerAdapter mPrivacyListManager;

	public XmppConnectionAdapter(ConnectionConfiguration config, String login, String password,
			BeemService service) {
		mAdaptee = new XMPPConnection(config);
		mLogin = login;
		mPassword = password;
		mService = service;
	}

	public XMPPConnection getAdaptee() {
		return mAdaptee;
	}

	/**
	 * Connects and logs in, unless that is done already.
	 *
	 * @return true once logged in
	 */
	@Override
	public synchronized boolean connectSync() {
		if (mAdaptee.isAuthenticated()) {
			return true;
		}
		try {
			if (!mAdaptee.isConnected()) {
				mAdaptee.connect();
			}
			mAdaptee.login(mLogin, mPassword, RESOURCE);
		} catch (XMPPException e) {
			Log.e(TAG, "login as " + mLogin + " failed", e);
			mAdaptee.disconnect();
			return false;
		}
		mAdaptee.addConnectionListener(mConListener);
		mRoster = new RosterAdapter(mAdaptee.getRoster());
		mChatManager = new ChatManagerAdapter(mAdaptee.getChatManager(), mService);
		mPrivacyListManager = new PrivacyListManagerAdapter(PrivacyListManager.getInstanceFor(mAdaptee));
		return true;
	}

	@Override
	public void connectAsync() {
		new Thread() {
			@Override
			public void run() {
				connectSync();
			}
		}.start();
	}

	@Override
	public synchronized boolean disconnect() {
		mAdaptee.removeConnectionListener(mConListener);
		if (mAdaptee.isConnected()) {
			mAdaptee.disconnect();
		}
		return true;
	}

	@Override
	public boolean isAuthentified() {
		return mAdaptee.isAuthenticated();
	}

	/**
	 * Sends the user's presence: the status (see Status) and its text.
	 */
	@Override
	public void changeStatus(int status, String msg) {
		Presence p;
		if (Status.statusOnline(status)) {
			p = new Presence(Presence.Type.available, msg, 0, Status.getPresenceModeFromStatus(status));
		} else {
			p = new Presence(Presence.Type.unavailable);
			p.setStatus(msg);
		}
		if (mAdaptee.isConnected()) {
			mAdaptee.sendPacket(p);
		}
	}

	@Override
	public RosterAdapter getRoster() {
		return mRoster;
	}

	@Override
	public ChatManagerAdapter getChatManager() {
		return mChatManager;
	}

	@Override
	public PrivacyListManagerAdapter getPrivacyListManager() {
		return mPrivacyListManager;
	}

	/** The main screen in use, phone or tablet form, offers the sign-out. */
	private void showDuplicateLoginAlert() {
		if (MainActivityPhone.getInstance() != null) {
			MainActivityPhone.getInstance().showDuplilateLoginAlert();
		} else if (MainActivityTab.getInstance() != null) {
			MainActivityTab.getInstance().showDuplilateLoginAlert();
		}
	}

	private class ConnexionListener implements ConnectionListener {
		@Override
		public void connectionClosed() {
			Log.i(TAG, "connection closed");
		}

		/**
		 * Tells the screens, and on a stream conflict (the account logged in elsewhere) shows the
		 * duplicate-login alert.
		 */
		@Override
		public void connectionClosedOnError(Exception e) {
			Log.w(TAG, "connection closed on error", e);
			Intent intent = new Intent(BeemBroadcastReceiver.BEEM_CONNECTION_CLOSED);
			intent.putExtra(BeemBroadcastReceiver.EXTRA_MESSAGE, e.getMessage());
			mService.sendBroadcast(intent);
			if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
				showDuplicateLoginAlert();
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}

		@Override
		public void reconnectionSuccessful() {
		}
	}
}
