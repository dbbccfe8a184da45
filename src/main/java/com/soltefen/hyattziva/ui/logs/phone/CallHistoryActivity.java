/*
 * Shows the stored call log as a list and lets the user call a number back, add it to contacts,
 * delete one entry through a swipe panel, or clear every entry. onCreate builds the list from a
 * cursor returned by DatabaseHandler. onResume binds to the SIP service, clears the call
 * notification, marks the history as read and reloads through updateView. Every change to the data
 * ends in updateView, which swaps a fresh cursor into the adapter. Each row view carries two tags:
 * its ViewHolder under VIEW_HOLDER_ID, and its phone number as the plain tag, which the item click
 * reads to place a call.
 */
package com.soltefen.hyattziva.ui.logs.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.model.phone.CallHistory;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.SwipeDismissListViewTouchListener;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

@SuppressLint("NewApi")
public class CallHistoryActivity extends Activity {

	private final static String TAG = CallHistoryActivity.class.getSimpleName();

	private ListView listView;
	private CallHistoryAdapter callHistoryAdapter;
	private TextView txtView;
	private Button back;
	/**
	 * Set when the SIP service binding connects and cleared on disconnect. Item clicks pass it
	 * along as is, so it can still be null if a row is tapped before the binding completes.
	 */
	private ISipService service;
	private LinearLayout callHistorycomnHeader;
	/** for removing all history **/
	private ImageButton removeAllBtn;
	private SwipeDismissListViewTouchListener swipeDismissTouchListener;
	/**
	 * Holds the most recently created activity so other code can reach it through getInstance. It
	 * is assigned in onCreate and is not cleared anywhere in this class.
	 */
	private static CallHistoryActivity instance;
		
	public static CallHistoryActivity getInstance() {
		return instance;
	}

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_phone);
		
		callHistorycomnHeader = (LinearLayout) findViewById(R.id.callHistorycomnHeader);
		
		TextView historyHeader = (TextView) findViewById(R.id.history_header);
		removeAllBtn = (ImageButton) findViewById(R.id.histoty_btn);
		back = (Button) findViewById(R.id.historyback);
		txtView = (TextView) findViewById(R.id.call_hist);
		listView = (ListView) findViewById(R.id.hlistview);
		
		if(UCConstants.REQUIRED_CUSTOM_FONT)
			FontUtils.setTextViewFont(historyHeader, CallHistoryActivity.this);
		
		final LinearLayout callHistoryPhone = (LinearLayout) findViewById(R.id.callHistoryPhone);
		final ViewTreeObserver vto = callHistoryPhone.getViewTreeObserver();
		// Runs once, after the first layout pass, and then removes itself, so
		// setCallHistoryDrawables sees real widths and heights; before layout the views report a
		// size of zero. The removal method was renamed in API 16, which is why the SDK check picks
		// between the two names.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					callHistoryPhone.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					callHistoryPhone
							.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
				setCallHistoryDrawables();
			}
		});
		
		instance = this; 
		
		// The flag is set true while this screen exists, set true again on each resume, and reset
		// to false in onDestroy.
		UConnectUtils.setMissedCall(true);
		
		if(UCConstants.REQUIRED_CUSTOM_FONT)
		{
			FontUtils.setTextViewFont(txtView, CallHistoryActivity.this);
			FontUtils.setTextViewFont(back, CallHistoryActivity.this);
		}

		// The cursor is null if the query throws; the adapter then simply has no rows.
		Cursor cur = getCursor();
		callHistoryAdapter = new CallHistoryAdapter(CallHistoryActivity.this,
				R.layout.history_row_phone, cur);
		listView.setAdapter(callHistoryAdapter);
		addCallbackListeners();
		addSwiprControler();
	}
	
	private void addCallbackListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the number that bindView stored as the row's plain tag. The ViewHolder is
				// kept under a separate key, so the two tags do not overwrite each other.
				String num = (String) view.getTag();
				UConnectUtils.placeCallWithOptions(service,
						getApplicationContext(), num);
			}

		});
		
		removeAllBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fetches a fresh cursor only to test whether any row exists, so the confirmation
				// dialog appears only when at least one log is stored.
				Cursor callCursor = getCursor();
				if(callCursor.moveToNext()){
					showAlert();
				}				
			}
		});
	}
	
	/**
	 * Swipe-to-dismiss is attached only on API 11 and up. canDismiss records the position where
	 * the swipe started, and onDismiss uses that position rather than reverseSortedPositions. The
	 * row is not removed from the list; it only switches to its delete panel with Undo and Delete
	 * buttons.
	 */
	private void addSwiprControler(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){			
			swipeDismissTouchListener = new SwipeDismissListViewTouchListener(
					listView,
					new SwipeDismissListViewTouchListener.DismissCallbacks() {
						int childPosition;
						@Override
						public boolean canDismiss(int position) {
							childPosition = position;
							return true;
						}
		
						@Override
						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {
							Log.i(TAG, "onDismiss:");
							// ListView children cover only the visible rows, so the adapter
							// position is turned into a child index by subtracting the first
							// visible position. For example, position 12 with first visible
							// position 10 gives child 2.
							View v = listView.getChildAt(childPosition - listView.getFirstVisiblePosition());
		
							if (v != null) {
								((RelativeLayout) v.findViewById(R.id.callinitial_layout)).setVisibility(View.GONE);
								((RelativeLayout) v.findViewById(R.id.calldelete_layout)).setVisibility(View.VISIBLE);
							}
						}
					});
	
			listView.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return swipeDismissTouchListener.onTouch(v, event);
				}
			});
			// The swipe listener also needs the list's scroll events, which it receives through
			// the scroll listener it builds.
			listView.setOnScrollListener(swipeDismissTouchListener.makeScrollListener());
		}
	}
	
	/**
	 * Decodes each background bitmap at the view's measured size, so this must run after layout.
	 * The remove button gets a state list that shows the hover image while pressed and the plain
	 * delete image otherwise.
	 */
	protected void setCallHistoryDrawables() {

		StateListDrawable removeselector = new StateListDrawable();
		removeselector.addState(new int[] { android.R.attr.state_pressed },
				UConnectUtils.decodeBitmap(CallHistoryActivity.this.getResources(),
						R.drawable.delete_hover, removeAllBtn.getWidth(),
						removeAllBtn.getHeight()));
		// The empty state set matches every state, so it has to be added after the pressed entry;
		// otherwise it would always be chosen.
		removeselector.addState(new int[] {}, UConnectUtils.decodeBitmap(
				CallHistoryActivity.this.getResources(), R.drawable.delete,
				removeAllBtn.getWidth(), removeAllBtn.getHeight()));

		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			callHistorycomnHeader.setBackground(UConnectUtils.decodeBitmap(
					CallHistoryActivity.this.getResources(), R.drawable.comn_trans_header,
					callHistorycomnHeader.getWidth(),
					callHistorycomnHeader.getHeight()));
			removeAllBtn.setBackground(removeselector);
			back.setBackground(UConnectUtils.decodeBitmap(CallHistoryActivity.this.getResources(),
					R.drawable.back, back.getWidth(), back.getHeight()));
		} else {
			callHistorycomnHeader.setBackgroundDrawable(UConnectUtils
					.decodeBitmap(CallHistoryActivity.this.getResources(),
							R.drawable.comn_trans_header,
							callHistorycomnHeader.getWidth(),
							callHistorycomnHeader.getHeight()));
			removeAllBtn.setBackgroundDrawable(removeselector);
			back.setBackgroundDrawable(UConnectUtils.decodeBitmap(CallHistoryActivity.this.getResources(),
					R.drawable.back, back.getWidth(), back.getHeight()));
		}
	}	

	/**
	 * Any exception from the database is printed and turned into a null cursor, which is returned
	 * to the caller as is.
	 */
	private Cursor getCursor() {
		Cursor callCursor;
		try{
			callCursor = DatabaseHandler.getInstance(CallHistoryActivity.this).getAllLogs();
		}catch(Exception e){
			e.printStackTrace();
			callCursor = null;
		}
		return callCursor;
	}

	/**
	 * Caches a row's child views and the cursor's column indexes. Both are found once in newView
	 * and reused by bindView each time the row is recycled.
	 */
	static class ViewHolder {
		/** shows the call's number */
		TextView mNumber;
		/** shows the call's date */
		TextView mDate;
		/** opens the add-contact screen when clicked **/
		LinearLayout linear;
		/** layout hidden while the swipe delete layout is shown **/
		RelativeLayout initial;
		/** Linear layout showing call details **/
		LinearLayout callDetails;
		/** Contact Image */
		QuickContactBadge contactPicture;
		/* shows the contact name */
		TextView mContactName;
		public ImageView callType;
		/**
		 * These indexes come from the cursor that was current when the row was created. They stay
		 * valid only while later cursors keep the same column layout.
		 */
		Integer indexNumber;
		Integer indexType;
		Integer indexDate;

	}

	/**
	 * Passes empty from/to arrays to the base adapter, so all binding is done by hand in bindView.
	 * FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for changes.
	 */
	public class CallHistoryAdapter extends SimpleCursorAdapter {
		int layout;

		public CallHistoryAdapter(Context context, int layout, Cursor c) {

			super(context, layout, c, new String[] {}, new int[] {},
					FLAG_REGISTER_CONTENT_OBSERVER);
			this.layout = layout;
		}

		@Override
		public void bindView(View v, final Context ctx, Cursor callCursor) {
			super.bindView(v, ctx, callCursor);
			final ViewHolder viewHolder = (ViewHolder) v
					.getTag(R.id.VIEW_HOLDER_ID);
			final CallHistory call = new CallHistory();
			String phNumber = callCursor.getString(viewHolder.indexNumber);
			final int call_type = callCursor.getInt(viewHolder.indexType);
			String callDate = callCursor.getString(viewHolder.indexDate);

			if (phNumber != null) {
				// The lookup result is split on colons, and only its first part is used as the
				// displayed name.
				String[] details = UConnectUtils.getNameAndIdFromNumber(ctx,
						phNumber).split(":");
				call.setName(details[0]);
				Log.i(TAG, " Name : "+details[0]);
				viewHolder.mContactName.setText(details[0]);
			}
			call.setNumber(phNumber);

			call.setcallType(call_type);
			call.setDate(callDate);

			if(UCConstants.REQUIRED_CUSTOM_FONT)
			{
				FontUtils.setTextViewFont(viewHolder.mContactName, CallHistoryActivity.this);
				FontUtils.setTextViewFont(viewHolder.mNumber, CallHistoryActivity.this);
				FontUtils.setTextViewFont(viewHolder.mDate, CallHistoryActivity.this);
				
			}
			viewHolder.mNumber.setText(phNumber);
			viewHolder.mDate.setText(callDate);
			// Replaces the plain tag with the number for the list's item click handler; the
			// ViewHolder stays under its own key.
			v.setTag(phNumber);
			
			// Any call type other than incoming, outgoing or missed leaves the icon background
			// unchanged.
			if (call.getcallType() == CallLog.Calls.INCOMING_TYPE) {
				viewHolder.callType.setBackgroundResource(R.drawable.downarrow);
			} else if (call.getcallType() == CallLog.Calls.OUTGOING_TYPE) {
				viewHolder.callType.setBackgroundResource(R.drawable.uparrow);
			} else if (call.getcallType() == CallLog.Calls.MISSED_TYPE) {
				viewHolder.callType.setBackgroundResource(R.drawable.close_btn);
			}			
			// The click builds an insert-contact intent prefilled with this row's number and
			// looked-up name. The listener is set again on every bind, so it always captures the
			// CallHistory of the row currently shown.
			viewHolder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, call.getNumber());
					intent.putExtra(ContactsContract.Intents.Insert.NAME, call.getName());
					intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
					startActivity(intent);
					
				}
			});				
							
			addSwipeController(v,viewHolder.initial, call);			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View v = inflater.inflate(layout, parent, false);				
			final ViewHolder viewHolder = new ViewHolder();
			// The name TextView has the id number and the number TextView has the id type; keep
			// this pairing when editing the row layout.
			viewHolder.mContactName = (TextView) v.findViewById(R.id.number);
			viewHolder.linear = (LinearLayout) v.findViewById(R.id.call_img);
			viewHolder.mNumber = (TextView) v.findViewById(R.id.type);			
			viewHolder.mDate = (TextView) v.findViewById(R.id.date);
			viewHolder.initial = (RelativeLayout) v.findViewById(R.id.callinitial_layout);
			viewHolder.callDetails = (LinearLayout) v.findViewById(R.id.getDetails);
			viewHolder.contactPicture = (QuickContactBadge) v.findViewById(R.id.contact_picture);
			viewHolder.callType = (ImageView) v.findViewById(R.id.call_type_img);
			viewHolder.indexNumber = cursor.getColumnIndex(CallLogDB.CALL_NUMBER); // Get index
			viewHolder.indexType = cursor.getColumnIndex(CallLogDB.CALL_TYPE);
			viewHolder.indexDate = cursor.getColumnIndex(CallLogDB.CALL_DATE);

			v.setTag(R.id.VIEW_HOLDER_ID, viewHolder);
			return v;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds by action name, limited to this app's package; BIND_AUTO_CREATE starts the service
		// if it is not already running.
		Intent serviceIntent = new Intent("com.soltefen.hyattziva.service.SipService");
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		UConnectUtils.setMissedCall(true);
		clearCallNotifications();
		// Reloads on every resume, so calls logged while the screen was hidden show up.
		updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UConnectUtils.setMissedCall(false);
		// unbindService throws if the connection was never bound. Here that case is only logged.
		try {
			unbindService(connection);
		} catch (Exception e) {
			Log.w(TAG, "Unable to un bind", e);
		}
	}

	/**
	 * Cancels the notification posted with id 0, then marks the stored history as read through
	 * DatabaseHandler.
	 */
	public void clearCallNotifications() {
		Log.i(TAG, " clearCallNotifications ");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		DatabaseHandler.getInstance(this).updateCallHistoryToRead();
	}

	/**
	 * Posts its work to the UI thread, so callers on any thread can use it. It fetches a fresh
	 * cursor and shows the empty message when the cursor has no rows. It then hands the cursor to
	 * changeCursor, which closes the previous one.
	 */
	public void updateView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Cursor cur;
				try {
					cur = getCursor();
					// A null cursor falls into the else branch, so the empty message is hidden.
					if (cur != null && !cur.moveToNext()) {
						txtView.setVisibility(View.VISIBLE);
						txtView.setText(getString(R.string.call_history));
					} else {
						txtView.setText("");
						txtView.setVisibility(View.GONE);
					}
					callHistoryAdapter.changeCursor(cur);
					callHistoryAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e);
				}
			}
		});
	}
	
	/**
	 * Only OK deletes all rows and reloads the list; Cancel, the back key and a tap outside the
	 * dialog just dismiss it.
	 */
	private void showAlert(){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(CallHistoryActivity.this);
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("Do you want to clear call history?");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatabaseHandler.getInstance(CallHistoryActivity.this).deleteCallLogs();
				updateView();
			}
		});
		
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alert =  alertDialog.create();
		alert.show();
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
	
	}
	
	/**
	 * Called from every bindView, so the Undo and Delete handlers are rebound to the current row's
	 * CallHistory whenever a view is reused.
	 */
	private void addSwipeController(View v,final RelativeLayout initial,final CallHistory call){
		final RelativeLayout delete = (RelativeLayout) v.findViewById(R.id.calldelete_layout);						
		Button undo = (Button) v.findViewById(R.id.callundo);
		Button del = (Button) v.findViewById(R.id.calldelete);
		
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initial.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});
		
		del.setOnClickListener(new View.OnClickListener() {
								
			@Override
			public void onClick(View v) {
				// Deletes by the row's date text, which removes every stored row with the same
				// date string. With a null date nothing is deleted, but the list still reloads.
				if (call.getDate() != null) {
					DatabaseHandler.getInstance(CallHistoryActivity.this).deleteCallLogs(call.getDate());
				} 
				updateView();	
				// Both panels are reset because this view will be reused for another row after the
				// reload.
				initial.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});			
	}
}
