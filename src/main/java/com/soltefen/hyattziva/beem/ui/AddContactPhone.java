/*
 * Lets the user search a remote user directory by name and add a chosen result to the XMPP roster.
 * A search starts from the search button or the Enter key. searchBuddy checks the input, then
 * SearchAsync runs an HTTP GET off the main thread, turns the JSON array into UserContacts rows in
 * mListUsers, and AddContactAdapter renders that list. jidsList holds roster JIDs, which are used
 * both to mark results that are already contacts and to decide whether the add dialog offers OK.
 * The IXmppFacade binder arrives only after onResume binds the service, so addContact does nothing
 * until that connection has completed.
 */
package com.soltefen.hyattziva.beem.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.XmppFacade;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;
import com.soltefen.hyattziva.beem.utils.BeemBroadcastReceiver;
import com.soltefen.hyattziva.beem.utils.BeemConnectivity;
import com.soltefen.hyattziva.ui.BeemApplication;
import com.soltefen.hyattziva.utils.common.Compatibility;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ReportedData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactPhone extends Activity implements View.OnKeyListener, ChatFragment.OnQuitListener {

	private static final String TAG = AddContactPhone.class.getSimpleName();
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.soltefen.hyattziva",
				"com.soltefen.hyattziva.BeemService"));
	}

	/**
	 * Used only to look up the property id sent with each search; like mGlobalPref it resolves to
	 * the app's default preferences file.
	 */
	private SharedPreferences mPref;
	private SharedPreferences mGlobalPref;
	/**
	 * Text of the last submitted search, shown in the "no results" message; it is not the live
	 * field content.
	 */
	private String searchuserName;
	/**
	 * The signed-in user's own name, read once in onCreate; search rows whose id equals it are
	 * dropped so the user never sees themself.
	 */
	private String lUserName = null;
	private TextView searchData, adddataid;
	private EditText searchEdit;
	private int windowHeight;
	private int windowWidth;

	/**
	 * Null until onServiceConnected runs and set back to null on disconnect; addContact returns
	 * silently while it is null.
	 */
	private IXmppFacade mXmppFacade;
	/**
	 * Groups passed to the roster when adding. It starts empty, gets the groups of an
	 * already-present contact appended, and nothing shown clears it, so those groups are reused by
	 * later adds from this screen.
	 */
	private final List<String> mGroup = new ArrayList<String>();
	private final ServiceConnection mServConn = new BeemServiceConnection();
	private final BeemBroadcastReceiver mReceiver = new BeemBroadcastReceiver();

	private ListView addContactListView;
	private FileAvatarCache fileAvatarCache = FileAvatarCache.getInstance();
	
	/**
	 * The adapter reads mListUsers directly, so every change to that list must be followed by
	 * notifyDataSetChanged before the list view redraws.
	 */
	private AddContactAdapter addContactAdapter = new AddContactAdapter();
	private List<UserContacts> mListUsers = new ArrayList<UserContacts>();
	/**
	 * Holds full roster JIDs (with domain); search results carry bare names and get the domain
	 * suffix appended before lookup here.
	 */
	private List<String> jidsList=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcontact_phone);
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		addContactListView = (ListView) findViewById(android.R.id.list);
		addContactListView.setAdapter(addContactAdapter);

		mGlobalPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lUserName = mGlobalPref.getString(getString(R.string.pref_uconnect_username_key),"");
		searchData = (TextView) findViewById(R.id.searchdata);
		ImageView search=(ImageView) findViewById(R.id.searchBtn);
		searchEdit=(EditText) findViewById(R.id.searchTxt);
		adddataid = (TextView) findViewById(R.id.adddata);
		
		if(UCConstants.REQUIRED_CUSTOM_FONT){
			FontUtils.setTextViewFont(searchData, this);
			FontUtils.setTextViewFont(adddataid, this);
			FontUtils.setTextViewFont(searchEdit, this);
		}
		
		// Empties the result model as soon as the field becomes empty; the second watcher below is
		// the one that notifies the adapter.
		searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	String txt=searchEdit.getText().toString();
            	if (txt.length() == 0) {
            		mListUsers.clear();
            	}
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
            }
 
            @Override
            public void afterTextChanged(Editable s) {
 
            }
        });
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBuddy();
			}
		});
		
		// Tapping a result opens a confirm dialog; only users not yet in the roster get an OK
		// button that calls addContact.
		addContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int pos, long id) {
				String dialogMessage=null;
				// getItemAtPosition delegates to the adapter's getItem, so this is the
				// UserContacts row at pos.
				final UserContacts selectedItem=(UserContacts) addContactListView.getItemAtPosition(pos);
				final String selectedUserName=selectedItem.getJID();
				String message=getString(R.string.alert_msg);
				Log.i(TAG, "selected userName: " + selectedUserName);

				AlertDialog.Builder builder = new AlertDialog.Builder(AddContactPhone.this);

				final AlertDialog alertDialog=builder.create();
				
				if(!jidsList.contains(selectedUserName.concat("@" + UCConstants.IM_SERVER_URL))){
					dialogMessage=message+selectedItem.getName()+" ?";
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							addContact(selectedItem.getJID(),selectedItem.getName());						
							alertDialog.dismiss();
						}
					});
				}
				else{
					dialogMessage=getString(R.string.alert_text)+selectedItem.getName();
				}
				
				alertDialog.setMessage(dialogMessage);
	
				// CANCEL is added in both branches, so an existing contact gets a dialog with only
				// this button.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});

		// Hides the keyboard when the list is touched; returning false lets scrolling and item
		// clicks proceed normally.
		addContactListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
				        Activity.INPUT_METHOD_SERVICE
				    );
				imm.hideSoftInputFromWindow(
						searchEdit.getWindowToken(),
				        InputMethodManager.RESULT_UNCHANGED_SHOWN
				    );
				return false;
			}
		});
		
		// Reacts only to ACTION_DOWN of Enter, so one press triggers one search; returning true
		// consumes the event.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					searchBuddy();
					handled = true;
				}
				return handled;
			}
		});
		
		// Runs after every edit. When the field is emptied it clears the results and notifies the
		// adapter, which makes the list collapse.
		searchEdit.addTextChangedListener(new TextWatcher() {
			 
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  
            }
 
            public void afterTextChanged(Editable s) {
            	Log.i(TAG, "search username in onText changed: " + searchuserName);
            	if(searchEdit.length() > 0){

            	}
            	else{
            		mListUsers.clear();
            	}
                addContactAdapter.notifyDataSetChanged();
            }
        });
		
		// Registered for the whole activity lifetime and unregistered in onDestroy; the two calls
		// must stay paired.
		registerReceiver(mReceiver, new IntentFilter("BeemConnectionClosed"));
	}
	
	 private void hideKeyboard() {   
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	  }

	@Override
	protected void onResume() {
		super.onResume();
		// Binding in onResume and unbinding in onPause ties the facade connection to the
		// foreground period of the screen.
		bindService(new Intent(this, BeemService.class),
				mServConn, BIND_AUTO_CREATE);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindService(mServConn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Validates the name and connectivity, builds the full JID, and then branches on roster state:
	 * an existing contact only reports that it is present, a null result from the roster's
	 * addContact reports an error, and success caches the avatar and closes the screen.
	 */
	public void addContact(String userName,String nickName) {
		// The server domain is appended to the user name to build the full JID.
		if (userName.length() == 0) {
			Toast.makeText(this, getString(R.string.AddCBadForm),
					Toast.LENGTH_SHORT).show();
		} else if(!BeemConnectivity.isConnected(getApplicationContext())) {
			Toast.makeText(this,
					getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT).show();
		}else {
			final String login = userName.concat("@" + UCConstants.IM_SERVER_URL);
			try {
				if (mXmppFacade == null) {
					return;
				}
				// An existing contact is not re-added; its groups are appended to mGroup and the
				// activity stays open.
				if (mXmppFacade.getRoster().getContact(login) != null) {
					mGroup.addAll(mXmppFacade.getRoster()
							.getContact(login).getGroups());
					Toast.makeText(this,
							getString(R.string.AddCContactAlready),
							Toast.LENGTH_SHORT).show();
				} else if (mXmppFacade.getRoster().addContact(login, nickName,
						mGroup.toArray(new String[mGroup.size()])) == null) {
					Toast.makeText(this,
							getString(R.string.AddCContactAddedError),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							getString(R.string.AddCContactAdded),
							Toast.LENGTH_SHORT).show();
					// Fetches the new contact's vCard avatar and stores it in the file cache under
					// the hash the application map holds for this login; failures are only logged,
					// so the contact stays added either way.
					new Thread() {
						public void run() {
							try {
								byte[] data = mXmppFacade
										.getVcardAvatar(login);
								Log.i(TAG,
										">>> Xadper mXmppFacade Avatar Data:"
												+ data);
								if (data != null) {
									try {
										fileAvatarCache
												.put(BeemApplication
														.getAvatarHashMap()
														.get(login),
														data);
										LocalBroadcastManager.getInstance(getApplicationContext())
												.sendBroadcast(new Intent("action.avatar.download"));
									} catch (IOException e) {
										Log.e(TAG, "Error" + e);
									}
								}
							} catch (RemoteException e) {
								Log.e(TAG,
										"Get Avatar", e);
							} catch (Exception e) {
								Log.e(TAG,
										"Get Avatar", e);
							}
						}
					}.start();
					// Reached only after a successful add; the error and already-present paths
					// leave the screen open.
					finish();
				}
			} catch (RemoteException e) {
				Toast.makeText(this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Problem adding contact", e);
			}
		}	
	}
	
	/**
	 * An alternative search that queries the XMPP user-search service instead of HTTP. It fills
	 * mListUsers from the "Username" and "Name" columns, refreshes jidsList from the roster, then
	 * toggles the result views the same way onPostExecute does.
	 */
	public void searchContacts(){
		mListUsers.clear();
		addContactAdapter.notifyDataSetChanged();
		searchuserName =searchEdit.getText().toString();
		
		Log.i("AddContact", "createpacket method is calling for search str: "+searchuserName);
		if(!searchuserName.trim().equals(""))
		{

			try {
				ReportedData data=XmppFacade.getXmppFacade().searchBuddyDetails(searchuserName);
				Log.i("AddContact", "addBuddyDetails() called: data: "+data.toString());
				Iterator<ReportedData.Row> userIterator=data.getRows();
				Log.i("AddContact", "userIterator");
				while(userIterator.hasNext())
				{
					ReportedData.Row row = userIterator.next();
					String userName=null;
					String name=null;

					// If a column holds several values, the loop keeps only the last one.
					Iterator iteratorUsername = row.getValues("Username");
					while(iteratorUsername.hasNext())
					{
						userName=(String) iteratorUsername.next();
						System.out.println(userName);
					}

					Iterator iteratorName = row.getValues("Name");
					while(iteratorName.hasNext())
					{
						name=(String) iteratorName.next();
						System.out.println(name);
					}

					// Rows for the signed-in user are skipped.
					if(!userName.equals(lUserName))
					{
						mListUsers.add(new UserContacts(userName,name));

					}
				}

			List<Contact> contactList	=	XmppFacade.getXmppFacade().getRoster().getContactList();
				for(int i=0;i<contactList.size();i++){
					String jids=contactList.get(i).getJID();
					jidsList.add(jids);
				}
				Log.i(TAG, "jidValues in ContactList: "+jidsList);
			}catch (RemoteException e)
			{
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			} catch (XMPPException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
			hideKeyboard();
			// With no rows, the list is hidden and the message shows the searched text; otherwise
			// only the list is visible.
			if (mListUsers.size() == 0) {
				addContactListView.setVisibility(View.GONE);
				adddataid.setVisibility(View.GONE);
				searchData.setVisibility(View.VISIBLE);

				searchData.setText(getString(R.string.search_text)
						+ searchuserName);
			} else {
				addContactListView.setVisibility(View.VISIBLE);
				adddataid.setVisibility(View.GONE);
				searchData.setVisibility(View.GONE);

			}
			addContactAdapter.notifyDataSetChanged();
		} else {
			searchData.setText("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item closes this screen; any other item goes to the default handling.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onQuit() {
		finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	private class BeemServiceConnection implements ServiceConnection {
		public BeemServiceConnection() { }
		@Override public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in an IXmppFacade proxy; calls on it are remote and can throw
			// RemoteException.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}
		@Override public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		} 
	}

	// Search list 
	private class AddContactAdapter extends BaseAdapter {
		public AddContactAdapter() {}
		/**
		 * The row count always equals the current size of mListUsers.
		 */
		@Override
		public int getCount() {
			Log.i(TAG, "size of users list: " + mListUsers.size());
			return mListUsers.size();
		}

		@Override
		public Object getItem(int position) {
			Log.i(TAG + position, "size of users list: "
					+ mListUsers.get(position));
			return mListUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, 
				ViewGroup parent) {
			Log.i("AddContact", "inside getView: ");
			View view;
			// Reuses a recycled row view when one is given and inflates a new one only otherwise.
			if(convertView == null) {
				view = getLayoutInflater().inflate(R.layout.addbuddy_row_layout, null);
			} else {
				view = convertView;
			}
			UserContacts user = mListUsers.get(position);
			TextView name = (TextView) view.findViewById(R.id.buddy_name);
			// Falls back to the bare id when the display name is null or empty, so a result with
			// no name still shows something readable.
			if (user.getName() != null && !"".equals(user.getName())) {
				name.setText(user.getName());
			} else {
				name.setText(user.getJID());
			}

			Log.i(TAG, "username in getview: " + user.getJID());
			// Shows a check mark for users already in jidsList and a plus icon for users who can
			// be added, using the same suffix rule as the click handler.
			String userName=(user.getJID()).concat("@" + UCConstants.IM_SERVER_URL);
			ImageView checkImage=(ImageView)view.findViewById(R.id.add_buddy_image);
			if(jidsList.contains(userName)){
				
				checkImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.rightmark_icon));
			}
			else{
				checkImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_icon));
			}
			if(UCConstants.REQUIRED_CUSTOM_FONT)
				FontUtils.setTextViewFont(name, AddContactPhone.this);
			return view;
		}
	}

	/**
	 * One search result: the bare user id (without domain) and the display name, both fixed at
	 * construction.
	 */
	private class UserContacts {
		private String jid;
		private String name;

		public UserContacts(String jid, String name) {
			this.jid = jid;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getJID() {
			return jid;
		}
	}
	
	/**
	 * Requires at least three characters and a non-empty property id. For example, "ab" shows the
	 * minimum-letters dialog and "abc" starts SearchAsync. If the property id is empty, nothing
	 * happens at all.
	 */
	protected void searchBuddy() {
		mListUsers.clear();
		addContactAdapter.notifyDataSetChanged();
		searchuserName = searchEdit.getText().toString();
		String propertyId = UConnectUtils.getPropertyId(mPref, getResources().getString(R.string.property_id));

		if(searchuserName.length() >= 3 && !propertyId.isEmpty()){
			SearchAsync searchAsync = new SearchAsync();
			searchAsync.execute(searchuserName,propertyId);
		}
		else if(searchuserName.length() < 3 && !propertyId.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.empty_text)); 		
			builder.setMessage(getString(R.string.enter_minimum_leters))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}

	}
	
	/**
	 * Shows a spinner dialog as soon as it is constructed, which happens on the UI thread inside
	 * searchBuddy. It runs the HTTP search in the background with params[0] as the search text and
	 * params[1] as the property id, then fills the list in onPostExecute.
	 */
	public class SearchAsync extends AsyncTask<String, Void, JSONArray>{
		Dialog indiacatorDialog = new Dialog(AddContactPhone.this);
		Animation mRotateAnim;
		
		public SearchAsync(){
			indiacatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			indiacatorDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			indiacatorDialog.setContentView(R.layout.indicator_dialog);
			indiacatorDialog.setCanceledOnTouchOutside(false);
			Window window = indiacatorDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			mRotateAnim = AnimationUtils.loadAnimation(AddContactPhone.this, R.anim.rotate_and_scale);

			UConnectUtils.addAnimationFrameCount(mRotateAnim);
			if(indiacatorDialog != null)
			{
				ImageView alertIndicator = (ImageView)indiacatorDialog.findViewById(R.id.alert_indicator);
				alertIndicator.startAnimation(mRotateAnim);
				// The dialog is shown only while the activity is not finishing, because showing a
				// window for a finishing activity fails.
				if(!AddContactPhone.this.isFinishing()){
					indiacatorDialog.show();
				}
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			// Runs on a worker thread, so it must not touch views; all UI work waits for
			// onPostExecute.
			return doSearchInBackGround(params[0],params[1]);
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(JSONArray searchedJsonArray) {
			

			// A null array means the request failed or returned a non-200 status; in that case the
			// views are left as they were and only the spinner is dismissed.
			if(searchedJsonArray != null){
				try
				{
					// Refreshes jidsList from the roster before the rows are built, so the adapter
					// can mark existing contacts. A binder error is only printed, and the results
					// are still shown.
					List<Contact> contactList	=	XmppFacade.getXmppFacade().getRoster().getContactList();
					for(int i=0;i<contactList.size();i++)
					{
						String jids=contactList.get(i).getJID();
						jidsList.add(jids);
					}
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
				
				// A malformed element is skipped on its own and the other elements are still
				// added.
				for (int i = 0; i < searchedJsonArray.length(); i++) {
					try {
						JSONObject object = searchedJsonArray.getJSONObject(i);
						String jid = object.optString("jid");
						String name = object.optString("name");

						UserContacts uc = new UserContacts(jid, name);
						Log.e(TAG,"lUserName: "+lUserName+ " ,jid: "+jid);
						// Drops the signed-in user's own entry by comparing the bare jid with the
						// stored user name.
						if(!jid.equals(lUserName)){
							mListUsers.add(uc);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				hideKeyboard();
				if (mListUsers.size() == 0) {
					addContactListView.setVisibility(View.GONE);
					adddataid.setVisibility(View.GONE);
					searchData.setVisibility(View.VISIBLE);
					searchData.setText(getString(R.string.search_text)+ searchuserName);
				} else {
					addContactListView.setVisibility(View.VISIBLE);
					adddataid.setVisibility(View.GONE);
					searchData.setVisibility(View.GONE);
				}
				addContactAdapter.notifyDataSetChanged();
			}
			
			// Dismissal is guarded against a finishing activity, and any error while closing is
			// logged rather than thrown.
			try{
				if(!AddContactPhone.this.isFinishing()){
					indiacatorDialog.dismiss();
				} 
			}catch(Exception e){
				Log.e(TAG, "Error while closing dialog");
			}
		}
	}
	
	/**
	 * Returns the parsed JSON array only for an HTTP 200 response. Any other status, any network
	 * error and any parse error all yield null. For example, "john smith" with property "12"
	 * requests user/search?searchString=john+smith&propertyId=12.
	 */
	private JSONArray  doSearchInBackGround(String searcheName, String propertyID){
		JSONArray searchedJsonArray =null;
		try{
			HttpClient httpclient = UConnectUtils.getHttpclient();
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(); 
			nameValuePairs.add(new BasicNameValuePair("searchString", searcheName));
			nameValuePairs.add(new BasicNameValuePair("propertyId", propertyID));
			String paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");

			HttpGet httpGet = new HttpGet("https://rest.messaging.example/uconnect/user/search?" + paramString);

			HttpResponse response = httpclient.execute(httpGet);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.e(TAG,"responseCode : ================ " + responseCode);
			if(responseCode == HttpStatus.SC_OK){
				String responseString = EntityUtils.toString(response.getEntity());
				Log.e(TAG,"responseString : ================ " + responseString);
				// The body must be a top-level JSON array; an object or other text throws, is
				// caught below, and returns null.
				searchedJsonArray = new JSONArray(responseString);
			}

		}catch(Exception e){
			Log.e(TAG, ">>> Exception:+ checkPlanCode(,,)" + e);
			e.printStackTrace();
		}

		return searchedJsonArray;
	}
}
