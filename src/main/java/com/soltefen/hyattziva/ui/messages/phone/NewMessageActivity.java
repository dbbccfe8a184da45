/*
 * Lets the user write a text message to a number that is typed into an autocomplete field, picked
 * from its suggestions, or handed over from another screen through the default shared preferences.
 * A bound SIP service sends the text. After a successful send, or after picking a suggestion, the
 * number is stored in preferences, the SendMessage screen is started and this screen finishes.
 * onResume binds the service and prefills a pending number saved under the cont_num key, then
 * clears that key. onDestroy unbinds the service. Sending does nothing until the service
 * connection has delivered a binder.
 */
package com.soltefen.hyattziva.ui.messages.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.tablet.MsgContactDetailsActivity;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.MyWuSdkUtils;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsAutocompleteAdapter;

/**
 * This class is used to create new message.
 * 
 */
public class NewMessageActivity extends Activity implements OnClickListener {
	private static final String TAG = NewMessageActivity.class.getSimpleName();
	private AutoCompleteTextView searchTxt;
	private EditText chatMsg;
	private ISipService service;
	/**
	 * Static, so every instance shares it; each onCreate assigns it again.
	 */
	private static SharedPreferences mPref;
	/**
	 * Created once in onCreate and reused by sendNewMsg and onResume, each of which commits its
	 * own changes.
	 */
	private Editor editor;
	private ImageButton searchDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsgscreen_phone);
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = mPref.edit();

		Button send = (Button) findViewById(R.id.send_new_message);
		ImageButton contacts = (ImageButton) findViewById(R.id.search_contbtn);

		searchTxt = (AutoCompleteTextView) findViewById(R.id.edit_txt);
		chatMsg = (EditText) findViewById(R.id.new_chat_msg);
		searchDel = (ImageButton) findViewById(R.id.searchmsgdel);
		TextView newmsgTitle = (TextView) findViewById(R.id.newmsg_title);

		searchTxt.setText("");

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(searchTxt, NewMessageActivity.this);
			FontUtils.setTextViewFont(newmsgTitle, NewMessageActivity.this);
			FontUtils.setTextViewFont(chatMsg, NewMessageActivity.this);
			FontUtils.setTextViewFont(send, NewMessageActivity.this);
		}

		ContactsAutocompleteAdapter autoCompleteAdapter = new ContactsAutocompleteAdapter(this);
		searchTxt.setAdapter(autoCompleteAdapter);
		searchTxt.setThreshold(0);
		addCallbackListeners();
		searchDel.setOnClickListener(this);
		contacts.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	/** adds callbacks for UI elements in activity */
	private void addCallbackListeners() {
		chatMsg.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean keyActionDown = false;
				// Only the key-down half of an Enter press sends, so one press sends once, and
				// that event is consumed.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendNewMsg();
					keyActionDown = true;
				}
				return keyActionDown;
			}
		});
		searchTxt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean keyActionDown = false;
				// Enter in the recipient field moves focus to the message body, and the event is
				// consumed.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchTxt.clearFocus();
					chatMsg.requestFocus();
					keyActionDown = true;
				}
				return keyActionDown;
			}
		});
		searchTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field's current length rather than the callback arguments, so the
				// clear button is visible exactly when the field holds text.
				int searchTxtLen = searchTxt.getText().length();
				if (searchTxtLen > 0) {
					searchDel.setVisibility(View.VISIBLE);
				} else {
					searchDel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchTxt.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideSoftKeyboard();
				// The selected row's view tag is cast to String, and a tag of any other type would
				// throw ClassCastException.
				String number = (String) view.getTag();
				// This local editor shadows the field of the same name.
				Editor editor = mPref.edit();
				editor.putString(NewMessageActivity.this.getString(R.string.cont_num), number);
				editor.putString(NewMessageActivity.this.getString(R.string.original_num), number);
				editor.commit();
				Intent intent = new Intent(NewMessageActivity.this, SendMessage.class);
				NewMessageActivity.this.startActivity(intent);
				// Finishing removes this screen, so going back from SendMessage skips it.
				finish();
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchmsgdel:
			searchTxt.setText("");
			break;
		case R.id.search_contbtn:
			try {
				// Any failure to start the contact picker is only printed, and the screen stays as
				// it was.
				Intent i = new Intent(NewMessageActivity.this, MsgContactDetailsActivity.class);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.send_new_message:
			sendNewMsg();
			break;
		default:
			break;
		}
	}

	/** sends new message */
	private void sendNewMsg() {
		String msg = chatMsg.getText().toString();
		String sendTo = searchTxt.getText().toString();
		sendTo = MyWuSdkUtils.getValidFormatNumber(sendTo);
		Log.i(TAG, "sendTo: " + sendTo);
		// The number and message are saved before any validation, so they stay in preferences even
		// when the send below is skipped or fails.
		editor.putString(getString(R.string.cont_num), sendTo);
		editor.putString(getString(R.string.original_num), sendTo);
		editor.putString("msg", msg);
		editor.commit();
		// Separators are stripped only after saving. The stored value keeps whatever
		// getValidFormatNumber returned, while the service receives the stripped digits, for
		// example "555-1234" is stored and "5551234" is sent.
		sendTo = PhoneNumberUtils.stripSeparators(sendTo);
		// If any condition fails (no service yet, empty or non-numeric recipient, empty message),
		// the method returns without any feedback.
		if (service != null && !TextUtils.isEmpty(sendTo) && UConnectUtils.isNumber(sendTo) && !TextUtils.isEmpty(msg)) {
			try {
				service.sendMessage(msg, sendTo, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID);
				searchTxt.getText().clear();
				hideSoftKeyboard();
				Intent intent = new Intent(this, SendMessage.class);
				startActivity(intent);
				finish();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets and clears the service field that sendNewMsg checks before sending.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts the service if it is not running. The binder arrives
		// asynchronously, so a send right after resuming can be skipped while service is still
		// null.
		bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
		searchTxt.setText("");
		String number = mPref.getString(getString(R.string.cont_num), "");
		Log.i(TAG, "onResume");
		if (number != "") {
			searchTxt.setText(number);
			// Clearing the key after reading it means a handed-over number prefills the field only
			// once.
			editor.putString(getString(R.string.cont_num), "").commit();
			number = UConnectUtils.formateNumber(number);
			if (!TextUtils.isEmpty(number) && !UConnectUtils.isNumber(number)) {
			}
		} 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Failures to unbind are caught and logged as a warning instead of crashing during
			// destruction.
			unbindService(connection);
		} catch (Exception e) {
			Log.w("ContactsActivity", "Unable to un bind", e);
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the recipient field's window token, which belongs to the same window as the message
		// field, so the keyboard hides whichever field has focus.
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
	}
}
