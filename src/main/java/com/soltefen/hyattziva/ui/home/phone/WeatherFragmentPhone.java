/*
 * Shows a multi-day weather forecast for one property on a phone screen and lets the user switch
 * the readings between Celsius and Fahrenheit. onCreateView starts a WeatherAsync task that
 * downloads JSON off the main thread. pareWeatherResult then writes the first day into the header
 * views and appends each later day to myValuesList. WeatherAdapter reads that list directly. The
 * two unit buttons rewrite the header tags and every list entry in place and then refresh the
 * list, and three boolean flags decide which conversion is allowed next.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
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

/**
 * The host activity must be a MainActivityPhone. The fragment reads its connection state and posts
 * timeout alerts through it.
 */
public class WeatherFragmentPhone extends Fragment implements View.OnClickListener {
    private static final String TAG = WeatherFragmentPhone.class.getSimpleName();
    private MainActivityPhone mainActivityPhone;
    private ImageView icon1;
    private Button celToFra, FraToCel;
    private TextView day1, temp1, highLow1, weaStatus, highLowPhone;
    private ListView listView;
    private WeatherAdapter weatherAdapter;
    /**
     * isFirstTime becomes true only after the first Celsius-to-Fahrenheit conversion. Until then,
     * the Fahrenheit-to-Celsius button does nothing.
     */
    private boolean isFraToCel, iscelToFra, isFirstTime;
    /**
     * Holds the key names from the response's "days" array, in order. Index j is the key under
     * which the j-th "weather" entry stores its data.
     */
    private List<String> totalDaysList = new ArrayList<String>();
    /**
     * Holds every forecast day except the first. It is the adapter's only data source, so edits
     * here show up after notifyDataSetChanged.
     */
    private List<MyValues> myValuesList = new ArrayList<MyValues>();
    private WeatherAsync weatherAsync;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A cast failure here means the fragment was attached to some other activity type.
        mainActivityPhone = (MainActivityPhone) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that background callbacks arriving after detach skip the UI alert instead of
        // touching a dead activity.
        mainActivityPhone = null;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.weather_phone, container, false);

        // The fragment instance can outlive its view, so old data and unit flags are reset before
        // a fresh download appends to the lists again.
        totalDaysList.clear();
        myValuesList.clear();
        isFraToCel = iscelToFra = isFirstTime = false;
        if (mainActivityPhone != null) {
            // The download starts only when the activity reports a non-empty connection. It also
            // needs "PROPERTY_ID_KEY" in the arguments, and getArguments() must not be null.
            if (!mainActivityPhone.getConnection(null).equalsIgnoreCase("")) {
                weatherAsync = new WeatherAsync(getActivity());
                String propertyId = getArguments().getString("PROPERTY_ID_KEY");
                if (propertyId != null)
                    weatherAsync.execute(propertyId);
            }
        }

        day1 = (TextView) v.findViewById(R.id.day1);
        temp1 = (TextView) v.findViewById(R.id.temp_1);
        highLow1 = (TextView) v.findViewById(R.id.high_low);
        highLowPhone = (TextView) v.findViewById(R.id.highlow);
        icon1 = (ImageView) v.findViewById(R.id.today_weather_image);
        celToFra = (Button) v.findViewById(R.id.celToFra);
        FraToCel = (Button) v.findViewById(R.id.FraToCel);
        weaStatus = (TextView) v.findViewById(R.id.day1_status);

        if (UCConstants.REQUIRED_CUSTOM_FONT) {

            FontUtils.setTextViewFont(day1, getActivity());

            FontUtils.setTextViewFont(temp1, getActivity());

            FontUtils.setTextViewFont(highLow1, getActivity());

            FontUtils.setTextViewFont(weaStatus, getActivity());

            FontUtils.setTextViewFont(highLowPhone, getActivity());
        }

        listView = (ListView) v.findViewById(R.id.wea_listview);
        celToFra.setOnClickListener(this);
        FraToCel.setOnClickListener(this);
        // Size the rows once the list height is known: six rows minus divider space
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int mHeight = listView.getHeight();
                // For example, a 600 px list gives rowHeight 100. If the divider dimension is 2
                // px, the code subtracts 2.4 and truncates, so itemHeight is 97.
                float rowHeight = mHeight / 6.0f;
                int itemHeight = (int) (rowHeight - getResources().getDimension(R.dimen.devider_height_weather) * 1.2f);
                // The adapter is created only here, after the first layout pass. Any refresh
                // before this point finds weatherAdapter null and is skipped.
                weatherAdapter = new WeatherAdapter(getActivity(), itemHeight);
                listView.setAdapter(weatherAdapter);
                // removeOnGlobalLayoutListener exists only above API 15; older releases use the
                // deprecated name. Removing the listener keeps the adapter from being rebuilt on
                // every layout.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (weatherAsync != null) {
            // With cancel(false) the request may still finish, but AsyncTask then skips
            // onPostExecute. That keeps the parse from writing into views that have been
            // destroyed.
            weatherAsync.cancel(false);
            weatherAsync.progressDialog.dismiss();
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It returns the raw response body, or null after any
     * exception.
     */
    private String checkWeatherResponse(String propertyId) {
        String responseString = null;
        try {
            HttpClient httpclient = UConnectUtils.getHttpclient();
            HttpGet httpGet = new HttpGet("http://rest.weather-backend.example/cms/v1.0/weather?propertyId=" + propertyId);

            HttpResponse httpResponse = httpclient.execute(httpGet);
            responseString = EntityUtils.toString(httpResponse.getEntity());

        } catch (final Exception e) {
            // The alert needs the UI thread because this method runs in the background.
            if (mainActivityPhone != null)
                mainActivityPhone.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        UConnectUtils.showTimeoutAlert(mainActivityPhone);
                    }
                });
            Log.e(TAG, ">>> Exception:+ checkPlanCode(,,)" + e);
            e.printStackTrace();
        }
        return responseString;

    }

    /**
     * Picks a drawable from an icon code: any non-null big selects the large variant. The code
     * must be non-empty and fully numeric, because charAt(0) and parseInt both run before the
     * switch.
     */
    public Drawable selectIcon(String iconString, String big) {
        Drawable d = null;
        char c = iconString.charAt(0);
        int i = Integer.parseInt(iconString);
        // The first digit picks the group. Groups 5 and 8 also check the exact code, and codes
        // outside their listed values return null.
        switch (c) {
            case '2':
                if (big != null) {
                    d = getResources().getDrawable(R.drawable.w_200big);
                } else {
                    d = getResources().getDrawable(R.drawable.w_200);
                }
                break;
            case '3':
                if (big != null) {
                    d = getResources().getDrawable(R.drawable.w_300big);
                } else {
                    d = getResources().getDrawable(R.drawable.w_300);
                }
                break;
            case '5':
                if (i >= 500 && i <= 504) {
                    if (big != null) {
                        d = getResources().getDrawable(R.drawable.w_500big);
                    } else {
                        d = getResources().getDrawable(R.drawable.w_500);
                    }
                } else if (i == 511) {
                    if (big != null) {
                        d = getResources().getDrawable(R.drawable.w_600big);
                    } else {
                        d = getResources().getDrawable(R.drawable.w_600);
                    }
                } else if (i >= 520 && i <= 522) {
                    if (big != null) {
                        d = getResources().getDrawable(R.drawable.w_500big);
                    } else {
                        d = getResources().getDrawable(R.drawable.w_500);
                    }
                }

                break;
            case '6':
                if (big != null) {
                    d = getResources().getDrawable(R.drawable.w_600big);
                } else {
                    d = getResources().getDrawable(R.drawable.w_600);
                }
                break;
            case '8':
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
                    // Code 804 uses the same drawables as 803.
                    if (big != null) {
                        d = getResources().getDrawable(R.drawable.w_803big);
                    } else {
                        d = getResources().getDrawable(R.drawable.w_803);
                    }
                }
                break;
            default:
                // Any first digit other than 2, 3, 5, 6 or 8 falls back to the 500 drawables.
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

    private void updateListView() {
        // The Handler is bound to the calling thread's looper, which is the UI thread for every
        // caller here. The refresh therefore runs after the current work finishes, and it still
        // works while the adapter is not yet created.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (weatherAdapter != null)
                    weatherAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.celToFra:
                // A conversion runs only with a live connection and at least one loaded list day.
                // Without loaded data, the header tags would still be null.
                if (!CustomBroadcastReceiver.getCurrentConnection().equalsIgnoreCase("")) {
                    if (myValuesList != null && myValuesList.size() > 0)
                        convertCelToFra();
                }
                break;
            case R.id.FraToCel:
                if (!CustomBroadcastReceiver.getCurrentConnection().equalsIgnoreCase("")) {
                    if (myValuesList != null && myValuesList.size() > 0)
                        convertFraToCel();
                }
                break;
        }
    }

    private void convertFraToCel() {
        // Runs only after a Celsius-to-Fahrenheit conversion and only when the display is not
        // already in Celsius. This keeps the values from being converted twice.
        if (isFirstTime && !isFraToCel) {
            String temp = (String) temp1.getTag();
            float temparature = getFloatValue(temp);
            String newTemp = UConnectUtils.convertFahrenheitToCelsius(temparature);
            temp1.setText(newTemp + (char) 0x00B0);
            temp1.setTag(String.valueOf(newTemp));
            // The split pattern only matches a hyphen that follows a digit, so negative values
            // survive. For example, "-5--10" splits into "-5" and "-10", and "30-20" into "30" and
            // "20".
            String[] highLow = ((String) highLow1.getTag()).split("(?<=\\d)-");
            String hTemp = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(highLow[0]));
            String lTemp = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(highLow[1]));
            highLow1.setText(hTemp + (char) 0x00B0 + "/" + lTemp + (char) 0x00B0);
            // The tag keeps bare numbers without degree signs, so the next conversion can parse
            // them back.
            highLow1.setTag(hTemp + "-" + lTemp);
            for (MyValues myv : myValuesList) {
                String maxT = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(myv.getMaxTemp()));
                String minT = UConnectUtils.convertFahrenheitToCelsius(getFloatValue(myv.getMinTemp()));
                myv.setMaxTemp(maxT);
                myv.setMinTemp(minT);
            }

            if (myValuesList != null && myValuesList.size() > 0) {
                // Resetting the adapter makes the list rebind its visible rows with the converted
                // values.
                listView.setAdapter(weatherAdapter);
                updateListView();
            }
            isFraToCel = true;
            iscelToFra = false;
            // The button backgrounds are swapped to mark the unit now shown.
            celToFra.setBackgroundResource(R.drawable.f2);
            FraToCel.setBackgroundResource(R.drawable.c);
        }
    }

    private void convertCelToFra() {
        // The first press always converts, because iscelToFra starts false. This treats the
        // freshly parsed values as Celsius.
        if (!iscelToFra) {
            String temp = (String) temp1.getTag();
            float temparature = getFloatValue(temp);
            String newTemp = UConnectUtils.convertCelsiusToFahrenheit(temparature);
            temp1.setText(newTemp + (char) 0x00B0);
            temp1.setTag(String.valueOf(newTemp));
            String[] highLow = ((String) highLow1.getTag()).split("(?<=\\d)-");
            String hTemp = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(highLow[0]));
            String lTemp = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(highLow[1]));
            highLow1.setText(hTemp + (char) 0x00B0 + "/" + lTemp + (char) 0x00B0);
            highLow1.setTag(hTemp + "-" + lTemp);

            for (MyValues myv : myValuesList) {
                String maxT = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(myv.getMaxTemp()));
                String minT = UConnectUtils.convertCelsiusToFahrenheit(getFloatValue(myv.getMinTemp()));
                myv.setMaxTemp(maxT);
                myv.setMinTemp(minT);
            }

            if (myValuesList != null && myValuesList.size() > 0) {
                listView.setAdapter(weatherAdapter);
                updateListView();
            }

            iscelToFra = true;
            isFraToCel = false;
            // Setting this flag is what unlocks the reverse conversion.
            isFirstTime = true;
            celToFra.setBackgroundResource(R.drawable.f);
            FraToCel.setBackgroundResource(R.drawable.c2);
        }
    }

    /**
     * Returns 0 for text that is not a number, so a bad reading shows as a converted zero instead
     * of crashing.
     */
    private static float getFloatValue(String temp) {
        float f = 0;
        try {
            f = Float.valueOf(temp);
        } catch (NumberFormatException e) {
        }
        return f;
    }

    /**
     * Shows a blocking progress dialog while checkWeatherResponse runs in the background, then
     * hands any non-null body to pareWeatherResult on the UI thread.
     */
    public class WeatherAsync extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        public WeatherAsync(FragmentActivity activity) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user; only onPostExecute or onDestroyView
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the property id passed to execute().
            String result = checkWeatherResponse(params[0]);

            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A null result means the request failed, and the timeout alert has already been
            // posted, so nothing is parsed.
            if (result != null) {
                pareWeatherResult(result);
            }
        }
    }

    /**
     * Expects an object with a "days" array of strings and a "weather" array, where entry j holds
     * an object under the key days[j]. ClassCastException and JSONException are caught and
     * printed, so a malformed reply leaves whatever was parsed before the failure.
     */
    private void pareWeatherResult(String result) {
        try {
            // The cast throws ClassCastException if the top-level value is not an object, and the
            // matching catch handles it.
            JSONObject object = (JSONObject) new JSONTokener(result).nextValue();
            JSONArray totalDays = object.getJSONArray("days");

            for (int i = 0; i < totalDays.length(); i++) {
                totalDaysList.add((String) totalDays.get(i));
            }
            String location = object.optString("location");
            JSONArray weatherArray = object.getJSONArray("weather");
            for (int j = 0; j < weatherArray.length(); j++) {
                JSONObject weatherForDay = weatherArray.getJSONObject(j);
                // The "weather" array must not be longer than "days", and each key must be
                // present. Otherwise get(j) or the dayObject calls throw outside the two caught
                // types.
                JSONObject dayObject = weatherForDay.optJSONObject(totalDaysList.get(j));
                String day = dayObject.optString("day");
                String temp = dayObject.optString("maxTemp");
                String minTemp = dayObject.optString("minTemp");
                String maxTemp = dayObject.optString("maxTemp");
                String humidity = dayObject.optString("humidity");
                String cloudType = dayObject.optString("cloudType");
                String iconCode = dayObject.optString("icon");
                // Entry 0 fills the header with the large icon. Every later entry becomes a list
                // row.
                if (j == 0) {
                    day1.setText(day + " " + location);
                    temp1.setText(maxTemp + (char) 0x00B0);

                    // The tags keep the raw numbers that the unit conversions read back.
                    temp1.setTag(maxTemp);
                    highLow1.setText(maxTemp + (char) 0x00B0 + "/" + minTemp + (char) 0x00B0);
                    highLow1.setTag(maxTemp + "-" + minTemp);
                    weaStatus.setText(cloudType);
                    icon1.setImageDrawable(selectIcon(iconCode, "BigOne"));
                } else {
                    // temp is filled from "maxTemp", the same source as maxTemp.
                    MyValues mv = new MyValues(day, temp, minTemp, maxTemp, humidity, cloudType, iconCode);
                    myValuesList.add(mv);
                    updateListView();

                }
            }

        } catch (ClassCastException cce) {
            cce.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Backed by myValuesList rather than ArrayAdapter's own storage, so the count and items
     * override the base class. Rows get a fixed height computed once the list is measured.
     */
    private class WeatherAdapter extends ArrayAdapter<MyValues> {
        private int itemHeight;

        public WeatherAdapter(Context context, int itemHeight) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
            this.itemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            return myValuesList.size();
        }

        @Override
        public MyValues getItem(int position) {
            return myValuesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored under a keyed tag. Each call rebinds
         * the row from myValuesList.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.weather_column_phone, parent, false);
                holder = new ViewHolder();
                holder.day = (TextView) convertView.findViewById(R.id.weather_day);
                holder.minMaxTemp = (TextView) convertView.findViewById(R.id.high_low_temp);
                holder.icon = (ImageView) convertView.findViewById(R.id.weather_image);
                holder.cloudeType = (TextView) convertView.findViewById(R.id.weather_status);
                convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
            }
            if (convertView != null) {
                // Layout params are set on every bind so recycled rows also take the computed
                // height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                MyValues mv = myValuesList.get(position);
                if (mv != null) {
                    // The day string must contain a comma, and the text after it must have at
                    // least two space-separated words. The first part is joined straight to the
                    // first of those words, followed by ", " and the second word.
                    String[] splitedOne = mv.getDay().split(",");
                    String[] splittedDay = splitedOne[1].trim().split(" ");
                    holder.day.setText(splitedOne[0] + splittedDay[0] + ", " + splittedDay[1]);
                    holder.minMaxTemp.setText(mv.getMaxTemp() + (char) 0x00B0 + "/" + mv.getMinTemp() + (char) 0x00B0);

                    holder.cloudeType.setText(mv.getCloudType());

                    // A null size argument selects the small icon variant.
                    Drawable selectedIcon = selectIcon(mv.getIconCode(), null);
                    holder.icon.setImageDrawable(selectedIcon);

                    if (UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(holder.day, getActivity());

                        FontUtils.setTextViewFont(holder.minMaxTemp, getActivity());

                        FontUtils.setTextViewFont(holder.cloudeType, getActivity());
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView day, minMaxTemp, cloudeType;
        public ImageView icon;
    }

    /**
     * Holds one forecast day as strings from the response. Only the minimum and maximum have
     * setters, because unit conversion rewrites them in place.
     */
    public class MyValues {
        String day;
        String temp;
        String minTemp;
        String maxTemp;
        String humidity;
        String cloudType;
        String iconCode;

        public MyValues(String day, String temp, String minTemp, String maxTemp, String humidity, String cloudType,
                        String iconCode) {
            super();
            this.day = day;
            this.temp = temp;
            this.minTemp = minTemp;
            this.maxTemp = maxTemp;
            this.humidity = humidity;
            this.cloudType = cloudType;
            this.iconCode = iconCode;
        }

        public String getDay() {
            return day;
        }

        public String getTemp() {
            return temp;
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

        /**
         * Called only by the unit conversions, which store the converted text back here.
         */
        public void setMinTemp(String minTemp) {
            this.minTemp = minTemp;
        }

        public void setMaxTemp(String maxTemp) {
            this.maxTemp = maxTemp;
        }
    }
}
