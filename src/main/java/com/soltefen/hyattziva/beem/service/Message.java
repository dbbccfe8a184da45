/*
 * A chat message in binder-transportable form. It is built either for sending (addressee only,
 * body set later) or from a received Smack message, and both stamp the local time. The Parcel
 * constructor restores the stored timestamp, and it must read fields in writeToParcel's order: to,
 * from, body, timestamp.
 */
package com.soltefen.hyattziva.beem.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message that can cross the service's binder.
 */
public class Message implements Parcelable {

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	private final String mTo;
	private String mFrom;
	private String mBody;
	private final long mTimestamp;

	public Message(String to) {
		mTo = to;
		// The local clock at creation, so a received message is stamped when it is wrapped, not
		// with any server time.
		mTimestamp = System.currentTimeMillis();
	}

	public Message(org.jivesoftware.smack.packet.Message smackMsg) {
		// Chains to the one-argument constructor for mTo and the timestamp before copying sender
		// and body.
		this(smackMsg.getTo());
		mFrom = smackMsg.getFrom();
		mBody = smackMsg.getBody();
	}

	private Message(Parcel in) {
		mTo = in.readString();
		mFrom = in.readString();
		mBody = in.readString();
		mTimestamp = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTo);
		dest.writeString(mFrom);
		dest.writeString(mBody);
		dest.writeLong(mTimestamp);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTo() {
		return mTo;
	}

	/**
	 * The sender's full JID; null for a message sent from here.
	 */
	public String getFrom() {
		return mFrom;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public long getTimestamp() {
		return mTimestamp;
	}
}
