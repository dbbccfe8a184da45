/*
 * Wraps one Smack chat for binder clients. Sent messages go through sendMessage and received ones
 * arrive in the shared MsgListener; both are appended to one list under its own lock. Each
 * received message with a body is broadcast to the registered IMessageListeners. It is then handed
 * to the service for a notification when getChatStatus reports that the contact's chat is not
 * open. join lets further Smack chats feed the same list and listeners.
 */
package com.soltefen.hyattziva.beem.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;

import com.soltefen.hyattziva.beem.service.aidl.IChat;
import com.soltefen.hyattziva.beem.service.aidl.IMessageListener;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * One conversation with a contact: sends through the chat, keeps the messages sent and received
 * and hands each received one to the listeners; the service notifies one whose chat is not open.
 */
public class ChatAdapter extends IChat.Stub {

	private static final String TAG = "ChatAdapter";
	private final Chat mAdaptee;
	private final BeemService mService;
	private final Contact mParticipant;
	private final List<Message> mMessages = new ArrayList<Message>();
	private final RemoteCallbackList<IMessageListener> mListeners = new RemoteCallbackList<IMessageListener>();
	/**
	 * The first chat and every joined one share this single listener instance, so all their
	 * messages land in the same mMessages.
	 */
	private final MessageListener mMsgListener = new MsgListener();

	public ChatAdapter(Chat chat, BeemService service) {
		mAdaptee = chat;
		mService = service;
		// Contact keeps the bare JID. A participant such as a@b/c gives getJID a@b, and c goes
		// into its resource list.
		mParticipant = new Contact(chat.getParticipant());
		chat.addMessageListener(mMsgListener);
	}

	/**
	 * Takes the messages of another chat with the same contact, as when its client starts a new
	 * thread.
	 */
	void join(Chat chat) {
		chat.addMessageListener(mMsgListener);
	}

	@Override
	public void sendMessage(Message message) {
		// Only the body is copied; the Smack chat supplies the addressee.
		org.jivesoftware.smack.packet.Message send = new org.jivesoftware.smack.packet.Message();
		send.setBody(message.getBody());
		try {
			mAdaptee.sendMessage(send);
			// The message is recorded only after the send succeeds. On XMPPException it is logged
			// and dropped, and the caller gets no error.
			synchronized (mMessages) {
				mMessages.add(message);
			}
		} catch (XMPPException e) {
			Log.e(TAG, "sendMessage", e);
		}
	}

	@Override
	public Contact getParticipant() {
		return mParticipant;
	}

	@Override
	public List<Message> getMessages() {
		synchronized (mMessages) {
			// Returns a copy taken under the lock, so callers can iterate while new messages are
			// added.
			return new ArrayList<Message>(mMessages);
		}
	}

	@Override
	public void addMessageListener(IMessageListener listener) {
		if (listener != null) {
			mListeners.register(listener);
		}
	}

	@Override
	public void removeMessageListener(IMessageListener listener) {
		if (listener != null) {
			mListeners.unregister(listener);
		}
	}

	private class MsgListener implements MessageListener {
		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
			// Chat-state notices carry no body.
			if (message.getBody() == null) {
				return;
			}
			Message msg = new Message(message);
			synchronized (mMessages) {
				mMessages.add(msg);
			}
			// RemoteCallbackList does not allow nested beginBroadcast calls, so broadcasts are
			// serialized on mListeners. A listener whose call throws RemoteException is logged and
			// skipped.
			synchronized (mListeners) {
				int n = mListeners.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mListeners.getBroadcastItem(i).processMessage(ChatAdapter.this, msg);
					} catch (RemoteException e) {
						Log.w(TAG, "message listener", e);
					}
				}
				mListeners.finishBroadcast();
			}
			// The notification comes after the listeners have been called, and only when the
			// contact's chat is reported as not open.
			if (!UConnectUtils.getChatStatus(mParticipant.getJID())) {
				mService.notifyChat(mParticipant, msg.getBody());
			}
		}
	}
}
