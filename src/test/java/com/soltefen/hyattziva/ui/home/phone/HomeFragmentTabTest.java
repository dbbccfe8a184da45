/*
 * Drives the phone main activity under Robolectric to check the in-call controls. The speaker
 * button must toggle the platform speakerphone and its content description. The end-call button
 * must end a call that was placed from the home tab. A CallsTestSupport helper handles the call
 * side and is stopped after each test.
 */
package com.soltefen.hyattziva.ui.home.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's in-call controls over a call the PBX answers. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTabTest {

	private final CallsTestSupport calls = new CallsTestSupport();

	@After
	public void tearDown() {
		calls.stop();
	}

	@Test
	public void speakerTogglesAndEndCallHangsUpTheCallInProgress() throws Exception {
		MainActivityPhone activity = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
		CallsTestSupport.idle();
		View speaker = activity.findViewById(R.id.speaker);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The two clicks leave the speaker back where it started. The first is checked through
		// AudioManager and the second through the button's content description.
		speaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		speaker.performClick();
		assertEquals("OFF", speaker.getContentDescription());

		HomeFragmentTab.getInstance().placeCallFromHome("1000", "Front Desk");
		// The call is placed asynchronously, so the test waits for it to be in progress before
		// reading what was recorded for the number.
		calls.awaitCallInProgress();
		assertEquals("", calls.calls("1000", 0));
		activity.findViewById(R.id.end_call).performClick();
		assertFalse(calls.callInProgress());
		assertEquals("2", calls.calls("1000", 1));
	}
}
