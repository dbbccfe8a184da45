/*
 * Drives the phone login screen, which has a login form and a sign-up form in one layout and
 * toggles which one is visible. onCreate either builds the forms or, when a stored login flag is
 * set, jumps to the main screen. Login, access-code checks and sign-up all run through
 * LoginAsyncTask, whose first parameter picks the request that checkLogin sends on a worker
 * thread. A successful login saves the credentials, then plays LoginAnimPhone; its result starts
 * the SIP service and opens the main activity. A successful sign-up immediately chains a login
 * with the new credentials, so the static imLogin and password fields carry state between steps.
 */
package com.soltefen.hyattziva.ui.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.ui.LoginAnimPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One activity hosts both forms and receives every button and label click, routing them through
 * onClick.
 */
public class LoginActivityPhone extends Activity implements View.OnClickListener {

	private final String TAG = LoginActivityPhone.class.getSimpleName();

	/**
	 * Task type marker for a credential login; checkLogin posts these as a form and reads the
	 * account details from the reply.
	 */
	public static final String IS_LOGIN = "IS_LOGIN";

	/**
	 * Task type marker for access-code verification; any first task parameter other than these two
	 * markers is treated as a sign-up email address.
	 */
	public static final String IS_ACCESSCODE = "IS_ACCESSCODE";

	private EditText usernameEditText;

	private EditText passwordEditText;
	private EditText accessCodeEditText;
	private EditText emailAddressEditText;
	private EditText passwordForSignUpEditText;
	private EditText nameEditText;

	private View loginView;
	private View signUpview;

	/**
	 * checkLogin writes these on the worker thread and onPostExecute reads them afterwards to
	 * build error dialogs; message is only filled when an access-code reply is not a success.
	 */
	private String responseString, accessCode, message;
	private SharedPreferences mPref;
	private SharedPreferences.Editor edit;
	public String fullName;
	private String propertyId;

	/**
	 * Compared case-insensitively with the trimmed "status" field of server replies.
	 */
	private static final String USER_STATUS = "SUCCESS";

	private ConnectivityManager conMan;

	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	/**
	 * Both default to false and are refreshed in onCreate and onResume; every network action
	 * checks them first.
	 */
	private boolean isWifi, is3g;
	/**
	 * Appended to the sign-up email before hashing it, and the hash goes into the sign-up request.
	 */
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * Static, so the values survive between the sign-up task, the chained login task and
	 * onActivityResult, which passes password on to the SIP account.
	 */
	public static String imLogin, password;
	public String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate is calling");

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = mPref.edit();

		conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		initializeCurrentConnection();

		// The flag is set only after the login animation returns RESULT_OK, and it is removed on
		// any failed login.
		boolean isLoggedIn = mPref.getBoolean(getResources().getString(R.string.pref_login_flag_key, ""), false);

		propertyId = UConnectUtils.getPropertyId(mPref, getString(R.string.property_id));
		if (!isLoggedIn) {

			// The permissive policy means no StrictMode checks fire on this thread.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			setContentView(R.layout.login_phone);
			initializeView();

			addCallbackListeners();
		} else {

			// Already logged in: when the activity was only brought to the front, it just closes;
			// otherwise it opens the tablet or phone main screen.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
					Log.i("LoginActivity", "hello iam comming from launcher so i am going  finishing");
				finish();
			} else {
				finish();
				Intent intent = new Intent(this, UConnectUtils.isTablet(this) ? MainActivityTab.class : MainActivityPhone.class);
				startActivity(intent);
			}
		}
	}

		/**
		 * Must run after initializeView, because every listener here touches an EditText field
		 * that initializeView assigns.
		 */
		private void addCallbackListeners() {
			// add listeners to the edit text fields
			usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							passwordEditText.setError(null);

						} else {
							usernameEditText.setError(null);
						}
					}

				});

			passwordForSignUpEditText.setFilters(new InputFilter[] { UConnectUtils.restrictCharacters(this, " ") });
			passwordForSignUpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
				public void onFocusChange(View v, boolean hasFocus) {

						// On any focus change of the sign-up password, an email that fails
						// emailPattern pulls focus back to the email field with an error, so the
						// password cannot be typed until the email is fixed.
						passwordForSignUpEditText.setCursorVisible(true);
					if (emailAddressEditText.length() > 0) {
						if (!emailAddressEditText.getText().toString().matches(emailPattern)) {
							emailAddressEditText.setCursorVisible(true);
							emailAddressEditText.setError(getString(R.string.invalid_email));
							emailAddressEditText.requestFocus();
							}
					}
				}

			});

			passwordEditText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Only the key-down half of Enter starts a login, so one press sends one
					// request; without a connection the Wi-Fi dialog is shown instead.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

							if (isWifi || is3g) {
								login();
							} else {
							enableWifiSettings();

							}
						return true;
						}
				return false;
				}
			});
			accessCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					// The code is checked as soon as the field loses focus with text in it, using
					// the property id read in onCreate; success reveals the sign-up view and
					// clears its fields.
					if (!hasFocus && accessCodeEditText.length() > 0) {
							Log.e(TAG, "accessCodeEditText setOnFocusChangeListener =======" + hasFocus);
							verifyAccessCode(propertyId);
					}

				}

				});

			emailAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {

							emailAddressEditText.setError(null);
						}
					}
				});

			nameEditText.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == 6) {

							if (isWifi || is3g) {
								signUp();
							} else {

							enableWifiSettings();
							}
						return true;
					} else
						return false;
				}
			});
			// IME Done on the name field submits the sign-up; returning false leaves the default
			// editor action in place.
			nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
							Log.e(TAG, "onEditorAction >>>>>>>>>>>>>");
							if (isWifi || is3g) {
								signUp();
							} else {
							enableWifiSettings();
							}

						}
						return false;
					}
				});

		}


		private void initializeView() {

		// Initializing Buttons and setting onClick listener

		// To Login Layout
		Button login = (Button) findViewById(R.id.login);
		Button signUp = (Button) findViewById(R.id.btnSignUp);

		// To SignUp Layout
		Button login4mSignUp = (Button) findViewById(R.id.login_4m_signup);
		Button register = (Button) findViewById(R.id.register);

		Button cancel = (Button) findViewById(R.id.cancel_and_dismiss);
		Button cancelFromsignUp = (Button) findViewById(R.id.cancel_4m_signup);
		login.setOnClickListener(this);
		signUp.setOnClickListener(this);
		login4mSignUp.setOnClickListener(this);
		register.setOnClickListener(this);
		cancel.setOnClickListener(this);
		cancelFromsignUp.setOnClickListener(this);

		// Null when no login has been saved yet; onPostExecute stores it after a successful login.
		String lUserName = mPref.getString(getString(R.string.pref_username_key), null);
		usernameEditText = (EditText) findViewById(R.id.EmailId);
		passwordEditText = (EditText) findViewById(R.id.Password);
		accessCodeEditText = (EditText) findViewById(R.id.access_code_signup);
		emailAddressEditText = (EditText) findViewById(R.id.email_adress_signup);
		passwordForSignUpEditText = (EditText) findViewById(R.id.Password2);
		nameEditText = (EditText) findViewById(R.id.first_name);
		loginView = findViewById(R.id.login_view);
		signUpview = findViewById(R.id.signup_view);

		TextView emilTv = (TextView) findViewById(R.id.email_tv);
		emilTv.setOnClickListener(this);
		TextView pwdTv = (TextView) findViewById(R.id.pwd_tv);
		pwdTv.setOnClickListener(this);

		final TextView topTextview = (TextView) findViewById(R.id.top_text_view);
		final TextView topTextviewSignup = (TextView) findViewById(R.id.top_text_view_signup);

		final TextView access_code_tv = (TextView) findViewById(R.id.access_code_tv);
		access_code_tv.setOnClickListener(this);
		final TextView emil_tv_signup = (TextView) findViewById(R.id.email_tv_signup);
		emil_tv_signup.setOnClickListener(this);
		final TextView pwd_tv_signup = (TextView) findViewById(R.id.pwd_tv_signup);
		pwd_tv_signup.setOnClickListener(this);
		final TextView name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setOnClickListener(this);

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(login, this);
			FontUtils.setTextViewFont(signUp, this);
			FontUtils.setTextViewFont(login4mSignUp, this);
			FontUtils.setTextViewFont(register, this);
			FontUtils.setTextViewFont(cancel, this);
			FontUtils.setTextViewFont(cancelFromsignUp, this);
			FontUtils.setTextViewFont(usernameEditText, this);
			FontUtils.setTextViewFont(passwordEditText, this);
			FontUtils.setTextViewFont(accessCodeEditText, this);
			FontUtils.setTextViewFont(emailAddressEditText, this);
			FontUtils.setTextViewFont(passwordForSignUpEditText, this);
			FontUtils.setTextViewFont(nameEditText, this);
			FontUtils.setTextViewFont(emilTv, this);
			FontUtils.setTextViewFont(pwdTv, this);
			FontUtils.setTextViewFont(topTextview, this);
			FontUtils.setTextViewFont(topTextviewSignup, this);
			FontUtils.setTextViewFont(access_code_tv, this);
			FontUtils.setTextViewFont(emil_tv_signup, this);
			FontUtils.setTextViewFont(pwd_tv_signup, this);
			FontUtils.setTextViewFont(name_tv, this);
		}
		// With a remembered user the email is prefilled and focus goes to the password, so only
		// the password has to be typed.
		if (lUserName != null) {
			usernameEditText.setText(lUserName);
			passwordEditText.requestFocus();
		}
	}

		/**
		 * getNetworkInfo can return null for a radio the device lacks; a flag then keeps its
		 * previous value, false on first use.
		 */
		private void initializeCurrentConnection() {
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		}
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			is3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Updating the default locale and the base resources only affects strings read later, so the
	 * two hints on views already shown are set again by hand.
	 */
	public void setLanguage(String lLang) {
		Locale lLocale = new Locale(lLang);

		Locale.setDefault(lLocale);
		Configuration lConf = new Configuration();
		lConf.locale = lLocale;
		getBaseContext().getResources().updateConfiguration(lConf, getBaseContext().getResources().getDisplayMetrics());

		passwordEditText.setHint(getString(R.string.enter_password));
		usernameEditText.setHint(getString(R.string.enter_email_adress));

	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume is calling");
		initializeCurrentConnection();
		super.onResume();

	}

	/**
	 * The dialog cannot be dismissed by tapping outside it; "yes" opens the system Wi-Fi settings,
	 * and onResume re-reads the connection state when the user comes back.
	 */
	public void enableWifiSettings() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView lDialogTextView = new TextView(this);
		lDialogTextView.setAutoLinkMask(Linkify.ALL);
		lDialogTextView.setPadding(10, 10, 10, 10);
		lDialogTextView.setText(getString(R.string.wifi_text));
		builder.setCustomTitle(lDialogTextView).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

					}
				}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// Back from the sign-up form returns to the login form; back from the login form closes
		// the activity.
		if (loginView.getVisibility() == View.GONE) {
			loginView.setVisibility(View.VISIBLE);
			signUpview.setVisibility(View.GONE);
		} else if (signUpview.getVisibility() == View.VISIBLE) {
			finish();
		} else if (loginView.getVisibility() == View.VISIBLE) {
			finish();
		}
	}

	public void showAlertDialog(final String title, String message) {

		final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivityPhone.this).create();

		alertDialog.setTitle(title);
		alertDialog.setIcon(R.drawable.exclamation);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		// Showing Alert Message
		if (!isFinishing()) {
			alertDialog.show();
		}
	}

	private void verifyAccessCode(String propID) {

		hideKeyboard();

		// Kept in the field so that a later sign-up request sends the same access code.
		accessCode = accessCodeEditText.getText().toString().trim();
		final LoginAsyncTask loginTask = new LoginAsyncTask(this);
		loginTask.execute(IS_ACCESSCODE, accessCode, propID);
	}



	@SuppressLint("DefaultLocale")
	protected void login() {

		imLogin = usernameEditText.getText().toString().trim().toLowerCase();
		password = passwordEditText.getText().toString();

		if (imLogin.length() <= 0 || imLogin == null) {
			usernameEditText.requestFocus();
			usernameEditText.setError(getString(R.string.email_addr_required));
			usernameEditText.setCursorVisible(true);
		} else {

			if (imLogin != null && imLogin.length() > 0) {
				if (password.length() <= 0 || password == null) {
					passwordEditText.requestFocus();
					passwordEditText.setError(getString(R.string.password_required));
					passwordEditText.setCursorVisible(true);
				}

			}

		}

		// The task starts only when both fields are non-empty, whatever errors were shown above.
		if (imLogin.length() > 0 && password.length() > 0) {
			hideKeyboard();

			final LoginAsyncTask loginTask = new LoginAsyncTask(this);
			loginTask.execute(IS_LOGIN, imLogin, password);
		}
	}

	/**
	 * Only the first empty field gets an error, checked in the order access code, email, password,
	 * name; then the email pattern and the password rule are checked before any request.
	 */
	private void signUp() {
		String emailAdress = emailAddressEditText.getText().toString().trim();
		String name = nameEditText.getText().toString().trim();
		String signupPwd = passwordForSignUpEditText.getText().toString();
		accessCode = accessCodeEditText.getText().toString().trim();

		if (accessCode.length() <= 0 || emailAdress.length() <= 0 || name.length() <= 0 || signupPwd.length() <= 0) {
			if (accessCode.length() <= 0) {
				accessCodeEditText.setError(getString(R.string.access_pin_reqired));
				accessCodeEditText.requestFocus();
			} else if (emailAdress.length() <= 0) {
				emailAddressEditText.setError(getString(R.string.email_addr_required));
				emailAddressEditText.requestFocus();
			} else if (signupPwd.length() <= 0) {
				passwordForSignUpEditText.setError(getString(R.string.password_required));
				passwordForSignUpEditText.requestFocus();
			} else if (name.length() <= 0) {
				nameEditText.setError(getString(R.string.first_name_required));
				nameEditText.requestFocus();
			}
		} else if (emailAdress.matches(emailPattern)) {

			if (!UConnectUtils.isValidPasswordPattern(this, signupPwd)) {
				UConnectUtils.showPatternAlert(this);
			} else {
				// The sign-up password is saved to preferences before the request is sent, so it
				// stays saved even if the server rejects it.
				edit.putString(getString(R.string.pref_passwd_key), signupPwd).commit();
				final LoginAsyncTask loginTask = new LoginAsyncTask(this);
				// The email goes first, so LoginAsyncTask treats it as the task type and
				// checkLogin takes its sign-up branch.
				loginTask.execute(emailAdress, name, signupPwd);
			}
		} else {
			emailAddressEditText.setError(getString(R.string.invalid_email));
			emailAddressEditText.requestFocus();

		}

	}

	/**
	 * Blocking network call meant for LoginAsyncTask's worker thread. Success means a 200 reply
	 * with status SUCCESS for a login or an access code, and a 201 reply for a sign-up. Exceptions
	 * are logged, and whatever isValidLogin holds at that point is returned. For sign-up, type
	 * carries the email, userName the name and password the password.
	 */
	public boolean checkLogin(String type, String userName, String password) {
		boolean isValidLogin = false;

		try {
			message = "";
			responseString = "";
			final HttpClient httpclient = UConnectUtils.getHttpclient();

			final HttpResponse response;
			if (type.equals(IS_LOGIN)) {
				final HttpPost httpPost = new HttpPost("https://rest.service.example/uconnect/user/plan");
				Log.e(TAG, "NUMBER_PLANCODE_URL");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user", userName));
				nameValuePairs.add(new BasicNameValuePair("password", password));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httpPost);
				int responseCode = response.getStatusLine().getStatusCode();

				responseString = EntityUtils.toString(response.getEntity());

				Log.e(TAG, "responseCode " + responseCode);
			} else if (type.equals(IS_ACCESSCODE)) {
				final HttpPost httpPost = new HttpPost("https://rest.service.example/uconnect/code/verify");
				Log.e(TAG, "CHECK_ACCES_CODE_URL");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// In this branch the parameters are reused: userName carries the access code and
				// password the property id.
				nameValuePairs.add(new BasicNameValuePair("accessCode", userName));
				nameValuePairs.add(new BasicNameValuePair("propertyId", password));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httpPost);
				int responseCode = response.getStatusLine().getStatusCode();

				responseString = EntityUtils.toString(response.getEntity());

				JSONObject jsonObject = (JSONObject) new JSONTokener(responseString).nextValue();

				String status = jsonObject.optString("status").trim();
				Log.e(TAG, "status: " + status);
				Log.e(TAG, "responseCode " + responseCode);

				if (!USER_STATUS.equalsIgnoreCase(status)) {
					message = jsonObject.optString("message");


				}
				Log.i(TAG, "propertyId: " + password);
			} else {
				final String PLAN_CODE = "T";
				final HttpPost httpPost = new HttpPost("https://rest.service.example/uconnect/user/signup");
				httpPost.setHeader("Content-type", "application/json");

				// md5 returns 32 lowercase hex characters for the email followed by SECRET_KEY.
				String hash = md5(type + SECRET_KEY);

				JSONObject json = new JSONObject();
				json.put("hash", hash);
				json.put("email", type);
				json.put("name", userName);
				// propertyId comes from onCreate and accessCode from the last signUp or
				// verifyAccessCode call, not from the method arguments.
				json.put("propertyId", propertyId);
				json.put("planCode", PLAN_CODE);
				json.put("password", password);
				json.put("accessCode", accessCode);
				httpPost.setEntity(new StringEntity(json.toString()));
				response = httpclient.execute(httpPost);
				int responseCode = response.getStatusLine().getStatusCode();
				responseString = EntityUtils.toString(response.getEntity());
				Log.e(TAG, "responseCode " + responseCode);
			}

			// response was assigned by whichever branch ran, so the status code is read once here
			// for the checks below.
			int responseCode = response.getStatusLine().getStatusCode();
			Log.e(TAG, "responseCode " + responseCode);
			if (type != null && type.equals(IS_LOGIN) && responseCode == HttpStatus.SC_OK) {

				JSONObject jsonObject = (JSONObject) new JSONTokener(responseString).nextValue();

				String status = jsonObject.optString("status").trim();

				if (USER_STATUS.equalsIgnoreCase(status)) {
					isValidLogin = true;

					// getString throws when a key is absent, while optString above yields an empty
					// string instead.
					String phoneNo = jsonObject.getString("number").trim();
					String plan = jsonObject.getString("plan").trim();
					username = jsonObject.getString("username").trim();
					fullName = jsonObject.getString("name").trim();

					SharedPreferences.Editor pref_username_editor = mPref.edit();
					pref_username_editor.putString("pref_plan_code", plan);

					if (phoneNo.length() > 0) {
						// An 11-digit number such as "12345678901" becomes "1 (234) 567-8901";
						// shorter numbers are saved unformatted but still marked active.
						if (phoneNo.length() >= 11)
						phoneNo = phoneNo.substring(0, 1) + " (" + phoneNo.substring(1, 4) + ") "
								+ phoneNo.substring(4, 7) + "-" + phoneNo.substring(7, 11);
						pref_username_editor.putBoolean(getString(R.string.pref_is_active_number), true);
					} else {
						// An empty number is saved as the text "Not-Active" with the active flag
						// cleared.
						phoneNo = "Not-Active";
						pref_username_editor.putBoolean(getString(R.string.pref_is_active_number), false);
					}

					pref_username_editor.putString(getString(R.string.pref_online_number), phoneNo);
					pref_username_editor.commit();
				}
			} else if (type != null && type.equals(IS_ACCESSCODE) && responseCode == HttpStatus.SC_OK) {
				// An access-code reply counts only when it is 200 and its trimmed status equals
				// SUCCESS in any case.
				isValidLogin = USER_STATUS.equalsIgnoreCase(new JSONObject(responseString).optString("status").trim());
			} else {
				// Reached for sign-up replies and for login or access-code replies that are not
				// 200; only 201 Created counts as success here.
				if (responseCode == HttpStatus.SC_CREATED) {
					isValidLogin = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, ">>> Exception:+ checkPlanCode(,,)" + e);
			e.printStackTrace();
		}
		return isValidLogin;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The password field's window token stands for the whole window, so the keyboard hides
		// whichever field has focus.
		imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
	}

	private void startSipService() {

		Log.d(TAG, "Inside startMtaService .....");

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// All of this app's notifications are cleared before the service is started through its
		// action string.
		notificationManager.cancelAll();
		Intent it = new Intent("com.soltefen.hyattziva.service.SipService");
		startService(it);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the LoginAnimPhone launch from onPostExecute.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				startSipService();
				Log.i(TAG, "username ======= " + username);
				// username is the server-side name stored by checkLogin, while password is the
				// static field set at login or sign-up.
				UConnectUtils.createOrUpdateSipAccount(username, password, this);

				// Setting the login flag makes the next onCreate skip the forms and go straight to
				// the main screen.
				mPref.edit().putBoolean(getResources().getString(R.string.pref_login_flag_key, ""), true).commit();
				edit.putBoolean(getString(R.string.pref_first_initialize_flag_key), true).commit();
				Intent intent = new Intent(this, UConnectUtils.isTablet(this) ? MainActivityTab.class : MainActivityPhone.class);
				startActivity(intent);
				finish();

			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled animation clears the login flag, so the forms appear again on the
				// next launch.
				mPref.edit().remove(getResources().getString(R.string.pref_login_flag_key, "")).commit();
				Toast.makeText(this, "Please enter valid UserName and Password", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each digest byte is masked to 0 to 255 and written as two hex digits, so byte -1 becomes
	 * "ff" and byte 5 becomes "05"; the zero padding keeps the result at 32 characters.
	 */
	public static String md5(final String string) {
		final byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException error) {
			throw new RuntimeException("Huh, MD5 should be supported?", error);
		} catch (UnsupportedEncodingException error) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", error);
		}
		final StringBuilder hex = new StringBuilder(hash.length * 2);
		for (final byte b : hash) {
			final int i = (b & 0xFF);
			if (i < 0x10)
				hex.append('0');
			hex.append(Integer.toHexString(i));
		}
		return hex.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Both cancel buttons always work; any other click needs Wi-Fi or mobile data, so tapping
		// login while offline opens the Wi-Fi dialog instead.
		if (id == R.id.cancel_and_dismiss || id == R.id.cancel_4m_signup || isWifi || is3g) {
			switch (id) {
				case R.id.register:
					signUp();
					break;
				case R.id.login:
					login();
					break;
				case R.id.btnSignUp:
					signUpview.setVisibility(View.VISIBLE);
					loginView.setVisibility(View.GONE);
					break;
				case R.id.cancel_and_dismiss:
				case R.id.cancel_4m_signup:
					hideKeyboard();
					finish();
					break;
				case R.id.login_4m_signup:
					signUpview.setVisibility(View.GONE);
					loginView.setVisibility(View.VISIBLE);
					break;
				case R.id.email_tv:
					usernameEditText.requestFocus();
					break;
				case R.id.pwd_tv:
					passwordEditText.requestFocus();
					break;
				case R.id.access_code_tv:
					accessCodeEditText.requestFocus();
					break;
				case R.id.email_tv_signup:
					emailAddressEditText.requestFocus();
					break;
				case R.id.pwd_tv_signup:
					passwordForSignUpEditText.requestFocus();
					break;
				case R.id.name_tv:
					nameEditText.requestFocus();
					break;
			}
		} else {
			enableWifiSettings();
		}
	}



	/**
	 * Inner class, so it reads and writes the activity's fields directly; params[0] is IS_LOGIN,
	 * IS_ACCESSCODE or a sign-up email.
	 */
	public class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog progressDialog;
		private LoginActivityPhone activity;
        private String type;

		public LoginAsyncTask(LoginActivityPhone activity) {
			this.activity = activity;
			// The progress dialog is built in the constructor, so the task must be created on the
			// UI thread.
			progressDialog = new ProgressDialog(LoginActivityPhone.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please wait...");

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isValidLogin = false;
			// Saved in a field because onPostExecute only receives the Boolean result and needs
			// the type to choose its branch.
			type = params[0];
			if (type != null && type.equals(IS_LOGIN)) {
				isValidLogin = checkLogin(params[0], params[1], params[2]);
			} else if (type != null && type.equals(IS_ACCESSCODE)) {
				isValidLogin = checkLogin(params[0], params[1], params[2]);
			} else if (type != null) {
				// Sign-up stores the new email and password in the static fields so that the
				// follow-up login in onPostExecute uses them.
				imLogin = params[0];
				password = params[2];
				isValidLogin = checkLogin(params[0], params[1], params[2]);
			}
			return isValidLogin;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

            // Only a login success leads to the animation; a failed login clears the login flag
            // and shows a generic error.
            if (type != null && type.equals(IS_LOGIN)) {
                if (isSuccess != null && isSuccess) {
                    edit.putString(getString(R.string.pref_username_key), imLogin);
                    edit.putString(getString(R.string.pref_passwd_key), password);
                    edit.putString(getString(R.string.pref_uconnect_username_key), username);
                    edit.putString(getString(R.string.pref_uconnect_fullname_key), fullName);
                    edit.commit();
                    // Started for a result with request code 1; onActivityResult finishes the
                    // login from there.
                    Intent i = new Intent(LoginActivityPhone.this, LoginAnimPhone.class);
                    startActivityForResult(i, 1);
                } else {

                    mPref.edit().remove(getResources().getString(R.string.pref_login_flag_key, "")).commit();
                    activity.showAlertDialog(getString(R.string.errortext), getString(R.string.logintext));
                }
            } else if (type != null && type.equals(IS_ACCESSCODE) && isSuccess != null && isSuccess) {
                loginView.setVisibility(View.GONE);
                emailAddressEditText.getText().clear();
                passwordForSignUpEditText.getText().clear();
                signUpview.setVisibility(View.VISIBLE);
            } else if (type != null && isSuccess != null && isSuccess) {
                loginView.setVisibility(View.GONE);
                signUpview.setVisibility(View.VISIBLE);
                final LoginAsyncTask loginTask = new LoginAsyncTask(LoginActivityPhone.this);
                loginTask.execute(IS_LOGIN, imLogin, password);
            } else if (!isSuccess && type != null && type.equals(IS_ACCESSCODE)) {
                // The server's message explains the rejection, and focus returns to the
                // access-code field for another try.
                activity.showAlertDialog(getString(R.string.access_code_error), message);
                accessCodeEditText.requestFocus();
            } else if (!isSuccess && type != null && !type.equals(IS_ACCESSCODE) && !type.equals(IS_LOGIN)) {
                // The raw response body is shown as the sign-up error text.
                activity.showAlertDialog("User Creation Error", responseString);
            }
			// Dismissing can fail when the activity window is already gone; the error is only
			// logged.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "Error while closing dialog");
			}
		}

	}

}
