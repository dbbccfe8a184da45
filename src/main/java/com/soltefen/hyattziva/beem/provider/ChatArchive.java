package com.soltefen.hyattziva.beem.provider;

/**
 * One archived conversation (XEP-0136): with whom, and when it started.
 */
public class ChatArchive {

	private final String mWith;
	private final String mStart;

	public ChatArchive(String with, String start) {
		mWith = with;
		mStart = start;
	}

	public String getWith() {
		return mWith;
	}

	/**
	 * The start as the server gives it (XEP-0082 date-time); it names the conversation.
	 */
	public String getStart() {
		return mStart;
	}
}
