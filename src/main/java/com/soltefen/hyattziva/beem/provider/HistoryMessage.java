package com.soltefen.hyattziva.beem.provider;

/**
 * One message of an archived conversation.
 */
public class HistoryMessage {

	private final boolean mIncoming;
	private final int mSecs;
	private final String mBody;

	public HistoryMessage(boolean incoming, int secs, String body) {
		mIncoming = incoming;
		mSecs = secs;
		mBody = body;
	}

	/**
	 * True when the contact sent it, false when the user did.
	 */
	public boolean isIncoming() {
		return mIncoming;
	}

	/**
	 * Seconds after the conversation's start.
	 */
	public int getSecs() {
		return mSecs;
	}

	public String getBody() {
		return mBody;
	}
}
