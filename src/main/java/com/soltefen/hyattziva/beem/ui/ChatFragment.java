/*
 * Shows one conversation with a contact and sends messages in it through the IM service. onAttach
 * builds the contact from the "contact_uri" argument and binds BeemService. When the binding
 * connects, ChatServiceConnection fills mLines with history, gets or creates the IChat and
 * registers ChatMessageListener, whose binder-thread callbacks are posted to mHandler before they
 * touch the list. mLines backs mAdapter, so each addLine shows on the screen once the view exists.
 * onDetach removes the listener and unbinds, and onResume and onPause switch the open-chat flag
 * for the contact's JID.
 */
package com.soltefen.hyattziva.beem.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.provider.HistoryMessage;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.Message;
import com.soltefen.hyattziva.beem.service.XmppFacade;
import com.soltefen.hyattziva.beem.service.aidl.IChat;
import com.soltefen.hyattziva.beem.service.aidl.IMessageListener;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * The conversation with the contact named by the "contact_uri" argument: the archive history the
 * server gives (else this session's), then the messages sent through the service's chat manager and
 * received live. While it shows, UConnectUtils marks the chat with that contact as open. The Chat
 * activity hosts it on a phone, the tablet's chat_fragment_container on a large screen.
 */
public class ChatFragment extends Fragment {

	/** The host closes the chat when asked. */
	public interface OnQuitListener {
		void onQuit();
	}

	private static final String TAG = "ChatFragment";
	/**
	 * Built with the fragment, so it posts to the thread that created it. Listener callbacks
	 * arrive on binder threads and are moved here before they change mLines or the adapter.
	 */
	private final Handler mHandler = new Handler();
	private final ServiceConnection mServConn = new ChatServiceConnection();
	private final IMessageListener mMessageListener = new ChatMessageListener();
	/**
	 * Backs mAdapter directly, so lines added before onCreateView are kept and appear once the
	 * adapter is built.
	 */
	private final List<String> mLines = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Contact mContact;
	private IChat mChat;
	/**
	 * Holds bindService's result, so onDetach unbinds only a binding that exists.
	 */
	private boolean mBinded;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContact = new Contact((Uri) getArguments().getParcelable("contact_uri"));
		// Binds through the application context, and onDetach unbinds through the same context, so
		// the binding is not tied to the activity.
		mBinded = activity.getApplicationContext().bindService(new Intent(activity, BeemService.class),
				mServConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat, container, false);
		((TextView) v.findViewById(R.id.chat_header)).setText(mContact.getName());
		// The adapter reads mLines itself; addLine notifies it after each change.
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mLines);
		((ListView) v.findViewById(R.id.chat_messages)).setAdapter(mAdapter);
		final EditText input = (EditText) v.findViewById(R.id.send_chat_input);
		v.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String body = input.getText().toString().trim();
				// mChat is null until the service connects, so a tap before then does nothing and
				// keeps the text. A blank or whitespace-only input is ignored the same way.
				if (mChat == null || body.length() == 0) {
					return;
				}
				Message msg = new Message(mContact.getJID());
				msg.setBody(body);
				try {
					mChat.sendMessage(msg);
					// The line is added and the input cleared only after sendMessage returns. On a
					// RemoteException the text stays in the field so it can be sent again.
					addLine(getString(R.string.chat_me), body);
					input.setText("");
				} catch (RemoteException e) {
					Log.e(TAG, "send", e);
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the conversation open while the fragment is resumed; onPause clears the flag, so
		// it follows what is on screen.
		UConnectUtils.setChatFLAG(mContact.getJID(), true);
	}

	@Override
	public void onPause() {
		super.onPause();
		UConnectUtils.setChatFLAG(mContact.getJID(), false);
	}

	@Override
	public void onDetach() {
		try {
			if (mChat != null) {
				// Stops live messages for this fragment before unbinding, so the service no longer
				// calls a listener whose fragment is gone.
				mChat.removeMessageListener(mMessageListener);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "remove listener", e);
		}
		if (mBinded) {
			getActivity().getApplicationContext().unbindService(mServConn);
			mBinded = false;
		}
		super.onDetach();
	}

	/**
	 * Formats a line as "who: body"; for example, addLine("Me", "hi") adds "Me: hi". mAdapter is
	 * null before onCreateView, but the line is still kept in mLines.
	 */
	private void addLine(String who, String body) {
		mLines.add(who + ": " + body);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ChatServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IXmppFacade facade = IXmppFacade.Stub.asInterface(service);
			try {
				IRoster roster = facade.getRoster();
				// When the roster has this contact, its copy replaces the one built from the Uri,
				// and the header shows the roster name.
				Contact known = roster == null ? null : roster.getContact(mContact.getJID());
				if (known != null) {
					mContact = known;
					((TextView) getView().findViewById(R.id.chat_header)).setText(mContact.getName());
				}
				String me = getString(R.string.chat_me);
				// Archive lines come first and are named by direction: incoming ones get the
				// contact's name, outgoing ones the chat_me string.
				List<HistoryMessage> history = XmppFacade.getXmppFacade().getChatArchiveMessages(mContact.getJID());
				for (HistoryMessage h : history) {
					addLine(h.isIncoming() ? mContact.getName() : me, h.getBody());
				}
				// An existing chat with the contact is reused and this listener is added to it.
				// Otherwise createChat makes a new chat with the listener already attached.
				mChat = facade.getChatManager().getChat(mContact);
				if (mChat == null) {
					mChat = facade.getChatManager().createChat(mContact, mMessageListener);
				} else {
					mChat.addMessageListener(mMessageListener);
				}
				// The archive holds this session's messages too; they show here only where it gave none.
				if (history.isEmpty()) {
					for (Message m : mChat.getMessages()) {
						addLine(m.getFrom() == null ? me : mContact.getName(), m.getBody());
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, "open chat", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With mChat null, the send button ignores taps until a new connection sets it again.
			mChat = null;
		}
	}

	private class ChatMessageListener extends IMessageListener.Stub {
		@Override
		public void processMessage(IChat chat, final Message msg) {
			// processMessage runs on a binder thread, so posting moves addLine and the adapter
			// update to mHandler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addLine(mContact.getName(), msg.getBody());
				}
			});
		}
	}
}
