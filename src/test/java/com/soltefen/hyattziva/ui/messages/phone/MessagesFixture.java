package com.soltefen.hyattziva.ui.messages.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.providers.contacts.ContactsProviderStandIn;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.service.SipProfileProvider;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.service.SipServiceTest;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

/**
 * The host's part for the message screens: the contacts provider, an empty sms_logs and a SipService
 * registered at the PBX stand-in as {@link #me}, handed to every bind the screens make.
 */
public final class MessagesFixture {

	/** Texts to our own number come back through the PBX, so one SipService both sends and receives. */
	public final String me = "21" + (System.nanoTime() % 90000 + 10000);
	public final Application app = RuntimeEnvironment.getApplication();
	public final ServiceController<SipService> sip;

	public MessagesFixture() throws Exception {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(SipProfileProvider.class, SipProfile.AUTHORITY);
		DatabaseHandler.getInstance(app).getWritableDatabase().delete(DatabaseHandler.TABLE_SMS_LOG, null, null);
		UConnectUtils.createOrUpdateSipAccount(me, "secret", app);
		sip = Robolectric.buildService(SipService.class).create();
		for (Intent i : new Intent[] { new Intent(app, SipService.class),
				new Intent("com.soltefen.hyattziva.service.SipService").setPackage(app.getPackageName()) }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i,
					new ComponentName(app, SipService.class), sip.get().onBind(i));
		}
		// Texts to me come back only once the PBX holds the REGISTER that create() sent.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			socket.setSoTimeout(5000);
			assertTrue(await(() -> SipServiceTest.contactOf(socket, me) != null));
		}
	}

	/** Stores a text as SipService does: flag 1 sent, 0 received. */
	public void store(String number, String text, int flag) {
		ContentValues v = new ContentValues();
		v.put(DatabaseHandler.SMS_NUMBER, number);
		v.put(DatabaseHandler.SENDER_NUMBER, number);
		v.put(DatabaseHandler.SMS_MSG, text);
		v.put(DatabaseHandler.SMS_SEND_RECEIVE, flag);
		DatabaseHandler.getInstance(app).insertSmsValues(DatabaseHandler.TABLE_SMS_LOG, v);
	}

	public int texts(String number) {
		Cursor sms = DatabaseHandler.getInstance(app).getSmsLogs(number);
		int n = sms.getCount();
		sms.close();
		return n;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
