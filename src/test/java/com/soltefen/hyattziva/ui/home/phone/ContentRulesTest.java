/*
 * Checks rules that several screens depend on. These are the paging of home tiles, property id
 * lookup by key, the Celsius and Fahrenheit conversion, parsing of the menu JSON, and the map's
 * category filter. The first three call adapters and static helpers directly. The last two launch
 * MainActivityPhone through ContentHost and drive its views.
 */
package com.soltefen.hyattziva.ui.home.phone;

import static com.soltefen.hyattziva.ui.ContentHost.open;
import static com.soltefen.hyattziva.ui.ContentHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltefen.hyattziva.ui.ContentHost;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics2;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.R;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the content jobs rest on. Needs the backend stand-in: bash stubs/servers.sh start */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

	/**
	 * Returns the arguments of the page fragment at the given position, which hold its first tile
	 * index and tile count.
	 */
	private static Bundle page(MainActivityTab.GridViewPagerAdapter pages, int position) {
		return pages.getItem(position).getArguments();
	}

	@Test
	public void tilesArePagedWithTheRemainderOnTheLastPage() {
		Application app = RuntimeEnvironment.getApplication();
		TestTopics.titles.clear();
		// Thirteen tiles at six a page make three pages: 6, 6 and a remainder of 1 that starts at
		// index 12.
		TestTopics.titles.addAll(Collections.nCopies(13, "t"));
		TopicList.setInstance(new TopicList(""));
		MainActivityTab.GridViewPagerAdapter pages = new MainActivityTab.GridViewPagerAdapter(null, TopicList.getInstance(), app.getResources());
		assertEquals(3, pages.getCount());
		assertEquals(12, page(pages, 2).getInt("firstImage"));
		assertEquals(1, page(pages, 2).getInt("imageCount"));
		assertEquals(6, page(pages, 1).getInt("imageCount"));
		// Twelve tiles fill exactly two pages, so no empty third page appears.
		TestTopics.titles.remove(0);
		pages = new MainActivityTab.GridViewPagerAdapter(null, TopicList.getInstance(), app.getResources());
		assertEquals(2, pages.getCount());
		assertEquals(6, page(pages, 1).getInt("imageCount"));

		TestTopics2 phoneTopics = new TestTopics2();
		phoneTopics.titles.addAll(Collections.nCopies(13, "t"));
		UConnectUtils.setObject(phoneTopics);
		// The phone adapter counts the tiles left from its first index, capped at the page size:
		// 13 - 12 = 1, while from 6 the full 6 remain.
		assertEquals(1, new GridViewImageAdapterPhone(app, new TopicList(""), null, 12, 6).getCount());
		assertEquals(6, new GridViewImageAdapterPhone(app, new TopicList(""), null, 6, 6).getCount());
	}

	@Test
	public void aPropertyIdComesOnlyForAKnownKey() {
		Application app = RuntimeEnvironment.getApplication();
		String check = "https://rest.vendor.example/uconnect/api/check";
		// A known key returns the property id "101"; an unknown key returns an empty string
		// instead of failing.
		assertEquals("101", UConnectUtils.requestPropertyId(app, check, "YOUR_API_KEY"));
		assertEquals("", UConnectUtils.requestPropertyId(app, check, "UNKNOWN_KEY"));
	}

	@Test
	public void celsiusToFahrenheitAndBackRoundTrips() {
		// Each value must come back unchanged. For 31 the forward result is 87.8, shown as "88",
		// which converts back to 31. At -40 both scales agree.
		for (int c : new int[] { -40, -7, 0, 24, 31, 37 }) {
			String f = UConnectUtils.convertCelsiusToFahrenheit(c);
			assertEquals(String.valueOf(c), UConnectUtils.convertFahrenheitToCelsius(Float.parseFloat(f)));
		}
		assertEquals("-40", UConnectUtils.convertCelsiusToFahrenheit(-40));
		assertEquals("88", UConnectUtils.convertCelsiusToFahrenheit(31));
	}

	@Test
	public void menuParseKeepsTheListsAlignedAndAMenuLessAnswerKeepsTheGrid() throws Exception {
		MainActivityPhone a = ContentHost.launch(MainActivityPhone.class);
		HomeFragment home = HomeFragment.getInstance();
		// The first entry lacks mainMenuId and phoneNo, and the second lacks a title. Parsing
		// fills the gaps with 0 or "" so the three lists stay aligned by index.
		home.parseJson(new JSONObject("{\"VERSION\":\"7\",\"MAINMENU\":[{\"title\":\"A\",\"viewType\":\"HELP\"},"
				+ "{\"mainMenuId\":3,\"viewType\":\"SIMPLE\",\"phoneNo\":\"12\"}]}"));
		TestTopics2 topics = UConnectUtils.getObject();
		assertEquals(Arrays.asList("A", ""), topics.titles);
		assertEquals(Arrays.asList(0, 3), topics.mMainMenuID);
		assertEquals(Arrays.asList("", "12"), topics.mPhoneNo);
		// The VERSION value is saved, and the two tiles fit on one page.
		assertEquals("7", UConnectUtils.getVersionId(a));
		ViewPager pager = a.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());

		// An answer with no MAINMENU keeps the same topics object and the same page count.
		home.parseJson(new JSONObject("{\"VERSION\":\"8\"}"));
		assertEquals(topics, UConnectUtils.getObject());
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void theAllMapCategoryShowsEveryGroupsPlaces() {
		final MainActivityPhone a = ContentHost.launch(MainActivityPhone.class);
		// Opens the home tile at position 4 and waits until its bottom place list has rows.
		open(a, 4);
		waitUntil(() -> a.findViewById(R.id.listViewOnBottem) != null
				&& ((ListView) a.findViewById(R.id.listViewOnBottem)).getChildCount() > 0);
		final ListView places = a.findViewById(R.id.listViewOnBottem);
		// The map view is the first child of map_content; its child count grows with the places
		// shown.
		ViewGroup map = (ViewGroup) ((ViewGroup) a.findViewById(R.id.map_content)).getChildAt(0);
		// The plus button opens a dialog of four category cells, and the first one is tagged
		// "All".
		a.findViewById(R.id.plus_map).performClick();
		final AdapterView<?> categories = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewMap);
		waitUntil(() -> categories.getChildCount() == 4);
		assertEquals("All", categories.getChildAt(0).getTag());
		// Category 1 shows two places, and the map holds one child besides their two markers.
		// "All" then shows the four places of every group.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		waitUntil(() -> places.getAdapter().getCount() == 2);
		assertEquals(1 + 2, map.getChildCount());
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		waitUntil(() -> places.getAdapter().getCount() == 4);
		assertEquals(1 + 4, map.getChildCount());
	}
}
