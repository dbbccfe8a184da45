/*
 * Runs SipService under Robolectric against a PBX on the local machine, with a raw DatagramSocket
 * playing a second user who sends and answers SIP requests by hand. setUp writes a SIP account
 * under a fresh number, binds the service through the shadow application and registers the peer,
 * then waits until the PBX holds a contact for the account, so each test starts registered. Tests
 * then place or receive calls and texts and check the call state, preferences, call and SMS logs,
 * broadcasts and notifications. sip, registrar and contactOf build the requests, and await polls
 * while idling the main looper.
 */
package com.soltefen.hyattziva.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.api.SipCallSession;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Needs the PBX stand-in on 127.0.0.1:5060 (bash stubs/servers.sh start). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipServiceTest {

	private static final String DOMAIN = "sip.voiceapp.example";
	private static final InetSocketAddress PBX = new InetSocketAddress("127.0.0.1", 5060);

	/**
	 * nanoTime modulo 90000 plus 10000 lies in 10000..99999 for a non-negative nanoTime, so a
	 * remainder of 33456 gives "2043456"; the prefixes 20 and 30 keep the account and the peer
	 * apart, and each run gets new numbers.
	 */
	private final String me = "20" + (System.nanoTime() % 90000 + 10000);
	private final String peerUser = "30" + (System.nanoTime() % 90000 + 10000);
	private Application app;
	private ServiceController<SipService> controller;
	private ISipService service;
	private DatagramSocket peer;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(SipProfileProvider.class, SipProfile.AUTHORITY);
		UConnectUtils.createOrUpdateSipAccount(me, "secret", app);

		Intent intent = new Intent(app, SipService.class);
		controller = Robolectric.buildService(SipService.class, intent).create();
		// Makes bindService for this intent return the binder of the service built here; idling
		// afterwards delivers onServiceConnected, without which service would still be null.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SipService.class), controller.get().onBind(intent));
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ISipService.Stub.asInterface(binder);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();

		// Port 0 picks a free local port, and the 5 s timeout makes receive throw a
		// SocketTimeoutException instead of blocking forever when the PBX stays silent.
		peer = new DatagramSocket(0);
		peer.setSoTimeout(5000);
		// This REGISTER carries a Contact header naming the peer socket, so the PBX routes
		// requests for the peer number here; the wait then confirms that the service registered
		// its account too.
		sip(PBX, "REGISTER", DOMAIN, "z9hG4bKr" + peerUser, peerUser, "");
		assertTrue(await(() -> contactOf(peer, me) != null));
	}

	@After
	public void tearDown() {
		controller.destroy();
		if (peer != null) {
			peer.close();
		}
	}

	@Test
	public void registersAccountOneAtThePbx() throws Exception {
		// contactOf reads the binding the service registered, which must be a SIP URI for the
		// account's number.
		assertTrue(contactOf(peer, me).startsWith("sip:" + me + "@"));
	}

	@Test
	public void callToTheFrontDeskIsConfirmedThenHungUpAndLoggedAsOutgoing() throws Exception {
		// Dialled through the app's helper; once the call is confirmed, the number must be stored
		// as the last call and pref_call_prog must be set.
		UConnectUtils.placeCallWithOptions(service, app, "1000");
		assertTrue(await(() -> service.getCallInfo(0).getCallState() == SipCallSession.STATE_CONFIRMED));
		assertEquals("1000", PreferenceManager.getDefaultSharedPreferences(app).getString("lastcall_number", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_call_prog", false));

		// Hanging up call 0 must return 0, leave the call disconnected, clear pref_call_prog and
		// log the number with type 2, the type this test expects for an outgoing call.
		assertEquals(0, service.hangup(0, 0));
		assertEquals(SipCallSession.STATE_DISCONNECTED, service.getCallInfo(0).getCallState());
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_call_prog", true));
		Cursor calls = DatabaseHandler.getInstance(app).getAllLogs();
		assertTrue(calls.moveToFirst());
		assertEquals("1000", calls.getString(calls.getColumnIndex(DatabaseHandler.CALL_NUMBER)));
		assertEquals(2, calls.getInt(calls.getColumnIndex(DatabaseHandler.CALL_TYPE)));
		calls.close();
	}

	@Test
	public void sentTextIsStoredWithTheStatus() throws Exception {
		// The peer is registered at the PBX; the stored row must read "202/1", that is status 202
		// with send-receive flag 1, and the peer socket must receive the text.
		service.sendMessage("hello", peerUser, 1L);
		assertTrue(await(() -> sms(peerUser) != null));
		assertEquals("202/1", sms(peerUser));
		assertTrue(receive(peer).contains("hello"));
	}

	@Test
	public void textToAGuestsNumberReachesThatGuestUnderTheSendersNumber() throws Exception {
		// The peer socket is also registered as "bob", and a second account "alice" is written;
		// the text goes to a phone number, and the test expects it at this socket with another
		// number in From and the body at the end.
		sip(PBX, "REGISTER", DOMAIN, "z9hG4bKb" + peerUser, "bob", "");
		UConnectUtils.createOrUpdateSipAccount("alice", "secret", app);
		shadowOf(Looper.getMainLooper()).idle();
		service.sendMessage("hi Bob", "5557654321", 1L);
		String text = receive(peer);
		assertTrue(text, text.contains("From: <sip:15551234567@") && text.endsWith("hi Bob"));
	}

	@Test
	public void textFromAnotherUserIsStoredBroadcastAndNotified() throws Exception {
		// The peer sends a MESSAGE straight to the account: the PBX must answer 202, notification
		// 1 must open the messages screen for the peer's number, and the text must be stored as
		// "0/0".
		String response = sip(PBX, "MESSAGE", me + "@" + DOMAIN, "z9hG4bKm" + peerUser, me, "hi there");
		assertTrue(response, response.startsWith("SIP/2.0 202"));
		Intent opened = notified(1);
		assertEquals("com.soltefen.hyattziva.phone.action.MESSAGES", opened.getAction());
		assertEquals(peerUser, opened.getStringExtra("FromNumber"));
		assertEquals("0/0", sms(peerUser));

		List<String> actions = new ArrayList<String>();
		// Every broadcast the shadow recorded is collected, so order and repeats do not matter.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			actions.add(broadcast.getAction());
		}
		assertTrue(actions.contains(MyWuSdkConstants.UPDATE_MESSAGE_VIEW));
		assertTrue(actions.contains(MyWuSdkConstants.UPDATE_LAST_MESSAGE_VIEW));
	}

	@Test
	public void callToAUserWhoSignedOutEnds() throws Exception {
		// A REGISTER with expires=0 for the peer's own contact removes that binding, so a call to
		// the peer can no longer reach anyone and must end disconnected with pref_call_prog
		// cleared.
		registrar(peer, peerUser, "Contact: <sip:" + peerUser + "@127.0.0.1:" + peer.getLocalPort() + ">;expires=0\r\n");
		service.makeCall(peerUser, 1);
		assertTrue(await(() -> service.getCallInfo(0).getCallState() == SipCallSession.STATE_DISCONNECTED));
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_call_prog", true));
	}

	@Test
	public void refusedTextIsStoredWithTheRefusal() throws Exception {
		// A number the test expects the PBX to refuse; the stored row then reads 404 with send
		// flag 1.
		service.sendMessage("anyone?", "39999", 1L);
		assertTrue(await(() -> sms("39999") != null));
		assertEquals("404/1", sms("39999"));
	}

	@Test
	public void callFromAnotherUserRingsAndWhenCancelledIsLoggedAsMissed() throws Exception {
		// The CANCEL reuses the INVITE's branch, and with it the Call-ID, because SIP matches a
		// CANCEL to the request it cancels by the branch; a fresh branch would cancel nothing.
		String branch = "z9hG4bKi" + peerUser;
		// The first answer to the INVITE past 100 must be 180 Ringing, and call 0 must then show
		// as incoming.
		assertTrue(sip(PBX, "INVITE", me + "@" + DOMAIN, branch, me, "").startsWith("SIP/2.0 180"));
		assertTrue(await(() -> service.getCallInfo(0).getCallState() == SipCallSession.STATE_INCOMING));
		sip(PBX, "CANCEL", me + "@" + DOMAIN, branch, me, "");

		// The cancelled call counts as missed, is logged under the peer's number with type 3, and
		// notification 0 opens the call log.
		assertTrue(await(() -> DatabaseHandler.getInstance(app).getMissedCallsCount() == 1));
		Cursor calls = DatabaseHandler.getInstance(app).getAllLogs();
		assertTrue(calls.moveToFirst());
		assertEquals(peerUser, calls.getString(calls.getColumnIndex(DatabaseHandler.CALL_NUMBER)));
		assertEquals(3, calls.getInt(calls.getColumnIndex(DatabaseHandler.CALL_TYPE)));
		calls.close();
		assertEquals("com.soltefen.hyattziva.phone.action.CALLLOG", notified(0).getAction());
	}

	/** Sends a request as the peer user and returns the first response other than 100. */
	private String sip(InetSocketAddress to, String method, String uri, String branch, String toUser, String body)
			throws Exception {
		// Via and Contact name the peer socket's own address, so responses and later requests come
		// back to it; Call-ID reuses the branch, so each branch value makes its own call.
		String local = "127.0.0.1:" + peer.getLocalPort();
		String request = method + " sip:" + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + local + ";branch=" + branch
				+ "\r\nFrom: <sip:" + peerUser + "@" + DOMAIN + ">;tag=p1\r\nTo: <sip:" + toUser + "@" + DOMAIN
				+ ">\r\nCall-ID: " + branch + "\r\nCSeq: 1 " + method + "\r\nMax-Forwards: 70\r\nContact: <sip:"
				+ peerUser + "@" + local + ">\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
				+ "\r\n\r\n" + body;
		byte[] bytes = request.getBytes("UTF-8");
		peer.send(new DatagramPacket(bytes, bytes.length, to));
		String response;
		// Datagrams that are not responses, such as requests relayed to this socket, and 100
		// Trying are both skipped; a silent PBX ends the loop with the socket's timeout exception.
		do {
			response = receive(peer);
		} while (!response.startsWith("SIP/2.0") || response.startsWith("SIP/2.0 100"));
		return response;
	}

	private static String receive(DatagramSocket socket) throws Exception {
		// One datagram fits the 4096-byte buffer; the socket drops any bytes beyond it.
		DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
		socket.receive(packet);
		// Only the received length is decoded, not the whole buffer.
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}

	/** The contact the PBX holds for a user, asked from that socket by a REGISTER without Contact. */
	public static String contactOf(DatagramSocket socket, String user) throws Exception {
		// A REGISTER without Contact only queries the PBX; an answer holding "Contact:
		// <sip:2043456@host:port>;expires=60" yields "sip:2043456@host:port", and an answer
		// listing no binding yields null.
		Matcher m = Pattern.compile("Contact: <([^>]+)>").matcher(registrar(socket, user, ""));
		return m.find() ? m.group(1) : null;
	}

	/** The PBX's answer to a REGISTER of user with the given header lines. */
	private static String registrar(DatagramSocket socket, String user, String headers) throws Exception {
		String local = "127.0.0.1:" + socket.getLocalPort();
		// Branch and Call-ID take fresh nanoTime values, so each query is a new transaction; extra
		// header lines go just before Content-Length and must end with CRLF themselves.
		String query = "REGISTER sip:" + DOMAIN + " SIP/2.0\r\nVia: SIP/2.0/UDP " + local + ";branch=z9hG4bKq"
				+ System.nanoTime() + "\r\nFrom: <sip:" + user + "@" + DOMAIN + ">;tag=q\r\nTo: <sip:" + user + "@"
				+ DOMAIN + ">\r\nCall-ID: q" + System.nanoTime() + "\r\nCSeq: 1 REGISTER\r\nMax-Forwards: 70\r\n"
				+ headers + "Content-Length: 0\r\n\r\n";
		byte[] bytes = query.getBytes("UTF-8");
		socket.send(new DatagramPacket(bytes, bytes.length, PBX));
		// Returns the first datagram as it is, without skipping provisional answers the way sip
		// does.
		return receive(socket);
	}

	/** The stored text's status code and sms_send_receive flag, as "status/flag", or null. */
	private String sms(String number) {
		// Only the first row is read, and finally closes the cursor even when a column lookup
		// throws.
		Cursor sms = DatabaseHandler.getInstance(app).getSmsLogs(number);
		try {
			// A status code of 202 with flag 1 gives "202/1".
			return sms.moveToFirst() ? sms.getInt(sms.getColumnIndex(DatabaseHandler.SMS_STATUS_CODE)) + "/"
					+ sms.getInt(sms.getColumnIndex(DatabaseHandler.SMS_SEND_RECEIVE)) : null;
		} finally {
			sms.close();
		}
	}

	/** The intent that the notification of this id opens, once it is shown. */
	private Intent notified(int id) throws Exception {
		// Notifications are looked up on the service's own NotificationManager through its shadow.
		NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(await(() -> shadowOf(manager).getNotification(id) != null));
		// The content intent is a PendingIntent, and its shadow returns the intent it was created
		// with.
		return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
	}

	/** Idles the main looper until the condition holds, for at most five seconds. */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		// 100 rounds of 50 ms give roughly five seconds; the looper is idled before each check so
		// posted callbacks have run, and false is returned for the caller to assert.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
