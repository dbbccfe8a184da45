/*
 * Runs a chat screen for one phone contact. It reads the contact's number and name from default
 * shared preferences, shows that number's stored SMS history in a list, and sends new text through
 * a bound SIP service. onResume binds the service, clears the list, resolves the display name and
 * starts GetSMSHistory. That task reads rows from DatabaseHandler on a background thread and swaps
 * them into the list in onPostExecute. Sent messages are appended locally and shown through
 * updateListView. The list, adapter, preferences, peer number and instance are static, so
 * getInstance, updateListView and updateView act on whichever screen ran onCreate last.
 */
package com.soltefen.hyattziva.ui.messages.phone;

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
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.model.phone.Message;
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

@SuppressLint("SimpleDateFormat")
public class SendMessage extends Activity{

	
	private TextView contName, contNumber;
	private Button send ;
	private EditText chatMsg;
	private String number;
	/**
	 * Both are static and are replaced by each onCreate, so the adapter and any static caller
	 * always see the most recently created screen's list.
	 */
	private static List<Message> mList;
	private static MessageAdapter mAdapter;
	private ListView listView;
	private static final String TAG = SendMessage.class.getSimpleName();
	private static SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	/**
	 * Peer number used by the adapter for the contact badge on received rows. It is set only once
	 * onResume has validated a number.
	 */
	private static String toContactNumber = "";
	private String originalNumber = "";
	private static SendMessage instance;
	/**
	 * Keeps service non-null only between connect and disconnect. sendNewMsg returns early while
	 * it is null, while the call button passes it on as it is.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,IBinder binder) {
			service = (ISipService.Stub.asInterface(binder));
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			service=null;
		}
	};
	ISipService service;
	IntentFilter message_filter = new IntentFilter();
	
	public static SendMessage getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg_phone);
		Log.i(TAG, "onCreate");
		
		instance = this;
		
		UConnectUtils.setSendScreen(true);
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=mPref.edit();
		
		// A broadcast with this action makes the receiver call updateView, which reloads the
		// history from the database.
		message_filter.addAction("com.soltefen.hyattziva.UPDATE_MESSAGE_VIEW");
		registerReceiver(update_message_view, message_filter);
		
		
		
		
		// Both preference values default to the empty string when absent. number is the one this
		// screen normalises and shows, while originalNumber is only used as the first field of
		// locally sent messages.
		number =  mPref.getString(getString(R.string.cont_num), "");
		originalNumber = mPref.getString(getString(R.string.original_num),"");
		
		if(number != "" && number != null){
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, true);
		}
		mList = new ArrayList<Message>();


		contName = (TextView)findViewById(R.id.send_cont_name);
		contNumber = (TextView)findViewById(R.id.send_cont_number);
		Button callContact = (Button)findViewById(R.id.call_contact);
		chatMsg = (EditText)findViewById(R.id.send_chat_input);
		send = (Button)findViewById(R.id.send_send_message);
		Button back= (Button)findViewById(R.id.send_back);

		// Instance of PhoneNumberFormattingTextWatcher
		PhoneNumberFormattingTextWatcher digitFormater = new PhoneNumberFormattingTextWatcher();
		// The watcher inserts formatting characters into the shown number, which is why sendNewMsg
		// strips separators before validating and sending.
		contNumber.addTextChangedListener(digitFormater);

		if(UCConstants.REQUIRED_CUSTOM_FONT){
			FontUtils.setTextViewFont(contName, this);
			FontUtils.setTextViewFont(contNumber, this);
			FontUtils.setTextViewFont(callContact, this);
			FontUtils.setTextViewFont(chatMsg, this);
			FontUtils.setTextViewFont(send, this);
			FontUtils.setTextViewFont(back, this);
		}
		
		
		mAdapter = new MessageAdapter();
		listView = (ListView)findViewById(R.id.send_list_msgs);
		listView.setAdapter(mAdapter);
		
		
		
		// Listeners
		callContact.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The number to call is read from preferences at click time, not from the shown
				// field, so nothing happens if that key is empty.
				String toCall = mPref.getString(getString(R.string.original_num), "");
				if(toCall != null && toCall.length()!=0){
					UConnectUtils.placeCallWithOptions(service, getApplicationContext(), toCall);
				}

			}
		});

		send.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendNewMsg();

			}
		});

		back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only the key-down of Enter sends and is consumed, so one press sends once. Every other
		// key returns false and keeps normal editing.
		chatMsg.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
		                (event.getAction() == KeyEvent.ACTION_DOWN)) {
		        	
		        	sendNewMsg();
		        	return true;
		        }
		        return false;
		    }
		});

		
	}

	
	@SuppressLint("SimpleDateFormat") @Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// An explicit package on the action intent limits the bind to this app's own service.
		// BIND_AUTO_CREATE starts the service if it is not running.
		Intent serviceIntent = new Intent("com.soltefen.hyattziva.service.SipService");
        serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		// Cleared before the asynchronous reload, so the list stays empty until GetSMSHistory
		// delivers.
		mList.clear();
		UConnectUtils.setSendScreen(true);
	
		String name =  mPref.getString(getString(R.string.cont_name), "");
		String msg =  mPref.getString("msg", "");
		
		
		// When a name and number were handed over, they are shown and the hand-off keys are
		// blanked. A later resume then depends on the number kept in this field.
		if(name != "" && number != ""){
			contName.setText(name);
			contNumber.setText(number);
			editor.putString(getString(R.string.cont_num), "");
			editor.putString(getString(R.string.cont_name), "");
			editor.commit();
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, true);
		}
		
		if(number != ""){
			contNumber.setText(number);
			// The name is looked up from the formatted text in the view, and "UnKnown" is shown
			// when the lookup yields nothing.
			String contactName = UConnectUtils.getNameDetailsByNumber(this, contNumber.getText().toString());
			if(contactName != null && contactName != ""){
				contName.setText(contactName);
			}else{
				contName.setText("UnKnown");
			}
			if(msg != ""){
				editor.putString("msg", "").commit();
			}
			
			editor.putString(getString(R.string.cont_name), "");
			editor.commit();
			number = MyWuSdkUtils.getValidFormatNumber(number);
			// History loads only for a non-empty value that UConnectUtils.isNumber accepts. The
			// same value becomes toContactNumber for received-row badges.
			if(!TextUtils.isEmpty(number) && UConnectUtils.isNumber(number)){
				toContactNumber = number;
				getSmsByNumber(number);
				UConnectUtils.setFLAG(number, true);
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Both calls share one try block, so if unregisterReceiver throws, unbindService is
			// skipped and only a warning is logged.
			unregisterReceiver(update_message_view);
			unbindService(connection);
		} catch (Exception e) {
			Log.w("ContactsActivity", "Unable to un bind", e);
		}
		UConnectUtils.setSendScreen(false);
		if(number != "" && number != null){
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UConnectUtils.setSendScreen(false);
		// Mirrors onResume: the screen flag and the per-number flag are turned off while hidden
		// and on again on return.
		if(number != "" && number != null){
			number = MyWuSdkUtils.getValidFormatNumber(number);
			UConnectUtils.setFLAG(number, false);
		}
	}
	

	private void getSmsByNumber(String number) {
		GetSMSHistory getSmsHistory = new GetSMSHistory();
		// passing the contact number whose SMS history is loaded.
		getSmsHistory.execute(number);
	}
	 
	/**
	 * Sends the typed text to the shown number with separators removed, for example "(555)
	 * 123-4567" becomes "5551234567". It stops silently on an invalid number, empty text or no
	 * service. A RemoteException is only printed, and the message is still appended to the list as
	 * sent and the input cleared.
	 */
	private void sendNewMsg() {

		String msg = chatMsg.getText().toString();
		String sendTo = contNumber.getText().toString();
		String num = PhoneNumberUtils.stripSeparators(sendTo);
		sendTo = PhoneNumberUtils.stripSeparators(sendTo);
		if(TextUtils.isEmpty(sendTo) || !UConnectUtils.isNumber(sendTo))return;
		if(TextUtils.isEmpty(msg))return;
		if(service == null)return;
		originalNumber = PhoneNumberUtils.stripSeparators(originalNumber);
		
		try {
			service.sendMessage(msg, sendTo, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// For a timestamp of now the elapsed time is about zero, so getDateFormat returns the
		// HH:mm:ss form here.
		String date = getDateFormat(new Date().getTime()) ;
		
		Log.i(TAG, "originalNumber: "+originalNumber);
		Log.i(TAG, "num: "+num);
		
		mList.add(new Message(originalNumber, num, msg, date,UCConstants.SEND_MESG_FLAG));
		chatMsg.setText("");
		updateListView();
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getDateFormat (long date) {

		SimpleDateFormat timeFormat =  new SimpleDateFormat("HH:mm:ss");
		String txtDate;

		// If more than 24 hours have passed, a relative span with minute resolution and
		// abbreviated month is shown. Otherwise only the clock time is shown, for example 3600000
		// ms ago gives "HH:mm:ss" of that moment.
		long elapsedMillis = System.currentTimeMillis() - date;

		// older than a day: relative time span, otherwise time of day
		if(elapsedMillis > DateUtils.DAY_IN_MILLIS){
			txtDate = (String) android.text.format.DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
		}else{

			txtDate = timeFormat.format(new Date(date));
		}
		return txtDate;
	}
	
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
	        Activity.INPUT_METHOD_SERVICE);
	    // Precondition: a view in the activity must hold focus, because getCurrentFocus supplies
	    // the window token.
	    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * One-shot loader, run through getSmsByNumber with the number as params[0]. It builds its own
	 * list off the main thread and touches mList only in onPostExecute.
	 */
	public class GetSMSHistory extends AsyncTask<String, Void, Boolean> {

		private List<Message> loadedMessages;

		public GetSMSHistory() {
			loadedMessages = new ArrayList<Message>();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String SMS_NUMBER = "sms_number";
			String SMS_MSG = "sms_msg";
			String SMS_DATE = "sms_date";
			String SMS_STATUS_CODE = "sms_status_code";
			String SMS_SEND_RECEIVE = "sms_send_receive";

			Cursor cursor = null;
			try {
				// specifying the column name
				cursor = DatabaseHandler.getInstance(SendMessage.this).getSmsLogs(params[0]);
				// Column indexes are resolved once by name so the loop reads each row without
				// repeated lookups.
				int number = cursor.getColumnIndex(SMS_NUMBER);
				int message = cursor.getColumnIndex(SMS_MSG);
				int date = cursor.getColumnIndex(SMS_DATE);
				int status = cursor.getColumnIndex(SMS_STATUS_CODE);
				int send_rece_flag = cursor.getColumnIndex(SMS_SEND_RECEIVE);
				// reading SMS history from the first record.
				cursor.moveToFirst();
				// For an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs and an empty history is shown.
				while (!cursor.isAfterLast()) {
					Message msg = new Message();
					int msgstatus = 0;
					int send_flag =0; 
					// reading number for each message.
					String phNumber = (cursor.getString(number));

					String msgText = (cursor.getString(message));

					String smsDate = cursor.getString(date);

					msgstatus = cursor.getInt(status);

					send_flag =  cursor.getInt(send_rece_flag);

					msg.setNumber(phNumber);
					msg.setMessage(msgText);
					msg.setDate(smsDate);
					// Only status codes 200 and 202 mark a row as sent. Every other code,
					// including 0 from an absent value, marks it unsent.
					if(msgstatus == 200 || msgstatus == 202)
						msg.setSendSMS(true);
					else
						msg.setSendSMS(false);
					msg.setSend_receive_flag(send_flag);
					loadedMessages.add(msg);

					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (SendMessage.this.getApplicationContext() != null) {
					// A reload that overlaps another replaces the list rather than adding to it.
					mList.clear();
					mList.addAll(loadedMessages);
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					// The task's own list is dropped after the copy because the instance is not
					// reused.
					loadedMessages.clear();
					loadedMessages = null;
				}

			}
		}

	}
	
	
	/**
	 * Caches row views under the R.id.VIEW_HOLDER_ID tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
	    TextView tomsg;
	    TextView todate;
	    TextView frommsg;
	    TextView fromdate;
	    RelativeLayout tolayout;
	    RelativeLayout fromlayout;
	    TextView emptyview;
	    TextView emptyfromview;
	    QuickContactBadge fromContactImg;
	    QuickContactBadge toContactImg;
	}
	
	private class MessageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Message getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is cleared or reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
		    if (convertView == null) {
		        convertView = getLayoutInflater().inflate(R.layout.msg_row_phone, parent, false);
		        holder = new ViewHolder();
		        holder.tomsg = (TextView)convertView.findViewById(R.id.tomsg);
				holder.todate = (TextView)convertView.findViewById(R.id.todate);
				holder.frommsg = (TextView)convertView.findViewById(R.id.frommsg);
				holder.fromdate = (TextView)convertView.findViewById(R.id.fromdate);
				holder.emptyview = (TextView)convertView.findViewById(R.id.emptyview);
				holder.tolayout = (RelativeLayout)convertView.findViewById(R.id.tolayout);
				holder.fromlayout = (RelativeLayout)convertView.findViewById(R.id.fromlayout);
				holder.emptyfromview = (TextView)convertView.findViewById(R.id.emptyfromview);
				holder.fromContactImg = (QuickContactBadge) convertView.findViewById(R.id.quickContactBadge1);
				holder.toContactImg = (QuickContactBadge) convertView.findViewById(R.id.quickContactBadge2);
			
		        convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
		    }
			
			// Fonts are applied on every bind, recycled rows included.
			if(UCConstants.REQUIRED_CUSTOM_FONT){
				FontUtils.setTextViewFont(holder.tomsg, SendMessage.this);
				FontUtils.setTextViewFont(holder.todate, SendMessage.this);
				FontUtils.setTextViewFont(holder.frommsg, SendMessage.this);
				FontUtils.setTextViewFont(holder.fromdate, SendMessage.this);
			}

			Message message = mList.get(position);

			// Rows flagged SEND_MESG_FLAG use the "from" layout with a badge for the row's own
			// number. Every other row uses the "to" layout with a badge for toContactNumber.
			if(message != null && message.getSend_receive_flag() == UCConstants.SEND_MESG_FLAG){

				holder.emptyview.setVisibility(View.VISIBLE);
				holder.tolayout.setVisibility(View.GONE);
				holder.fromlayout.setVisibility(View.VISIBLE);

				holder.emptyfromview.setVisibility(View.GONE);
				holder.emptyview.setVisibility(View.VISIBLE);

				holder.frommsg.setText(message.getMessage());
				holder.fromdate.setText(message.getDate());
				
				// Handling QuickContactBadge
				QuickContactHelper contactHelper =new QuickContactHelper(SendMessage.this, holder.fromContactImg, message.getNumber());
				contactHelper.addThumbnail();
				

			}else{

				holder.emptyview.setVisibility(View.GONE);
				holder.tolayout.setVisibility(View.VISIBLE);
				holder.fromlayout.setVisibility(View.GONE);

				holder.emptyfromview.setVisibility(View.VISIBLE);

				holder.tomsg.setText(message.getMessage());
				holder.todate.setText(message.getDate());
				
				// Handling QuickContactBadge
				QuickContactHelper contactHelper =new QuickContactHelper(SendMessage.this, holder.toContactImg, toContactNumber);
				contactHelper.addThumbnail();

			}
			
			return convertView;
		}
		
	}

	
	private BroadcastReceiver update_message_view = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.e(TAG, "update_message_view onReceive ================ "+action);
			// The action is matched case-insensitively against the same string the filter
			// registers.
			if (action.equalsIgnoreCase("com.soltefen.hyattziva.UPDATE_MESSAGE_VIEW")) {
				updateView();
			} 
		}
	};
	
	
	/**
	 * Synchronized on the activity. It empties the list at once and starts an asynchronous reload
	 * only when a number is known.
	 */
	public synchronized void updateView(){
		
		mList.clear();
		if(number != null && number != "")
			getSmsByNumber(number);
	}

	/**
	 * Posting to the main looper lets any thread call this. It does nothing before the first
	 * onCreate has created an adapter.
	 */
	public static void updateListView() {
		if (mAdapter != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
			    @Override
			    public void run() {
			    	mAdapter.notifyDataSetChanged();
			    }
			});

		}
	}
	
}//End of Class.
