/*
 * Keeps at most one ChatAdapter per bare JID in mChats, and creates adapters only in the Smack
 * chat listener. createChat asks the Smack manager for a chat and then reads the adapter that the
 * listener put in the map. That only works because the listener runs inside that call on the same
 * thread. A later chat with a known contact is joined to the existing adapter and not announced. A
 * new one is stored, then broadcast to the creation listeners after the map lock is released.
 */
package com.soltefen.hyattziva.beem.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.util.StringUtils;

import com.soltefen.hyattziva.beem.service.aidl.IChat;
import com.soltefen.hyattziva.beem.service.aidl.IChatManager;
import com.soltefen.hyattziva.beem.service.aidl.IChatManagerListener;
import com.soltefen.hyattziva.beem.service.aidl.IMessageListener;

/**
 * The conversations of the connection, one a contact (bare JID). A chat the other side opens
 * joins the contact's conversation when there is one, else it is announced to the listeners.
 */
public class ChatManagerAdapter extends IChatManager.Stub {

	private static final String TAG = "ChatManagerAdapter";
	private final ChatManager mAdaptee;
	private final BeemService mService;
	private final Map<String, ChatAdapter> mChats = new HashMap<String, ChatAdapter>();
	private final RemoteCallbackList<IChatManagerListener> mListeners = new RemoteCallbackList<IChatManagerListener>();

	public ChatManagerAdapter(ChatManager chatManager, BeemService service) {
		mAdaptee = chatManager;
		mService = service;
		mAdaptee.addChatListener(new ChatListener());
	}

	@Override
	public synchronized IChat createChat(Contact contact, IMessageListener listener) {
		// contact.getJID is already bare, which matches the parseBareAddress key that the listener
		// stores under.
		ChatAdapter chat = mChats.get(contact.getJID());
		if (chat == null) {
			// The chat listener wraps and keeps the new chat.
			mAdaptee.createChat(contact.getJID(), null);
			chat = mChats.get(contact.getJID());
		}
		// A null listener is ignored by addMessageListener, and the chat is still returned.
		chat.addMessageListener(listener);
		return chat;
	}

	@Override
	public synchronized IChat getChat(Contact contact) {
		return mChats.get(contact.getJID());
	}

	@Override
	public synchronized void destroyChat(IChat chat) {
		// Removes by value. The next createChat for that contact then makes a fresh Smack chat and
		// adapter.
		mChats.values().remove(chat);
	}

	@Override
	public void addChatCreationListener(IChatManagerListener listener) {
		if (listener != null) {
			mListeners.register(listener);
		}
	}

	@Override
	public void removeChatCreationListener(IChatManagerListener listener) {
		if (listener != null) {
			mListeners.unregister(listener);
		}
	}

	private class ChatListener implements ChatManagerListener {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			// A full JID such as a@b/c becomes a@b, so chats from different resources of one
			// contact share one adapter.
			String jid = StringUtils.parseBareAddress(chat.getParticipant());
			ChatAdapter adapter;
			synchronized (ChatManagerAdapter.this) {
				adapter = mChats.get(jid);
				if (adapter != null) {
					adapter.join(chat);
					return;
				}
				adapter = new ChatAdapter(chat, mService);
				mChats.put(jid, adapter);
			}
			// Only a newly made adapter is announced. createdLocally tells listeners whether
			// createChat started the chat.
			synchronized (mListeners) {
				int n = mListeners.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mListeners.getBroadcastItem(i).chatCreated(adapter, createdLocally);
					} catch (RemoteException e) {
						Log.w(TAG, "chat creation listener", e);
					}
				}
				mListeners.finishBroadcast();
			}
		}
	}
}
