/*
 * Opens the alarm screen of the phone main activity and sets alarms with its four wheels. The
 * scheduled trigger time is read back from Robolectric's AlarmManager. One test follows an alarm
 * from creation to firing and then cancels it. The other checks how wheel positions turn into a
 * date and time.
 */
package com.soltefen.hyattziva.ui.home.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentPhoneTest {

    private ActivityController<MainActivityPhone> controller;
    private MainActivityPhone host;
    private ShadowAlarmManager alarms;

    @Before
    public void openAlarm() {
        // The activity is built and set up, then the ALARM tile's fragment is opened.
        // executePendingTransactions commits it at once so the wheels can be found.
        controller = Robolectric.buildActivity(MainActivityPhone.class).setup();
        host = controller.get();
        host.onFragmentTransactionPhone(null, "ALARM", "Wake-up Call", ""); // the ALARM tile
        host.getSupportFragmentManager().executePendingTransactions();
        alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The hour wheel starts at 1, so hour 7 is item 6. Day is days from today, and ampm is 0 for
     * AM and 1 for PM. The result is the next alarm scheduled after create is pressed.
     */
    private Calendar create(int day, int hour, int min, int ampm) {
        ((WheelView) host.findViewById(R.id.day)).setCurrentItem(day);
        ((WheelView) host.findViewById(R.id.hour)).setCurrentItem(hour - 1);
        ((WheelView) host.findViewById(R.id.mins)).setCurrentItem(min);
        ((WheelView) host.findViewById(R.id.ampm)).setCurrentItem(ampm);
        host.findViewById(R.id.create).performClick();
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        return set;
    }

    /**
     * Expected time with seconds and milliseconds zeroed, so it can equal the trigger time to the
     * minute.
     */
    private static Calendar day(int fromToday, int hourOfDay, int min) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void createFiresTheMainActivityAndCancelUndoesIt() throws Exception {
        NotificationManager notes = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // Day 1 at 7, 30, AM gives tomorrow at 07:30.
        assertEquals(day(1, 7, 30), create(1, 7, 30, 0));
        // The time shown on screen is also stored under "Alarmtime", and one notification is
        // posted.
        String shown = ((android.widget.TextView) host.findViewById(R.id.alarmTime)).getText().toString();
        assertEquals(shown, PreferenceManager.getDefaultSharedPreferences(host).getString("Alarmtime", null));
        assertEquals(1, shadowOf(notes).size());

        // the device's top task is the host when the alarm rings
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = host.getComponentName();
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        // Sends the scheduled PendingIntent, as AlarmManager would when the time comes.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(host.getMainLooper()).idle();
        Intent started = null;
        // Polls up to 100 times at 50 ms, about 5 seconds, for the activity the alarm starts.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf((Application) host.getApplicationContext()).getNextStartedActivity();
        }
        assertEquals(new ComponentName(host, MainActivityPhone.class), started.getComponent());
        // Delivers the intent to the running host, which must show a dialog titled with the
        // alarm's name.
        controller.newIntent(started);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wake-up Call", shadowOf(alert).getTitle().toString());
        assertTrue(alert.isShowing());

        // Cancel unschedules the alarm, empties "Alarmtime" and removes the notification.
        host.findViewById(R.id.cancel).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(host).getString("Alarmtime", null));
        assertEquals(0, shadowOf(notes).size());
    }

    @Test
    public void alarmTimeRollsOverToTomorrowAndReadsAmPm() {
        // 12 AM today has already passed, so it moves to midnight tomorrow. 12 PM is noon, 1 PM is
        // 13:05, and day 2 is the day after tomorrow.
        assertEquals(day(1, 0, 0), create(0, 12, 0, 0));
        assertEquals(day(1, 12, 0), create(1, 12, 0, 1));
        assertEquals(day(1, 13, 5), create(1, 1, 5, 1));
        assertEquals(day(2, 9, 45), create(2, 9, 45, 0));
    }
}
