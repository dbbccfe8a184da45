/*
 * Implements the phone dialpad: keypad buttons insert characters at the cursor of the number field
 * and play a DTMF tone, and the call button either recalls the last called number or places a call
 * through a bound SIP service. onCreateView loads the shared preferences and wires every view to
 * this fragment's onClick or to the listeners built in addCallbackListeners. onResume binds the
 * service and moves any pending number saved in preferences into the field, and onDetach unbinds
 * it. The number field, the clear button and the static preference objects are shared by all of
 * these handlers.
 */
package com.soltefen.hyattziva.ui.dialpad.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.ui.logs.phone.CallHistoryActivity;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

@SuppressLint("NewApi")
public class DialerFragment extends Fragment implements OnClickListener{

	/**
	 * Log
	 */
	private final static String TAG = DialerFragment.class.getSimpleName();

	/**
	 * The digits come from keypad presses and deletions at the cursor, and a formatting watcher
	 * regroups the text as it changes.
	 */
	private EditText number;
	private ImageView clear;

	private ToneGenerator tone;
	private MainActivityPhone activity;
	
	/**
	 * These are static, so they are shared by every instance of the fragment; onCreateView assigns
	 * them before its null-container return.
	 */
	private static SharedPreferences mPref;
	private static SharedPreferences.Editor editor;
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The host must be a MainActivityPhone, because the service binding, the toast and the
		// call placement all use this reference.
		activity = (MainActivityPhone) a;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// This releases the binding made in onResume before the activity reference is cleared.
		if(connection != null){
			activity.unbindService(connection);
		}
		activity = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// The on-screen keypad is the input method here, so the system keyboard stays hidden.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		editor = mPref.edit();
		// Without a container no view is built, so the tone, the field and the listeners are left
		// unset.
		if (container == null) {
			return v;
		}
		final PhoneNumberFormattingTextWatcher digitFormater =new PhoneNumberFormattingTextWatcher();
		v = inflater.inflate(R.layout.dialer_phone,
				container, false);

		// The second argument is the volume, on a scale of 0 to 100.
		tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 70);

		final TextView dialerserarchtext = (TextView) v.findViewById(R.id.dialerserarchtext);
		number = (EditText) v.findViewById(R.id.dial_numer_edittext);
		clear = (ImageView) v.findViewById(R.id.dial_clear_btn);
		ImageButton zero = (ImageButton) v.findViewById(R.id.dial_zero_btn);
		ImageButton one = (ImageButton) v.findViewById(R.id.dial_one_btn);
		ImageButton two = (ImageButton) v.findViewById(R.id.dial_two_btn);
		ImageButton three = (ImageButton) v.findViewById(R.id.dial_three_btn);
		ImageButton four = (ImageButton) v.findViewById(R.id.dial_four_btn);
		ImageButton five = (ImageButton) v.findViewById(R.id.dial_five_btn);
		ImageButton six = (ImageButton) v.findViewById(R.id.dial_six_btn);
		ImageButton seven = (ImageButton) v.findViewById(R.id.dial_seven_btn);
		ImageButton eight = (ImageButton) v.findViewById(R.id.dial_eight_btn);
		ImageButton nine = (ImageButton) v.findViewById(R.id.dial_nine_btn);
		ImageButton star = (ImageButton) v.findViewById(R.id.dial_star_btn);
		ImageButton hash = (ImageButton) v.findViewById(R.id.dial_hash_btn);
		ImageButton contacts = (ImageButton) v.findViewById(R.id.dial_contacts_btn);
		ImageButton call = (ImageButton) v.findViewById(R.id.dialer_call_btn);
		ImageButton history = (ImageButton) v.findViewById(R.id.dial_history_btn);
		

		
		
		
		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(dialerserarchtext, getActivity().getApplicationContext());
			FontUtils.setTextViewFont(number, getActivity().getApplicationContext());
		}

		
		number.setOnClickListener(this);
		zero.setOnClickListener(this);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		star.setOnClickListener(this);
		hash.setOnClickListener(this);
		call.setOnClickListener(this);
		clear.setOnClickListener(this);
		history.setOnClickListener(this);
		contacts.setOnClickListener(this);
		// addCallbackListeners replaces this listener with one that opens the add-contact screen.
		dialerserarchtext.setOnClickListener(this);
		
		// The formatting watcher is registered before the name-lookup watcher that
		// addCallbackListeners adds.
		number.addTextChangedListener(digitFormater);		
		addCallbackListeners(zero,dialerserarchtext);

		return v;
	}

	


	private void addCallbackListeners(ImageButton zero, final TextView dialerserarchtext) {

		zero.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				// Returning true consumes the long press, so the normal click does not also insert
				// "0".
				insertDigit("+");
				return true;
			}
		});
		
		clear.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning false lets the click fire afterwards, and onClick then finds an empty
				// field and deletes nothing.
				number.setText("");
				return false;
			}
		});

		dialerserarchtext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				// Opens the system screen for inserting a contact, with the typed number filled in
				// as its phone.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number.getText());
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				startActivity(intent);
			}
		});
		
		number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 
				// On every change, a non-empty field shows the cursor and the delete icon, and the
				// label shows the matching contact name or an offer to add a contact; an empty
				// field hides the cursor and resets both.
				if(number.getText().length()!=0)
				{
					number.setCursorVisible(true);
					clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
					String name = UConnectUtils.getNameDetailsByNumber(getActivity().getApplicationContext(), number.getText().toString());
					if(name!="")
					{
						dialerserarchtext.setText(name);
					}else
					{
						dialerserarchtext.setText("+Add To Contacts");
					}
				}
				else
				{
					number.setCursorVisible(false);
					clear.setBackgroundResource(R.drawable.clear_btn);
					dialerserarchtext.setText("");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		number.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				number.setCursorVisible(true);
				if(number.getText().length()>0)
				{
					clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
				}
				return false;
			}
		});
		
		
		/*
		 *Hiding keypad on touch On Edittext 
		 */
		number.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The event is passed to the field first so the cursor still moves to the touched
				// spot, and then the keyboard is hidden; returning true skips the default touch
				// handling.
				v.onTouchEvent(event);
		        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        return true;
			}

			});
	}
	
	@Override
	public void onClick(View v) {
		// Each key inserts its character at the cursor, stops any tone still playing and starts
		// its DTMF tone; the second startTone argument is the duration in milliseconds.
		switch (v.getId()) {
		case R.id.dial_one_btn:
			insertDigit("1");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_1, 8);
			break;
		case R.id.dial_two_btn:
			insertDigit("2");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_2, 9);
			break;
		case R.id.dial_three_btn:
			insertDigit("3");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_3, 10);
			break;
		case R.id.dial_four_btn:
			insertDigit("4");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_4, 11);
			break;
		case R.id.dial_five_btn:
			insertDigit("5");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_5, 12);
			break;
		case R.id.dial_six_btn:
			insertDigit("6");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_6, 13);
			break;
		case R.id.dial_seven_btn:
			insertDigit("7");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_7, 14);
			break;
		case R.id.dial_eight_btn:
			insertDigit("8");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_8, 15);
			break;
		case R.id.dial_nine_btn:
			insertDigit("9");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_9, 16);
			break;
		case R.id.dial_star_btn:
			insertDigit("*");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_S, 17); // '*'
			break;
		case R.id.dial_zero_btn:
			insertDigit("0");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_0, 7);
			break;
		case R.id.dial_hash_btn:
			insertDigit("#");
			tone.stopTone();
			tone.startTone(ToneGenerator.TONE_DTMF_P, 18); // '#'
			break;
		case R.id.dial_contacts_btn:
			try {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ContactsActivity.class);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.dial_clear_btn:
			String str=number.getText().toString().trim();
			 if(str.length()!=0)
		     {
				// With the cursor at the start there is no character before it to delete.
				if(number.getSelectionStart()==0) {
				//do nothing 
			} else{
				//set the number after deleting the digit	
				 Editable text = number.getText();
				// Deletes the single character before the cursor; for example, "123" with the
				// cursor at 3 deletes the range 2 to 3 and leaves "12".
				text.delete(number.getSelectionStart()-1, number.getSelectionStart()); 
			  }
		     }
			break;
		case R.id.dialer_call_btn:
			String num=number.getText().toString().trim();
			// An empty field recalls the last called number from preferences and inserts it
			// instead of calling; if none is stored, an empty string is inserted and nothing
			// changes.
			if(num.length()==0)
			{
			String lastNo=mPref.getString(getString(R.string.lastcall_number),"");
				insertDigit(lastNo);
				if(lastNo.length()!=0)
				{
					clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
				}
			}else
			{
				String onLineNumber = mPref.getString(getString(R.string.pref_online_number), null);
				num = PhoneNumberUtils.stripSeparators(num);
				String ownNumber = PhoneNumberUtils.stripSeparators(onLineNumber);
	        	// Separators are stripped from both numbers, and the dialed number is refused if
	        	// it contains the stored own number without its first character; for example, own
	        	// "+15551234" gives "15551234", which "015551234" contains.
	        	if(ownNumber != null && ownNumber.length() > 1 && num.contains(ownNumber.substring(1)))
	        	{
	        		Toast.makeText(activity, "You are calling to your own number", Toast.LENGTH_SHORT).show();
	        	}
	        	else 
	        	{
	        		// service is whatever the connection last delivered, which is null before the
	        		// first connect and after a disconnect.
	        		UConnectUtils.placeCallWithOptions(service, activity, num);
				}
			}
			break;
		case R.id.dial_history_btn:
			try {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), CallHistoryActivity.class);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Text goes in at the selection start, so keypad presses edit at the cursor rather than always
	 * at the end.
	 */
	public void insertDigit(String digit) {
		Editable text = number.getText();
		text.insert(number.getSelectionStart(), digit);
	}
	
	
	/**
	 * Set and cleared only by the connection callbacks below.
	 */
	ISipService service;
	@Override
	public void onResume() {
		super.onResume();
		// The action string plus this app's package selects the service, and BIND_AUTO_CREATE
		// starts it if it is not running.
		Intent serviceIntent = new Intent("com.soltefen.hyattziva.service.SipService");
		serviceIntent.setPackage(activity.getPackageName());
		activity.bindService(serviceIntent,connection,Context.BIND_AUTO_CREATE);
		// The field is cleared on each resume, and a number stored under R.string.number is then
		// inserted and its stored value blanked with commit, so a pending number is shown once.
		number.setText("");
		String dialNum = mPref.getString(getString(R.string.number),"");
		if(dialNum != "")
		{
			insertDigit(dialNum);
			editor.putString(getString(R.string.number), "");
			editor.commit();
			if(dialNum.length() != 0)
			{
				clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
			}else
			{
				clear.setBackgroundResource(R.drawable.clear_btn);
			}
		}
	}


	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Wraps the raw binder in the ISipService interface used when placing calls.
			service = ISipService.Stub.asInterface(binder);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};
}
