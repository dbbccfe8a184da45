/*
 * Tablet counterparts of the phone content tests under a large landscape configuration 1024 dp
 * wide: the menu grid, the backend-down alert, each tile's screen, and the content-version
 * restart. Further tests cover back-key handling on a content page, end_call with no call service,
 * and leaving weather while it loads. They use the same ContentHost launch, open and polling
 * helpers, and screen() is main_frag_content, the container where tile content fragments are
 * placed.
 */
package com.soltefen.hyattziva.ui.tablet;

import static com.soltefen.hyattziva.ui.ContentHost.open;
import static com.soltefen.hyattziva.ui.ContentHost.text;
import static com.soltefen.hyattziva.ui.ContentHost.waitForText;
import static com.soltefen.hyattziva.ui.ContentHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ContentHost;
import com.soltefen.hyattziva.ui.cms.tablet.CataLogueViewFrag;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The content jobs from the tablet's menu grid. Needs the backend stand-in: bash stubs/servers.sh start */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w1024dp-h600dp-large-land")
public class MainActivityTabContentTest {

	/**
	 * Activity under test, set by each test before screen() or a polling lambda reads it.
	 */
	private MainActivityTab a;

	private View screen() {
		return a.findViewById(R.id.main_frag_content);
	}

	@Test
	public void menuGridPagesTheTiles() {
		a = ContentHost.launch(MainActivityTab.class);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		// Tile id 5 is "Weather", the tile that open(a, 5) loads in the weather tests below.
		assertEquals("Weather", text(a.findViewById(5), R.id.title));
		assertEquals(3, ((ViewGroup) a.findViewById(8).getParent()).getChildCount());
		assertEquals("2", UConnectUtils.getVersionId(a));
	}

	@Test
	public void backendDownAlertCancelLeaves() {
		// With the backend off at build time the first load fails with an alert; it is restored in
		// finally before the alert is clicked.
		ContentHost.backendDown(true);
		try {
			a = Robolectric.buildActivity(MainActivityTab.class).setup().get();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			ContentHost.backendDown(false);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// On the tablet the negative button leaves: the activity finishes instead of retrying.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> a.isFinishing());
	}

	@Test
	public void catalogueShowsGroupsItemsAndMoreInfo() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 0);
		View panel = (View) waitForText(screen(), "Continental").getParent();
		// The tablet panel puts the long text in R.id.text and labels the toggle "Back".
		panel.findViewById(R.id.more_btn).performClick();
		assertEquals("Pastries, cereals, yoghurt and juices.", text(panel, R.id.text));
		assertEquals("Back", text(panel, R.id.more_btn));
		AdapterView<?> groups = a.findViewById(R.id.horizontal_listView);
		// Selecting group index 1 loads the second group's items, among them "Trattoria".
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		waitForText(screen(), "Trattoria");
	}

	@Test
	public void aCatalogueWithNoGroupsOpensEmpty() {
		a = ContentHost.launch(MainActivityTab.class);
		// Skips the backend by building the catalogue fragment directly; it reads its JSON from
		// the "JSONObject" argument, here with empty GROUPS and CONTENT.
		Fragment catalogue = new CataLogueViewFrag();
		Bundle args = new Bundle();
		args.putString("JSONObject", "{\"CATALOG\":{\"GROUPS\":[],\"CONTENT\":{}}}");
		catalogue.setArguments(args);
		a.getSupportFragmentManager().beginTransaction().replace(R.id.main_frag_content, catalogue).commit();
		waitUntil(() -> a.findViewById(R.id.horizontal_listView) != null
				&& ((AdapterView<?>) a.findViewById(R.id.horizontal_listView)).getAdapter() != null);
		// Runs 100 ms of queued main-looper work once the adapter exists, so the count below
		// reflects everything the empty catalogue posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, ((AdapterView<?>) a.findViewById(R.id.horizontal_listView)).getCount());
	}

	@Test
	public void simplePageShowsMoreAndBack() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 1);
		View panel = (View) waitForText(screen(), "Spa").getParent();
		// The toggle rewrites R.id.desc: the full spa text after the first click, "Relax" after
		// the second.
		panel.findViewById(R.id.more_btn).performClick();
		assertEquals("The spa is open daily 9 am-8 pm. Book at the front desk.", text(panel, R.id.desc));
		panel.findViewById(R.id.more_btn).performClick();
		assertEquals("Relax", text(panel, R.id.desc));
	}

	@Test
	public void onlyBackLeavesAContentScreen() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 1);
		waitForText(screen(), "Spa");
		final Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.main_frag_content);
		// A non-back key such as volume up must leave the content page attached.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isAdded());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must detach the page; the poll waits for the fragment removal to run.
		waitUntil(() -> !page.isAdded());
	}

	@Test
	public void endCallWithNoCallServiceConnectedEndsNothing() {
		a = ContentHost.launch(MainActivityTab.class);
		// With no call service connected, end_call does nothing and the activity does not finish.
		a.findViewById(R.id.end_call).performClick();
		assertTrue(!a.isFinishing());
	}

	@Test
	public void webLinkGoesOutAsAViewIntent() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 2);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("https://www.resort.example/", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpShowsTheText() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 3);
		waitUntil(() -> a.findViewById(R.id.content) != null
				&& text(screen(), R.id.content).startsWith("Tap a tile to open it."));
	}

	@Test
	public void mapsLeftListPlaceMarkerAndDetail() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 4);
		waitUntil(() -> a.findViewById(R.id.listViewOnLeft) != null
				&& ((ListView) a.findViewById(R.id.listViewOnLeft)).getChildCount() == 4);
		ListView left = a.findViewById(R.id.listViewOnLeft);
		ListView places = a.findViewById(R.id.listViewOnRight);
		left.performItemClick(left.getChildAt(3), 3, 3);
		waitUntil(() -> places.getChildCount() == 1);
		places.performItemClick(places.getChildAt(0), 0, 0);
		ViewGroup map = (ViewGroup) ((ViewGroup) a.findViewById(R.id.map_content)).getChildAt(0);
		// The info window is the map's last child once a place is selected; its snippet shows the
		// category "Sights".
		View infoWindow = map.getChildAt(map.getChildCount() - 1);
		assertEquals("Sights", text(infoWindow, R.id.snippet));
		infoWindow.performClick();
		// Clicking the info window opens a detail dialog; the poll waits for it to show with
		// tv_title inflated.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
		assertEquals("Old Fort", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
		// The first left row's logo must have no image: either no drawable or a BitmapDrawable
		// with no bitmap.
		Drawable all = ((ImageView) left.getChildAt(0).findViewById(R.id.logo)).getDrawable();
		assertTrue(all == null || ((BitmapDrawable) all).getBitmap() == null);
	}

	@Test
	public void weatherShowsTodayAndSixDaysInFahrenheitAndBack() {
		a = ContentHost.launch(MainActivityTab.class);
		open(a, 5);
		waitUntil(() -> a.findViewById(R.id.bottem_ll) != null
				&& ((ViewGroup) a.findViewById(R.id.bottem_ll)).getChildCount() == 6);
		ViewGroup days = a.findViewById(R.id.bottem_ll);
		assertEquals("Montego Bay", text(screen(), R.id.location));
		assertEquals("32°/25°", text(days.getChildAt(5), R.id.temp_2));
		a.findViewById(R.id.celToFra).performClick();
		// 31 °C gives 87.8 °F, shown as 88°; converting back shows 31° again.
		waitUntil(() -> "88°".equals(text(screen(), R.id.temp_1)));
		a.findViewById(R.id.FraToCel).performClick();
		waitUntil(() -> "31°".equals(text(screen(), R.id.temp_1)));
	}

	@Test
	public void weatherLeftWhileItLoadsShowsTheGridAgain() {
		a = ContentHost.launch(MainActivityTab.class);
		List<Runnable> loading = new ArrayList<>();
		// Captures the weather AsyncTask, so the load is pending while the user leaves the screen.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		open(a, 5);
		waitUntil(() -> !loading.isEmpty());
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Backs out of the loading dialog and then sends back down and up to the activity, before
		// the held load is allowed to finish.
		ShadowDialog.getLatestDialog().onBackPressed();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		loading.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the late weather result has run, the menu pager must still be visible, not replaced
		// by the weather screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.pager).getVisibility());
	}

	@Test
	public void aNewerContentVersionRestartsForTheMenu() {
		Application app = RuntimeEnvironment.getApplication();
		// Pre-stores property id "101" and the older version "1"; commit makes them visible before
		// the activity starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.property_id), "101")
				.putString(app.getString(R.string.pref_cms_version_key), "1").commit();
		a = Robolectric.buildActivity(MainActivityTab.class).setup().get();
		// The version check makes the activity finish and start itself again; the started intent
		// is used to build the reloaded instance, which must show tile 0.
		waitUntil(() -> a.isFinishing());
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityTab.class.getName(), again.getComponent().getClassName());
		final MainActivityTab reloaded = Robolectric.buildActivity(MainActivityTab.class, again).setup().get();
		waitUntil(() -> reloaded.findViewById(0) != null);
	}
}
