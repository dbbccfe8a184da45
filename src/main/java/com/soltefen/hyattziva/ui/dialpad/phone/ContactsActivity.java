/*
 * Shows the device's contacts in a list indexed by the letters A to Z, plus a search field with
 * autocomplete suggestions. Tapping a list row or a suggestion hides the keyboard and places a
 * call through the bound SIP service, using the number kept in the tapped view's tag. OK saves the
 * typed search text to default shared preferences and closes the screen; Cancel just closes it.
 * The service is bound in onResume and unbound in onDestroy, so the service field can be null
 * until the connection arrives. Header, footer and button backgrounds are decoded once, after the
 * first layout pass.
 */
package com.soltefen.hyattziva.ui.dialpad.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsAutocompleteAdapter;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsWrapper;

/**
 * Silences lint's new-API warnings; the API 16 calls in the layout callback and
 * setcontactsPhoneDrawables sit behind SDK version checks.
 */
@SuppressLint("NewApi")
public class ContactsActivity extends Activity implements View.OnClickListener {

	private RelativeLayout contactsComnHeaderPhone;

	private LinearLayout contactsComnFooterPhone;

	private Button ok, cancel;

	private ImageButton searchDel;

	private AutoCompleteTextView searchContact;

	/**
	 * Static, so all instances share it; it is reassigned in each onCreate and read only by the OK
	 * branch of onClick.
	 */
	private static SharedPreferences mPref;

	/**
	 * Set and cleared by the connection below and passed as-is to placeCallWithOptions, so a tap
	 * before binding completes passes null.
	 */
	ISipService service;

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Wraps the raw binder in the AIDL proxy so its methods can be called.
			service = ISipService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final ListView listView;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts_phone);

		contactsComnHeaderPhone = (RelativeLayout) findViewById(R.id.contactsComnHeaderPhone);
		contactsComnFooterPhone = (LinearLayout) findViewById(R.id.contactsComnFooterPhone);
		listView = (ListView) findViewById(R.id.listview_contacts);
		final LinearLayout contactsPhone = (LinearLayout) findViewById(R.id.contactsPhone);
		searchContact = (AutoCompleteTextView) findViewById(R.id.search_contact);
		cancel = (Button) findViewById(R.id.cancel_button);
		ok = (Button) findViewById(R.id.ok_btn);
		searchDel = (ImageButton) findViewById(R.id.searchdel);

		TextView contactsHeader = (TextView) findViewById(R.id.contacts_header);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		searchDel.setOnClickListener(this);

		// View sizes are zero until layout, so decoding the backgrounds waits for the first global
		// layout.
		ViewTreeObserver vto = contactsPhone.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself before decoding so this runs once; below API 16 only
				// the older method name exists.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					contactsPhone.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				else
					contactsPhone.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				setcontactsPhoneDrawables();
			}
		});
		/*
		 * Preferences used to store the entered number
		 */
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		/*
		 * Autocomplete adapter for contact search
		 */
		ContactsAutocompleteAdapter autoCompleteAdapter = new ContactsAutocompleteAdapter(
				getApplicationContext());
		// AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start after
		// one character.
		searchContact.setThreshold(0);
		searchContact.setAdapter(autoCompleteAdapter);

		/*
		 * Load the contacts
		 */
		final Cursor c = ContactsWrapper.getInstance().getContactsPhones(
				getApplicationContext());
		// The adapter also builds an alphabet index over the same cursor for fast scrolling.
		final ContactAdapter contAdapter = new ContactAdapter(this, c);
		listView.setAdapter(contAdapter);

		/*
		 * Font Customization
		 */
		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(contactsHeader, this);
			FontUtils.setTextViewFont(cancel, this);
			FontUtils.setTextViewFont(ok, this);
			FontUtils.setTextViewFont(searchContact, this);
		}
		listView.setTextFilterEnabled(true);
		/*
		 * TextWatcher to enable delete icon
		 */
		searchContact.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than the callback's arguments; the clear button
				// shows only while there is text.
				if (searchContact.getText().length() > 0) {
					searchDel.setVisibility(View.VISIBLE);
				} else {
					searchDel.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				hideKeyboard();
				// The number comes from the row view's tag, not from the cursor at this position.
				String number = (String) v.getTag();
				UConnectUtils.placeCallWithOptions(service, ContactsActivity.this, number);
			}
		});
		
		searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				hideKeyboard();
				String number = (String) v.getTag();
				UConnectUtils.placeCallWithOptions(service, ContactsActivity.this, number);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The implicit action is limited to this app's own package by setPackage.
		Intent serviceIntent = new Intent("com.soltefen.hyattziva.service.SipService");
		serviceIntent.setPackage(getPackageName());
		// BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected fills in
		// the service field later.
		bindService(serviceIntent, connection,BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ContactAdapter) ((ListView) findViewById(R.id.listview_contacts)).getAdapter()).changeCursor(null);
		try {
			// Exceptions here, such as unbinding a connection that is not bound, are logged and
			// not rethrown.
			unbindService(connection);
		} catch (Exception e) {
			Log.w("ContactsActivity", "Unable to un bind", e);
		}
	}

	/* Set Drawable */
	protected void setcontactsPhoneDrawables() {
		// Each background is decoded at the view's current width and height, so a header laid out
		// at 480x80 gets a bitmap decoded for 480x80; calling this before layout would pass zeros.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			contactsComnHeaderPhone.setBackground(UConnectUtils.decodeBitmap(
					getResources(), R.drawable.comn_trans_header,
					contactsComnHeaderPhone.getWidth(),
					contactsComnHeaderPhone.getHeight()));
			ok.setBackground(UConnectUtils.decodeBitmap(getResources(),
					R.drawable.edit, ok.getWidth(), ok.getHeight()));
			cancel.setBackground(UConnectUtils.decodeBitmap(getResources(),
					R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
			contactsComnFooterPhone.setBackground(UConnectUtils.decodeBitmap(
					getResources(), R.drawable.footer,
					contactsComnFooterPhone.getWidth(),
					contactsComnFooterPhone.getHeight()));
		} else {
			contactsComnHeaderPhone.setBackgroundDrawable(UConnectUtils
					.decodeBitmap(getResources(), R.drawable.comn_trans_header,
							contactsComnHeaderPhone.getWidth(),
							contactsComnHeaderPhone.getHeight()));
			ok.setBackgroundDrawable(UConnectUtils.decodeBitmap(getResources(),
					R.drawable.edit, ok.getWidth(), ok.getHeight()));
			cancel.setBackgroundDrawable(UConnectUtils.decodeBitmap(
					getResources(), R.drawable.edit, cancel.getWidth(),
					cancel.getHeight()));
			contactsComnFooterPhone.setBackgroundDrawable(UConnectUtils
					.decodeBitmap(getResources(), R.drawable.footer,
							contactsComnFooterPhone.getWidth(),
							contactsComnFooterPhone.getHeight()));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids of the clear, cancel and OK views, whose listeners are set in
		// onCreate.
		switch (v.getId()) {
		case R.id.searchdel:
			searchContact.setText("");
			break;

		case R.id.cancel_button:
			finish();
			break;

		case R.id.ok_btn:
			String number = searchContact.getText().toString();
			SharedPreferences.Editor edit = mPref.edit();
			// The key is the text of the R.string.number resource; commit writes synchronously, so
			// the value is stored before finish runs.
			edit.putString(getString(R.string.number), number);
			edit.commit();
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Empty from/to arrays mean the base class maps no columns, and all row content comes from
	 * bindView.
	 */
	private class ContactAdapter extends SimpleCursorAdapter implements
			SectionIndexer {
		private AlphabetIndexer alphaIndexer;

		public ContactAdapter(Context context, Cursor cursor) {
			super(context, R.layout.contact_phone_list_item, cursor,
					new String[] {}, new int[] {}, FLAG_REGISTER_CONTENT_OBSERVER);
			// The wrapper chooses which cursor column the indexer groups by.
			int columnIndex = ContactsWrapper.getInstance()
					.getContactIndexableColumnIndex(cursor);
			
			// Sections are the 26 letters, so getPositionForSection(2) gives the first row whose
			// indexed value sorts at or after C.
			alphaIndexer = new AlphabetIndexer(cursor, columnIndex,
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The base bind runs first, then the wrapper fills the contact row from the cursor.
			super.bindView(view, context, cursor);
			ContactsWrapper.getInstance().bindContactPhoneView(view, context,
					cursor);
		}

		@Override
		public int getPositionForSection(int section) {
			// Each SectionIndexer method forwards to the AlphabetIndexer built in the constructor.
			return alphaIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
	}

	/**
	 * Hides the soft keyboard
	 */
	private void hideKeyboard() {
		// Uses the search field's window token, which works whichever view currently has focus in
		// this window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
	}

}
