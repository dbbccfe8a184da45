package com.soltefen.hyattziva.beem.ui;

import static com.soltefen.hyattziva.beem.ui.ImLogin.BOB_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.CAROL_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;

/**
 * Search and add as alice: the backend's user search, each result marked, a tap on + adds the
 * contact to her roster on the IM server.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactPhoneTest {

	private final ImLogin im = new ImLogin();
	private IRoster roster;
	private AddContactPhone screen;
	private ListView results;

	@Before
	public void setUp() throws Exception {
		roster = im.loginAlice();
		roster.addContact(CAROL_JID, "Carol Diaz", new String[0]);
		PreferenceManager.getDefaultSharedPreferences(im.app).edit()
				.putString(im.app.getString(R.string.property_id), "101").commit();
		screen = Robolectric.buildActivity(AddContactPhone.class).setup().get();
		results = (ListView) screen.findViewById(android.R.id.list);
	}

	@After
	public void tearDown() throws Exception {
		im.close();
	}

	@Test
	public void aTapOnPlusAddsTheFoundUser() throws Exception {
		search("guest");
		// Every data user but alice herself; carol is a contact already.
		assertEquals(2, results.getCount());
		assertEquals("Bob Chen", name(0));
		assertEquals(R.drawable.plus_icon, mark(0));
		assertEquals("Carol Diaz", name(1));
		assertEquals(R.drawable.rightmark_icon, mark(1));

		results.performItemClick(ImLogin.row(results, 1), 1, 1);
		AlertDialog known = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, known.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		known.dismiss();

		results.performItemClick(ImLogin.row(results, 0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(roster.getContact(BOB_JID));
		assertEquals("Bob Chen", roster.getContact(BOB_JID).getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fewerThanThreeLettersOnlyAsksForMore() throws Exception {
		((EditText) screen.findViewById(R.id.searchTxt)).setText("bo");
		screen.findViewById(R.id.searchBtn).performClick();
		assertEquals(screen.getString(R.string.enter_minimum_leters),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, results.getCount());
		assertNull(roster.getContact(BOB_JID));
	}

	private void search(String text) throws Exception {
		((EditText) screen.findViewById(R.id.searchTxt)).setText(text);
		screen.findViewById(R.id.searchBtn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.getCount() > 0;
			}
		});
	}

	private String name(int position) {
		return ((TextView) ImLogin.row(results, position).findViewById(R.id.buddy_name)).getText().toString();
	}

	private int mark(int position) {
		return shadowOf(((ImageView) ImLogin.row(results, position).findViewById(R.id.add_buddy_image)).getBackground())
				.getCreatedFromResId();
	}
}
