/*
 * Carries one call's state code across the binder. writeToParcel writes only that int, and CREATOR
 * rebuilds the session from it, so any added field must be written and read in the same order.
 */
package com.soltefen.hyattziva.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one call held by the SipService, as the screens read it.
 */
public class SipCallSession implements Parcelable {

	/**
	 * States are plain ints from 0 to 6. The constructor accepts any int, so a value outside this
	 * set passes through parceling unchanged.
	 */
	public static final int STATE_NULL = 0;
	public static final int STATE_CALLING = 1;
	public static final int STATE_INCOMING = 2;
	public static final int STATE_EARLY = 3;
	public static final int STATE_CONNECTING = 4;
	public static final int STATE_CONFIRMED = 5;
	public static final int STATE_DISCONNECTED = 6;

	private final int callState;

	public SipCallSession(int callState) {
		this.callState = callState;
	}

	public int getCallState() {
		return callState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callState);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in.readInt());
		}

		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
