package com.soltefen.hyattziva.beem.utils;

import org.jivesoftware.smack.packet.Presence;

/**
 * A contact's status as one number: the higher, the more available.
 */
public final class Status {

	public static final int CONTACT_STATUS_DISCONNECT = 0;
	public static final int CONTACT_STATUS_UNAVAILABLE = 1;
	public static final int CONTACT_STATUS_AWAY = 2;
	public static final int CONTACT_STATUS_BUSY = 3;
	public static final int CONTACT_STATUS_AVAILABLE = 4;
	public static final int CONTACT_STATUS_AVAILABLE_FOR_CHAT = 5;

	private Status() {
	}

	/**
	 * The status a presence stands for. An unavailable presence is a disconnected contact.
	 */
	public static int getStatusFromPresence(Presence presence) {
		if (presence.getType() != Presence.Type.available) {
			return CONTACT_STATUS_DISCONNECT;
		}
		Presence.Mode mode = presence.getMode();
		if (mode == null) {
			return CONTACT_STATUS_AVAILABLE;
		}
		switch (mode) {
		case chat:
			return CONTACT_STATUS_AVAILABLE_FOR_CHAT;
		case away:
			return CONTACT_STATUS_AWAY;
		case xa:
			return CONTACT_STATUS_UNAVAILABLE;
		case dnd:
			return CONTACT_STATUS_BUSY;
		default:
			return CONTACT_STATUS_AVAILABLE;
		}
	}

	/**
	 * The presence mode that shows a status; null for a disconnected one.
	 */
	public static Presence.Mode getPresenceModeFromStatus(int status) {
		switch (status) {
		case CONTACT_STATUS_AVAILABLE_FOR_CHAT:
			return Presence.Mode.chat;
		case CONTACT_STATUS_AVAILABLE:
			return Presence.Mode.available;
		case CONTACT_STATUS_BUSY:
			return Presence.Mode.dnd;
		case CONTACT_STATUS_AWAY:
			return Presence.Mode.away;
		case CONTACT_STATUS_UNAVAILABLE:
			return Presence.Mode.xa;
		default:
			return null;
		}
	}

	public static boolean statusOnline(int status) {
		return status != CONTACT_STATUS_DISCONNECT;
	}
}
