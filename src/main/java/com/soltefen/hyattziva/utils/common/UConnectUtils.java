/*
 * Static helpers shared by the app's screens and services. Preferences supply the login flag,
 * property id and CMS version, and checkVersinCode sends these through an Apache HttpClient from
 * getHttpclient, then empties the Volley caches of the views the server reports as changed. Static
 * fields hold process-wide state: the menu holder, flags the screens set, the sets of open
 * conversations and chats, a URL-keyed bitmap cache and the alarm ringtone. For the alarm,
 * showAlarmNotification posts an ongoing notification under one fixed id. showAlert rings, and its
 * OK button stops the ringtone, empties the stored alarm time and removes that notification
 * through cancelAlarmNotification.
 */
package com.soltefen.hyattziva.utils.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.model.phone.Movie;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics2;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.MyWuSdkUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class UConnectUtils {

	private static final String TAG = "UConnectUtils";

	/**
	 * showAlarmNotification and cancelAlarmNotification share this id, so a cancel removes exactly
	 * the notification that was shown. A second show replaces the first instead of adding another.
	 */
	private static final int ALARM_NOTIFICATION_ID = 1001;
	/**
	 * The spinner's progress moves in steps of 1/12. For example, input 0.55 gives floor(6.6)/12 =
	 * 0.5, the same as input 0.5.
	 */
	private static final int SPINNER_FRAME_COUNT = 12;
	/**
	 * This value, in milliseconds, is used for the connect timeout, the read timeout and the TLS
	 * handshake. A stalled server therefore fails each of these phases after about 30 seconds
	 * instead of hanging.
	 */
	private static final int HTTP_TIMEOUT = 30000;

	/** Views the last version check found changed ("MAINMENU", "CATALOG", ...). */
	public static List<String> updatedViews = new ArrayList<String>();

	/**
	 * This starts non-null, and setObject swaps a null argument for a fresh instance, so getObject
	 * never returns null.
	 */
	private static TestTopics2 topics = new TestTopics2();
	private static boolean launcher;
	private static boolean notified;
	private static boolean sendScreen;
	private static boolean missedCall;
	/**
	 * These are sets, so opening the same number twice is counted once and a single close removes
	 * it. isFLAG stays true while at least one number remains.
	 */
	private static final Set<String> openConversations = new HashSet<String>();
	private static final Set<String> openChats = new HashSet<String>();
	/**
	 * The default LruCache size counts entries, so this holds up to 32 bitmaps. Adding the 33rd
	 * evicts the one used least recently.
	 */
	private static final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(32);
	/**
	 * The ringtone is kept static so the OK button of a dialog can stop the same Ringtone that
	 * showAlert started. It also lets a second alert see that the ringtone is already playing.
	 */
	private static Ringtone alarmRingtone;

	// device and services

	public static boolean isTablet(Context context) {
		return MyWuSdkUtils.isTablet(context);
	}

	public static boolean isLogin(Context context) {
		// This returns false when the flag was never stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.pref_login_flag_key), false);
	}

	/**
	 * This compares fully qualified class names against the running services. Integer.MAX_VALUE
	 * asks for the whole list rather than a limited number.
	 */
	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// property and version

	public static String getPropertyId(SharedPreferences pref, String key) {
		// A missing key yields "", so callers should test for emptiness, not null.
		return pref.getString(key, "");
	}

	public static String getVersionId(Context context) {
		// This is sent as the version parameter by checkVersinCode, and it is "" until a version
		// has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(R.string.pref_cms_version_key), "");
	}

	/**
	 * Posts the api key to the check url; the answer is the property id, or "" when refused.
	 */
	public static String requestPropertyId(Context context, String url, String key) {
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apiKey", key));
			// The body is form-encoded in UTF-8 as apiKey=<key>.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpclient().execute(httpPost);
			// The body is read before the status check, so the entity is consumed whatever the
			// status.
			String body = EntityUtils.toString(response.getEntity());
			// A status other than 200 and any exception both end in "", the same answer as a
			// refusal. trim strips surrounding whitespace such as a trailing newline.
			if (response.getStatusLine().getStatusCode() == 200) {
				return body.trim();
			}
		} catch (Exception e) {
			Log.e(TAG, "requestPropertyId " + e);
		}
		return "";
	}

	/**
	 * Asks the CMS which views changed since the stored version, fills updatedViews and clears
	 * the cached answers of the changed views. Returns true when some view changed.
	 */
	public static boolean checkVersinCode(Context context, RequestQueue content, RequestQueue maps,
			RequestQueue callTheStaff, RequestQueue help, RequestQueue webUrl) {
		// A property id that was never stored is sent as "".
		String propertyId = getPropertyId(PreferenceManager.getDefaultSharedPreferences(context),
				context.getString(R.string.property_id));
		try {
			// Both values are Uri.encode'd, so a space or "&" can't break the query. For example,
			// "1 2" is sent as "1%202".
			HttpGet httpGet = new HttpGet(UCConstants.CMS_BASE_URL + "version?propertyId="
					+ Uri.encode(propertyId) + "&version=" + Uri.encode(getVersionId(context)));
			HttpResponse response = getHttpclient().execute(httpGet);
			// This returns false before updatedViews is touched, so the list from an earlier check
			// stays as it was.
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			// The response must be a JSON object with an "UPDATED" array. Otherwise an exception
			// is thrown and caught below, and the result then reflects whatever updatedViews holds
			// at that point.
			JSONArray updated = new JSONObject(EntityUtils.toString(response.getEntity()))
					.getJSONArray("UPDATED");
			// The list is cleared only once a response has parsed, so after the loop it holds
			// exactly this response's names.
			updatedViews.clear();
			for (int i = 0; i < updated.length(); i++) {
				String view = updated.getString(i);
				updatedViews.add(view);
				// CATALOG and SIMPLE share the content queue. A name with no branch, such as
				// "MAINMENU", is still recorded. For example, ["MAPS","MAINMENU"] clears only the
				// maps cache and returns true.
				if (view.equals("CATALOG") || view.equals("SIMPLE")) {
					clearCache(content);
				} else if (view.equals("MAPS")) {
					clearCache(maps);
				} else if (view.equals("CALLTHESTAFF")) {
					clearCache(callTheStaff);
				} else if (view.equals("HELP")) {
					clearCache(help);
				} else if (view.equals("WEBURL")) {
					clearCache(webUrl);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "checkVersinCode " + e);
		}
		return !updatedViews.isEmpty();
	}

	private static void clearCache(RequestQueue queue) {
		// Callers may pass null for a view they never load, and that queue is simply skipped.
		if (queue != null) {
			queue.getCache().clear();
		}
	}

	// the phone menu holder

	public static TestTopics2 getObject() {
		return topics;
	}

	public static void setObject(TestTopics2 object) {
		topics = (object != null) ? object : new TestTopics2();
	}

	public static void setLauncher(boolean isLauncher) {
		launcher = isLauncher;
	}

	// spinners and images

	/**
	 * Makes the spinner turn in steps, one step for each spoke of its image.
	 */
	public static void addAnimationFrameCount(Animation animation) {
		animation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// floor snaps every input to the start of its step, so the image jumps from one
				// spoke position to the next instead of rotating smoothly.
				return (float) Math.floor(input * SPINNER_FRAME_COUNT) / SPINNER_FRAME_COUNT;
			}
		});
	}

	/**
	 * Decodes a drawable resource no larger than it needs to be for the given size.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable decodeBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// A zero or negative requested size keeps inSampleSize at 1, which decodes at full size.
		if (reqWidth > 0 && reqHeight > 0) {
			// The sample size doubles only while the halved image still covers both requested
			// sizes. For 2000x1000 with a request of 400x300, 2 passes (1000≥400, 500≥300) but 4
			// fails (250<300), so the decode is 1000x500.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		// a drawable written in XML has no bitmap to decode
		return (bitmap != null) ? new BitmapDrawable(res, bitmap) : res.getDrawable(resId);
	}

	/**
	 * Fetches an image once and keeps it; null when it can't be had.
	 */
	public static Bitmap getBitmap(Context context, String url) {
		// LruCache rejects null keys, so null and empty URLs return null before the lookup.
		if (url == null || url.isEmpty()) {
			return null;
		}
		Bitmap bitmap = bitmaps.get(url);
		if (bitmap == null) {
			try {
				// The download runs on the calling thread, so this must not be called from the
				// main thread.
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// A failed decode or fetch is not cached, so a later call for the same URL tries
				// again.
				if (bitmap != null) {
					bitmaps.put(url, bitmap);
				}
			} catch (Exception e) {
				Log.e(TAG, "getBitmap " + url + " " + e);
			}
		}
		return bitmap;
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		return MyWuSdkUtils.getDisplayMetrics(activity);
	}

	public static void hideAnyKeyboard(Activity activity) {
		// With no focused view there is no window token to use, and nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The property logo shows only in the Brickell Bay build of the app.
	 */
	public static boolean isThisBrickellBayApp(View logo, Context context) {
		// Locale.US keeps the lowercase conversion independent of the device language. The result
		// is returned even when logo is null, and this method never hides the logo again.
		boolean brickellBay = context.getString(R.string.app_name).toLowerCase(Locale.US).contains("brickell");
		if (brickellBay && logo != null) {
			logo.setVisibility(View.VISIBLE);
		}
		return brickellBay;
	}

	// alerts

	/**
	 * Shows an alert of the given type; type 1 is the wake-up alarm, which rings until dismissed.
	 */
	public static void showAlert(final Context context, int type) {
		// Every type other than 1 returns without showing anything.
		if (type != 1) {
			return;
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty or absent "alarmtitle" falls back to the fixed title below.
		String title = pref.getString("alarmtitle", "");
		if (title.isEmpty()) {
			title = "Wake Me Up";
		}
		// The ringtone is looked up only once. getRingtone can return null when no alarm sound is
		// available, and then only the dialog appears.
		if (alarmRingtone == null) {
			alarmRingtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		}
		// The isPlaying check stops a repeated alert from restarting a ringtone that is already
		// sounding.
		if (alarmRingtone != null && !alarmRingtone.isPlaying()) {
			alarmRingtone.play();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(title);
		builder.setMessage(context.getString(R.string.alarm_ring_text));
		// The dialog is not cancelable, so Back can't close it while the alarm rings, and OK is
		// the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alarmRingtone != null) {
					alarmRingtone.stop();
				}
				// commit writes the emptied alarm time synchronously, before the notification is
				// cancelled.
				pref.edit().putString("Alarmtime", "").commit();
				cancelAlarmNotification(context);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void showTimeoutAlert(Activity activity) {
		// A finishing or null activity can't host a dialog window, so nothing is shown in that
		// case.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(activity.getString(R.string.timeout_msg));
		builder.setMessage(activity.getString(R.string.timeout_text));
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	public static void showCallInProgressAlert(Activity activity) {
		// activity must not be null, because it supplies both the string and the dialog's window.
		showMessage(activity, activity.getString(R.string.call_in_progress));
	}

	public static void showPatternAlert(Activity activity) {
		showMessage(activity, activity.getString(R.string.password_pattern_text));
	}

	private static void showMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).create().show();
	}

	/**
	 * Offers to open the Wi-Fi settings when there is no connection.
	 */
	public static void enableWifiSettings(final Activity activity) {
		// The dialog is not cancelable, so it closes only through one of its buttons. The neutral
		// button just dismisses it.
		new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.wifi_text))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The intent opens the system Wi-Fi settings screen on top of this
						// activity.
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).setNeutralButton(activity.getString(R.string.cancel), null).create().show();
	}

	// screen flags

	/** Set while the messages list is on screen. */
	public static void setNotified(boolean isNotified) {
		notified = isNotified;
	}

	/** Set while a send-message screen is open. */
	public static void setSendScreen(boolean isSendScreen) {
		sendScreen = isSendScreen;
	}

	/** Set while the call history is on screen. */
	public static void setMissedCall(boolean isMissedCall) {
		missedCall = isMissedCall;
	}

	/** Marks the message conversation with a number as open or closed. */
	public static void setFLAG(String number, boolean open) {
		// A null number is also accepted as a set element.
		if (open) {
			openConversations.add(number);
		} else {
			openConversations.remove(number);
		}
	}

	/** Whether any message conversation is open. */
	public static boolean isFLAG() {
		return !openConversations.isEmpty();
	}

	/** Whether the message conversation with this number is open. */
	public static boolean getUserStatus(String number) {
		return openConversations.contains(number);
	}

	/** Marks the chat with a jid as open or closed. */
	public static void setChatFLAG(String jid, boolean open) {
		if (open) {
			openChats.add(jid);
		} else {
			openChats.remove(jid);
		}
	}

	public static boolean ischatFLAG() {
		return !openChats.isEmpty();
	}

	public static boolean getChatStatus(String jid) {
		return openChats.contains(jid);
	}

	// input and numbers

	/**
	 * A filter that drops every character of the given set from the input.
	 */
	public static InputFilter restrictCharacters(Context context, final String characters) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Under the InputFilter contract, returning null keeps the source as typed, and
				// any other value replaces it. For example, with characters "<>", typing "a<b"
				// becomes "ab".
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (characters.indexOf(source.charAt(i)) < 0) {
						kept.append(source.charAt(i));
					}
				}
				// When nothing was dropped, returning null lets the framework keep the original
				// spans.
				return kept.length() == end - start ? null : kept.toString();
			}
		};
	}

	public static boolean isValidPasswordPattern(Context context, String password) {
		// String.matches requires the pattern to match the whole password, not just part of it.
		return password != null && password.matches(context.getString(R.string.password_pattern));
	}

	public static boolean isNumber(String number) {
		// "+123" and "0044" pass. "12-3", "+" and "" fail, because a plus sign is allowed only at
		// the start and must be followed by at least one digit.
		return number != null && number.matches("\\+?[0-9]+");
	}

	public static String formateNumber(String number) {
		return MyWuSdkUtils.getValidFormatNumber(number);
	}

	/**
	 * The contact's name for a number, or "" when no contact has it.
	 */
	public static String getNameDetailsByNumber(Context context, String number) {
		return lookupNumber(context, number)[0];
	}

	/**
	 * "name:contactId" for a number; ":0" when no contact has it.
	 */
	public static String getNameAndIdFromNumber(Context context, String number) {
		String[] contact = lookupNumber(context, number);
		return contact[0] + ":" + contact[1];
	}

	private static String[] lookupNumber(Context context, String number) {
		// These defaults are returned for an empty number, no match or an error, which is why
		// getNameAndIdFromNumber can give ":0".
		String[] contact = { "", "0" };
		if (number == null || number.isEmpty()) {
			return contact;
		}
		Cursor cursor = null;
		try {
			// Uri.encode keeps characters such as "+" or "#" in the number from breaking the
			// lookup path.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
					null, null, null);
			// Only the first matching contact is used.
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				if (name != null) {
					contact[0] = name;
				}
				// The id is read even when the name was null, so a result can be "" paired with a
				// real id.
				contact[1] = String.valueOf(cursor.getLong(1));
			}
		} catch (Exception e) {
			Log.e(TAG, "lookupNumber " + e);
		} finally {
			// The cursor is closed in finally, so it is released on the error path too.
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	// network and units

	/**
	 * An HttpClient with timeouts. https goes through the platform's TLS sockets, since the
	 * platform's own org.apache.http.conn.ssl classes shadow the ones HttpClient's factory needs.
	 */
	public static HttpClient getHttpclient() {
		// The connect and read timeouts are both 30 seconds.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(HTTP_TIMEOUT)
				.setSocketTimeout(HTTP_TIMEOUT).build();
		// useSystemProperties lets standard Java system properties, such as proxy settings,
		// configure the client.
		return HttpClientBuilder.create().useSystemProperties().setSSLSocketFactory(new TlsSocketFactory())
				.setDefaultRequestConfig(config).build();
	}

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// A socket is bound to a local address only when HttpClient asks for one.
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The request's socket timeout applies only once connected: the handshake gets the same one here.
			socket.setSoTimeout(HTTP_TIMEOUT);
			// The host name, not the resolved address, is passed on, so SNI and the certificate
			// check use the name that was requested.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose=true means closing the TLS socket also closes the plain socket beneath it.
			SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = sslSocket.getSSLParameters();
			// HTTPS endpoint identification makes the handshake fail when the server certificate
			// does not match target.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(params);
			try {
				// The handshake is run here, so any TLS failure surfaces during connect rather
				// than on the first read.
				sslSocket.startHandshake();
			} catch (SocketTimeoutException e) {
				// As is, HttpClient would wrap it in a ConnectTimeoutException that the platform's older class can't make.
				throw new SSLException("TLS handshake timed out", e);
			}
			return sslSocket;
		}
	}

	public static String convertCelsiusToFahrenheit(float celsius) {
		// The multiplication is done in float, so 9/5 is never integer division. For example, 21.5
		// gives 70.7, which rounds to "71".
		return String.valueOf(Math.round(celsius * 9 / 5 + 32));
	}

	public static String convertFahrenheitToCelsius(float fahrenheit) {
		// For example, 70 gives 21.11, which rounds to "21". Math.round of a float returns an int,
		// so no decimal point appears.
		return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9));
	}

	// alarm

	public static String getAlarmTimeInFormat(Calendar calendar) {
		// The format shows the short day name, a two-digit day, the short month and a 12-hour time
		// with its AM/PM marker, in the device locale.
		return new SimpleDateFormat("EEE dd MMM, hh:mm a", Locale.getDefault()).format(calendar.getTime());
	}

	/**
	 * Keeps a notification of the set alarm until it rings or is cancelled.
	 */
	@SuppressWarnings("deprecation")
	public static void showAlarmNotification(Context context, String alarmTime, String appName, String alarmTitle) {
		// When the package has no launcher activity, an empty intent keeps
		// PendingIntent.getActivity from receiving null.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		// Request code 0 and no flags mean a matching PendingIntent that already exists is reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(appName).setContentText(alarmTitle + " " + alarmTime)
				.setContentIntent(pendingIntent).setOngoing(true).getNotification();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ALARM_NOTIFICATION_ID, notification);
	}

	/**
	 * Shows a notification that opens the form's main screen (tablet or phone) with the given intent.
	 */
	@SuppressWarnings("deprecation")
	public static void showMainScreenNotification(Context context, int id, Intent intent, String title, String text) {
		// setClass replaces any component already in the caller's intent, and the caller's own
		// object is changed.
		intent.setClass(context, isTablet(context) ? MainActivityTab.class : MainActivityPhone.class);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, 0)).getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	public static void cancelAlarmNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(ALARM_NOTIFICATION_ID);
	}

	// movie details

	public static void alertPopupPhoneInitialize(Activity activity, Movie movie) {
		// On phones the popup takes 90% of the screen width.
		showMoviePopup(activity, movie, 0.9f);
	}

	public static void alertPopupTabInitialize(Activity activity, Movie movie) {
		// On tablets the popup takes 60% of the screen width.
		showMoviePopup(activity, movie, 0.6f);
	}

	private static void showMoviePopup(Activity activity, Movie movie, float widthPart) {
		final Dialog popup = new Dialog(activity);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.movie_details_popup);
		// A touch outside the popup closes it, as does the close button.
		popup.setCanceledOnTouchOutside(true);
		((TextView) popup.findViewById(R.id.movie_title)).setText(movie.getmTitle());
		((TextView) popup.findViewById(R.id.movie_rating)).setText(movie.getmRating());
		((TextView) popup.findViewById(R.id.movie_type)).setText(movie.getmGenres());
		((TextView) popup.findViewById(R.id.movie_release)).setText(activity.getString(R.string.movie_release, movie.getmRelease()));
		((TextView) popup.findViewById(R.id.movie_director)).setText(activity.getString(R.string.movie_director, movie.getmDirector()));
		((TextView) popup.findViewById(R.id.movie_cast)).setText(activity.getString(R.string.movie_cast, movie.getmCasting()));
		((TextView) popup.findViewById(R.id.desc)).setText(movie.getmDescription());
		popup.findViewById(R.id.close_alert_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		Window window = popup.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The width is a fraction of the screen. For example, on a 1080-pixel-wide phone 0.9 gives
		// 972 pixels, and the height follows the content.
		window.setLayout((int) (getDisplayMetrics(activity).widthPixels * widthPart),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is not shown on a finishing activity, which has no window for it.
		if (!activity.isFinishing()) {
			popup.show();
		}
	}

	// SIP

	/**
	 * Calls the number through the bound SipService, and keeps it as the last call; an unbound service calls nothing.
	 */
	public static void placeCallWithOptions(ISipService service, Context context, String number) {
		// The number is saved before the service check, so it is kept as the last call even when
		// no call is placed.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.lastcall_number), number).commit();
		if (service == null) {
			return;
		}
		try {
			// A RemoteException is only logged, so the caller can't tell whether the call started.
			service.makeCall(number, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID);
		} catch (RemoteException e) {
			Log.e(TAG, "Call to " + number + " failed", e);
		}
	}

	/**
	 * Stores the user's SIP account as account 1, which the SipService registers.
	 */
	public static void createOrUpdateSipAccount(String user, String password, Context context) {
		ContentValues values = new ContentValues();
		// The fixed account id means every call writes the same account rather than adding a new
		// one.
		values.put(SipProfile.FIELD_ID, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID);
		values.put(SipProfile.FIELD_USERNAME, user);
		// The password is stored in the profile's data field.
		values.put(SipProfile.FIELD_DATA, password);
		context.getContentResolver().insert(SipProfile.ACCOUNT_ID_URI_BASE, values);
	}
}
