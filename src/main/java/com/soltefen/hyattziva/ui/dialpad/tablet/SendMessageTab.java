/*
 * Shows the text conversation with one phone number on a tablet screen: it finds the number in
 * preferences or the FIELD_FROM argument, loads the stored history for it off the UI thread, and
 * sends new messages through the bound SIP service. History and rows sent from this screen share
 * the static mList, and the static mAdapter draws each entry as a sent or received bubble. An
 * UPDATE_MESSAGE_VIEW broadcast, handled between onAttach and onDetach, clears and reloads the
 * list. The screen flags its number as open while it has a view and clears that flag in onDestroy.
 */
package com.soltefen.hyattziva.ui.dialpad.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.model.phone.Message;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.MyWuSdkUtils;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.utils.contacts.phone.QuickContactHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sip.message.Response;

@SuppressWarnings("deprecation")
public class SendMessageTab extends Fragment {

	private static final String TAG = "SendMessageTab";

	/**
	 * Set in onCreateView; it is static, so onResume and later instances read whatever the last
	 * created view stored.
	 */
	private static SharedPreferences mPref;
	/**
	 * Backs the adapter. onResume and updateView clear it, GetSMSHistory replaces its contents,
	 * and sendNewMsg appends to it.
	 */
	private static List<Message> mList;

	/**
	 * Assigned only in onCreateView, so it points at the last fragment whose view was built.
	 */
	private static SendMessageTab instance;

	private ISipService service;
	private ListView listView;
	/**
	 * Static so the static updateListView can notify it without holding a fragment.
	 */
	private static MessageAdapter mAdapter;
	private TextView contName, contNumber;
	private EditText chatMsg;
	private Button send;
	private MainActivityTab activity;
	private String number;
	/**
	 * Read from preferences and stored as the sender field of every message sent from this screen.
	 */
	private String originalNumber = "";
	/**
	 * Set in onResume to the formatted conversation number, and used for the thumbnail on received
	 * rows.
	 */
	private static String toContactNumber = "";

	/**
	 * A fresh fragment made here is not stored; instance changes only when a view is created.
	 */
	public static SendMessageTab getInstance() {
		return instance == null ? new SendMessageTab() : instance;
	}

	/**
	 * Fills service when the SipService binding connects and clears it on disconnect. Until then
	 * sendNewMsg sees null and does not send.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	public SendMessageTab() {
		// Required empty public constructor
	}

	/**
	 * The host must be a MainActivityTab, or the cast throws. The binding and receiver set up here
	 * are released in onDetach on the same activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivityTab) activity;
		this.activity.bindService(
				new Intent(getActivity(), SipService.class), connection,
				Context.BIND_AUTO_CREATE);

		this.activity.registerReceiver(update_message_view, new IntentFilter(
				"com.soltefen.hyattziva.UPDATE_MESSAGE_VIEW"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters and unbinds the objects registered in onAttach, then drops both references.
		activity.unregisterReceiver(update_message_view);
		activity.unbindService(connection);
		activity = null;
		service = null;
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setTheme(android.R.style.Theme_Holo_Light);
		View v = inflater.inflate(R.layout.sendmsg_tab, container, false);
		UConnectUtils.setSendScreen(true);
		instance = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Takes the number from preferences first; a FIELD_FROM argument overrides it, and an
		// argument bundle without that key keeps the preference value.
		number = mPref.getString(getString(R.string.cont_num), "");
		if (getArguments() != null) {
			number = getArguments().getString("FIELD_FROM", number);
		}
		originalNumber = mPref.getString(getString(R.string.original_num), "");
		// The formatted number is flagged as open here, and onDestroy clears the flag for the same
		// formatted form.
		if (number != "" && number != null) {
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, true);
		}
		mList = new ArrayList<Message>();
		contName = (TextView) v.findViewById(R.id.send_cont_name);
		contNumber = (TextView) v.findViewById(R.id.send_cont_number);
		chatMsg = (EditText) v.findViewById(R.id.send_chat_input);
		send = (Button) v.findViewById(R.id.send_send_message);
		// The number view shows digits with separators; sendNewMsg strips them again before
		// sending.
		final PhoneNumberFormattingTextWatcher digitFormater = new PhoneNumberFormattingTextWatcher();
		contNumber.addTextChangedListener(digitFormater);

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(contName, getActivity());
			FontUtils.setTextViewFont(contNumber, getActivity());
			FontUtils.setTextViewFont(chatMsg, getActivity());
			FontUtils.setTextViewFont(send, getActivity());
		}
		mAdapter = new MessageAdapter();
		listView = (ListView) v.findViewById(R.id.send_list_msgs);
		listView.setAdapter(mAdapter);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendNewMsg();
			}
		});

		// Only the ENTER key-down sends and is consumed, so key-up and other keys reach the
		// EditText as usual.
		chatMsg.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean returnVal = false;
				final int action = event.getAction();
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& action == KeyEvent.ACTION_DOWN) {
					returnVal = true;
					sendNewMsg();
				}
				return returnVal;
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Emptied first, so the list stays blank until GetSMSHistory delivers the reload.
		mList.clear();
		UConnectUtils.setSendScreen(true);
		SharedPreferences.Editor editor = mPref.edit();
		String name = mPref.getString(getString(R.string.cont_name), "");
		String msg = mPref.getString("msg", "");

		// A name and number in preferences act as a one-shot handoff: they are shown, and the
		// stored keys are blanked so a later resume does not reuse them.
		if (name != "" && number != "") {
			contName.setText(name);
			contNumber.setText(number);
			editor.putString(getString(R.string.cont_num), "");
			editor.putString(getString(R.string.cont_name), "");
			editor.commit();
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, true);

		}

		if (number != "") {
			contNumber.setText(number);
			// Looks up the contact name from the displayed number, showing UnKnown when the lookup
			// gives null or empty.
			String contactName = MyWuSdkUtils.getNameDetailsByNumber(
					getActivity(), contNumber.getText().toString());
			if (contactName != null && contactName != "") {
				contName.setText(contactName);
			} else {
				contName.setText("UnKnown");
			}
			if (msg != "") {
				Date currentDate = new Date();
				getDateFormat(currentDate.getTime());
				editor.putString("msg", "").commit();
			}
			editor.putString(getString(R.string.cont_name), "");
			editor.commit();
			number = MyWuSdkUtils.getValidFormatNumber(number);
			// History loads only for a non-empty number that UConnectUtils.isNumber accepts.
			if (!TextUtils.isEmpty(number) && UConnectUtils.isNumber(number)) {
				toContactNumber = number;
				getSmsByNumber(number);
				UConnectUtils.setFLAG(number, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UConnectUtils.setSendScreen(false);
		if (number != "" && number != null) {
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, false);
		}
	}

	/**
	 * Every call starts a new AsyncTask, and each finished task replaces mList with its own rows.
	 */
	private void getSmsByNumber(String number) {
		new GetSMSHistory().execute(number);
	}

	/**
	 * Sends the typed text to the displayed number with separators removed, so "(555) 123-4567"
	 * goes out as "5551234567". Nothing happens unless the number is non-empty and numeric, the
	 * text is non-empty and the service is bound.
	 */
	private void sendNewMsg() {
		String msg = chatMsg.getText().toString();
		String sendTo = contNumber.getText().toString();
		String num = PhoneNumberUtils.stripSeparators(sendTo);
		sendTo = PhoneNumberUtils.stripSeparators(sendTo);

		if (!TextUtils.isEmpty(sendTo) && UConnectUtils.isNumber(sendTo)
				&& !TextUtils.isEmpty(msg) && service != null) {
			try {
				service.sendMessage(msg, sendTo, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID);
				chatMsg.getText().clear();
				Date currentDate = new Date();
				String date = getDateFormat(currentDate.getTime());
				// The sent message is added locally with SEND_MESG_FLAG and the current time, so
				// it shows at once without a database reload.
				mList.add(new Message(originalNumber, num, msg, date,
						UCConstants.SEND_MESG_FLAG));
			} catch (RemoteException e) {
				// When the remote call fails, the text stays in the input and no row is added, but
				// the list is still refreshed below.
				Log.e(TAG, "Not able to send message");
			}
			updateListView();
		}
	}

	/**
	 * Hides the keyboard for whichever view has focus; when nothing has focus it does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Reads the stored message rows on a background thread into loadedMessages and hands them to
	 * mList on the UI thread in onPostExecute.
	 */
	public class GetSMSHistory extends AsyncTask<String, Void, Boolean> {

		ArrayList<Message> loadedMessages = new ArrayList<Message>();

		@Override
		protected Boolean doInBackground(String... params) {
			final String SMS_NUMBER = "sms_number";
			final String SMS_MSG = "sms_msg";
			final String SMS_DATE = "sms_date";
			final String SMS_STATUS_CODE = "sms_status_code";
			final String SMS_SEND_RECEIVE = "sms_send_receive";

			Cursor smsCursor = null;
			try {
				smsCursor = DatabaseHandler.getInstance(activity).getSmsLogs(
						params[0]);
				// Column indexes are looked up by name once, before the row loop.
				int number = smsCursor.getColumnIndex(SMS_NUMBER);
				int message = smsCursor.getColumnIndex(SMS_MSG);
				int date = smsCursor.getColumnIndex(SMS_DATE);
				int status = smsCursor.getColumnIndex(SMS_STATUS_CODE);
				int send_rece_flag = smsCursor.getColumnIndex(SMS_SEND_RECEIVE);

				smsCursor.moveToFirst();
				while (smsCursor.isAfterLast() == false) {
					Message msg = new Message();
					String phNumber = smsCursor.getString(number);
					String msgText = smsCursor.getString(message);
					String smsDate = smsCursor.getString(date);
					int msgstatus = smsCursor.getInt(status);
					int send_flag = smsCursor.getInt(send_rece_flag);
					msg.setNumber(phNumber);
					msg.setMessage(msgText);
					msg.setDate(smsDate);
					// A stored SIP status of 200 (OK) or 202 (ACCEPTED) marks the message as sent;
					// any other code marks it as not sent.
					if (msgstatus == Response.OK || msgstatus == Response.ACCEPTED) {
						msg.setSendSMS(true);
					} else {
						msg.setSendSMS(false);
					}
					msg.setSend_receive_flag(send_flag);
					loadedMessages.add(msg);
					smsCursor.moveToNext();
				}
			} catch (Exception e) {

				// Any failure, including a null cursor, is only printed, and rows read before it
				// are still delivered.
				e.printStackTrace();

			} finally {

				if (smsCursor != null) {
					smsCursor.close();
				}

			}
			// The result is always true, so onPostExecute applies whatever was loaded.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Results are dropped when the fragment is no longer attached.
				if (getActivity() != null) {
					// A reload that overlaps another replaces the list rather than adding to it.
					mList.clear();
					mList.addAll(loadedMessages);
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					loadedMessages.clear();
					// Nulling the buffer ties each task instance to a single run.
					loadedMessages = null;
				}
			}
		}
	}

	/**
	 * Reads the shared static mList directly and uses the row position as the item id.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated once and reused, with their subviews cached in a ViewHolder
			// stored under the VIEW_HOLDER_ID tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.msg_row_tab, parent, false);
				holder = new ViewHolder();
				holder.tomsg = (TextView) convertView.findViewById(R.id.tomsg);
				holder.todate = (TextView) convertView
						.findViewById(R.id.todate);
				holder.frommsg = (TextView) convertView
						.findViewById(R.id.frommsg);
				holder.fromdate = (TextView) convertView
						.findViewById(R.id.fromdate);
				holder.emptyview = (TextView) convertView
						.findViewById(R.id.emptyview);
				holder.tolayout = (RelativeLayout) convertView
						.findViewById(R.id.tolayout);
				holder.fromlayout = (RelativeLayout) convertView
						.findViewById(R.id.fromlayout);
				holder.emptyfromview = (TextView) convertView
						.findViewById(R.id.emptyfromview);
				holder.fromContactImg = (QuickContactBadge) convertView
						.findViewById(R.id.quickContactBadge1);
				holder.toContactImg = (QuickContactBadge) convertView
						.findViewById(R.id.quickContactBadge2);
				holder.sendFromDeliver = (ImageView) convertView
						.findViewById(R.id.sendfromdeliver);
				convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
			} else {
				holder = (ViewHolder) convertView
						.getTag(R.id.VIEW_HOLDER_ID);
			}
			if (UCConstants.REQUIRED_CUSTOM_FONT) {
				FontUtils.setTextViewFont(holder.tomsg, getActivity());
				FontUtils.setTextViewFont(holder.todate, getActivity());
				FontUtils.setTextViewFont(holder.frommsg, getActivity());
				FontUtils.setTextViewFont(holder.fromdate, getActivity());
			}

			Message message = null;
			if (position <= mList.size()) {
				message = mList.get(position);
			}

			if (message != null) {

				// Rows sent from here fill the from-layout with the message's own number as
				// thumbnail; all other rows fill the to-layout with toContactNumber's thumbnail.
				if (message.getSend_receive_flag() == UCConstants.SEND_MESG_FLAG) {
					holder.emptyview.setVisibility(View.VISIBLE);
					holder.tolayout.setVisibility(View.GONE);
					holder.fromlayout.setVisibility(View.VISIBLE);
					holder.emptyfromview.setVisibility(View.GONE);
					holder.emptyview.setVisibility(View.VISIBLE);
					holder.frommsg.setText(message.getMessage());
					holder.fromdate.setText(message.getDate());
					holder.sendFromDeliver.setVisibility(View.GONE);

					new QuickContactHelper(getActivity(),
							holder.fromContactImg, message.getNumber())
							.addThumbnail();

				} else {
					holder.emptyview.setVisibility(View.GONE);
					holder.tolayout.setVisibility(View.VISIBLE);
					holder.fromlayout.setVisibility(View.GONE);
					holder.emptyfromview.setVisibility(View.VISIBLE);
					holder.tomsg.setText(message.getMessage());
					holder.todate.setText(message.getDate());
					new QuickContactHelper(getActivity(), holder.toContactImg,
							toContactNumber).addThumbnail();
				}
			}

			return convertView;
		}
	}

	/**
	 * Runs on the UI thread, empties the list and reloads history for the current number. It needs
	 * an attached activity and is triggered by the broadcast receiver.
	 */
	public synchronized void updateView() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mList.clear();
				if (number != null && number != "") {
					getSmsByNumber(number);
				}

			}
		});
	}

	/**
	 * Posts the refresh to the main looper, so it can be called from any thread; it does nothing
	 * before an adapter exists.
	 */
	public static synchronized void updateListView() {
		if (mAdapter != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "Handler...send...");
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String getDateFormat(long date) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
		String timestamp = null;
		// Older than a day: show a relative time span instead of the time
		if (System.currentTimeMillis() - date > DateUtils.DAY_IN_MILLIS) {
			int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
			timestamp = (String) DateUtils.getRelativeTimeSpanString(
					date,
					System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS, flags);
		} else {
			timestamp = dateFormatter.format(new Date(date));
		}
		return timestamp;
	}

	/**
	 * Caches one row's subviews so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView tomsg, todate, frommsg, fromdate, emptyview, emptyfromview;
		RelativeLayout tolayout, fromlayout;
		QuickContactBadge fromContactImg, toContactImg;
		ImageView sendFromDeliver;

	}

	/**
	 * Registered in onAttach. It reloads the conversation only when the incoming action matches
	 * UPDATE_MESSAGE_VIEW, ignoring case.
	 */
	private BroadcastReceiver update_message_view = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"com.soltefen.hyattziva.UPDATE_MESSAGE_VIEW")) {
				updateView();
			}
		}
	};
}
