/*
 * Exercises the AddContactPhone search screen as carol against the backend's user search: each
 * result is marked by whether the user is already in her roster, and confirming a result adds that
 * user through the service's IRoster. setUp puts alice in the roster and waits for the server to
 * confirm her before building the screen, because the screen reads the roster as it opens. Rows
 * are laid out through ImLogin.row so their views can be read.
 */
package com.soltefen.hyattziva.beem.ui;

import static com.soltefen.hyattziva.beem.ui.ImLogin.BOB_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.ALICE_JID;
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
 * Search and add as carol: the backend's user search, each result marked, a tap on + adds the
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
		roster = im.loginCarol();
		// Alice is added before the screen opens, so hers is the row marked as already known.
		roster.addContact(ALICE_JID, "Alice Martin", new String[0]);
		ImLogin.awaitRoster(roster, ALICE_JID);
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
		// The data users but carol herself (the backend may hold others signed up since); alice is
		// a contact already.
		int alice = position("Alice Martin");
		int bob = position("Bob Chen");
		// -1 means that no laid-out row carries that name, so the signed-in user is left out of
		// her own results.
		assertEquals(-1, position("Carol Diaz"));
		assertEquals(R.drawable.rightmark_icon, mark(alice));
		assertEquals(R.drawable.plus_icon, mark(bob));

		// The row's position doubles as its id; for alice, already a contact, the dialog offers no
		// positive button.
		results.performItemClick(ImLogin.row(results, alice), alice, alice);
		AlertDialog known = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, known.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		known.dismiss();

		results.performItemClick(ImLogin.row(results, bob), bob, bob);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirmation posted, after which bob is in the roster under the
		// result's name and the screen has finished.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(roster.getContact(BOB_JID));
		assertEquals("Bob Chen", roster.getContact(BOB_JID).getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNewSearchEmptiesTheShownResultsUntilItsAnswer() throws Exception {
		search("guest");
		screen.findViewById(R.id.searchBtn).performClick();
		// Checked straight after the click, before any answer could arrive, so a count of 0 shows
		// that the old rows were cleared at once.
		assertEquals(0, results.getCount());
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

	/**
	 * Scans the laid-out rows for an exact name; rowText gives null past the last laid-out row,
	 * which never equals a name, so a missing user yields -1.
	 */
	private int position(String name) {
		for (int i = 0; i < results.getCount(); i++) {
			if (name.equals(ImLogin.rowText(results, i, R.id.buddy_name))) {
				return i;
			}
		}
		return -1;
	}

	private int mark(int position) {
		// The plus or check mark is the image's background, identified by the drawable resource it
		// was created from.
		return shadowOf(((ImageView) ImLogin.row(results, position).findViewById(R.id.add_buddy_image)).getBackground())
				.getCreatedFromResId();
	}
}
