/*
 * Converts Smack presence types to int codes and back, so a type can cross the service's binder as
 * a plain int and be turned back into a type afterwards.
 */
package com.soltefen.hyattziva.beem.utils;

import org.jivesoftware.smack.packet.Presence;

/**
 * The type of a presence packet as an int, so it can cross the service's binder.
 */
public final class PresenceType {

	public static final int AVAILABLE = 100;
	public static final int UNAVAILABLE = 200;
	public static final int SUBSCRIBE = 300;
	public static final int SUBSCRIBED = 400;
	public static final int UNSUBSCRIBE = 500;
	public static final int UNSUBSCRIBED = 600;
	public static final int ERROR = 701;

	private PresenceType() {
	}

	/**
	 * Every type without its own case, such as error, maps to ERROR.
	 */
	public static int getPresenceType(Presence presence) {
		switch (presence.getType()) {
		case available:
			return AVAILABLE;
		case unavailable:
			return UNAVAILABLE;
		case subscribe:
			return SUBSCRIBE;
		case subscribed:
			return SUBSCRIBED;
		case unsubscribe:
			return UNSUBSCRIBE;
		case unsubscribed:
			return UNSUBSCRIBED;
		default:
			return ERROR;
		}
	}

	/**
	 * The inverse of getPresenceType: each code maps back to its type, so 300 gives subscribe.
	 * ERROR and any unknown int both give Presence.Type.error.
	 */
	public static Presence.Type getPresenceTypeFrom(int type) {
		switch (type) {
		case AVAILABLE:
			return Presence.Type.available;
		case UNAVAILABLE:
			return Presence.Type.unavailable;
		case SUBSCRIBE:
			return Presence.Type.subscribe;
		case SUBSCRIBED:
			return Presence.Type.subscribed;
		case UNSUBSCRIBE:
			return Presence.Type.unsubscribe;
		case UNSUBSCRIBED:
			return Presence.Type.unsubscribed;
		default:
			return Presence.Type.error;
		}
	}
}
