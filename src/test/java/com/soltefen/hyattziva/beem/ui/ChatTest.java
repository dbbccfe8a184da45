/*
 * Opens the Chat screen with bob as carol, exchanges one message each way, then destroys both the
 * screen and the service and logs carol in again. Because nothing stays in memory across that
 * restart, the last two rows of the reopened chat can only come from the server's archive.
 */
package com.soltefen.hyattziva.beem.ui;

import static com.soltefen.hyattziva.beem.ui.ImLogin.BOB_JID;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.Contact;

/**
 * The Chat screen with bob, logged in as carol against the IM server: a chat opened again after
 * carol logs in again shows the earlier messages, which come from the server's archive.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private final ImLogin im = new ImLogin();
	private XMPPConnection bob;

	@Before
	public void setUp() throws Exception {
		bob = ImLogin.bobOnline();
	}

	@After
	public void tearDown() throws Exception {
		bob.disconnect();
		im.close();
	}

	@Test
	public void aReopenedChatShowsTheArchivedMessages() throws Exception {
		// The nanoTime suffix makes the text unique, so archived lines from earlier runs cannot
		// satisfy the check.
		String hi = "hi carol " + System.nanoTime();
		im.loginCarol();
		ActivityController<Chat> chat = open();
		ListView lines = (ListView) chat.get().findViewById(R.id.chat_messages);
		int before = lines.getCount();
		// Carol's JID is built from her name and the domain part of bob's JID.
		bob.getChatManager().createChat(ImLogin.CAROL + "@" + BOB_JID.split("@")[1], null).sendMessage(hi);
		ImLogin.awaitRows(lines, before + 1);
		((EditText) chat.get().findViewById(R.id.send_chat_input)).setText("hello bob");
		chat.get().findViewById(R.id.chat_send).performClick();
		chat.pause().stop().destroy();
		im.service.destroy();
		im.loginCarol();
		chat = open();
		lines = (ListView) chat.get().findViewById(R.id.chat_messages);
		int n = lines.getCount();
		// The exchange fills the last two rows, bob's message first and then the reply, each
		// prefixed with its sender as shown.
		assertEquals("bob: " + hi, lines.getItemAtPosition(n - 2));
		assertEquals("Me: hello bob", lines.getItemAtPosition(n - 1));
		chat.pause();
	}

	private ActivityController<Chat> open() {
		ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class,
				new Intent().setData(new Contact(BOB_JID).toUri())).setup();
		// Idling runs whatever the screen posted while opening, before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}
}
