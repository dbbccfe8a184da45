/*
 * An immutable snapshot of a Smack presence for binder clients. The type is reduced to an int at
 * construction, and only that int plus the from and to addresses are kept.
 */
package com.soltefen.hyattziva.beem.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.Presence;

import com.soltefen.hyattziva.beem.utils.PresenceType;

/**
 * A presence packet that can cross the service's binder: its type (PresenceType), sender and
 * addressee.
 */
public class PresenceAdapter implements Parcelable {

	public static final Parcelable.Creator<PresenceAdapter> CREATOR = new Parcelable.Creator<PresenceAdapter>() {
		@Override
		public PresenceAdapter createFromParcel(Parcel source) {
			return new PresenceAdapter(source);
		}

		@Override
		public PresenceAdapter[] newArray(int size) {
			return new PresenceAdapter[size];
		}
	};

	private final int mType;
	private final String mFrom;
	private final String mTo;

	public PresenceAdapter(Presence presence) {
		// PresenceType does the mapping to the int. The rest of the packet, such as the status
		// text, is not carried.
		mType = PresenceType.getPresenceType(presence);
		mFrom = presence.getFrom();
		mTo = presence.getTo();
	}

	/**
	 * Reads in the order writeToParcel writes: type, from, to.
	 */
	private PresenceAdapter(Parcel in) {
		mType = in.readInt();
		mFrom = in.readString();
		mTo = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeString(mFrom);
		dest.writeString(mTo);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getType() {
		return mType;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}
}
