/*
 * Runs a SIP user agent over UDP for calls and text messages. onCreate finds the local address
 * that routes to the domain and builds the stack, provider and factories with this class as
 * listener. It then registers the stored account and watches the provider for account changes.
 * Calls placed through the binder and INVITEs received go into calls, where each call's index is
 * its id. Responses, requests and timeouts move calls through setState, which writes the in-call
 * preference and logs a call when it ends. Received messages are logged on arrival; sent ones are
 * logged when their final response or a timeout arrives.
 */
package com.soltefen.hyattziva.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.api.SipCallSession;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.ui.incall.HistoryCallLog;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.MyWuSdkUtils;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The app's SIP phone over JAIN-SIP: registers account 1 at the PBX named by R.string.sip_domain, places and
 * hangs up calls, sends and receives text messages, and logs both in the DatabaseHandler.
 */
public class SipService extends Service implements SipListener {

	private static final String TAG = "SipService";
	/**
	 * The SIP port the probe socket connects to at the domain.
	 */
	private static final int SIP_PORT = 5060;
	private static final String ACTION_PREFIX = "com.soltefen.hyattziva.phone.action.";

	/** Thrown by the media handlers when called outside the SIP thread. */
	public static class SameThreadException extends Exception {
		private static final long serialVersionUID = 1L;

		public SameThreadException() {
			super("Should be launched from a single worker thread");
		}
	}

	/** One call; its call id is its index in calls. */
	private static class Call {
		/**
		 * number is the other party. type is 2 for a call placed here and 3 for an incoming one. A
		 * call still at 3 when it ends is logged with flag 1 and notified as missed; hangup
		 * changes it to 1.
		 */
		String number;
		int type;
		int state;
		Dialog dialog;
		ClientTransaction invite;
		ServerTransaction incoming;
	}

	/**
	 * Used from binder threads and from the SIP stack's callbacks; loops over it lock the list
	 * itself, as addCall and findCall do.
	 */
	private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	private SipStack sipStack;
	private SipProvider sipProvider;
	private AddressFactory addressFactory;
	private HeaderFactory headerFactory;
	private MessageFactory messageFactory;
	private String domain;
	private String localIp;
	private int localPort;
	private String user;
	/**
	 * Each new request takes the next sequence number from here.
	 */
	private long cseq = 1;
	private ContentObserver accountObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		domain = getString(R.string.sip_domain);
		try {
			// Connecting a UDP socket sends nothing. It only makes the system pick the local
			// address and port that route to the domain, and the stack then listens on them.
			DatagramSocket probe = new DatagramSocket();
			probe.connect(InetAddress.getByName(domain), SIP_PORT);
			localIp = probe.getLocalAddress().getHostAddress();
			localPort = probe.getLocalPort();
			probe.close();
			SipFactory factory = SipFactory.getInstance();
			factory.setPathName("gov.nist");
			Properties properties = new Properties();
			// Makes the stack name unique to this service instance.
			properties.setProperty("javax.sip.STACK_NAME", "hyattziva-" + System.identityHashCode(this));
			sipStack = factory.createSipStack(properties);
			addressFactory = factory.createAddressFactory();
			headerFactory = factory.createHeaderFactory();
			messageFactory = factory.createMessageFactory();
			ListeningPoint lp = sipStack.createListeningPoint(localIp, localPort, ListeningPoint.UDP);
			sipProvider = sipStack.createSipProvider(lp);
			sipProvider.addSipListener(this);
		} catch (Exception e) {
			Log.e(TAG, "SIP stack not started", e);
			// Without a stack, the account is neither loaded nor watched, and accountObserver
			// stays null, which onDestroy checks for.
			return;
		}
		// The observer's callbacks run on the main thread.
		accountObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				loadAccount();
			}
		};
		getContentResolver().registerContentObserver(SipProfile.ACCOUNT_ID_URI_BASE, true, accountObserver);
		loadAccount();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (accountObserver != null) {
			getContentResolver().unregisterContentObserver(accountObserver);
		}
		if (sipStack != null) {
			// An expiry of 0 removes the registration before the stack stops; register does
			// nothing when no account is loaded.
			register(0);
			sipStack.stop();
		}
		super.onDestroy();
	}

	/** Registers account 1 when it is stored, and unregisters when it was removed. */
	private void loadAccount() {
		Cursor c = getContentResolver().query(
				ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID),
				null, null, null, null);
		// null when account 1 has no row.
		String account = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(SipProfile.FIELD_USERNAME)) : null;
		if (c != null) {
			c.close();
		}
		// When the account has changed or been removed, the old user is unregistered first. For
		// example, if "101" is replaced by "102", this sends REGISTER with expiry 0 as 101, then
		// expiry 3600 as 102.
		if (user != null && !user.equals(account)) {
			register(0);
		}
		user = account;
		if (user != null) {
			register(3600);
		}
	}

	private void register(int expires) {
		if (user == null) {
			return;
		}
		try {
			// REGISTER goes to the bare domain, with To set to the account's own user.
			Request request = createRequest(Request.REGISTER, addressFactory.createSipURI(null, domain), user);
			request.addHeader(headerFactory.createExpiresHeader(expires));
			sipProvider.getNewClientTransaction(request).sendRequest();
		} catch (Exception e) {
			Log.e(TAG, "REGISTER failed", e);
		}
	}

	/** A request from the account's user; the To header is requestUri with the given user part. */
	private Request createRequest(String method, SipURI requestUri, String toUser) throws Exception {
		// From gets a fresh tag from nanoTime; To has no tag yet, because the remote side adds
		// one.
		Address from = addressFactory.createAddress(addressFactory.createSipURI(user, domain));
		Address to = addressFactory.createAddress(addressFactory.createSipURI(toUser, domain));
		Request request = messageFactory.createRequest(requestUri, method, sipProvider.getNewCallId(),
				headerFactory.createCSeqHeader(cseq++, method),
				headerFactory.createFromHeader(from, Long.toHexString(System.nanoTime())),
				headerFactory.createToHeader(to, null),
				Collections.singletonList(headerFactory.createViaHeader(localIp, localPort, ListeningPoint.UDP, null)),
				headerFactory.createMaxForwardsHeader(70));
		// The Contact header gives the address the stack listens on, so the PBX and peers reach
		// this device there.
		SipURI contact = addressFactory.createSipURI(user, localIp);
		contact.setPort(localPort);
		request.addHeader(headerFactory.createContactHeader(addressFactory.createAddress(contact)));
		return request;
	}

	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void makeCall(String callee, int accountId) {
			Call call = new Call();
			call.number = callee;
			call.type = 2;
			// The call gets its id before the INVITE is built, so a failure below still ends it
			// through setState and logs it.
			int callId = addCall(call);
			try {
				Request invite = createRequest(Request.INVITE, addressFactory.createSipURI(callee, domain), callee);
				call.invite = sipProvider.getNewClientTransaction(invite);
				call.dialog = call.invite.getDialog();
				// The Call is stored on the transaction, so processResponse and processTimeout can
				// find it.
				call.invite.setApplicationData(call);
				setState(call, SipCallSession.STATE_CALLING);
				call.invite.sendRequest();
			} catch (Exception e) {
				Log.e(TAG, "INVITE failed for call " + callId, e);
				setState(call, SipCallSession.STATE_DISCONNECTED);
			}
		}

		@Override
		public int hangup(int callId, int status) {
			// Ids are list indexes. An id past the end, or a call that has already ended, returns
			// -1.
			Call call = callId < calls.size() ? calls.get(callId) : null;
			if (call == null || call.state == SipCallSession.STATE_DISCONNECTED) {
				return -1;
			}
			try {
				// A ringing incoming call is answered with the given status, or with 603 Decline
				// when status is 0 or less, and is logged as type 1.
				if (call.incoming != null) {
					call.type = 1;
					call.incoming.sendResponse(messageFactory.createResponse(status > 0 ? status : Response.DECLINE,
							call.incoming.getRequest()));
				} else if (call.state == SipCallSession.STATE_CONFIRMED) {
					// An established call is ended with a BYE in its dialog; a placed call that is
					// not yet confirmed is cancelled.
					call.dialog.sendRequest(sipProvider.getNewClientTransaction(call.dialog.createRequest(Request.BYE)));
				} else if (call.invite != null) {
					sipProvider.getNewClientTransaction(call.invite.createCancel()).sendRequest();
				}
			} catch (Exception e) {
				Log.e(TAG, "hangup failed for call " + callId, e);
			}
			// The call ends locally whether or not the sends above succeeded.
			setState(call, SipCallSession.STATE_DISCONNECTED);
			return 0;
		}

		@Override
		public SipCallSession getCallInfo(int callId) {
			return callId < calls.size() ? new SipCallSession(calls.get(callId).state) : null;
		}

		@Override
		public void sendMessage(String msg, String to, long accountId) {
			// The row is built now but written only when the final response or a timeout arrives.
			// messageSent then adds the date and status code.
			ContentValues values = new ContentValues();
			values.put(DatabaseHandler.SMS_NUMBER, MyWuSdkUtils.getValidFormatNumber(to));
			values.put(DatabaseHandler.SENDER_NUMBER, to);
			values.put(DatabaseHandler.SMS_MSG, msg);
			// 1 marks a sent message, 0 a received one.
			values.put(DatabaseHandler.SMS_SEND_RECEIVE, 1);
			try {
				Request request = createRequest(Request.MESSAGE, addressFactory.createSipURI(to, domain), to);
				request.setContent(msg, headerFactory.createContentTypeHeader("text", "plain"));
				ClientTransaction transaction = sipProvider.getNewClientTransaction(request);
				transaction.setApplicationData(values);
				transaction.sendRequest();
			} catch (Exception e) {
				Log.e(TAG, "MESSAGE failed", e);
			}
		}
	};

	/** Puts the call in the first slot whose call has ended, and returns that slot as its call id. */
	private int addCall(Call call) {
		// Slots of ended calls are reused, so ids stay small. For example, with calls 0 and 1
		// where 0 has ended, the next call gets id 0.
		synchronized (calls) {
			for (int i = 0; i < calls.size(); i++) {
				if (calls.get(i).state == SipCallSession.STATE_DISCONNECTED) {
					calls.set(i, call);
					return i;
				}
			}
			calls.add(call);
			return calls.size() - 1;
		}
	}

	/** Moves a call to its new state; a call that ends goes to the call log, once. */
	private void setState(Call call, int state) {
		// An ended call stays ended: later changes, such as a BYE after a local hangup, are
		// ignored, and the call is not logged twice.
		synchronized (call) {
			if (call.state == SipCallSession.STATE_DISCONNECTED) {
				return;
			}
			call.state = state;
		}
		// pref_call_prog follows the state this call has just taken: true unless it ended.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(getString(R.string.pref_call_prog), state != SipCallSession.STATE_DISCONNECTED).commit();
		if (state == SipCallSession.STATE_DISCONNECTED) {
			DatabaseHandler.getInstance(this).addCallLog(
					new HistoryCallLog(null, call.number, null, now(), call.type, call.type == 3 ? 1 : 0));
			if (call.type == 3) {
				notify(0, "CALLLOG", getString(R.string.missed_call), call.number, null);
			}
		}
	}

	private static String now() {
		// Short date and medium time, in the device's locale.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
	}

	/** Shows a notification that opens the main screen with the given action. */
	private void notify(int id, String action, String title, String text, String fromNumber) {
		Intent intent = new Intent(ACTION_PREFIX + action);
		if (fromNumber != null) {
			intent.putExtra("FromNumber", fromNumber);
		}
		UConnectUtils.showMainScreenNotification(this, id, intent, title, text);
	}

	private Call findCall(Request request) {
		// Matches incoming calls by the Call-ID of their INVITE, and placed calls by the Call-ID
		// of their dialog.
		String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.incoming != null
						&& callId.equals(((CallIdHeader) call.incoming.getRequest().getHeader(CallIdHeader.NAME)).getCallId())) {
					return call;
				}
				if (call.dialog != null && callId.equals(call.dialog.getCallId().getCallId())) {
					return call;
				}
			}
		}
		return null;
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		try {
			// ACKs get no response.
			if (Request.ACK.equals(method)) {
				return;
			}
			// The stack gives no server transaction for a request outside any known one, so a new
			// one is created to answer it.
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
					: sipProvider.getNewServerTransaction(request);
			// The sender is the user part of the From URI, so sip:101@domain gives "101".
			String from = ((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
			if (Request.MESSAGE.equals(method)) {
				// 200 OK goes back before the text is stored.
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
				receiveMessage(from, new String(request.getRawContent(), "UTF-8"));
			} else if (Request.INVITE.equals(method)) {
				Call call = new Call();
				call.number = from;
				// Type 3 until hangup changes it, so a call that ends any other way is logged and
				// notified as missed.
				call.type = 3;
				call.incoming = transaction;
				addCall(call);
				// 180 Ringing carries a To tag so the caller can form the early dialog.
				Response ringing = messageFactory.createResponse(Response.RINGING, request);
				((ToHeader) ringing.getHeader(ToHeader.NAME))
						.setTag(Long.toHexString(System.nanoTime()));
				transaction.sendResponse(ringing);
				setState(call, SipCallSession.STATE_INCOMING);
			} else if (Request.CANCEL.equals(method) || Request.BYE.equals(method)) {
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
				Call call = findCall(request);
				if (call != null) {
					// A CANCEL or BYE for a call still ringing here also answers the original
					// INVITE with 487 Request Terminated.
					if (call.incoming != null && call.state == SipCallSession.STATE_INCOMING) {
						call.incoming.sendResponse(messageFactory.createResponse(Response.REQUEST_TERMINATED,
								call.incoming.getRequest()));
					}
					setState(call, SipCallSession.STATE_DISCONNECTED);
				}
			} else {
				// Every other method gets 405 Method Not Allowed.
				transaction.sendResponse(messageFactory.createResponse(Response.METHOD_NOT_ALLOWED, request));
			}
		} catch (Exception e) {
			Log.e(TAG, "request " + method + " failed", e);
		}
	}

	/** Stores a received text, tells the message screens and, unless its conversation is open, notifies the user. */
	private void receiveMessage(String from, String msg) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHandler.SMS_NUMBER, MyWuSdkUtils.getValidFormatNumber(from));
		values.put(DatabaseHandler.SENDER_NUMBER, from);
		values.put(DatabaseHandler.SMS_MSG, msg);
		values.put(DatabaseHandler.SMS_DATE, now());
		values.put(DatabaseHandler.SMS_SEND_RECEIVE, 0);
		DatabaseHandler.getInstance(this).insertSmsValues(DatabaseHandler.TABLE_SMS_LOG, values);
		sendBroadcast(new Intent(MyWuSdkConstants.UPDATE_MESSAGE_VIEW));
		sendBroadcast(new Intent(MyWuSdkConstants.UPDATE_LAST_MESSAGE_VIEW));
		// No notification is shown when UConnectUtils reports that number's conversation as open.
		if (!UConnectUtils.getUserStatus(MyWuSdkUtils.getValidFormatNumber(from))) {
			notify(1, "MESSAGES", from, msg, from);
		}
	}

	@Override
	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		ClientTransaction transaction = event.getClientTransaction();
		String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
		// Responses without a client transaction are ignored, as are provisional codes below 180,
		// such as 100 Trying.
		if (transaction == null || response.getStatusCode() < 180) {
			return;
		}
		try {
			// A message is logged only on a final response; a provisional one at 180 or above is
			// skipped.
			if (Request.MESSAGE.equals(method) && response.getStatusCode() >= 200) {
				messageSent(transaction, response.getStatusCode());
			} else if (Request.INVITE.equals(method)) {
				Call call = (Call) transaction.getApplicationData();
				if (response.getStatusCode() < 200) {
					setState(call, SipCallSession.STATE_EARLY);
				} else if (response.getStatusCode() < 300) {
					setState(call, SipCallSession.STATE_CONNECTING);
					Dialog dialog = event.getDialog();
					// A 2xx to an INVITE must be acknowledged with the INVITE's sequence number
					// from the CSeq. The call goes to CONNECTING, then to CONFIRMED once the ACK
					// is sent.
					dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
					setState(call, SipCallSession.STATE_CONFIRMED);
				} else {
					// Codes of 300 and above, such as 486 Busy Here, end the call.
					setState(call, SipCallSession.STATE_DISCONNECTED);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "response to " + method + " failed", e);
		}
	}

	private void messageSent(ClientTransaction transaction, int status) {
		// The values were stored on the transaction by sendMessage.
		ContentValues values = (ContentValues) transaction.getApplicationData();
		values.put(DatabaseHandler.SMS_DATE, now());
		values.put(DatabaseHandler.SMS_STATUS_CODE, status);
		DatabaseHandler.getInstance(this).insertSmsValues(DatabaseHandler.TABLE_SMS_LOG, values);
		sendBroadcast(new Intent(MyWuSdkConstants.UPDATE_MESSAGE_VIEW));
		sendBroadcast(new Intent(MyWuSdkConstants.UPDATE_LAST_MESSAGE_VIEW));
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		ClientTransaction transaction = event.getClientTransaction();
		if (transaction == null) {
			return;
		}
		Object data = transaction.getApplicationData();
		// The application data tells a message transaction from a call's: a message is logged with
		// 408 Request Timeout, and a call ends.
		if (data instanceof ContentValues) {
			messageSent(transaction, Response.REQUEST_TIMEOUT);
		} else if (data instanceof Call) {
			setState((Call) data, SipCallSession.STATE_DISCONNECTED);
		}
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
		Log.e(TAG, "SIP I/O error with " + event.getHost() + ":" + event.getPort());
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
