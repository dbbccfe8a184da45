/*
 * Checks Status's mapping from a Smack presence to an int status, and from that status back to a
 * presence mode.
 */
package com.soltefen.hyattziva.beem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;

public class StatusTest {

	/**
	 * Builds a presence of that type and mode and returns the status Status derives from it.
	 */
	private static int status(Presence.Type type, Presence.Mode mode) {
		Presence p = new Presence(type);
		p.setMode(mode);
		return Status.getStatusFromPresence(p);
	}

	@Test
	public void aMoreAvailableContactHasAHigherStatus() {
		// Ordered from most to least available: free to chat, plain available with no mode, do not
		// disturb, away, extended away, unavailable; each must rank strictly above the next.
		int[] ranked = { status(Presence.Type.available, Presence.Mode.chat),
				status(Presence.Type.available, null), status(Presence.Type.available, Presence.Mode.dnd),
				status(Presence.Type.available, Presence.Mode.away),
				status(Presence.Type.available, Presence.Mode.xa), status(Presence.Type.unavailable, null) };
		for (int i = 1; i < ranked.length; i++) {
			assertTrue(ranked[i - 1] > ranked[i]);
		}
		// Extended away still counts as online, while unavailable does not.
		assertTrue(Status.statusOnline(ranked[4]));
		assertFalse(Status.statusOnline(ranked[5]));
	}

	@Test
	public void theUsersStatusMapsBackToItsMode() {
		for (Presence.Mode mode : new Presence.Mode[] { Presence.Mode.chat, Presence.Mode.dnd,
				Presence.Mode.away, Presence.Mode.xa }) {
			assertEquals(mode, Status.getPresenceModeFromStatus(status(Presence.Type.available, mode)));
		}
	}
}
