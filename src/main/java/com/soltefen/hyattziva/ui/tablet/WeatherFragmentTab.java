/*
 * Shows a weather screen for one property: the today panel, a row of forecast columns, and two
 * buttons that switch the temperatures between Celsius and Fahrenheit. In onCreateView a
 * WeatherAsync task downloads JSON for the property ID held in the fragment arguments. The task
 * then hands the JSON to parseWeatherResult, which fills the today panel and builds a MyValues
 * entry for each later day. Temperatures live in view tags and in myValuesList so that the two
 * convert methods can rewrite them in place. Three flags make sure each conversion runs only once
 * in a row.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeatherFragmentTab extends Fragment implements View.OnClickListener {

	private final static String TAG = WeatherFragmentTab.class.getSimpleName();

	private MainActivityTab mainActivityTab;

	/*views*/
	private TextView locationTV, day1, temp1, highLow1, feels_like1, humidity1, cloudeType1;
	private ImageView icon1;
	private LinearLayout bottemLL;
	private Button celToFra, FraToCel;
	
	/**
	 * iscelToFra and isFraToCel record which conversion ran last. isFirstTime becomes true only
	 * after the first Celsius-to-Fahrenheit run, so the Fahrenheit-to-Celsius path stays locked
	 * until then.
	 */
	private boolean iscelToFra;
	private boolean isFraToCel;
	private boolean isFirstTime;
	/**
	 * Forecast days after the first, in server order. The convert methods overwrite their
	 * temperatures and rebuild the columns from this list.
	 */
	private List<MyValues> myValuesList = new ArrayList<MyValues>();
	private WeatherAsync weatherAsync;

	/**
	 * One set of layout params is shared by every forecast column added to bottemLL, so all
	 * columns get the same width and margin.
	 */
	private LinearLayout.LayoutParams params;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MainActivityTab.
		mainActivityTab = (MainActivityTab) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mainActivityTab = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int mWidth = 0;
		int margin = 0;
		DisplayMetrics displayMetrix = UConnectUtils.getDisplayMetrics(getActivity());
		int width = displayMetrix.widthPixels;

		// six forecast columns share the screen width, each with a left margin
		margin = 10;
		// The screen holds six columns with seven 10px gaps between and around them. For a width
		// of 1280 this gives (1280 - 70) / 6.0 = 201.67, which is truncated to 201px per column.
		mWidth = (int) ((width - (margin * 7)) / 6.0F);

		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.width = mWidth;
		params.setMargins(margin, 0, 0, 0);
		params.gravity = Gravity.RIGHT;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.weather, container, false);

		// The fragment instance can outlive its view, so the list and flags are reset here to stop
		// a new view from inheriting old forecast rows or a converted-unit state.
		myValuesList.clear();
		iscelToFra = isFraToCel = isFirstTime = false;

		bottemLL = (LinearLayout) v.findViewById(R.id.bottem_ll);

		locationTV = (TextView) v.findViewById(R.id.location);
		day1 = (TextView) v.findViewById(R.id.day1);
		temp1 = (TextView) v.findViewById(R.id.temp_1);
		highLow1 = (TextView) v.findViewById(R.id.high_low);
		feels_like1 = (TextView) v.findViewById(R.id.feels_like);
		humidity1 = (TextView) v.findViewById(R.id.humidity_1);
		cloudeType1 = (TextView) v.findViewById(R.id.cloud_type_1);
		icon1 = (ImageView) v.findViewById(R.id.weather_img_today);

		celToFra = (Button) v.findViewById(R.id.celToFra);
		FraToCel = (Button) v.findViewById(R.id.FraToCel);
		TextView weatherForecast = (TextView) v.findViewById(R.id.weatherForecast);
		TextView highlowweather = (TextView) v.findViewById(R.id.highlowweather);
		TextView feelslikeweather = (TextView) v.findViewById(R.id.feelslikeweather);
		TextView humiditywea = (TextView) v.findViewById(R.id.humiditywea);
		TextView currentCondition = (TextView) v.findViewById(R.id.currentCondition);

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(day1, getActivity());
			FontUtils.setTextViewFont(temp1, getActivity());
			FontUtils.setTextViewFont(highLow1, getActivity());
			FontUtils.setTextViewFont(locationTV, getActivity());
			FontUtils.setTextViewFont(feels_like1, getActivity());
			FontUtils.setTextViewFont(humidity1, getActivity());
			FontUtils.setTextViewFont(cloudeType1, getActivity());
			FontUtils.setTextViewFont(weatherForecast, getActivity());
			FontUtils.setTextViewFont(highlowweather, getActivity());
			FontUtils.setTextViewFont(feelslikeweather, getActivity());
			FontUtils.setTextViewFont(humiditywea, getActivity());
			FontUtils.setTextViewFont(currentCondition, getActivity());
		}
		// If connection available then only request
		if (mainActivityTab != null && !mainActivityTab.getConnection(null).equalsIgnoreCase("")) {
			weatherAsync = new WeatherAsync();
			// No request is made when the "PROPERTY_ID_KEY" argument is absent, so the screen
			// keeps its layout defaults.
			String propertyId = getArguments().getString("PROPERTY_ID_KEY");
			if (propertyId != null) {
				weatherAsync.execute(propertyId);
			}
		}
		FraToCel.setOnClickListener(this);
		celToFra.setOnClickListener(this);

		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (weatherAsync != null) {
			// cancel(false) does not interrupt a running request, but AsyncTask then skips
			// onPostExecute, so parsing never touches a destroyed view. The dialog is dismissed
			// directly because onPostExecute will not do it.
			weatherAsync.cancel(false);
			weatherAsync.progressDialog.dismiss();
		}
	}

	/**
	 * This method will check the weather response for given propertyId
	 * 
	 * @return String of weather data
	 */
	private String checkWeatherResponse(String propertyId) {
		// Runs on the AsyncTask background thread. It returns the raw response body, or null on
		// any exception, and onPostExecute treats null as "nothing to parse".
		String responseString = null;
		try {
			HttpClient httpclient = UConnectUtils.getHttpclient();
			HttpGet httpGet = new HttpGet("http://cms-api.example/cms/v1.0/weather?propertyId="
					+ propertyId);
			HttpResponse httpResponse = httpclient.execute(httpGet);
			responseString = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			// Display general timeout exceeded message to user
			if (mainActivityTab != null) {
				// The alert is a UI operation, so it is posted to the main thread from this worker
				// thread.
				mainActivityTab.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UConnectUtils.showTimeoutAlert(mainActivityTab);
					}
				});

			}
			Log.e(TAG, ">>> Exception:+ checkPlanCode(,,)" + e);
			e.printStackTrace();
		}

		return responseString;
	}

	/**
	 * This method will return Drawable according to passed weatherId.
	 * 
	 * @param iconString
	 *            weatherId
	 * @param big
	 *            value (optional)
	 * @return Drawable of according weather conditions.
	 */
	private Drawable selectIcon(String iconString, String big) {
		Drawable d = null;
		// iconString must be non-empty and numeric, or charAt or parseInt throws. The first digit
		// picks the weather group and the full number picks the icon inside it. Example: "803"
		// goes to case '8', then i == 803 selects w_803. Any non-null big selects the large
		// variant.
		char c = iconString.charAt(0);
		int i = Integer.parseInt(iconString);
		switch (c) {

		case '2': // 200s Thunderstorm
			if (big != null) {
				d = getResources().getDrawable(R.drawable.w_200big);
			} else {
				d = getResources().getDrawable(R.drawable.w_200);
			}
			break;
		case '3': // Drizzle 300s
			if (big != null) {
				d = getResources().getDrawable(R.drawable.w_300big);
			} else {
				d = getResources().getDrawable(R.drawable.w_300);
			}
			break;
		case '5':
			// Within the 500s, codes outside 500-504, 511 and 520-522 match no branch and return
			// null.
			if (i >= 500 && i <= 504) { // 500-504: rain
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_500big);
				} else {
					d = getResources().getDrawable(R.drawable.w_500);
				}
			} else if (i == 511) { // 511: snow
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_600big);
				} else {
					d = getResources().getDrawable(R.drawable.w_600);
				}
			} else if (i >= 520 && i <= 522) { // 520-522: rainshower
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_500big);
				} else {
					d = getResources().getDrawable(R.drawable.w_500);
				}
			}

			break;
		case '6': // 600s: Snow
			if (big != null) {
				d = getResources().getDrawable(R.drawable.w_600big);
			} else {
				d = getResources().getDrawable(R.drawable.w_600);
			}

			break;
		case '8': // 800s Clear Clouds
			if (i == 800) {
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_800big);
				} else {
					d = getResources().getDrawable(R.drawable.w_800);
				}
			} else if (i == 801) {
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_801big);
				} else {
					d = getResources().getDrawable(R.drawable.w_801);
				}
			} else if (i == 802) {
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_802big);
				} else {
					d = getResources().getDrawable(R.drawable.w_802);
				}
			} else if (i == 803) {
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_803big);
				} else {
					d = getResources().getDrawable(R.drawable.w_803);
				}
			} else if (i == 804) {
				// Code 804 reuses the 803 drawables. Other 800s codes such as 805 return null.
				if (big != null) {
					d = getResources().getDrawable(R.drawable.w_803big);
				} else {
					d = getResources().getDrawable(R.drawable.w_803);
				}
			}
			break;

		// Any code whose first digit is not 2, 3, 5, 6 or 8 falls back to the rain icon.
		default:
			Log.e(TAG, "Taking default icon for weather");
			if (big != null) {
				d = getResources().getDrawable(R.drawable.w_500big);
			} else {
				d = getResources().getDrawable(R.drawable.w_500);
			}
			break;
		}

		return d;
	}

	/**
	 * This method will add new column to the list of weather data.
	 * 
	 * @param mv
	 */
	private void addView(LinearLayout columnsLayout, MyValues mv) {
		ViewHolder holder = null;
		holder = new ViewHolder();
		View v = null;
		v = getActivity().getLayoutInflater().inflate(R.layout.weather_column, null);

		holder.week = (TextView) v.findViewById(R.id.week_2);
		holder.day = (TextView) v.findViewById(R.id.day_2);
		holder.temp = (TextView) v.findViewById(R.id.temp_2);
		holder.humidity = (TextView) v.findViewById(R.id.humidity_2);
		holder.cloudeType = (TextView) v.findViewById(R.id.cloud_type_2);
		holder.weatherType = (TextView) v.findViewById(R.id.weather_type_2);
		holder.icon = (ImageView) v.findViewById(R.id.weather_img_2);

		// The day text must have a comma followed by at least two space-separated words. Example:
		// "Monday, Jan 5" gives week "Monday" and day "Jan, 5". Input with fewer parts throws
		// ArrayIndexOutOfBoundsException.
		String splitedOne[] = mv.getDay().split(",");
		String splittedDay[] = splitedOne[1].trim().split(" ");
		holder.week.setText(splitedOne[0]);
		holder.day.setText(splittedDay[0] + ", " + splittedDay[1]);
		holder.temp.setText(mv.getMaxTemp()+"°/"+mv.getMinTemp() +'\u00B0');
		holder.cloudeType.setText(mv.getCloudType());
		holder.humidity.setText(mv.getHumidity() + '\u00B0');
		// getResources needs the fragment attached, so the icon is skipped if the fragment was
		// detached while the request ran.
		if (isAdded()) {
			Drawable selectedIcon = selectIcon(mv.getIconCode(), null);
			holder.icon.setImageDrawable(selectedIcon);
		}

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(holder.week, getActivity());
			FontUtils.setTextViewFont(holder.day, getActivity());
			FontUtils.setTextViewFont(holder.temp, getActivity());
			FontUtils.setTextViewFont(holder.humidity, getActivity());
			FontUtils.setTextViewFont(holder.cloudeType, getActivity());
			FontUtils.setTextViewFont(holder.weatherType, getActivity());
		}

		columnsLayout.addView(v, params);
		columnsLayout.requestLayout();
	}

	/**
	 * This method will return float value.
	 * 
	 * @param temp
	 * @return float value
	 */
	private static float getFloatValue(String temp) {
		// Unparseable text converts as 0 instead of aborting the whole unit conversion.
		float f = 0f;
		try {
			f = Float.valueOf(temp);
		} catch (NumberFormatException e) {
		}
		return f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.celToFra:
			convertCelTempToFraTemp();
			break;
		case R.id.FraToCel:
			convertFraTempToCelTemp();
			break;

		default:
			break;
		}
	}

	/**
	 * This method will convert all data from fahrenheit to celsius.
	 */
	private void convertFraTempToCelTemp() {
		if (!CustomBroadcastReceiver.getCurrentConnection().equalsIgnoreCase("")) {
			// Available only after a Celsius-to-Fahrenheit run and only once in a row, so repeated
			// taps cannot convert already-converted values again.
			if (isFirstTime) {
				if (!isFraToCel) {
					if (myValuesList != null && myValuesList.size() > 0) {

						/* Temparature */
						String temp = (String) temp1.getTag();
						Float temparature = getFloatValue(temp);
						String newTemp = UConnectUtils.convertFahrenheitToCelsius(temparature);
						temp1.setText(newTemp + '\u00B0');
						temp1.setTag(String.valueOf(newTemp));

						/* Highlow Temparature */
						String[] highLow = ((String) highLow1.getTag()).split("(?<=\\d)-");
						String hTemp = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(highLow[0]));
						String lTemp = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(highLow[1]));

						highLow1.setText(hTemp + '\u00B0' + "/" + lTemp + '\u00B0');
						// Tags hold the bare numbers without the degree sign so the next
						// conversion can parse them.
						highLow1.setTag(hTemp + "-" + lTemp);

						/* Feels Like Temparature */
						String feelLike = (String) feels_like1.getTag();
						String feelLikeTemp = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(feelLike));
						feels_like1.setText(feelLikeTemp + '\u00B0');
						feels_like1.setTag(feelLikeTemp);

						// The stored values are converted first, then the columns are redrawn from
						// them, because the column views hold only formatted text.
						for (MyValues myv : myValuesList) {
							String maxT = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(myv.getMaxTemp()));
							String minT = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(myv.getMinTemp()));
							myv.setMaxTemp(maxT);
							myv.setMinTemp(minT);
						}

						// Old columns must be removed first, or the redrawn columns would be
						// appended after them.
						bottemLL.removeAllViews();
						for (MyValues myv : myValuesList) {
							addView(bottemLL, myv);
						}
						isFraToCel = true;
						iscelToFra = false;
						celToFra.setBackgroundResource(R.drawable.f2);
						FraToCel.setBackgroundResource(R.drawable.c);

					}

				}
			}
		}
	}

	/**
	 * This method will convert all data from celsius to fahrenheit.
	 */
	private void convertCelTempToFraTemp() {
		if (!CustomBroadcastReceiver.getCurrentConnection().equalsIgnoreCase("")) {
			// The data shown after a load is treated as Celsius, so this path needs no isFirstTime
			// check. iscelToFra blocks a second run in a row.
			if (!iscelToFra) {
				if (myValuesList != null && myValuesList.size() > 0) {

					/* Temparature */
					String temp = (String) temp1.getTag();
					float temparature = getFloatValue(temp);
					String newTemp = UConnectUtils.convertCelsiusToFahrenheit(temparature);
					temp1.setText(newTemp + '\u00B0');
					temp1.setTag(String.valueOf(newTemp));

					/* Highlow Temparature */
					String[] highLow = ((String) highLow1.getTag()).split("(?<=\\d)-");
					String hTemp = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(highLow[0]));
					String lTemp = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(highLow[1]));

					highLow1.setText(hTemp + '\u00B0' + "/" + lTemp + '\u00B0');
					highLow1.setTag(hTemp + "-" + lTemp);

					/* Feels Like Temparature */
					String feelLike = (String) feels_like1.getTag();
					String feelLikeTemp = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(feelLike));
					feels_like1.setText(feelLikeTemp + '\u00B0');
					feels_like1.setTag(feelLikeTemp);

					for (MyValues myv : myValuesList) {
						String maxT = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(myv.getMaxTemp()));
						String minT = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(myv.getMinTemp()));
						myv.setMaxTemp(maxT);
						myv.setMinTemp(minT);
					}

					bottemLL.removeAllViews();
					for (MyValues myv : myValuesList) {
						addView(bottemLL, myv);
					}
					iscelToFra = true;
					isFraToCel = false;
					// Unlocks the reverse conversion from now on.
					isFirstTime = true;
					celToFra.setBackgroundResource(R.drawable.f);
					FraToCel.setBackgroundResource(R.drawable.c2);

				}

			}
		}

	}

	/**
	 * Model class of weather object
	 */
	private class MyValues {

		/**
		 * Holds one forecast day's display strings. Only the temperatures are mutable, because
		 * unit conversion rewrites them.
		 */
		public MyValues(String day, String minTemp, String maxTemp, String humidity, String cloudType, String iconCode) {
			this.day = day;
			this.minTemp = minTemp;
			this.maxTemp = maxTemp;
			this.humidity = humidity;
			this.cloudType = cloudType;
			this.iconCode = iconCode;
		}

		public String getDay() {
			return day;
		}

		public String getMinTemp() {
			return minTemp;
		}

		public String getMaxTemp() {
			return maxTemp;
		}

		public String getHumidity() {
			return humidity;
		}

		public String getCloudType() {
			return cloudType;
		}

		public String getIconCode() {
			return iconCode;
		}

		public void setMinTemp(String minTemp) {
			this.minTemp = minTemp;
		}

		public void setMaxTemp(String maxTemp) {
			this.maxTemp = maxTemp;
		}

		String day, minTemp, maxTemp, humidity, cloudType, iconCode;

	}

	/**
	 * View holder class for details of sigle weather item
	 */
	static class ViewHolder {
		/**
		 * Refers to the views of one inflated forecast column. It is filled and used only inside
		 * addView and is not kept afterwards.
		 */
		public TextView week;
		public TextView day;
		public TextView temp;
		public TextView humidity;
		public TextView cloudeType;
		public TextView weatherType;
		public ImageView icon;

	}

	/**
	 * Parse weather response
	 * 
	 * @param result
	 */
	private void parseWeatherResult(String result) {

		try {
			// The expected shape is {"days":[names], "location":..., "weather":[...]}. Weather
			// entry j must hold an object under the key days[j], e.g. {"Mon":{"day":...,
			// "minTemp":..., ...}}. If "weather" is longer than "days", or an entry lacks its key,
			// an unchecked exception is thrown.
			JSONObject object = (JSONObject) new JSONTokener(result).nextValue();
			JSONArray totalDays = object.getJSONArray("days");
			JSONObject weatherForDay;
			List<String> totalDaysList = new ArrayList<String>();
			for (int i = 0; i < totalDays.length(); i++) {
				// A non-string element here throws the ClassCastException caught below.
				totalDaysList.add((String) totalDays.get(i));
			}
			String location = object.optString("location");
			JSONArray weatherArray = object.getJSONArray("weather");
			for (int j = 0; j < weatherArray.length(); j++) {
				weatherForDay = weatherArray.getJSONObject(j);
				JSONObject dayObject = weatherForDay.optJSONObject(totalDaysList.get(j));
				String day = dayObject.optString("day");
				String minTemp = dayObject.optString("minTemp");
				String maxTemp = dayObject.optString("maxTemp");
				String humidity = dayObject.optString("humidity");
				String cloudType = dayObject.optString("cloudType");
				String iconCode = dayObject.optString("icon");
				// The first entry fills the today panel and is not added to myValuesList, so only
				// the later days become columns.
				if (j == 0) {
					locationTV.setText(location);
					day1.setText(day);
					// The raw number goes into the tag because the text carries a degree sign that
					// getFloatValue could not parse. The feels-like and high/low fields are also
					// seeded from these same values.
					temp1.setTag(maxTemp);
					temp1.setText(maxTemp +'\u00B0');
					highLow1.setText(maxTemp+'\u00B0' + "/" + minTemp+'\u00B0');
					highLow1.setTag(maxTemp + "-" + minTemp);
					feels_like1.setText(maxTemp + '\u00B0');
					feels_like1.setTag(maxTemp);
					humidity1.setText(humidity + '\u00B0');
					cloudeType1.setText(cloudType);
					if (isAdded()) {
						icon1.setImageDrawable(selectIcon(iconCode, "BigOne"));
					}

				} else {

					MyValues mv = new MyValues(day, minTemp, maxTemp, humidity, cloudType, iconCode);
					myValuesList.add(mv);

				}
			}

			// Columns are built only after the loop, so a JSON error partway through leaves the
			// today panel filled but adds no columns.
			for (int i = 0; i < myValuesList.size(); i++) {
				addView(bottemLL, myValuesList.get(i));
			}

		} catch (ClassCastException cce) {
			// Parse failures are only logged, and the screen keeps whatever was already filled.
			cce.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public class WeatherAsync extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is built from getActivity() at construction, so the task must be created
		 * while the fragment is attached, as onCreateView does.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());

		public WeatherAsync() {
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait...");
		};

		// can use UI thread here before start of the task

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			// The dialog cannot be cancelled while it is being shown, then the back key may
			// dismiss it. Dismissing it does not stop the request.
			progressDialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {
			return checkWeatherResponse(params[0]);
		}

		// can use UI thread here after the task finish its work
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so parseWeatherResult can touch the views
			// directly.
			progressDialog.dismiss();
			if (result != null) {
				parseWeatherResult(result);
			}
		}
	}
}
