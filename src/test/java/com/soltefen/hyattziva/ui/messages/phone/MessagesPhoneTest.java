package com.soltefen.hyattziva.ui.messages.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProviderStandIn;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.service.SipProfileProvider;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.tablet.MsgContactDetailsActivity;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/** Phone message screens over SipService; needs the PBX stand-in (bash stubs/servers.sh start). */
@RunWith(RobolectricTestRunner.class)
public class MessagesPhoneTest {

	/** Texts go to our own number: the PBX relays them back, so one SipService both sends and receives. */
	private final String me = "21" + (System.nanoTime() % 90000 + 10000);
	private Application app;
	private SharedPreferences prefs;
	private ServiceController<SipService> sip;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(SipProfileProvider.class, SipProfile.AUTHORITY);
		UConnectUtils.createOrUpdateSipAccount(me, "secret", app);
		sip = Robolectric.buildService(SipService.class).create();
		for (Intent i : new Intent[] { new Intent(app, SipService.class),
				new Intent("com.soltefen.hyattziva.service.SipService").setPackage(app.getPackageName()) }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i,
					new ComponentName(app, SipService.class), sip.get().onBind(i));
		}
		Thread.sleep(300); // the REGISTER
	}

	@After
	public void tearDown() {
		sip.destroy();
	}

	@Test
	public void conversationSendsAndShowsTheReplyOnTheOtherSideWithoutNotifying() throws Exception {
		prefs.edit().putString("cont_num", me).putString("original_num", me).commit();
		SendMessage a = Robolectric.buildActivity(SendMessage.class).setup().get();
		((EditText) a.findViewById(R.id.send_chat_input)).setText("hello me");
		a.findViewById(R.id.send_send_message).performClick();

		ListView list = (ListView) a.findViewById(R.id.send_list_msgs);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		View sent = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.fromlayout).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.tolayout).getVisibility());
		assertEquals("hello me", ((TextView) sent.findViewById(R.id.frommsg)).getText().toString());
		View received = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, received.findViewById(R.id.tolayout).getVisibility());
		assertEquals(View.GONE, received.findViewById(R.id.fromlayout).getVisibility());
		assertEquals("hello me", ((TextView) received.findViewById(R.id.tomsg)).getText().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void callButtonCallsTheContact() throws Exception {
		prefs.edit().putString("cont_num", me).putString("original_num", me).commit();
		SendMessage a = Robolectric.buildActivity(SendMessage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.call_contact).performClick();
		assertEquals(me, prefs.getString("lastcall_number", null));
		assertTrue(await(() -> prefs.getBoolean("pref_call_prog", false)));
	}

	@Test
	public void newMessageSendsThroughSipServiceAndOpensTheConversation() throws Exception {
		NewMessageActivity a = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.edit_txt)).setText(me);
		((EditText) a.findViewById(R.id.new_chat_msg)).setText("first");
		a.findViewById(R.id.send_new_message).performClick();

		assertEquals(SendMessage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(me, prefs.getString("cont_num", null));
		assertTrue(await(() -> texts(me) == 2));
	}

	@Test
	public void contactPickerFillsTheRecipient() throws Exception {
		ContentValues person = new ContentValues();
		person.put(Phone.DISPLAY_NAME, "Ann Guest");
		person.put(Phone.NUMBER, "5550101");
		app.getContentResolver().insert(Phone.CONTENT_URI, person);
		ActivityController<NewMessageActivity> c = Robolectric.buildActivity(NewMessageActivity.class).setup();
		c.get().findViewById(R.id.search_contbtn).performClick();
		Intent picker = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MsgContactDetailsActivity.class.getName(), picker.getComponent().getClassName());

		MsgContactDetailsActivity p = Robolectric.buildActivity(MsgContactDetailsActivity.class, picker).setup().get();
		ListView contacts = (ListView) p.findViewById(R.id.listview_contacts);
		shadowOf(contacts).populateItems();
		assertTrue(shadowOf(contacts).performItemClick(0));
		assertTrue(p.isFinishing());
		c.pause().resume();
		assertEquals("5550101", ((EditText) c.get().findViewById(R.id.edit_txt)).getText().toString());
	}

	private int texts(String number) {
		android.database.Cursor sms = DatabaseHandler.getInstance(app).getSmsLogs(number);
		int n = sms.getCount();
		sms.close();
		return n;
	}

	private static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
