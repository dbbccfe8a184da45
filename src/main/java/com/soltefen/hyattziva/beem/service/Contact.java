package com.soltefen.hyattziva.beem.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

import com.soltefen.hyattziva.beem.utils.Status;

/**
 * A roster contact as the screens see it. Two contacts are equal when their bare JIDs are.
 * Its URI is xmpp://user@domain, with the resource as path when one is given.
 */
public class Contact implements Parcelable {

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	private final String mJID;
	private String mName;
	private int mStatus = Status.CONTACT_STATUS_DISCONNECT;
	private String mMsgState;
	private final List<String> mRes = new ArrayList<String>();
	private final List<String> mGroups = new ArrayList<String>();
	private boolean mChecked;

	/**
	 * @param jid a bare or full JID; a full one gives the contact its resource
	 */
	public Contact(String jid) {
		mJID = StringUtils.parseBareAddress(jid);
		mName = StringUtils.parseName(mJID);
		String res = StringUtils.parseResource(jid);
		if (res.length() > 0) {
			mRes.add(res);
		}
	}

	/**
	 * The contact a URI made by toUri names.
	 */
	public Contact(Uri uri) {
		this(uri.getPath() == null || uri.getPath().length() <= 1 ? uri.getAuthority()
				: uri.getAuthority() + uri.getPath());
	}

	private Contact(Parcel in) {
		mJID = in.readString();
		mName = in.readString();
		mStatus = in.readInt();
		mMsgState = in.readString();
		in.readStringList(mRes);
		in.readStringList(mGroups);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJID);
		dest.writeString(mName);
		dest.writeInt(mStatus);
		dest.writeString(mMsgState);
		dest.writeStringList(mRes);
		dest.writeStringList(mGroups);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Uri toUri() {
		return toUri(null);
	}

	public Uri toUri(String resource) {
		Uri.Builder b = new Uri.Builder().scheme("xmpp").authority(mJID);
		if (resource != null) {
			b.appendPath(resource);
		}
		return b.build();
	}

	/**
	 * A number for the contact, the same for equal contacts.
	 */
	public int getID() {
		return hashCode();
	}

	public String getJID() {
		return mJID;
	}

	/**
	 * The roster name, or the JID's user part when the roster gives none.
	 */
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		if (name != null && name.length() > 0) {
			mName = name;
		}
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * The status text of the contact's presence.
	 */
	public String getMsgState() {
		return mMsgState;
	}

	public void setMsgState(String msgState) {
		mMsgState = msgState;
	}

	/**
	 * The resources the contact is connected with.
	 */
	public List<String> getMRes() {
		return mRes;
	}

	public List<String> getGroups() {
		return mGroups;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Contact && mJID.equals(((Contact) other).mJID);
	}

	@Override
	public int hashCode() {
		return mJID.hashCode();
	}

	@Override
	public String toString() {
		return mJID;
	}
}
