/*
 * Opens the app while the backend process is stopped, so connections are accepted but no reply
 * ever comes, and checks that the lookup ends in the timeout alert. Once the backend resumes, the
 * alert's positive button must bring a menu grid with at least one tile. The CONT signal sits in
 * finally, so a failed boot or a failed wait never leaves the backend stopped for the tests that
 * follow.
 */
package com.soltefen.hyattziva.ui;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.GridView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.StartApp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The phone opened while the backend accepts connections and never answers: its process is stopped
 * (SIGSTOP), so the kernel still accepts. Needs bash stubs/servers.sh start from this checkout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HungBackendTest {

	@Test
	public void propertyIdLookupTimesOutAndRetryLoadsTheMenuOnceTheBackendIsBack() throws Exception {
		StartApp host = new StartApp();
		// The pid file is read relative to the working directory, so the test must run from the
		// checkout's root.
		String backend = new String(Files.readAllBytes(Paths.get("stubs/run/backend.pid"))).trim();
		signal("STOP", backend);
		try {
			host.boot();
			assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), Duration.ofSeconds(60)));
		} finally {
			signal("CONT", backend);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(host.shown().getString(R.string.timeout_msg2).equals(
				String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage())));
		// The backend was resumed before this tap, so the retry it starts can get an answer.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> {
			GridView grid = (GridView) host.shown().findViewById(R.id.gridview);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
		}, Duration.ofSeconds(30)));
	}

	private static void signal(String signal, String pid) throws Exception {
		new ProcessBuilder("kill", "-" + signal, pid).inheritIO().start().waitFor();
	}
}
