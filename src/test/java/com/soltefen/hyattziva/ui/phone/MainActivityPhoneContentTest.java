/*
 * Robolectric tests that drive the phone main activity through its home-tab content: the paged
 * menu grid, the alert when the backend is unreachable, each tile's screen (catalogue, simple
 * page, web link, help, maps, weather), and a reload when the content version changes. Most tests
 * launch through ContentHost.launch, open a tile by its index with ContentHost.open, and then poll
 * with waitUntil or waitForText, because content arrives from background tasks. Several tests
 * capture AsyncTask work with ShadowPausedAsyncTask.overrideExecutor, end the activity, and only
 * then run the captured work, so they can check what a late result does once the screen has gone.
 */
package com.soltefen.hyattziva.ui.phone;

import static com.soltefen.hyattziva.ui.ContentHost.findText;
import static com.soltefen.hyattziva.ui.ContentHost.open;
import static com.soltefen.hyattziva.ui.ContentHost.text;
import static com.soltefen.hyattziva.ui.ContentHost.waitForText;
import static com.soltefen.hyattziva.ui.ContentHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ContentHost;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The content jobs from the phone's home tab. Needs the backend stand-in: bash stubs/servers.sh start */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPhoneContentTest {

	/**
	 * Activity under test, set at the start of each test before screen() or any polling lambda
	 * reads it.
	 */
	private MainActivityPhone a;

	/**
	 * Scopes text lookups to the home fragment container, so matches come from the content shown
	 * there and not from the menu tiles.
	 */
	private View screen() {
		return a.findViewById(R.id.main_home_frag);
	}

	@Test
	public void menuGridPagesTheTilesAndStoresTheVersion() {
		// Tiles are looked up by view ids 0 and 8; the pager reports 2 pages and the indicator's
		// first child holds one child per page, 2.
		a = ContentHost.launch(MainActivityPhone.class);
		ViewPager pager = a.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0)).getChildCount());
		assertEquals("Dining", text(a.findViewById(0), R.id.title));
		assertEquals("Call the Staff", text(a.findViewById(8), R.id.title));
		// The tile with id 8 sits in a parent that holds 3 children in all.
		assertEquals(3, ((ViewGroup) a.findViewById(8).getParent()).getChildCount());
		// Launching alone must leave content version "2" and property id "101" saved, the latter
		// in the default shared preferences.
		assertEquals("2", UConnectUtils.getVersionId(a));
		assertEquals("101", PreferenceManager.getDefaultSharedPreferences(a).getString(a.getString(R.string.property_id), null));
	}

	@Test
	public void backendDownOffersRetryThatLoadsTheMenu() {
		// The backend is turned off before the activity is built, so its first load fails and
		// raises the alert this test inspects.
		ContentHost.backendDown(true);
		try {
			// Built directly rather than with ContentHost.launch, and the wait is only for the
			// alert, because the menu cannot load while the backend is off.
			a = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			// Restored in finally, so a failed wait cannot leave later tests offline; the retry
			// clicked below then reaches a working backend.
			ContentHost.backendDown(false);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection timed out", shadowOf(alert).getTitle().toString());
		assertEquals("Cancel", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A tile with id 0 appearing proves that the positive button reloaded the menu.
		waitUntil(() -> a.findViewById(0) != null);
	}

	/** Opens the phone with the background tasks held, and ends it before they run. */
	private List<Runnable> openAndEndWithTheLookupHeld() {
		// Each AsyncTask's runnable is added to this list instead of executing, so the lookup is
		// started but never runs while the activity lives.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivityPhone> c = Robolectric.buildActivity(MainActivityPhone.class).setup();
		// At least one task must be captured before teardown, otherwise the later tests would run
		// nothing.
		waitUntil(() -> !held.isEmpty());
		// The default executor is restored before teardown, so work started during pause, stop or
		// destroy runs normally instead of landing in the list.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// After destroy no activity is alive, so any held task that later runs delivers its result
		// to a finished screen.
		c.pause().stop().destroy();
		return held;
	}

	@Test
	public void propertyIdFoundAfterThePhoneWentIsStillStored() {
		// Runs the held lookup after destroy; idling the main looper delivers its
		// onPostExecute-style callbacks.
		openAndEndWithTheLookupHeld().forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// Read through the Application because the activity is destroyed; "101" shows the late
		// result was still stored.
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("101", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.property_id), null));
	}

	@Test
	public void propertyIdLookupFailingAfterThePhoneWentShowsNoAlert() {
		List<Runnable> held = openAndEndWithTheLookupHeld();
		// The backend is taken down only while the held tasks run, so the lookup itself fails
		// after the activity is gone.
		ContentHost.backendDown(true);
		try {
			held.forEach(Runnable::run);
		} finally {
			ContentHost.backendDown(false);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// No alert may appear for a screen that no longer exists.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void catalogueShowsGroupsItemsAndMoreInfo() {
		a = ContentHost.launch(MainActivityPhone.class);
		open(a, 0);
		TextView item = waitForText(screen(), "Island Breakfast");
		// The item's parent is the catalogue panel holding the description and the more_btn
		// toggle.
		View panel = (View) item.getParent();
		assertEquals("Local favourites", text(panel, R.id.short_desc_ccv));
		// more_btn swaps short_desc_ccv between the short line and the long text, and flips its
		// own label between "Back" and "More info".
		panel.findViewById(R.id.more_btn).performClick();
		assertEquals("Ackee, plantain, fresh fruit and coffee. Served 7-11 am at the Terrace.", text(panel, R.id.short_desc_ccv));
		assertEquals("Back", text(panel, R.id.more_btn));
		panel.findViewById(R.id.more_btn).performClick();
		assertEquals("More info", text(panel, R.id.more_btn));

		AdapterView<?> groups = a.findViewById(R.id.horizontal_listView);
		assertEquals(2, groups.getAdapter().getCount());
		// Group index 1 is the second of the 2 groups; selecting it loads that group's items,
		// among them "Seafood Grill".
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		waitForText(screen(), "Seafood Grill");
	}

	@Test
	public void aCatalogueWithNoGroupsOpensEmpty() throws Exception {
		a = ContentHost.launch(MainActivityPhone.class);
		// Bypasses the backend by handing the activity a catalogue JSON whose GROUPS array and
		// CONTENT object are empty, with view type "CATALOG", title "Dining" and an empty last
		// argument.
		a.onFragmentTransactionPhone(new JSONObject("{\"CATALOG\":{\"GROUPS\":[],\"CONTENT\":{}}}"), "CATALOG", "Dining", "");
		waitUntil(() -> a.findViewById(R.id.horizontal_listView) != null
				&& ((AdapterView<?>) a.findViewById(R.id.horizontal_listView)).getAdapter() != null);
		// Runs 100 ms of posted main-looper work after the adapter appears, so anything queued by
		// the empty catalogue has run before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, ((AdapterView<?>) a.findViewById(R.id.horizontal_listView)).getCount());
	}

	@Test
	public void simplePageShowsMoreAndBack() {
		a = ContentHost.launch(MainActivityPhone.class);
		open(a, 1);
		View panel = (View) waitForText(screen(), "Welcome").getParent();
		panel.findViewById(R.id.more_btn).performClick();
		// On this page the toggle rewrites shortDesc itself: long text after the first click,
		// "Welcome" again after the second.
		assertEquals("Welcome to our resort on the north coast. Check-out is at noon.", text(panel, R.id.shortDesc));
		panel.findViewById(R.id.more_btn).performClick();
		assertEquals("Welcome", text(panel, R.id.shortDesc));
	}

	@Test
	public void webLinkGoesOutAsAViewIntent() {
		a = ContentHost.launch(MainActivityPhone.class);
		open(a, 2);
		// Tile 2 opens no screen; it starts an external ACTION_VIEW intent, so the test polls for
		// a started activity. peek leaves it queued and get consumes it.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.resort.example/", view.getDataString());
	}

	@Test
	public void helpShowsTheText() {
		a = ContentHost.launch(MainActivityPhone.class);
		open(a, 3);
		// The help text may load after the container exists, so both the view and the start of its
		// text are polled.
		waitUntil(() -> a.findViewById(R.id.content) != null
				&& text(a.findViewById(R.id.content), R.id.content).startsWith("Tap a tile to open it."));
	}

	@Test
	public void mapsCategoryPlaceMarkerAndDetail() {
		a = ContentHost.launch(MainActivityPhone.class);
		open(a, 4);
		waitUntil(() -> a.findViewById(R.id.listViewOnBottem) != null
				&& ((ListView) a.findViewById(R.id.listViewOnBottem)).getChildCount() > 0);
		final ListView places = a.findViewById(R.id.listViewOnBottem);
		// The bottom list starts with every place, 4; the map view then holds 1 + 4 children, the
		// text child read below plus one per place marker.
		assertEquals(4, places.getAdapter().getCount());
		ViewGroup map = (ViewGroup) ((ViewGroup) a.findViewById(R.id.map_content)).getChildAt(0);
		assertEquals(1 + 4, map.getChildCount());

		// plus_map opens a dialog whose grid lists the 4 categories; its children are polled
		// because the grid fills after the dialog shows.
		a.findViewById(R.id.plus_map).performClick();
		final AdapterView<?> categories = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewMap);
		waitUntil(() -> categories.getChildCount() == 4);
		// Category 2 is tagged "Beach"; choosing it narrows the bottom list from 4 places to 1.
		categories.performItemClick(categories.getChildAt(2), 2, 2);
		assertEquals("Beach", categories.getChildAt(2).getTag());
		waitUntil(() -> places.getChildCount() == 1);

		// Selecting the place moves the camera, which the map's first child reports as text ending
		// in "zoom 15.0", and adds an info window as the map's last child.
		places.performItemClick(places.getChildAt(0), 0, 0);
		assertTrue(((TextView) map.getChildAt(0)).getText().toString().endsWith("zoom 15.0"));
		ViewGroup infoWindow = (ViewGroup) map.getChildAt(map.getChildCount() - 1);
		assertNotNull(findText(infoWindow, "Main Beach"));
		// Clicking the info window opens a detail dialog; the poll waits until it shows and has
		// inflated long_desc.
		infoWindow.performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.long_desc) != null);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Lifeguard on duty 8 am-6 pm.", text(detail.getWindow().getDecorView(), R.id.long_desc));
		assertEquals("Swimming", text(detail.getWindow().getDecorView(), R.id.tv_short));
	}

	@Test
	public void weatherShowsTodayAndForecastInFahrenheitAndBack() {
		a = ContentHost.launch(MainActivityPhone.class);
		open(a, 5);
		waitUntil(() -> a.findViewById(R.id.wea_listview) != null
				&& ((ListView) a.findViewById(R.id.wea_listview)).getChildCount() == 6);
		ListView days = a.findViewById(R.id.wea_listview);
		assertEquals("31°", text(screen(), R.id.temp_1));
		assertEquals("30°/24°", text(days.getChildAt(0), R.id.high_low_temp));
		assertEquals("Few clouds", text(days.getChildAt(0), R.id.weather_status));

		// Conversion is rounded Fahrenheit: today 31 °C gives 31 × 9/5 + 32 = 87.8, shown as 88°;
		// the first day's 30°/24° becomes 86°/75°, since 24 °C gives 75.2.
		a.findViewById(R.id.celToFra).performClick();
		waitUntil(() -> days.getChildCount() > 0 && text(days.getChildAt(0), R.id.high_low_temp).equals("86°/75°"));
		assertEquals("88°", text(screen(), R.id.temp_1));
		assertEquals("88°/75°", text(screen(), R.id.high_low));
		// The conversion back restores the Celsius values 30°/24° and 31°, which shows they are
		// not rounded again from the Fahrenheit figures.
		a.findViewById(R.id.FraToCel).performClick();
		waitUntil(() -> days.getChildCount() > 0 && text(days.getChildAt(0), R.id.high_low_temp).equals("30°/24°"));
		assertEquals("31°", text(screen(), R.id.temp_1));
	}

	@Test
	public void weatherLoadingWhenThePhoneGoesIsDropped() {
		ActivityController<MainActivityPhone> c = Robolectric.buildActivity(MainActivityPhone.class).setup();
		a = c.get();
		// The menu must be loaded first, so the only task captured below is the weather load.
		waitUntil(() -> a.findViewById(0) != null);
		List<Runnable> loading = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		open(a, 5);
		waitUntil(() -> !loading.isEmpty());
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The activity ends with the weather task held, and the task then completes against a
		// destroyed screen.
		c.pause().stop().destroy();
		loading.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// The loading dialog must exist, proving it was shown, and must no longer be showing once
		// the late result arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewerContentVersionReloadsTheMenu() {
		Application app = RuntimeEnvironment.getApplication();
		// Pre-stores property id "101" and content version "1"; commit writes synchronously, so
		// the activity reads these values at startup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.property_id), "101")
				.putString(app.getString(R.string.pref_cms_version_key), "1").commit();
		a = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
		// A stored version older than the backend's makes the activity finish and start itself
		// again, with "MAINMENU" recorded in UConnectUtils.updatedViews.
		waitUntil(() -> a.isFinishing() && shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(UConnectUtils.updatedViews.contains("MAINMENU"));
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityPhone.class.getName(), again.getComponent().getClassName());
		// Starting a new activity from that same intent loads the menu and saves the backend's
		// version, "2".
		final MainActivityPhone reloaded = Robolectric.buildActivity(MainActivityPhone.class, again).setup().get();
		waitUntil(() -> reloaded.findViewById(0) != null);
		assertEquals("2", UConnectUtils.getVersionId(app));
	}
}
