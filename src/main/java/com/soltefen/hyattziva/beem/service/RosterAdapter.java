/*
 * Exposes the Smack roster to binder clients as Contact objects and forwards roster changes. Each
 * read builds fresh Contacts from roster entries and their presences, so results are snapshots.
 * The RosterListener registered in the constructor maps its four callbacks to event codes 0 to 3.
 * All of them go through notifyListeners, which holds this object's lock for the whole broadcast.
 */
package com.soltefen.hyattziva.beem.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

import com.soltefen.hyattziva.beem.service.aidl.IBeemRosterListener;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.utils.Status;

/**
 * The user's roster on the IM server, with its changes passed on to the screens' listeners.
 */
public class RosterAdapter extends IRoster.Stub {

	private static final String TAG = "RosterAdapter";
	private final Roster mAdaptee;
	private final RemoteCallbackList<IBeemRosterListener> mListeners = new RemoteCallbackList<IBeemRosterListener>();

	public RosterAdapter(Roster roster) {
		mAdaptee = roster;
		roster.addRosterListener(new RosterListenerAdapter());
	}

	/**
	 * Adds the entry and asks the user for a subscription to its presence. Null when the server
	 * refuses.
	 */
	@Override
	public Contact addContact(String user, String name, String[] groups) {
		try {
			mAdaptee.createEntry(user, name, groups);
		} catch (XMPPException e) {
			Log.e(TAG, "addContact " + user, e);
			return null;
		}
		// The returned Contact is built from the arguments, not read back from the roster. It
		// keeps the default disconnected status and has no resources, and a null or empty name
		// leaves the JID's user part as its name.
		Contact c = new Contact(user);
		c.setName(name);
		// A null groups array leaves the contact's group list empty.
		if (groups != null) {
			c.getGroups().addAll(Arrays.asList(groups));
		}
		return c;
	}

	@Override
	public void deleteContact(Contact contact) {
		RosterEntry entry = mAdaptee.getEntry(contact.getJID());
		// A JID not in the roster is ignored, and a server refusal is only logged, so the caller
		// cannot tell either case from success.
		if (entry == null) {
			return;
		}
		try {
			mAdaptee.removeEntry(entry);
		} catch (XMPPException e) {
			Log.e(TAG, "deleteContact " + contact.getJID(), e);
		}
	}

	/**
	 * The contact with that bare JID, or null when it is not in the roster.
	 */
	@Override
	public Contact getContact(String jid) {
		RosterEntry entry = mAdaptee.getEntry(jid);
		return entry == null ? null : getContactFromEntry(entry);
	}

	@Override
	public List<String> getGroupsNames() {
		List<String> names = new ArrayList<String>();
		// An empty roster gives an empty list.
		for (RosterGroup group : mAdaptee.getGroups()) {
			names.add(group.getName());
		}
		return names;
	}

	@Override
	public List<Contact> getContactList() {
		List<Contact> contacts = new ArrayList<Contact>();
		for (RosterEntry entry : mAdaptee.getEntries()) {
			contacts.add(getContactFromEntry(entry));
		}
		return contacts;
	}

	@Override
	public void addRosterListener(IBeemRosterListener listen) {
		if (listen != null) {
			mListeners.register(listen);
		}
	}

	@Override
	public void removeRosterListener(IBeemRosterListener listen) {
		if (listen != null) {
			mListeners.unregister(listen);
		}
	}

	/**
	 * The entry's name and groups, with the status, status text and resources of its presences.
	 */
	private Contact getContactFromEntry(RosterEntry entry) {
		String jid = entry.getUser();
		Contact c = new Contact(jid);
		c.setName(entry.getName());
		for (RosterGroup group : entry.getGroups()) {
			c.getGroups().add(group.getName());
		}
		// One presence for the bare JID sets the status and the status text. The loop then
		// collects the resource of each available presence with a non-empty resource. For example,
		// available presences from a@b/phone and a@b/desk give [phone, desk].
		Presence best = mAdaptee.getPresence(jid);
		c.setStatus(Status.getStatusFromPresence(best));
		c.setMsgState(best.getStatus());
		for (Iterator<Presence> it = mAdaptee.getPresences(jid); it.hasNext();) {
			Presence p = it.next();
			String res = org.jivesoftware.smack.util.StringUtils.parseResource(p.getFrom());
			if (p.isAvailable() && res.length() > 0) {
				c.getMRes().add(res);
			}
		}
		return c;
	}

	/**
	 * Calls every registered listener; one that has died is left out.
	 */
	private synchronized void notifyListeners(int event, List<String> addresses, Presence presence) {
		// The synchronized method keeps broadcasts from nesting, which RemoteCallbackList does not
		// allow, so roster callbacks from any thread take turns.
		int n = mListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			IBeemRosterListener l = mListeners.getBroadcastItem(i);
			try {
				// Codes 0, 1 and 2 are entries added, updated and deleted. Any other code, here
				// only 3, is a presence change, wrapped anew for each listener.
				switch (event) {
				case 0:
					l.onEntriesAdded(addresses);
					break;
				case 1:
					l.onEntriesUpdated(addresses);
					break;
				case 2:
					l.onEntriesDeleted(addresses);
					break;
				default:
					l.onPresenceChanged(new PresenceAdapter(presence));
				}
			} catch (RemoteException e) {
				Log.w(TAG, "roster listener", e);
			}
		}
		mListeners.finishBroadcast();
	}

	private class RosterListenerAdapter implements RosterListener {
		@Override
		public void entriesAdded(Collection<String> addresses) {
			// The collection is copied into an ArrayList, the List type the listener interface
			// takes.
			notifyListeners(0, new ArrayList<String>(addresses), null);
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			notifyListeners(1, new ArrayList<String>(addresses), null);
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			notifyListeners(2, new ArrayList<String>(addresses), null);
		}

		@Override
		public void presenceChanged(Presence presence) {
			notifyListeners(3, null, presence);
		}
	}
}
