/*
 * Lets the user pick a day, hour, minute and AM/PM on wheel pickers, then schedules a single
 * wake-up broadcast to AlarmReceiver through AlarmManager. onCreateView builds the wheels preset
 * to the current time and restores the last alarm text from default shared preferences under
 * "Alarmtime". onClick either turns the wheel positions into a Calendar, stores its formatted text
 * and schedules the alarm, or clears the stored text and cancels it. Scheduling and cancelling use
 * the same request code and receiver intent, which is what lets the cancel match the pending
 * alarm. The inner adapter lists today plus the next 30 days, and the create path reads the chosen
 * day back from it as "dd/MM/yyyy".
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.AlarmReceiver;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Alarm class that configure Alarm.
 * 
 */
@SuppressLint("NewApi")
public class AlarmFragmentPhone extends Fragment implements View.OnClickListener {

	private ImageView alarmClock;
	private TextView alarmTime;
	public static String ALARM_ID = "";
	private AlarmManager alarmManager;
	/**
	 * Set to the fragment whose view was most recently created; getInstance returns it, or null
	 * before any view exists.
	 */
	private static AlarmFragmentPhone instance;
	private SharedPreferences mPref;
	 /**
	  * Shared by createAlarm and the cancel path, so that cancelAlarm(REQ_ID) rebuilds a
	  * PendingIntent matching the scheduled one.
	  */
	 static final  int REQ_ID = 1;
	
	private WheelView hours;
	private WheelView mins;
	private WheelView day;
	private WheelView ampm;
	
	private static final String TAG = AlarmFragmentPhone.class.getSimpleName();
	
	public static AlarmFragmentPhone getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alarm_layout_phone, container, false);
		instance = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

		// The empty default means no alarm was stored or the last one was cancelled; the text and
		// the clock icon then stay as the layout defines them.
		String savedAlarmTime = mPref.getString ( "Alarmtime", "" );

		alarmTime = (TextView) v.findViewById(R.id.alarmTime);
		alarmClock = (ImageView) v.findViewById(R.id.alarmClock);

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(alarmTime, getActivity());
		}

		if(savedAlarmTime!=null && !savedAlarmTime.isEmpty()){
			alarmTime.setText(savedAlarmTime);
			alarmClock.setVisibility(View.VISIBLE);
		}
		
		Button create=(Button)v.findViewById(R.id.create);
		Button cancel=(Button)v.findViewById(R.id.cancel);
		create.setOnClickListener(this);
		cancel.setOnClickListener(this);

		hours = (WheelView) v.findViewById(R.id.hour);	
		
		// Index i shows hour i+1, so index 0 is "01" and index 11 is "12".
		NumericWheelAdapter hourAdapter=new NumericWheelAdapter(getActivity(),1, 12, "%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.textvalue);
		
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);

	       mins = (WheelView) v.findViewById(R.id.mins);
	       
	       NumericWheelAdapter minuteAdapter=new NumericWheelAdapter(getActivity(),0, 59, "%02d");
	       minuteAdapter.setItemResource(R.layout.wheel_text_item);
	       minuteAdapter.setItemTextResource(R.id.textvalue);
	       mins.setViewAdapter(minuteAdapter);
	       mins.setCyclic(true);

	        // ampm Wheel view
			ampm =(WheelView)v.findViewById(R.id.ampm);
			ArrayWheelAdapter<String> ampmAdapter=new ArrayWheelAdapter<String>(getActivity(), new String[]{"AM", "PM"});
			ampmAdapter.setItemResource(R.layout.wheel_text_item);
			ampmAdapter.setItemTextResource(R.id.textvalue);
			ampm.setViewAdapter(ampmAdapter);
			
			// set current time
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());
			
			// Calendar.HOUR counts from 0 to 11, and subtracting one lines it up with the wheel's
			// i+1 labels, so 3 o'clock selects index 2.
			hours.setCurrentItem(calendar.get(Calendar.HOUR) - 1);
			mins.setCurrentItem(calendar.get(Calendar.MINUTE));
			// AM_PM is 0 for AM and 1 for PM, which is the order of the array given to the AM/PM
			// wheel.
			ampm.setCurrentItem(calendar.get(Calendar.AM_PM));
			
			//Day Wheel
		    day =(WheelView)v.findViewById(R.id.day);
		    day.setViewAdapter(new DayArrayAdapter(getActivity(), calendar));
			
			Bundle args = getArguments();
			// A non-empty "alarm" argument makes the screen show alert type 1 as soon as the view
			// is built.
			String notify = args.getString("alarm");
			
			if(notify != null && !notify.isEmpty())
				UConnectUtils.showAlert(getActivity(), 1);

		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.create:
				alarmClock.setVisibility(View.INVISIBLE);
			alarmTime.setText("");

			// A second adapter with "%2d" is built only to read the label of the selected hour.
			// That format pads with a space, so hour 3 reads " 3" and the space is stripped below,
			// while "12" is kept as it is.
			String hourItem=((String)new NumericWheelAdapter(getActivity(), 1, 12, "%2d").getItemText(hours.getCurrentItem()));
			String trimmedHour;
			
			if(hourItem.startsWith(" ")){
				trimmedHour= hourItem.substring(1);
			}else {
				trimmedHour= hourItem.substring(0);
			}
			Calendar calNow = Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());
			
			// The chosen day's label is "dd/MM/yyyy", so the split gives the day, month and year
			// parts in that order.
			String[] dateParts=((String)new DayArrayAdapter(getActivity(), Calendar.getInstance()).getItemText(day.getCurrentItem())).split("/");
			
			Calendar calSet = (Calendar) calNow.clone();
			
			// The day adapter rolls DAY_OF_YEAR, which wraps within the same year, so a January
			// day reached from December still carries this year; adding one moves it into the next
			// year.
			if(calNow.get(Calendar.MONTH)==Calendar.DECEMBER && dateParts[1].equalsIgnoreCase("01")){
				calSet.set(Calendar.YEAR,  Integer.parseInt(dateParts[2])+1);
			}else{
				calSet.set(Calendar.YEAR,  Integer.parseInt(dateParts[2]));
			}
			
			// Calendar months are zero-based, so the "MM" part is reduced by one.
			calSet.set(Calendar.MONTH, Integer.parseInt(dateParts[1])-1);
			calSet.set(Calendar.DATE, Integer.parseInt(dateParts[0]));

			// Converts the 12-hour choice to HOUR_OF_DAY: 12 PM stays 12, 12 AM becomes 0, any
			// other PM hour gets 12 added (3 PM becomes 15), and any other AM hour is used as it
			// is.
			if(trimmedHour.equalsIgnoreCase("12") && ampm.getCurrentItem()==1){
				calSet.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(trimmedHour));
			}else if( (trimmedHour.equalsIgnoreCase("12")) && ampm.getCurrentItem()==0){
				calSet.set(Calendar.HOUR_OF_DAY,  (Integer.parseInt(trimmedHour)-12));
			}else if(ampm.getCurrentItem()==1){
				calSet.set(Calendar.HOUR_OF_DAY,  (Integer.parseInt(trimmedHour)+12));
			}else{
				calSet.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(trimmedHour));
			}
				
			calSet.set(Calendar.MINUTE, mins.getCurrentItem());
			calSet.set(Calendar.SECOND, 0);
			calSet.set(Calendar.MILLISECOND, 0);
			
			// If the chosen moment is not later than now, for example a minute already past today,
			// it moves one day forward so AlarmManager gets a future time.
			if(calSet.compareTo(calNow) <= 0){
			    //Today Set time passed, count to tomorrow
				calSet.add(Calendar.DATE, 1);
			}
			
			// The text is set before createAlarm because createAlarm passes alarmTime's current
			// text to the notification.
			setAlarmTime(calSet);
			createAlarm(calSet);

			break;
		case R.id.cancel:
			alarmClock.setVisibility(View.INVISIBLE);
			alarmTime.setText("");
			// Clearing the stored text stops the next onCreateView from restoring a cancelled
			// alarm.
			mPref.edit ().putString ( "Alarmtime", "" ).commit ();
			cancelAlarm (REQ_ID);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the clock icon, formats the target through UConnectUtils, and saves that exact
	 * displayed text under "Alarmtime" so that a later onCreateView can show it again.
	 */
	private void setAlarmTime(Calendar calSet) {
		alarmClock.setVisibility(View.VISIBLE);
		alarmTime.setText(UConnectUtils.getAlarmTimeInFormat(calSet));
		
		mPref.edit ().putString ( "Alarmtime", alarmTime.getText ().toString () ).commit ();
	}

	@SuppressLint("SimpleDateFormat")
	private void createAlarm(Calendar targetCal) {		
		
		String appName = getResources().getString(R.string.app_name);
		// An empty stored title falls back to "Wake Me Up" for the notification.
		String alarmtitle = mPref.getString("alarmtitle", "");

		if(alarmtitle != null && alarmtitle.isEmpty())
			alarmtitle = "Wake Me Up";

		UConnectUtils.showAlarmNotification(getActivity(), alarmTime.getText().toString(), appName, alarmtitle);
		
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), REQ_ID, intent, 0);
		// RTC_WAKEUP takes wall-clock milliseconds and can wake the device. Because set replaces
		// any alarm with an equal PendingIntent, creating again with REQ_ID reschedules the alarm
		// rather than adding a second one.
		alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Builds a PendingIntent with the same receiver and request code so AlarmManager matches and
	 * drops the scheduled alarm, then removes the notification that createAlarm showed.
	 */
	public void cancelAlarm(int requestID) {
		Intent intentAlarm = new Intent(getActivity(), AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestID, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		UConnectUtils.cancelAlarmNotification ( getActivity() );
	}
	
	
	
	

	
	
	/**
	 * Backs the day wheel: item i is the base calendar rolled forward i days, so index 0 is the
	 * base day itself.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Count of days to be shown
		private final int daysCount = 30;
		
		Calendar calendar;
		
		protected DayArrayAdapter(Context context, Calendar calendar) {
			super(context, R.layout.time2_day_phone, NO_RESOURCE);
			this.calendar = calendar;
			
			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			
			int day = index;
			Calendar newCalendar = (Calendar) calendar.clone();
			// roll changes only the day of the year and never the year, so positions past the end
			// of the year wrap to its start.
			newCalendar.roll(Calendar.DAY_OF_YEAR, day);
			
			SimpleDateFormat sdf;
			
			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			// Index 0 shows "Today" in blue with no weekday; every other entry shows the short
			// weekday and "MMM d" in dark grey.
			if (day == 0) {
				weekday.setText("");
			} else {
				sdf = new SimpleDateFormat("EEE");
				weekday.setText(sdf.format(newCalendar.getTime()));
			}
			
			TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
			if (day == 0) {
				monthday.setText("Today");
				monthday.setTextColor(0xFF0000F0);
			} else {
				sdf = new SimpleDateFormat("MMM d");
				monthday.setText(sdf.format(newCalendar.getTime()));
				monthday.setTextColor(0xFF111111);
			}
			
			return view;
		}

		@Override
		public int getItemsCount() {			
			// Thirty extra days plus today gives 31 entries, at indices 0 to 30.
			return daysCount + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Produces the "dd/MM/yyyy" text that onClick splits; getItem overwrites the visible
			// labels, so this text serves the parsing.
			int day = index;
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.roll(Calendar.DAY_OF_YEAR, day);
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			return df.format(newCalendar.getTime());
		}
	}


}
