/*
 * Shows the tablet list of SMS conversations and routes the user into the message fragments that
 * share the msgFrag container. GetSMSHistory reads every SMS log row from DatabaseHandler on a
 * background thread, looks up contact names, and then swaps the results into mList, which the
 * MessagesList adapter renders. Reloads start when the view is created, when an
 * UPDATE_LAST_MESSAGE_VIEW broadcast arrives, and after a row is deleted. Tapping a row or Compose
 * writes numbers to default shared preferences and replaces msgFrag with SendMessageTab or
 * NewMessageFragmentTab. On API 11 and later, swiping a row reveals a delete/undo panel instead of
 * removing the row. UConnectUtils' notified flag is true while the view is created or resumed and
 * false after pause or destroy.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.model.phone.Message;
import com.soltefen.hyattziva.ui.dialpad.tablet.SendMessageTab;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.SwipeDismissListViewTouchListener;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.utils.contacts.phone.QuickContactHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.sip.message.Response;

/**
 * Implements OnClickListener only for the Compose button; row, swipe and panel clicks use their
 * own listeners.
 */
public class MessageFragmentTab extends Fragment implements OnClickListener{

	
	private MainActivityTab activity;
	/**
	 * Static and set in onCreateView, so the row-click and Compose handlers depend on the view
	 * having been created first.
	 */
	private static SharedPreferences mPref;
	private static final String TAG = MessageFragmentTab.class.getSimpleName();
	/**
	 * Assigned in onCreateView; getInstance returns this one if set, otherwise a new fragment that
	 * is not stored here.
	 */
	private static MessageFragmentTab instance;
	private MessagesList messageAdapter;
	private Button compose;
	private TextView roamfreesms;
	private ListView listView;
	private PhoneNumberFormattingTextWatcher digitFormater;
	
	/**
	 * Backing list for the adapter; it is replaced only in onPostExecute on the UI thread, and
	 * positions in it match list positions one to one.
	 */
	private List<Message> mList = new ArrayList<Message>();
	
	IntentFilter lastMessageFilter = new IntentFilter();

	@Override
	public void onDetach(){
		super.onDetach();
		try {
			activity.unregisterReceiver(lastMessageReceiver);
		} catch (Exception e) {
			Log.w(TAG, "Exception >>>>>> " + e);
		}

		activity = null;
	}
	public static MessageFragmentTab getInstance(){
		return (instance==null) ? new MessageFragmentTab() : instance;
	} 

	/**
	 * Any matching broadcast triggers a full reload from the database rather than an incremental
	 * update.
	 */
	private final BroadcastReceiver lastMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(
					"com.soltefen.mecabo.UPDATE_LAST_MESSAGE_VIEW")) {
					updateView();
				}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivityTab) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// One formatter instance is shared by every row that shows a bare number.
		digitFormater=new PhoneNumberFormattingTextWatcher();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		View v = inflater.inflate(R.layout.list_message_tab, container, false);

		lastMessageFilter.addAction("com.soltefen.mecabo.UPDATE_LAST_MESSAGE_VIEW");
		// Registered again on each onCreateView and unregistered only in onDetach.
		activity.registerReceiver(lastMessageReceiver, lastMessageFilter);
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		UConnectUtils.setNotified(true);
		instance = this;
		messageAdapter = new MessagesList(getActivity());
		listView = (ListView)v.findViewById(R.id.listview_message_tab);
		listView.setAdapter(messageAdapter);
		compose = (Button)v.findViewById(R.id.compose);
		roamfreesms = (TextView)v.findViewById(R.id.roamfreesms);
		compose.setOnClickListener(this);
		if(UCConstants.REQUIRED_CUSTOM_FONT==true) {
			FontUtils.setTextViewFont(compose, getActivity());
			FontUtils.setTextViewFont(roamfreesms, getActivity());
		}
		
		// The tapped position indexes mList directly because getItemId and getItem map positions
		// one to one.
		listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						
						Message msg = mList.get(pos);
						// Both numbers are committed before the transaction, so the values are
						// already in preferences when SendMessageTab is shown.
						Editor edit = mPref.edit();
			            edit.putString(getString(R.string.cont_num),msg.getNumber());
			            edit.putString(getString(R.string.original_num),msg.getOriginalNumber());
			            edit.commit();
						
						SendMessageTab sendMessageTab = new SendMessageTab();
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();

						getFragmentManager().popBackStack();

						transaction.replace(R.id.msgFrag, sendMessageTab);
						transaction.commit();
						
					}
				});
        
         
        // Swipe-to-reveal needs API 11; on older devices rows have no way to show the delete
        // panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        {
		SwipeDismissListViewTouchListener swipeDismissTouchListener =
		        new SwipeDismissListViewTouchListener(
		                listView,
		                new SwipeDismissListViewTouchListener.DismissCallbacks() {
		                	
		                	// Row last offered for dismissal; its delete panel is shown on dismiss
		                	int childPosition;
		                	
		                    @Override
		                    public boolean canDismiss(int position) {
		                        childPosition = position;
		                        return true;
		                    }
		                    
		                    
		                    
		                    @Override
		                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                        
		                    	// Converts the adapter position to a visible child index; for
		                    	// example, position 12 with first visible position 9 gives child
		                    	// 3. The row stays in the list, and only its panels are swapped.
		                    	View v = listView.getChildAt(childPosition - listView.getFirstVisiblePosition());
		                    	RelativeLayout initial = (RelativeLayout) v.findViewById(R.id.initial_layout);
				    			RelativeLayout delete_layout = (RelativeLayout) v.findViewById(R.id.delete_layout);
		                    	
		                    	initial.setVisibility(View.GONE);
								delete_layout.setVisibility(View.VISIBLE);
		                    }
		                });
		
		// Forwards touches to the swipe helper; its return value lets it consume horizontal
		// swipes.
		listView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return swipeDismissTouchListener.onTouch(view, motionEvent);
			}
		});
		// The helper's scroll listener is installed alongside its touch handling.
		listView.setOnScrollListener(swipeDismissTouchListener.makeScrollListener());
		}
        
		// Initial load; the result arrives later in onPostExecute.
		new GetSMSHistory().execute("");
		
		return v;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated===");
        Bundle arguments = getArguments();
        
        Log.i(TAG, " Bundle==="+arguments);
		// A non-null bundle must contain the conversation_details key, because a missing key makes
		// getString return null before equalsIgnoreCase is called. When the key matches, the same
		// bundle is passed on to SendMessageTab.
		if(arguments != null && arguments.getString("conversation_details").equalsIgnoreCase("conversation_details")){
		
			SendMessageTab frag = new SendMessageTab();
		    frag.setArguments(arguments);
		    FragmentTransaction transaction = getFragmentManager().beginTransaction();
		    getFragmentManager().popBackStack();
		    transaction.replace(R.id.msgFrag, frag);
		    transaction.commit();
		
		}
    }
	
	/**
	 * Replaces the msgFrag container with an EmptyMessageFragmentTab using a fade transition.
	 */
	protected void deleteFragmentTransaction(){
		
		EmptyMessageFragmentTab chatFragment = new EmptyMessageFragmentTab();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.msgFrag, chatFragment, null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set back to true here because onPause clears the flag.
		UConnectUtils.setNotified(true);
		Log.i(TAG, "onResume========");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UConnectUtils.setNotified(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		UConnectUtils.setNotified(false);
	}
	
	/**
	 * Rows are collected in loadedMessages off the UI thread and copied into mList only in
	 * onPostExecute, so the adapter never reads a half-built list.
	 */
	public class GetSMSHistory extends AsyncTask<String, Void, Boolean> {
		
		List<Message> loadedMessages = new ArrayList<Message>();
		@Override
		protected synchronized Boolean doInBackground(String... params) {
			
			Cursor smsCursor = null;

			// Column names in the SMS log table returned by getAllSmsLogs.
			final String SMS_NUMBER = "sms_number";
			final String SMS_MSG = "sms_msg";
			final String SMS_DATE = "sms_date";
			final String SMS_STATUS_CODE = "sms_status_code";
			final String SENDER_NUMBER = "sender_number";

			try {
				smsCursor = DatabaseHandler.getInstance(activity).getAllSmsLogs();

				int number = smsCursor.getColumnIndex(SMS_NUMBER);
				int originalNum = smsCursor.getColumnIndex(SENDER_NUMBER);
				int message = smsCursor.getColumnIndex(SMS_MSG);
				int date = smsCursor.getColumnIndex(SMS_DATE);
				int status = smsCursor.getColumnIndex(SMS_STATUS_CODE);
				// Walk the log from the newest entry to the oldest
				smsCursor.moveToLast();
				// For an empty cursor, isBeforeFirst is true, so the loop is skipped and an empty
				// list is produced.
				while (!smsCursor.isBeforeFirst()) {
					
					Message msg = new Message();

					String phNumber = smsCursor.getString(number);
					String msg_txt = smsCursor.getString(message);
					String date_sms = smsCursor.getString(date);
					int status_code = smsCursor.getInt(status);
					String oriNum = smsCursor.getString(originalNum);
					Log.i(TAG, " original num "+oriNum+" PhNum: "+phNumber +" Txt: "+msg_txt+"Size :"+mList.size());

					if(phNumber!=null){
						
						// Each row with a number triggers one contacts query on this background
						// thread; when there is no match, the name is an empty string.
						msg.setUserName(getNameDetailsByNumber(phNumber));
						Log.e(TAG, " calling  getNameDetailsByNumber"+msg.getUserName());
						msg.setNumber(phNumber);
					}
					msg.setNumber(phNumber);
					msg.setMessage(msg_txt);
					msg.setDate(date_sms);
					msg.setOriginalNumber(oriNum);
					// SIP status 200 or 202 marks the message as sent; any other code, such as
					// 404, marks it as not sent.
					if((status_code == Response.OK) || (status_code == Response.ACCEPTED)){
						msg.setSendSMS(true);
					}
					else{
						msg.setSendSMS(false);
					}
					
					loadedMessages.add(msg);
					Log.i(TAG, "msg_number: "+phNumber +" msg_date: "+msg_txt+"date: "+date_sms);
					smsCursor.moveToPrevious();
					
				}
				// Every path returns true. If an exception occurs partway through, the rows read
				// so far are still shown, and the cursor is closed in finally.
				return true;

			} catch (Exception e) {
				if (smsCursor != null) {
					smsCursor.close();
					return true;
				}
			} finally {
				if (smsCursor != null) {
					smsCursor.close();
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips the update when the fragment is no longer attached to an activity.
			if (result == true && getActivity() != null) {
				
				mList.clear();
				mList.addAll(loadedMessages);
				updateListView();
				loadedMessages.clear();
				// Each task instance is used only once, so its buffer is dropped after being
				// copied.
				loadedMessages = null;
				Log.i(TAG, "onPostExecute ===="+mList.size());
				// With no history at all, the screen switches straight to composing a new message.
				if(mList.size() == 0){
					NewMessageFragmentTab newMessageFragment = new NewMessageFragmentTab();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					getFragmentManager().popBackStack();
					transaction.replace(R.id.msgFrag, newMessageFragment);
					transaction.commit();
				}
				
			}
		}
	}
	
	/**
	 * Queries the phone lookup provider for the number and returns the display name from the last
	 * matching row; it returns an empty string when there is no match or the cursor is null.
	 */
	private String getNameDetailsByNumber(String number)
	{
		String name = "";
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME };
        Cursor people =
        getActivity().getContentResolver().query(uri, projection,PhoneLookup.NUMBER+" = ?" , new String[]{number}, null);

		if(people != null && people.moveToLast())
		{
			int indexName = people.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			name = people.getString(indexName);
			people.close();
			
		}
		else{
			if (people != null) {
				people.close();
			}
			Log.e(TAG, " Cursor is null ");
		}

		return name;
	}
	
	/**
	 * Posts the adapter refresh to the UI thread; when already on the UI thread, runOnUiThread
	 * runs it immediately.
	 */
	private synchronized void updateListView(){
        
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				messageAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	
	 /**
	  * Reads mList live on every call, so it reflects whatever list onPostExecute last set.
	  */
	 private class MessagesList extends BaseAdapter {
			private LayoutInflater inflater = null;

			public MessagesList(Context context) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public int getCount() {
				return mList.size();
			}
               
			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				
				// Reuses convertView when the list offers one and inflates a new row only when it
				// does not.
				if (v == null)
					v = inflater.inflate(R.layout.message_row_tab, null);
				
				TextView mFrom = (TextView) v.findViewById(R.id.msg_number);
				TextView mBody = (TextView) v.findViewById(R.id.msg_body);
				TextView mDate = (TextView) v.findViewById(R.id.msg_date);
				if(UCConstants.REQUIRED_CUSTOM_FONT==true) {
					FontUtils.setTextViewFont(mFrom, getActivity());
					FontUtils.setTextViewFont(mBody, getActivity());
					FontUtils.setTextViewFont(mDate, getActivity());
				}
				final QuickContactBadge contImage = (QuickContactBadge)v.findViewById(R.id.contImage);
				
				final RelativeLayout initial = (RelativeLayout) v.findViewById(R.id.initial_layout);
				final RelativeLayout delete_layout = (RelativeLayout) v.findViewById(R.id.delete_layout);
				Button delete = (Button) v.findViewById(R.id.fragment_message_delete_button);
				Button undo = (Button) v.findViewById(R.id.undo);

				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

				final LinearLayout addContactIcon = (LinearLayout)v.findViewById(R.id.imgicon1);
				
				
				if(mList!=null && mList.size()>0) {
					Message message = mList.get(position);
					if(message != null){

						// Both tags hold the row position, which the click handlers parse back to
						// index mList.
						addContactIcon.setTag(position);
						delete.setTag(position);
						

						// A stored contact name is preferred; otherwise the number is shown
						// through the shared phone-number formatter.
						if(message.getUserName()!=null && message.getUserName() !="") {
							mFrom.setText(message.getUserName());
							Log.i(TAG, " Name==="+message.getUserName());
						}else {
							mFrom.addTextChangedListener(digitFormater);
							mFrom.setText(message.getNumber());
						}
						mBody.setText(message.getMessage());
						mDate.setText(message.getDate());
						new QuickContactHelper(getActivity(), contImage, message.getNumber()).addThumbnail();

					}
				}
				
				// Undo only swaps the panels back and leaves the data unchanged.
				undo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						initial.setVisibility(View.VISIBLE);
						delete_layout.setVisibility(View.GONE);
					}
				});
				
				// Deletes every log entry for the row's number and starts an asynchronous reload.
				// The immediate updateListView call redraws the list that is still current until
				// that reload finishes. When UConnectUtils reports the flag and this number's
				// status, the flag is cleared and whatever fragment occupies msgFrag is removed.
				delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int position = Integer.parseInt(v.getTag().toString());
						Message swipeMsg = mList.get(position);
						Log.e(TAG, "Number :"+swipeMsg.getNumber());
						if (swipeMsg != null) {
							
							DatabaseHandler.getInstance(activity).deleteSmsLogs(swipeMsg.getNumber());
						
							new GetSMSHistory().execute("");
						
						}
						updateListView();
						
						if((UConnectUtils.isFLAG())&&(UConnectUtils.getUserStatus(swipeMsg.getNumber()))){
							Log.e(TAG, "number contains=====");
							UConnectUtils.setFLAG(swipeMsg.getNumber(), false);
							Fragment msgFrag = getFragmentManager().findFragmentById(R.id.msgFrag);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							if(msgFrag!=null){
							ft.remove(msgFrag);
							ft.commit();
							}
						}
						
						initial.setVisibility(View.VISIBLE);
						delete_layout.setVisibility(View.GONE);
					}
				});
				
				// Opens the system insert-contact screen, prefilled with the row's number and
				// name.
				addContactIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						int position = Integer.parseInt(v.getTag().toString());
						Message msgDetails = mList.get(position);
						
						Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
	    					intent.putExtra(ContactsContract.Intents.Insert.PHONE, msgDetails.getNumber());
	    					intent.putExtra(ContactsContract.Intents.Insert.NAME,msgDetails.getUserName());
	    					intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
	    					startActivity(intent); 
						
					}
				});
				return v;
			}

		}


	



	@Override
	public void onClick(View v) {
		
		// Only Compose is handled. It clears the stored contact number so that the new-message
		// screen starts without a recipient.
		switch (v.getId()) {
		
			case R.id.compose:
				
				mPref.edit().putString(getString(R.string.cont_num), "").commit();
				NewMessageFragmentTab newMessageFragment = new NewMessageFragmentTab();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				getFragmentManager().popBackStack();

				transaction.replace(R.id.msgFrag, newMessageFragment);
				transaction.commit();
				break;

			default:
				break;
		}
		
	}
	
	/**
	 * Starts a fresh GetSMSHistory on the UI thread; an AsyncTask instance can run only once, so
	 * each reload creates a new one.
	 */
	public synchronized void updateView(){
        
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new GetSMSHistory().execute("");
				
			}
		});
		
	}
}
