/*
 * One Robolectric test on the extra-large landscape tablet configuration: it opens the Wake-up
 * Call tile with Take3FragmentTest.openTile, taps create to schedule an alarm, fires that alarm
 * through ShadowAlarmManager, and checks that the app starts MainActivityTab and then shows the
 * alarm alert once that intent reaches the existing activity.
 */
package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.soltefen.hyattziva.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Needs the backend stand-in: bash stubs/servers.sh start */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AlarmFragmentTest {

    @Test
    public void theAlarmTileSetsAWakeUpCallThatShowsTheAlertOnTheTablet() throws Exception {
        ActivityController<MainActivityTab> controller = Robolectric.buildActivity(MainActivityTab.class).setup();
        MainActivityTab host = controller.get();
        Take3FragmentTest.openTile(host, "Wake-up Call");
        host.findViewById(R.id.create).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));

        // Sets the running-task list so that the host is the top activity, and anything that reads
        // running tasks while the alarm fires sees this screen in front.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = host.getComponentName();
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        // Fires the next scheduled alarm, the one the create click just set.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(host.getMainLooper()).idle();
        Intent started = null;
        // Polls up to 100 times at 50 ms, about 5 s, for the application to record a started
        // activity after the alarm has fired.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf((Application) host.getApplicationContext()).getNextStartedActivity();
        }
        assertEquals(MainActivityTab.class.getName(), started.getComponent().getClassName());
        // Delivers the started intent to the existing activity as a new intent instead of creating
        // a second one; idling the looper lets it show the alert.
        controller.newIntent(started);
        shadowOf(host.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(host.getString(R.string.alarm_ring_text), shadowOf(alert).getMessage().toString());
    }
}
