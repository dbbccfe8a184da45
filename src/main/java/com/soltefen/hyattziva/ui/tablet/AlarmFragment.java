/*
 * Lets the user pick a day in the coming month, an hour, a minute and AM or PM on wheel pickers,
 * then schedules one wake-up alarm through AlarmManager that broadcasts to AlarmReceiver.
 * onCreateView builds the wheels and restores the last shown alarm text from default shared
 * preferences under "Alarmtime". onClick turns the wheel positions into a Calendar, saves and
 * shows its formatted time, posts a notification and sets the alarm. Create and cancel share
 * request code REQ_ID, so a new alarm replaces the old one and cancel can find it.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

@SuppressLint("SimpleDateFormat")
public class AlarmFragment extends Fragment implements View.OnClickListener
{
	private WheelView hours;
	private WheelView mins;
	private WheelView day;
	private WheelView ampm;
	private AlarmManager alarmManager;
	private TextView alarmTime;
	private ImageView alarmClock;
	private SharedPreferences mPref;
	private SharedPreferences.Editor edit;
	/**
	 * Request code shared by createAlarm and cancelAlarm; their PendingIntents match only while
	 * both use this code and an intent for AlarmReceiver.
	 */
	private final static int REQ_ID = 1;
	private final static String TAG = AlarmFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v=inflater.inflate(R.layout.alarm_layout_tab,container,false);
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		edit = mPref.edit();
		alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmTime = (TextView)v.findViewById(R.id.alarmTime);
		alarmClock = (ImageView)v.findViewById(R.id.alarmClock);

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(alarmTime, getActivity());
		}

		// An empty string means no alarm is set; the cancel button writes that value back.
		String  savedAlarmTime = mPref.getString("Alarmtime", "");

		if(savedAlarmTime != null && !savedAlarmTime.isEmpty()) {
			alarmTime.setText(savedAlarmTime);
			alarmClock.setVisibility(View.VISIBLE);
		}

		Button createAlarm=(Button)v.findViewById(R.id.create);
		Button cancelAlarm = (Button)v.findViewById(R.id.cancel);
		createAlarm.setOnClickListener(this);
		cancelAlarm.setOnClickListener(this);
		hours=(WheelView)v.findViewById(R.id.hour);
		// Wheel index 0..11 maps to labels 01..12; onClick reads the hour back with the same 1..12
		// range.
		NumericWheelAdapter hrsAdapter=new NumericWheelAdapter(getActivity(),1,12,"%02d");
		hrsAdapter.setItemResource(R.layout.wheel_text_item_tab);
		hrsAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hrsAdapter);
		hours.setCyclic(true);

		mins=(WheelView)v.findViewById(R.id.mins);
		NumericWheelAdapter minAdapter=new NumericWheelAdapter(getActivity(),0,59,"%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item_tab);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		ampm = (WheelView)v.findViewById(R.id.ampm);
		// Index 0 is AM and 1 is PM, the same values Calendar.AM_PM returns, so the current value
		// serves directly as the wheel index.
		String amPm[] = {"AM", "PM"};
		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(getActivity(), amPm);
		ampmAdapter.setItemResource(R.layout.wheel_text_item_tab);
		ampmAdapter.setItemTextResource(R.id.text);

		ampm.setViewAdapter(ampmAdapter);

		Calendar calendar = Calendar.getInstance();
		hours.setCurrentItem(calendar.get(Calendar.HOUR) - 1);
		mins.setCurrentItem(calendar.get(Calendar.MINUTE));

		int currentAmPm = calendar.get(Calendar.AM_PM);

		ampm.setCurrentItem(currentAmPm);

		day=(WheelView)v.findViewById(R.id.day);
		// The day wheel is anchored at the calendar captured here, so index 0 is today.
		day.setViewAdapter(new DayArrayAdapter(getActivity(), calendar));
		// Requires an arguments bundle; a non-empty "alarm" value shows alert 1 as soon as the
		// view is created.
		String notify=getArguments().getString("alarm");

		if(notify!=null&&!notify.isEmpty()){
			
			UConnectUtils.showAlert(getActivity(), 1);
		}
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.create:
			
			alarmClock.setVisibility(View.INVISIBLE);
			alarmTime.setText("");

			// A fresh adapter with the same 1..12 range turns the wheel index back into its label;
			// "%2d" pads single digits with a space, so index 2 gives " 3", which is trimmed to
			// "3".
			NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getActivity(),1,12, "%2d");

			int currentHour = hours.getCurrentItem();
			String hourItem = (String)numericWheelAdapter.getItemText(currentHour);
			String trimmedHour = null;
			if(hourItem.startsWith(" "))
				trimmedHour = hourItem.substring(1);
			else
				trimmedHour = hourItem.substring(0);

			Calendar calNow = Calendar.getInstance();

			DayArrayAdapter dayAdapter = new DayArrayAdapter(getActivity(), Calendar.getInstance());

			// The day adapter's item text is "dd/MM/yyyy", so splitting on "/" yields day, month
			// and year in that order.
			String monthDateText = (String) dayAdapter.getItemText(day.getCurrentItem());

			String[] dateParts = monthDateText.split("/");

			Calendar calSet = (Calendar) calNow.clone();

			// Day-of-year rolling wraps within the current year, so a January date picked in December belongs to next year
			if(calNow.get(Calendar.MONTH) == Calendar.DECEMBER && dateParts[1].equalsIgnoreCase("01")) {
				calSet.set(Calendar.YEAR,Integer.parseInt(dateParts[2]) + 1);
			} else
				calSet.set(Calendar.YEAR,Integer.parseInt(dateParts[2]));

			// Calendar months are zero-based, so the parsed month is reduced by one.
			calSet.set(Calendar.MONTH,Integer.parseInt(dateParts[1]) - 1);
			calSet.set(Calendar.DATE,Integer.parseInt(dateParts[0]));

			// Converts the 12-hour pick to HOUR_OF_DAY: 12 PM stays 12, 12 AM becomes 0, other PM
			// hours add 12 (3 PM gives 15) and other AM hours are kept.
			if(trimmedHour.equalsIgnoreCase("12") && ampm.getCurrentItem() == 1) {
				calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(trimmedHour));
			} else if (trimmedHour.equalsIgnoreCase("12") && ampm.getCurrentItem() == 0){
				calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(trimmedHour) - 12);
			} else if(ampm.getCurrentItem() == 1){
				calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(trimmedHour) + 12);
			} else
				calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(trimmedHour));

			calSet.set(Calendar.MINUTE, mins.getCurrentItem());
			// Seconds and milliseconds are zeroed so the alarm fires at the start of the chosen
			// minute.
			calSet.set(Calendar.SECOND, 0);
			calSet.set(Calendar.MILLISECOND,0);

			// A time not after now moves to the next day: picking Today at 7:00 AM when it is 9:00
			// AM schedules tomorrow at 7:00.
			if(calSet.compareTo(calNow) <= 0){
				calSet.add(Calendar.DATE, 1);
			}

			// The shown text is set before createAlarm, which reads it back for the notification.
			setAlarmTime(calSet);

            createAlarm(calSet);
			
			break;
		case R.id.cancel:

			alarmClock.setVisibility(View.INVISIBLE);
			alarmTime.setText("");
			// Clearing the saved text stops onCreateView from showing this alarm again when the
			// view is rebuilt.
			edit.putString("Alarmtime", "").commit();
			cancelAlarm(REQ_ID);
			break;
		default:
		}
		
	}
	
	/**
	 * Wheel adapter for days from the given calendar on; getItem draws a weekday and "MMM d"
	 * label, or "Today" for index 0, while getItemText gives the "dd/MM/yyyy" string that onClick
	 * parses.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		
		private final int daysCount = 30;
		  private Calendar calendar;
		  private String calSetTime;

		  protected DayArrayAdapter(Context context, Calendar calendar) {
			  super(context, R.layout.time2_day, NO_RESOURCE);
			  this.calendar = calendar;

			  setItemTextResource(R.id.time2_monthday);
		  }

		   @Override
		  public View getItem(int index, View cachedView, ViewGroup parent) {

			    int day = index + 0;
			    Calendar newCalendar = (Calendar) calendar.clone();
			    // Rolling DAY_OF_YEAR moves the date without changing the year, so days past the
			    // year's end wrap to its start.
			    newCalendar.roll(Calendar.DAY_OF_YEAR, day);

			    View view = super.getItem(index, cachedView, parent);

			    TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			   
			    // Index 0 leaves the weekday blank because its month-day line shows "Today".
			    if (day == 0) {
					    weekday.setText("");
				} else {
					    DateFormat  format = new SimpleDateFormat("EEE");
					    weekday.setText(format.format(newCalendar.getTime()));
				}
		 
			    TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
			    if (day == 0) {
				    monthday.setText("Today");
				    monthday.setTextColor(0xFF0000F0);
			    } else {
				    DateFormat format = new SimpleDateFormat("MMM d");
				    monthday.setText(format.format(newCalendar.getTime()));
				    monthday.setTextColor(0xFF111111);
			    }

		    return view;
		  }

		  @Override
		  public int getItemsCount() {
			  // daysCount is 30, so the wheel holds today plus 30 more days, 31 items in all.
			  return daysCount+1;
		  }
		 
		  @Override
		  protected CharSequence getItemText(int index) {
			  int day = index + 0;
			  Calendar newCalendar = (Calendar) calendar.clone();
			  newCalendar.roll(Calendar.DAY_OF_YEAR, day);
			  SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			  // The formatted value is kept in calSetTime as well as returned.
			  calSetTime = df.format(newCalendar.getTime());
			  return calSetTime;
		}
	}


	/**
	 * Shows the clock icon and the formatted time, and commits the same text to preferences so
	 * onCreateView can restore it.
	 */
	private void setAlarmTime(Calendar calSet) {

		alarmClock.setVisibility(View.VISIBLE);

		alarmTime.setText(UConnectUtils.getAlarmTimeInFormat(calSet));

		edit.putString("Alarmtime", alarmTime.getText().toString()).commit();
	}

	private void createAlarm(Calendar targetCal) {

		String appName = getResources().getString(R.string.app_name);
		String alarmtitle = mPref.getString("alarmtitle","");

		// A missing or empty title preference falls back to "Wake Me Up".
		if(alarmtitle != null) {
			if(alarmtitle.isEmpty())
			  alarmtitle = "Wake Me Up";
		}

		UConnectUtils.showAlarmNotification(getActivity(), alarmTime.getText().toString(), appName, alarmtitle);

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		// Flags 0 reuses an existing matching PendingIntent, so setting it again replaces any
		// earlier alarm with this request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), REQ_ID, intent, 0);
		// RTC_WAKEUP takes wall-clock time from the Calendar and wakes the device when it fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Builds a PendingIntent equal to the one createAlarm used (same receiver, same request code),
	 * cancels the alarm it matches, then removes the alarm notification.
	 */
	public void cancelAlarm(int requestID)
	{
		Log.v("cancelling", "" + requestID);
		Intent intentAlarm = new Intent(getActivity(), AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestID, intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		UConnectUtils.cancelAlarmNotification(getActivity());
	}
}
