/*
 * Runs the tablet dialer screen. Keypad presses build a number in an edit field at the cursor and
 * play DTMF tones. Each text change looks up a contact name for the number. The call button places
 * calls through a SIP service that is bound in onResume and unbound in onDestroy. The fragment
 * also switches its left area between the keypad and a call-history panel, and between the dialer
 * and an SMS compose fragment. onCreateView must run before onViewCreated, onClick and onResume,
 * since they all use the views it stores in fields. The last created instance and its view are
 * exposed through static getters.
 */
package com.soltefen.hyattziva.ui.dialpad.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.ui.dialpad.phone.ContactsActivity;
import com.soltefen.hyattziva.ui.logs.phone.CallHistoryActivity;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UCUtils;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

@SuppressLint("DefaultLocale")
public class DialerFragmentTab extends Fragment implements OnClickListener
{
	private static final String TAG = DialerFragmentTab.class.getSimpleName();

	/**
	 * Set by connection when the bind completes and reset to null on disconnect, so it is null
	 * until onServiceConnected has run.
	 */
	ISipService service;
	private EditText number;
	/**
	 * Static and reassigned on every onCreateView; read by onClick, onResume and
	 * replaceDialerWithSms.
	 */
	private static SharedPreferences mPref; // Shared preferences
	/**
	 * Created anew in each onCreateView on the DTMF stream at ToneGenerator.MAX_VOLUME - 30. Every
	 * keypad press stops it before starting a new tone.
	 */
	private ToneGenerator tone;
	private ImageView clear;

	private ImageButton backButton;
	/**
	 * Host activity, cast in onAttach and cleared in onDetach; onAttach throws ClassCastException
	 * if the host is not a MainActivityTab.
	 */
	private MainActivityTab activity;

	/**
	 * Points at the fragment whose onCreateView ran last; it is null until then.
	 */
	private static DialerFragmentTab instance;
	/**
	 * Assigned only when onCreateView gets a non-null container.
	 */
	private static View dialerView;

	private ImageButton sliderOne;
	private ImageButton sliderTwo;
	private LinearLayout sliderTwoContainer;
	private ImageButton backHistory;

	private ScrollView scrollView;
	private CallHistoryTab callHistoryTab;
	private TextView dialerserarchtext;
	private LinearLayout dialerCallLogView;
	private FrameLayout smsView;

	/**
	 * Turns the raw binder into an ISipService proxy so calls can be placed through it.
	 */
	private ServiceConnection connection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			service = ISipService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			service = null;
		}
	};

	
	public static DialerFragmentTab getInstance()
	{
		return instance;
	}

	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (MainActivityTab) activity;
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Pan mode shifts the window instead of resizing it when a soft keyboard shows, so the
		// keypad layout keeps its size.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);

		View v = inflater.inflate(R.layout.dialer_frag_tab, container, false);
		// Set before the container check, so getInstance returns this fragment even when it shows
		// no view.
		instance = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// A null container means the fragment is not shown. All wiring below is skipped, so the
		// view fields stay null.
		if (container == null)
		{
			return null;
		}
		else
		{
			String userFullName = mPref.getString(getString(R.string.pref_uconnect_fullname_key), null);
			String onLineNumber = mPref.getString(getString(R.string.pref_online_number), null);

			TextView userName = (TextView) v.findViewById(R.id.dialer_username);
			TextView vacationNumber = (TextView) v.findViewById(R.id.vacation_number);
			TextView allContatcs = (TextView) v.findViewById(R.id.allContatcs);
			TextView callHistory = (TextView) v.findViewById(R.id.callHistory);
			TextView helpText = (TextView) v.findViewById(R.id.help_text_phone);
			
			dialerCallLogView = (LinearLayout) v.findViewById(R.id.dialer_call_log_view);
			smsView = (FrameLayout) v.findViewById(R.id.sms_view);
			
			if (userFullName != null)
			{
				// Capitalizes only the first letter, e.g. "alice" becomes "Alice". The online
				// number line is filled only when a full name is stored.
				userName.setText(getString(R.string.name) + " " + userFullName.substring(0, 1).toUpperCase() + userFullName.substring(1));
				vacationNumber.setText(getString(R.string.onlineNumber) + " : " + onLineNumber);
			}

			tone = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME - 30);

			number = (EditText) v.findViewById(R.id.dial_numer_edittext);
			clear = (ImageView) v.findViewById(R.id.dial_clear_btn);
			ImageView zero = (ImageView) v.findViewById(R.id.dial_zero_btn);
			ImageView one = (ImageView) v.findViewById(R.id.dial_one_btn);
			ImageView two = (ImageView) v.findViewById(R.id.dial_two_btn);
			ImageView three = (ImageView) v.findViewById(R.id.dial_three_btn);
			ImageView four = (ImageView) v.findViewById(R.id.dial_four_btn);
			ImageView five = (ImageView) v.findViewById(R.id.dial_five_btn);
			ImageView six = (ImageView) v.findViewById(R.id.dial_six_btn);
			ImageView seven = (ImageView) v.findViewById(R.id.dial_seven_btn);
			ImageView eight = (ImageView) v.findViewById(R.id.dial_eight_btn);
			ImageView nine = (ImageView) v.findViewById(R.id.dial_nine_btn);
			ImageView star = (ImageView) v.findViewById(R.id.dial_star_btn);
			ImageView hash = (ImageView) v.findViewById(R.id.dial_hash_btn);
			ImageView call = (ImageView) v.findViewById(R.id.dialer_call_btn);

			// The custom font is applied only when the UCConstants flag is on; otherwise the
			// layout fonts stay.
			if (UCConstants.REQUIRED_CUSTOM_FONT)
			{
				FontUtils.setTextViewFont(userName, getActivity());
				FontUtils.setTextViewFont(vacationNumber, getActivity());
				FontUtils.setTextViewFont(allContatcs, getActivity());
				FontUtils.setTextViewFont(number, getActivity());
				FontUtils.setTextViewFont(callHistory, getActivity());
				FontUtils.setTextViewFont(helpText, getActivity());
			}

			// Attach Events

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
			
			backButton = (ImageButton) v.findViewById(R.id.back_btn);
			backButton.setOnClickListener(this);
			
			sliderOne = (ImageButton) v.findViewById(R.id.slider_one);
			sliderOne.setOnClickListener(this);
			scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
			
			callHistoryTab = (CallHistoryTab) v.findViewById(R.id.call_logs);
			
			sliderTwo = (ImageButton) v.findViewById(R.id.slider_two);
			sliderTwo.setOnClickListener(this);
			sliderTwoContainer = (LinearLayout) v.findViewById(R.id.slider_two_container);
			
			backHistory = (ImageButton) v.findViewById(R.id.back_btn_history);
			backHistory.setOnClickListener(this);
			
			// Long-press on 0 inserts "+" at the cursor. Returning true consumes the gesture, so
			// the plain click that would add "0" and play a tone does not also fire.
			zero.setOnLongClickListener(new OnLongClickListener()
			{

				public boolean onLongClick(View v)
				{
					insertDigit("+");
					return true;
				}

			});

			// Long-press empties the field. It returns false, so the click that follows on release
			// reaches the clear case of onClick, which does nothing on empty text.
			clear.setOnLongClickListener(new OnLongClickListener()
			{

				public boolean onLongClick(View v)
				{
					number.setText("");
					return false;
				}
			});

			// Reformats the number with separators by the locale's convention as it is typed;
			// onClick strips those separators again before calling.
			PhoneNumberFormattingTextWatcher digitFormater = new PhoneNumberFormattingTextWatcher();
			
	       
			number.addTextChangedListener(digitFormater);
			number.addTextChangedListener(new TextWatcher()
			{

				
				// When the text is not empty, this shows the cursor, switches the clear button to
				// the delete icon, and looks up a contact name for the current text. It shows that
				// name or an add-to-contacts prompt. Empty text restores the plain clear icon and
				// makes the label INVISIBLE, which keeps its layout space. dialerserarchtext is
				// only assigned further down, but no text change happens in between.
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

					if (number.getText().length() != 0)
					{
						number.setCursorVisible(true);
						clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
						 String name = UConnectUtils.getNameDetailsByNumber(getActivity().getApplicationContext(), number.getText().toString());
						 
						 if(name != "")
						 {
							 dialerserarchtext.setText(name);
						 }
						 else 
							 dialerserarchtext.setText("+Add To Contacts");
						 dialerserarchtext.setVisibility(View.VISIBLE);
					}					
					else
					{
						number.setCursorVisible(false);
						clear.setBackgroundResource(R.drawable.clear_btn);
						dialerserarchtext.setText("");
						dialerserarchtext.setVisibility(View.INVISIBLE);
					}					
				}

				public void afterTextChanged(Editable s)
				{
									
				}

				
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
			
				}
			});

			number.setOnLongClickListener(new OnLongClickListener()
			{
				
				// Returning false leaves the field's own long-press handling, such as text
				// selection, running after the cursor is shown.
				public boolean onLongClick(View v)
				{
					number.setCursorVisible(true);
					if (number.getText().length() > 0){
						clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
					}
											
					return false;
				}
			});

			number.setOnTouchListener(new OnTouchListener()
			{
				
				// First lets the field handle the touch itself so the cursor moves, then hides the
				// soft keyboard so digits come only from the keypad. Returning true stops further
				// handling of the touch.
				public boolean onTouch(View v, MotionEvent event)
				{
					v.onTouchEvent(event);
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null)
						(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
			});
			
			dialerserarchtext = (TextView) v.findViewById(R.id.dialerserarchtext);
			// Tapping the name/prompt label opens the system insert-contact screen with the
			// current field text prefilled as the phone number.
			dialerserarchtext.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// to create contact
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, number.getText());
					intent.setType(android.provider.ContactsContract.RawContacts.CONTENT_TYPE);
					startActivity(intent);
				}

			});
			
			dialerView = v;
		}
		return v;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// unbindService throws when this connection is not currently bound. That is logged
			// instead of ending the fragment teardown.
			activity.unbindService(connection);
		}
		catch (Exception e)
		{
			Log.w(TAG, "Unable to un bind", e);
		}
	}

	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle arguments = getArguments();
		// The value under the key is compared case-insensitively with the key text itself. On a
		// match the fragment opens with the history panel already shown, the same end state as
		// manageCallLogsVisibilty but without animations.
		if (arguments != null && arguments.getString("Manage_callLogsVisibilty").equalsIgnoreCase("Manage_callLogsVisibilty"))
		{
			callHistoryTab.clearCallNotifications();
			callHistoryTab.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			sliderTwoContainer.setVisibility(View.VISIBLE);
			sliderOne.setVisibility(View.GONE);
		}
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Goes back from a contact detail to the contacts list, hides this button, and brings
			// the dialer area back in place of the SMS view.
			case R.id.back_btn:
				Log.i(TAG, "back_btn");
				
				
				getView().findViewById(R.id.contacts_tab).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.contacts_details).setVisibility(View.GONE);
				getView().findViewById(R.id.back_btn).setVisibility(View.GONE);
				
				if (getFragmentManager().findFragmentById(R.id.main_frag_content) != null && getFragmentManager().findFragmentById(R.id.msg_frag) != null)
				{
					getFragmentManager().findFragmentById(R.id.main_frag_content);
					getFragmentManager().findFragmentById(R.id.msg_frag);
				}
				
				replaceDialerWithSms(false, null);
								
			break;
			
			case R.id.slider_one:
				manageCallLogsVisibilty();
				break;
				
			// Reverses manageCallLogsVisibilty: the keypad fades back in, while the history panel
			// and its slider slide out to the right.
			case R.id.slider_two:
				Log.e(TAG, "slider_two");
				
				scrollView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sunset));
				scrollView.setVisibility(View.VISIBLE);
				
				callHistoryTab.setAnimation(UCUtils.outToRightAnimation());
				callHistoryTab.setVisibility(View.GONE);
				
				sliderTwoContainer.setAnimation(UCUtils.outToRightAnimation());
				sliderTwoContainer.setVisibility(View.GONE);
				
				sliderOne.setVisibility(View.VISIBLE);
				backHistory.setVisibility(View.GONE);
				break;
				
			// Inside the history panel, goes back from a call's details to the history list and
			// hides this button.
			case R.id.back_btn_history:
				Log.e(TAG, "back_btn");
				
				callHistoryTab.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.back_btn_history).setVisibility(View.GONE);
				getView().findViewById(R.id.history_tab).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.history_details).setVisibility(View.GONE);
			break;
			
			// Deletes the one character before the cursor; e.g. "123" with the cursor at 2 becomes
			// "13". Nothing happens when the trimmed text is empty or the cursor is at position 0.
			case R.id.dial_clear_btn:
				String digits = number.getText().toString().trim();
				if (digits.length() != 0 && number.getSelectionStart() != 0)
				{
					Editable text = number.getText();
					text.delete(number.getSelectionStart() - 1, number.getSelectionStart());
				}
			break;
			// Each digit key inserts at the cursor and stops any tone still playing so presses
			// don't overlap. It then starts that key's DTMF tone, whose second argument is its
			// duration in milliseconds.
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
				tone.startTone(ToneGenerator.TONE_DTMF_S, 17);
				
				break;

			case R.id.dial_zero_btn:
				insertDigit("0");
				tone.stopTone();
				tone.startTone(ToneGenerator.TONE_DTMF_0, 7);
				
				break;

			// TONE_DTMF_P is ToneGenerator's pound tone, matching the "#" inserted.
			case R.id.dial_hash_btn:
				insertDigit("#");
				tone.stopTone();
				tone.startTone(ToneGenerator.TONE_DTMF_P, 18);
				
				break;

			// Failures to start the contacts screen, such as ActivityNotFoundException, are
			// printed and the dialer stays put.
			case R.id.dial_contacts_btn:
				try
				{
					Intent intent = new Intent(getActivity(), ContactsActivity.class);
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case R.id.dialer_call_btn:
				String num = number.getText().toString().trim();
				Log.i(TAG, "original number: " + num);
				
				// With an empty field, the call button only fills in the last called number from
				// preferences. A second press then places the call. With no stored number, nothing
				// happens.
				if (num.length() == 0)
				{
					Log.i(TAG, "entered number: " + num);
					String lastNo = mPref.getString(getString(R.string.lastcall_number), "");
					insertDigit(lastNo);

					if (lastNo.length() != 0)
						clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
					else
						break;

				}
				else
				{
					String onLineNumber = mPref.getString(getString(R.string.pref_online_number), null);

					onLineNumber = PhoneNumberUtils.stripSeparators(onLineNumber);
					num = PhoneNumberUtils.stripSeparators(num);

					// The own number minus its first character must appear inside the dialed
					// number. E.g. own "+15551234" gives "15551234", so dialing "15551234" or
					// "0015551234" shows the toast and places no call. The length > 1 check keeps
					// the search string non-empty, since an empty one is contained in every
					// number.
					if (onLineNumber != null && onLineNumber.length() > 1 && num.contains(onLineNumber.substring(1)))
					{
						Toast.makeText(activity, "You are calling to your own number", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Hands over the bound service as it is now, together with the
						// separator-free number.
						UConnectUtils.placeCallWithOptions(service, activity, num);
					}
				}

				break;
			case R.id.dial_history_btn:

				try
				{
					Intent intent = new Intent(getActivity(), CallHistoryActivity.class);
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;

			default:
				break;
		}
	}
	
	/**
	 * Replaces the keypad with the call-history panel and clears call notifications, using a
	 * fade-out for the keypad and the quickaction animation for the panel and its slider.
	 */
	private void manageCallLogsVisibilty()
	{
		callHistoryTab.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.quickaction));
		
		scrollView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
		scrollView.setVisibility(View.GONE);
		
		callHistoryTab.setVisibility(View.VISIBLE);
		callHistoryTab.clearCallNotifications();
		
		sliderTwoContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.quickaction));
		sliderTwoContainer.setVisibility(View.VISIBLE);
		
		sliderOne.setVisibility(View.GONE);
	}
	
	

	/**
	 * Inserts at the selection start without removing any selected text; e.g. "12|34" with "5"
	 * gives "12534". Each insert runs both text watchers added in onCreateView.
	 */
	private void insertDigit(String digit)
	{
		Editable text = number.getText();
		text.insert(number.getSelectionStart(), digit);
	}
	
	
	/**
	 * Runs on every return to the screen. It binds the SIP service, empties the field, and then
	 * loads a pending number once. Finally it refreshes whichever history view is visible.
	 */
	public void onResume()
	{
		super.onResume();

		// Bind to the SIP service
		Intent serviceIntent = new Intent("com.soltefen.hyattziva.service.SipService");
		Log.e(TAG, "activity ====== "+activity);
		// Setting the package makes the action intent explicit, which bindService requires on
		// Android 5.0 and later.
		serviceIntent.setPackage(activity.getPackageName());
		activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

		number.setText("");
		// Load a pending number to dial from the shared preferences
		String dialNum = mPref.getString(getString(R.string.number), "");
		
		if (dialNum != "")
		{
			insertDigit(dialNum);
			// The stored pending number is blanked right away so the next onResume does not insert
			// it again.
			mPref.edit().putString(getString(R.string.number), "").commit();
			if (dialNum.length() != 0)
				clear.setBackgroundResource(R.drawable.ic_dial_action_delete);
			else
				clear.setBackgroundResource(R.drawable.clear_btn);
		}
		
		CallHistoryTab tab = CallHistoryTab.getInstance();
	    
		// The history list and the call details are checked in that order, so only one of the two
		// is refreshed, and only when CallHistoryTab has an instance.
		int callHistoryVisible = this.getView().findViewById(R.id.history_tab).getVisibility();
		int callLogHistoryVisible = this.getView().findViewById(R.id.history_details).getVisibility();
		
		if(tab != null)
		{
			if(callHistoryVisible == View.VISIBLE)
			{
				tab.updateView();
			}
			else if(callLogHistoryVisible == View.VISIBLE)
			{
				tab.updateCallLogView();
			}
		}
	}

	public void enableWifiSettings()
	{
		// Builds a dialog that cannot be dismissed by back or outside taps. Its title text turns
		// links into clickable links, "yes" opens the system Wi-Fi settings, and "no" cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TextView lDialogTextView = new TextView(getActivity());
		lDialogTextView.setAutoLinkMask(Linkify.ALL);
		lDialogTextView.setPadding(10, 10, 10, 10);
		lDialogTextView.setText(getString(R.string.wifi_text));
		builder.setCustomTitle(lDialogTextView).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{

			
			public void onClick(DialogInterface dialog, int id)
			{
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		}).setNeutralButton((getString(R.string.no)), new DialogInterface.OnClickListener()
		{

			
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		builder.create().show();

	}
	
	/**
	 * Method to get the Dialer View
	 * 
	 * @return the dialer view
	 */
	public static View getParentView()
	{
		return dialerView;
	}
	
	/**
	 * When showSms is true, this saves the number under the cont_num preference and swaps the
	 * dialer area for the SMS container. It then pops the top back-stack entry and puts a fresh
	 * SendMessageTab in sms_view. When showSms is false, only the visibility is swapped back, and
	 * any SMS fragment stays attached.
	 */
	public void replaceDialerWithSms(boolean showSms, String phNumber)
	{
		if(showSms)
		{
			mPref.edit().putString(getString(R.string.cont_num), phNumber).commit();
			dialerCallLogView.setVisibility(View.GONE);
			smsView.setVisibility(View.VISIBLE);
			
			SendMessageTab sendMessageTab = new SendMessageTab();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			getFragmentManager().popBackStack();
			transaction.replace(R.id.sms_view, sendMessageTab);
			transaction.commit();
		}
		else
		{
			smsView.setVisibility(View.GONE);
			dialerCallLogView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Method to show or hide Back Image button
	 * 
	 * @param isBackShown
	 */
	public void showHistoryBack(boolean isBackShown)
	{
		// Shows or hides the back button of the call-history panel; onClick hides it again when it
		// is pressed.
		if(isBackShown)
		{
			backHistory.setVisibility(View.VISIBLE);
		}
		else
		{
			backHistory.setVisibility(View.GONE);
		}
	}
}
