/*
 * Shows an XMPP account's roster as a swipeable, filterable list and opens a chat with the contact
 * the user taps. On attach it binds the messaging service. Once the service is connected, the
 * connection callback reads the roster and builds a sorted contact list per group in
 * mContactOnGroup, plus an all-contacts list and a no-group list. It then points mListContact at
 * the all-contacts list and registers a roster listener. Listener callbacks change these shared
 * lists and post adapter refreshes through mHandler. The adapter always reads mListContact, so
 * whichever list that field points to is what the screen shows.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.PresenceAdapter;
import com.soltefen.hyattziva.beem.service.XmppFacade;
import com.soltefen.hyattziva.beem.service.aidl.IBeemRosterListener;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;
import com.soltefen.hyattziva.beem.ui.AddContactPhone;
import com.soltefen.hyattziva.beem.ui.Chat;
import com.soltefen.hyattziva.beem.ui.ChatFragment;
import com.soltefen.hyattziva.beem.ui.FileAvatarCache;
import com.soltefen.hyattziva.beem.ui.dialogs.builders.DeleteContact;
import com.soltefen.hyattziva.beem.utils.BeemBroadcastReceiver;
import com.soltefen.hyattziva.beem.utils.BeemConnectivity;
import com.soltefen.hyattziva.beem.utils.SortedList;
import com.soltefen.hyattziva.beem.utils.Status;
import com.soltefen.hyattziva.ui.BeemApplication;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.SwipeDismissListViewTouchListener;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The constructor records each new instance in a static field, so getInstance returns the most
 * recently constructed fragment, or null if none has been built yet.
 */
@SuppressLint("NewApi")
public class ContactListFragment extends ListFragment {
	private static final String TAG = "ContactListFragment";

	/**
	 * Set only when isTablet reports a large screen; it decides whether a tapped contact opens an
	 * embedded chat fragment or a separate chat activity.
	 */
	private boolean mDualPane;
	public static String jidToUpdate;
	/**
	 * Holds the group names in display order: the all-contacts label first, then the sorted roster
	 * groups, then the no-group label. It is rebuilt on every service connection.
	 */
	private final List<String> mListGroup = new ArrayList<String>();
	// Cache of avatar images stored on file
	private FileAvatarCache fileAvatarCache = FileAvatarCache.getInstance();
	private TextView instantMsg;
	private Button addBuddy;

	/**
	 * Maps a group name to its contacts. After makeSortedList runs, every value is a SortedList
	 * ordered by mComparator. mListContact holds a reference to one of these values, so adding to
	 * or removing from mListContact also changes that map entry.
	 */
	private final Map<String, List<Contact>> mContactOnGroup = new HashMap<String, List<Contact>>();
	/**
	 * Created lazily in several places; each place that creates it also installs it with
	 * setListAdapter, so only one adapter instance is used.
	 */
	private BeemContactList mAdapterContactList;
	private final BeemContactListOnClick mOnContactClick = new BeemContactListOnClick();
	/**
	 * Holds the result of bindService. It prevents a second bind in onAttach and limits
	 * unbindService to the case where the bind succeeded.
	 */
	private boolean mBinded;
	/**
	 * Roster callbacks post list edits and refreshes through this handler, so the edits run on the
	 * thread that created the fragment rather than inside the callback.
	 */
	private final Handler mHandler = new Handler();
	private final ServiceConnection mServConn = new BeemServiceConnection();
	private final BeemBroadcastReceiver mReceiver = new BeemBroadcastReceiver();
	private IXmppFacade mXmppFacade;
	private  IRoster mRoster;
	private  LayoutInflater mInflater;
	private  SharedPreferences mSettings;
	/**
	 * The list the adapter currently shows. It can be replaced by a group's list in
	 * buildContactList, by the all-contacts list when entries are added, or by filter results.
	 */
	private List<Contact> mListContact;
	/**
	 * Written when a context menu is built or a row is swiped; read by the menu actions and by
	 * swipeDelete.
	 */
	private Contact mSelectedContact;
	/**
	 * Key of the group now shown; stays null until the service connects. The filter and presence
	 * handling use it to find the current group.
	 */
	private String mSelectedGroup;
	private View mHeaderView;
	private Runnable mUpdateScreenTask;
	/**
	 * Made explicit in the static block below, so bindService reaches that one service class.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	/**
	 * When this preference is true, contacts whose status is not online are left out of the group
	 * lists.
	 */
	private static final String SETTINGS_HIDDEN_CONTACT = "settings_key_hidden_contact";
	private final ComparatorContactListByStatusAndName<Contact> mComparator = new ComparatorContactListByStatusAndName<Contact>();
	private final BeemRosterListener mBeemRosterListener = new BeemRosterListener();
	final Handler handler = new Handler();

	private static ContactListFragment contactListObj;
	/**
	 * Returns the shared static intent itself rather than a new one, so a caller that changes it
	 * also changes what this fragment binds to.
	 */
	public static Intent getIMServiceIntent(){
		return SERVICE_INTENT;
	}
	public ContactListFragment() {
		contactListObj = this;
	}
	public static ContactListFragment getInstance(){
		return contactListObj;
	}
	final  Handler udateScreenHandler =new Handler();
	static {
		SERVICE_INTENT
		.setComponent(new ComponentName("com.soltefen.hyattziva",
				"com.soltefen.hyattziva.beem.service.BeemService"));
	}

	/**
	 * Consumes only the first Search key event, where the repeat count is 0, so a dialog using
	 * this listener ignores the initial press. Repeats and all other keys return false and get
	 * default handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
				// Just consume the event and do nothing
				return true;
			}

			return false;
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.contactlist_context, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position indexes mListContact directly. The contact is then fetched again from
		// the roster so the menu works with current data.
		Contact c = mListContact.get(info.position);
		try {
			mSelectedContact = mRoster.getContact(c.getJID());
			Log.d(TAG, "mSelectedContact: "+ mSelectedContact);
		} catch (RemoteException e) {
			// If the remote call fails, mSelectedContact keeps whatever it held from the previous
			// selection.
			e.printStackTrace();
		}
		if(mSelectedContact != null){
			menu.setHeaderTitle(XmppFacade.getXmppFacade()
					.getNickNameByJid(mSelectedContact.getJID()));
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result; 
		// No contact was resolved, so item handling goes to the default behaviour.
		if (mSelectedContact == null) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		// This item opens the delete confirmation dialog, but only with a network connection;
		// without one the user gets a short toast instead.
		case R.id.contact_list_context_menu_user_info:
			if(!BeemConnectivity.isConnected(getActivity().getApplicationContext())){
				Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}else{
				DeleteContact deleteDialog = new DeleteContact(this.getActivity(),mRoster, mSelectedContact, mSelectedContact.getName());
				Dialog delete = deleteDialog.create();
				Log.d(TAG, "deleted item: "+delete);
				delete.show();
			}
			result = true;
			break;
		case R.id.contact_list_context_menu_chat_item:
			// Adds one submenu entry per resource of the contact; each entry carries a Chat intent
			// whose URI includes that resource. A contact with no resources leaves the item
			// unhandled by returning false.
			List<String> res = mSelectedContact.getMRes();
			if (res.isEmpty()) {
				result = false;
				break;
			}

			for (String resv : res) {
				Intent in = new Intent(this.getActivity(), Chat.class);
				in.setData(mSelectedContact.toUri(resv));
				item.getSubMenu().add(resv).setIntent(in);
			}
			result = true;
			break;
		// Consumed without any action.
		case R.id.contact_list_context_menu_call_item:
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		ListView lv = getListView();
		lv.setOnItemClickListener(mOnContactClick);
		// Older ListView versions require headers to be added before an adapter is set, so the
		// header is added only while no adapter exists.
		if ((getListAdapter() == null) && (mHeaderView != null)) {
			lv.addHeaderView(mHeaderView, null, true);
		}
		lv.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Activity parent = getActivity();
		// Listens for connection-closed broadcasts for the fragment's whole life; onDestroy
		// unregisters the receiver.
		parent.registerReceiver(mReceiver, new IntentFilter("BeemConnectionClosed"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		Activity activity = getActivity();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mInflater = inflater;
		if(isTablet(getActivity())){
			mDualPane = true;
		}

		View v = inflater.inflate(R.layout.contactlist_frag, container, false);
		// Starts with an empty list so the adapter can report a count of zero before the service
		// connects.
		if (mListContact == null) {
			Log.i(TAG, "onCreateView new mListContact create called ");
			mListContact = new ArrayList<Contact>();
		}
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		listView.setOnItemClickListener(mOnContactClick);
		registerForContextMenu(listView);
		// onAttach runs before this method and has already created the adapter, so the list reuses
		// that same instance.
		listView.setAdapter(mAdapterContactList);
		SwipeDismissListViewTouchListener swipeDismissTouchListener = new SwipeDismissListViewTouchListener(
				listView,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {

					// canDismiss stores the touched position, and onDismiss reads that stored
					// value rather than the reverseSortedPositions array. A swipe therefore asks
					// to delete the contact at the last position checked.
					int childPosition;
					@Override
					public boolean canDismiss(int position) {

						childPosition = position;
						return true;
					}


					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {

						Contact c = mListContact.get(childPosition);
						try {
							mSelectedContact = mRoster.getContact(c.getJID());
							Log.d(TAG, "mSelectedContact: "+ String.valueOf(mSelectedContact));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						swipeDelete(mSelectedContact.getName());
					}
				});
		// Forwards every touch to the swipe helper so it can track horizontal drags on rows.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				return swipeDismissTouchListener.onTouch(view, motionEvent);
			}
		});
		// Also registers the helper's scroll listener, so the helper sees when the list scrolls.
		listView.setOnScrollListener(swipeDismissTouchListener
				.makeScrollListener());
		// Creates the adapter if it is missing, refreshes the list and removes any queued copies
		// of itself from handler.
		mUpdateScreenTask = new Runnable() {
			@Override
			public void run() {
				if (mAdapterContactList == null) {
					mAdapterContactList = new BeemContactList(getActivity());
					setListAdapter(mAdapterContactList);
				}
				mAdapterContactList.notifyDataSetChanged();
				handler.removeCallbacks(mUpdateScreenTask);
			}
		};

		addBuddy = (Button) v.findViewById(R.id.add_contact);

		// Opens the add-contact screen with a slide-in animation.
		addBuddy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), AddContactPhone.class);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.slide_in_up, R.anim.slide_in_up);

			}
		});

		instantMsg = (TextView) v.findViewById(R.id.instantMsg);

		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			com.soltefen.hyattziva.utils.common.FontUtils.setTextViewFont(instantMsg,
					getActivity());
			com.soltefen.hyattziva.utils.common.FontUtils.setTextViewFont(addBuddy,getActivity());
		}
		return v;
	}
	/**
	 * Applies the same connectivity check as the context-menu delete. The contact comes from
	 * mSelectedContact, and the name shown in the dialog is passed in separately.
	 */
	private void swipeDelete(String name) {
		if(!BeemConnectivity.isConnected(getActivity().getApplicationContext())){
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}else{
			DeleteContact deleteDialog = new DeleteContact(this.getActivity(),mRoster, mSelectedContact,
					name);
			Dialog delete = deleteDialog.create();
			Log.d(TAG, "deleted item: "+delete);
			delete.show();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle b;
		b = this.getArguments();
		if(b!=null){
			// Acts only when the argument stored under "contacts_details" equals that same text,
			// ignoring case. The "URI" argument is then parsed and added under contact_uri, the
			// key the click path also uses for ChatFragment.
			if ("contacts_details".equalsIgnoreCase(b.getString("contacts_details"))) {
				String contactsDetails = b.getString("contacts_details");
				String uriString = b.getString("URI");
				Uri myUri = Uri.parse(uriString);
				Log.e(TAG,"?????????"+contactsDetails+", "+uriString);
				b.putParcelable("contact_uri", myUri);
				ChatFragment chatFragment = new ChatFragment();
				chatFragment.setArguments(b);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Replaces whatever chat is in the right-hand container with the requested one.
				ft.replace(R.id.chat_fragment_container, chatFragment, null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();

				// Highlight the selected item.
				getListView().setItemChecked(0, true);

			}

		}

	}

	/**
	 * Same as the overload below; the View argument is ignored.
	 */
	public void searchIMContacts(View v) {
		Intent i = new Intent(getActivity(), AddContactPhone.class);
		startActivity(i);
	}

	public void searchIMContacts() {
		Intent i = new Intent(getActivity(), AddContactPhone.class);
		startActivity(i);
	}


	/**
	 * Records the avatar hash for a JID in the application-wide map that getAvatarStatusDrawable
	 * later uses to find a cached image.
	 */
	public static void putAvatarHash(String jid, String hash) {
		Log.i(TAG, ">>> putAvatarHash():" + hash);
		BeemApplication.getAvatarHashMap().put(jid, hash);
	}

	/**
	 * Creates the adapter if it is missing, then redraws the rows from mListContact.
	 */
	public void updateClist(){
		Log.i(TAG, ">>>> In startRetrieveAvatar()");
		if (mAdapterContactList == null) {
			mAdapterContactList = new BeemContactList(getActivity());
			setListAdapter(mAdapterContactList);

		}
		mAdapterContactList.notifyDataSetChanged();

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Creates the adapter here, before any views exist, so later lifecycle steps and early
		// service callbacks always find one.
		if (mAdapterContactList == null) {
			mAdapterContactList = new BeemContactList(getActivity());
			setListAdapter(mAdapterContactList);
		}
		mAdapterContactList.notifyDataSetChanged();

		if (!mBinded) {
			 // Binds through the application context so the binding is not tied to one activity
			 // instance. BIND_AUTO_CREATE starts the service if it is not already running.
			 mBinded = getActivity()
					.getApplicationContext()
					.bindService(SERVICE_INTENT, mServConn,Context.BIND_AUTO_CREATE);	
		}
	}
	@Override
	public void onDetach() {
		// The listener is removed before unbinding so no further roster callbacks reach this
		// fragment. Every exception is caught so that super.onDetach always runs, as the fragment
		// lifecycle requires.
		try {
			if (mRoster != null) {
				mRoster.removeRosterListener(mBeemRosterListener);
				mRoster = null;
			}
			if (mBinded) {
				getActivity().getApplicationContext().unbindService(mServConn);
				mBinded = false;
			}
			mXmppFacade = null;
		} catch (RemoteException e) {
			Log.e(TAG, "Remote exception", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception exception", e);
		}
		super.onDetach();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// unregisterReceiver throws if the receiver is not registered, so the call is wrapped
			// and any failure is only logged.
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			Log.e(TAG, "onDestroy unregisterReceiver beem broadcast receiver:"+e.getMessage());
		}
	
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	public void onVisibilityChanged(boolean visible) {

	}


	public void deleteContactFromList(Contact contact){
		// Close the open chat if it belongs to the deleted contact
		if (UConnectUtils.ischatFLAG() && UConnectUtils.getChatStatus(contact.getJID())){
			Log.e(TAG," jid contains=====");
			UConnectUtils.setChatFLAG(contact.getJID(), false);
			Fragment chatFrag = getFragmentManager().findFragmentById(R.id.chat_fragment_container);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (chatFrag != null) {
			    ft.remove(chatFrag);
			    ft.commit();
			}	
		}
		
		// Removes the contact from the list now shown, which is also the matching map entry, then
		// redraws.
		mListContact.remove(contact);
		updateClist();
		Log.i(TAG, ">>> deleteContactFromList()");

	}
	/**
	 * Receives roster changes from the service and keeps mContactOnGroup and the visible list in
	 * step with them.
	 */
	private class BeemRosterListener extends IBeemRosterListener.Stub {


		@Override
		public void onEntriesAdded(List<String> addresses)
				throws RemoteException {
			Log.d(TAG, "onEntriesAdded:");
			// Each new address is fetched from the roster and, on the main thread, added to the
			// all-contacts list, which also becomes the shown list. updateCurrentList then removes
			// it and adds it back only if it may be shown. For example, with offline contacts
			// hidden, a new offline contact is added there and then left out by the posted step.
			for (String newName : addresses) {
				final Contact contact = mRoster.getContact(newName);
				mHandler.post(new Runnable() {
					public void run() {
						mSelectedGroup = getString(R.string.contact_list_all_contact);
						mListContact = mContactOnGroup.get(mSelectedGroup);
						// Update the list if it is the default list
						mListContact.add(contact);
						updateCurrentList(mSelectedGroup, contact);
					}
				});

			}
		}



		@Override
		public void onEntriesDeleted(final List<String> addresses)
				throws RemoteException {
			Log.d(TAG, "onEntries deleted "+addresses);
			// The removals and one refresh for the whole batch are posted to the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					for (String cToDelete : addresses) {
						// A Contact built from the address alone is used for removal, so the match
						// depends on Contact.equals.
						Contact contact = new Contact(cToDelete);
						mSelectedGroup = getString(R.string.contact_list_all_contact);
						mListContact = mContactOnGroup.get(mSelectedGroup);
						mListContact.remove(contact);
					}
					if (mAdapterContactList == null) {
						mAdapterContactList = new BeemContactList(getActivity());
						setListAdapter(mAdapterContactList);
					}
					mAdapterContactList.notifyDataSetChanged();
				}
			});

		}

		@Override
		public void onEntriesUpdated(List<String> addresses)
				throws RemoteException {
		}

		@Override
		public void onPresenceChanged(PresenceAdapter presence)
				throws RemoteException {
			boolean visible= false;
			Log.d(TAG, "presence............"+presence.getFrom());
			String from = presence.getFrom();
			// Strips the resource from the sender, so "user@host/phone" becomes "user@host".
			String user = StringUtils.parseBareAddress(from);
			boolean hideDisconnected = mSettings.getBoolean(SETTINGS_HIDDEN_CONTACT, false);
			Contact contact = mRoster.getContact(user);
			if (contact == null) {
				return;
			}

			// A contact is visible unless offline contacts are hidden and its status is not
			// online.
			visible  = (!hideDisconnected || Status.statusOnline(contact.getStatus()));
			List<String> groups = contact.getGroups();
			for (Map.Entry<String, List<Contact>> entry : mContactOnGroup.entrySet()) {
				List<Contact> contactByGroups = entry.getValue();
				// The shown group goes through updateCurrentList, which edits it later on
				// mHandler. Every other group drops the contact and takes it back only when it is
				// visible and lists that group. The all-contacts and no-group lists are never
				// among a contact's groups, so this branch always empties them of the contact, and
				// addToSpecialList adds it back.
				if (mSelectedGroup.equals(entry.getKey())){
					updateCurrentList(entry.getKey(), contact);
				} else {
					contactByGroups.remove(contact);
					if (visible && groups.contains(entry.getKey())) {
						contactByGroups.add(contact);
					} 
				}	

			}
			if(visible){
				addToSpecialList(contact);
			}	

		}

		/**
		 * The reference comparison skips whichever special list is being shown, because
		 * updateCurrentList already handles it. The no-group list takes the contact only when it
		 * has no groups.
		 */
		private void addToSpecialList(Contact contact) {
			List<String> groups = contact.getGroups();
			List<Contact> list = mContactOnGroup.get(getString(R.string.contact_list_all_contact));
			if (list != mListContact) {
				list.add(contact);
			}
			list = mContactOnGroup.get(getString(R.string.contact_list_no_group));
			if (list != mListContact && groups.isEmpty()) {
				list.add(contact);
			}

		}

		private void updateCurrentList(String listName, Contact contact) {
			Log.d(TAG, "updateCurrentList:");
			boolean hideDisconnected = mSettings.getBoolean(SETTINGS_HIDDEN_CONTACT, false);
			List<String> groups = contact.getGroups();
			String noGroup = getString(R.string.contact_list_no_group);
			String allGroup = getString(R.string.contact_list_all_contact);
			// The contact belongs in listName when it passes the hidden-offline check and the list
			// is the all-contacts list, one of its groups, or the no-group list while it has no
			// groups. For example, an online contact in group "Work" gives true for "Work" and
			// false for the no-group list.
			final boolean add = 
					(hideDisconnected == false || Status.statusOnline(contact.getStatus()))
					&& ((listName.equals(noGroup) && groups.isEmpty())
							||(groups.contains(listName))
							|| (listName.equals(allGroup)));
			Log.d(TAG, "Add value: "+add);
			mHandler.post(new Runnable() {
				public void run() {
					 // The contact is dropped, then placed again whenever it belongs in the list, so a
					 // hidden contact that comes online appears.
					 mListContact.remove(contact);

					if (add) {
						Log.d(TAG, "UpdateCurrentList:contact: "+ String.valueOf(contact));
						mListContact.add(contact);

					}
					if (mAdapterContactList == null) {
						mAdapterContactList = new BeemContactList(getActivity());
						setListAdapter(mAdapterContactList);
					}
					mAdapterContactList.notifyDataSetChanged();
				}
			});

		}




	}

	/**
	 * pos indexes mListContact directly; the contact's URI is passed to the chat under
	 * contact_uri.
	 */
	private class BeemContactListOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long lpos) {
			Contact c = mListContact.get(pos);
			Bundle b = new Bundle();
			b.putParcelable("contact_uri", c.toUri());

			if(mDualPane){
				ChatFragment chatFragment = new ChatFragment();
				chatFragment.setArguments(b);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.chat_fragment_container, chatFragment, null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Pops the back stack before committing, so only one chat fragment stays in the
				// container.
				getFragmentManager().popBackStack();
				ft.commit();

				// Highlight the selected item.
				getListView().setItemChecked(pos, true);
			} else{
				//mDualPane is false may be for phones
				Intent i = new Intent(getActivity(), Chat.class);
				// Without a second pane the chat opens as its own activity.
				i.setData(c.toUri());
				Log.d("ContactList uri value", "-------->" + c.toUri());
				startActivity(i);
			}
		}

	}

	/**
	 * Every method reads the outer mListContact field when it is called, so pointing that field at
	 * another list changes what the list shows after the next refresh.
	 */
	private class BeemContactList extends BaseAdapter implements Filterable {
		private final ContactFilter mFilter = new ContactFilter();

		public BeemContactList(Context context) {

		}

		@Override
		public int getCount() {
			return mListContact.size();
		}

		@Override
		public Object getItem(int position) {
			return mListContact.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the contact's hashCode, not its position.
			return mListContact.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				// Rows are inflated only when there is no view to recycle; a recycled view is
				// rebound with new data.
				v = mInflater.inflate(R.layout.contactlistcontact, null);
			}		
			// The list can shrink between getCount and drawing, so an out-of-range position
			// returns the row without binding it.
			if (position >= mListContact.size()) {
				Log.i(TAG, ">>> position is greater than mListContact size");	
			} else {
				Contact c = mListContact.get(position);

				if (mRoster != null) {
					try{
						// Each row is refreshed from the roster. If the roster has no contact for
						// the JID, the row is returned without being bound. If the remote call
						// fails, the list's own copy is used.
						c = mRoster.getContact(c.getJID());
						if (c == null) {
							Log.i(TAG, "Contact c is null");
							return v;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				bindView(v, c);
			}
			return v;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		private void bindView(View view, Contact curContact) {
			if (curContact != null) {
				TextView nameView = (TextView) view.findViewById(R.id.contactlistpseudo);
				String cName = curContact.getName();
				Log.d(TAG, "jid of current contact: "+curContact.getJID());
				String nickName = XmppFacade.getXmppFacade().getNickNameByJid(curContact.getJID());
				Log.d(TAG, "nick name of current contact: "+nickName);

				// A non-empty nickname takes the place of the contact's name.
				if( nickName!= null && !nickName.isEmpty()){ 
					cName = nickName;

				}
				                 
				nameView.setText(cName);
				Log.d(TAG, "add buddy contact name: "+curContact.getName());

				TextView msgStateView = (TextView) view.findViewById(R.id.contactlistmsgperso);
				msgStateView.setText(curContact.getMsgState());
				msgStateView.setTextColor(Color.BLACK);

				ImageView impAvatar = (ImageView) view.findViewById(R.id.avatar);
				ImageView statusIcon = (ImageView)view.findViewById(R.id.contacts_chat_status_icon);
				int contactStatus = curContact.getStatus();

				Drawable avatar = getAvatarStatusDrawable(curContact.getJID());
				impAvatar.setImageDrawable(avatar);
				// The status value is used directly as the image level of the status icon.
				statusIcon.setImageLevel(contactStatus);

				if (UCConstants.REQUIRED_CUSTOM_FONT) {

					com.soltefen.hyattziva.utils.common.FontUtils.setTextViewFont(msgStateView, getActivity());
					com.soltefen.hyattziva.utils.common.FontUtils.setTextViewFont(nameView, getActivity());

				}

			}

		}

		/**
		 * Starts with a default drawable and replaces it only when a hash is known for the JID and
		 * the file cache holds an image for that hash. A read failure leaves the default in place.
		 */
		private Drawable getAvatarStatusDrawable(String JID) {
			Drawable avatarDrawable;
			// Initialize with default
			avatarDrawable = getResources().getDrawable(2130837801);
			// Use the avatar stored in the file cache, if any
			String hash = BeemApplication.getAvatarHashMap().get(JID);
			if (hash != null && hash != "" && fileAvatarCache.contains(hash)) {
				try {
					ByteArrayInputStream in;
					in = new ByteArrayInputStream(fileAvatarCache.get(hash));
					avatarDrawable = Drawable.createFromStream(in, JID);
					Log.i(TAG, " >>> getAvatarStatusDrawable() avatar from file"+
							avatarDrawable);
				} catch (IOException e) {
					Log.e(TAG, " >>> getAvatarStatusDrawable()"+e);
				}
			}
			return avatarDrawable;
		}

		private class ContactFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Log.d(TAG, "performFiltering");
				List<Contact> result = mContactOnGroup.get(mSelectedGroup);
				// An empty constraint gives the shown group's full list in mContactOnGroup. Any other
				// constraint searches that list, so each new query starts again from the whole
				// group. For example, "ann" keeps "anna@host" and drops "bob@host".
				if (constraint.length() > 0) {
					result = new LinkedList<Contact>();
					for (Contact c : mContactOnGroup.get(mSelectedGroup)) {
						if (c.getJID().contains(constraint)) {
							result.add(c);
						}
					}
				}
				FilterResults fr = new FilterResults();
				fr.values = result;
				fr.count = result.size();
				return fr;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				Log.d(TAG, "publishResults");
				List<Contact> contacts = (List<Contact>) results.values;
				// Filter results replace the shown list, so later roster updates edit the filtered
				// list rather than the group list.
				mListContact = contacts;
				notifyDataSetChanged();
			}
		}
	}

	private  class BeemServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				mRoster = mXmppFacade.getRoster();

				// The map is built and the shown list chosen before the listener is registered.
				// Without this order, callbacks would call get on the map before it held the
				// all-contacts list.
				if(mRoster != null ) {
					List<String> tmpGroupList = mRoster.getGroupsNames();
					Collections.sort(tmpGroupList);
					mListGroup.clear();
					mListGroup.add(getString(R.string.contact_list_all_contact));
					mListGroup.addAll(tmpGroupList);
					mListGroup.add(getString(R.string.contact_list_no_group));
					assignContactToGroups(mRoster.getContactList(), tmpGroupList);
					makeSortedList(mContactOnGroup);
					String group = getString(R.string.contact_list_all_contact);
					buildContactList(group);
					mRoster.addRosterListener(mBeemRosterListener);
					Log.d(TAG, "add rester listneer");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			try {
				// Clearing mListContact also empties the map entry it shares, and then the map and
				// the group names are cleared.
				mRoster.removeRosterListener(mBeemRosterListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mXmppFacade = null;
			mRoster = null ;
			mListContact.clear();
			mListGroup.clear();
			mContactOnGroup.clear();
			mBinded = false;
		}

		private void assignContactToGroups(List<Contact> contacts, List<String> groupNames) {
			// Each roster group gets an empty list first, so the lookups below find a list for
			// every group name. A contact with no groups goes to the no-group list. A contact in
			// groups A and B goes into both A and B, and every included contact goes into the
			// all-contacts list. The two special lists are put in last, replacing any roster group
			// with the same name.
			boolean hideDisconnected = mSettings.getBoolean(SETTINGS_HIDDEN_CONTACT, false);
			mContactOnGroup.clear();
			List<Contact> all = new LinkedList<Contact>();
			List<Contact> noGroups = new LinkedList<Contact>();
			List<String> groups;
			for (String group : groupNames) {
				mContactOnGroup.put(group, new LinkedList<Contact>());
			}
			for (Contact c : contacts) {
				if (hideDisconnected == false || Status.statusOnline(c.getStatus())){
					all.add(c);
					groups = c.getGroups();
					if (groups.isEmpty()) {
						noGroups.add(c);
					} else {
						for (String currentGroup : groups) {
							List<Contact> contactsByGroups = mContactOnGroup.get(currentGroup);
							contactsByGroups.add(c);
						}
					}
				}
			}
			mContactOnGroup.put(getString(R.string.contact_list_no_group), noGroups);
			mContactOnGroup.put(getString(R.string.contact_list_all_contact), all);
		}

		/**
		 * setValue replaces each list without changing the map's structure, so calling it during
		 * iteration is allowed.
		 */
		private void makeSortedList(Map<String, List<Contact>> map) {
			for (Map.Entry<String, List<Contact>> entry : map.entrySet()) {
				List<Contact> l = entry.getValue();
				Log.i("entry", "entry" +entry);
				entry.setValue(new SortedList<Contact>(l, mComparator));
			}
		}

	}
	/**
	 * Points the shown list at the map's entry for group by reference and records which group is
	 * selected.
	 */
	private void buildContactList(String group) {
		mListContact = mContactOnGroup.get(group);
		mSelectedGroup = group;
		Log.d(TAG, "buildContactList for group " + group);
		if (mAdapterContactList == null) {
			Log.i(TAG, "mAdapterContactList is null at buildContactList()");
			mAdapterContactList = new BeemContactList(getActivity());
			setListAdapter(mAdapterContactList);
		}
		mAdapterContactList.notifyDataSetChanged();

	}
	/**
	 * Sorts a higher status value first and breaks ties by name, ignoring case. For example,
	 * status 5 comes before status 2, and with equal status "alice" comes before "Bob". Elements
	 * must be Contact objects, because each one is cast.
	 */
	private static class ComparatorContactListByStatusAndName<T> implements
	Comparator<T> {

		@Override
		public int compare(T c1, T c2) {
		    Log.i("Comparator calling"+c1, ""+c2);
			return ((Contact)c1).getStatus() < ((Contact)c2).getStatus() ? 1 : 
				((Contact)c1).getStatus() > ((Contact)c2).getStatus() ? -1 : 
					((Contact)c1).getName().compareToIgnoreCase(((Contact)c2).getName());
		}
	}
	// determine and return whether this app is running on a tablet 
	public static boolean isTablet(Context context) {        
		// Masks the screen-size bits and compares them with LARGE, so both large and xlarge
		// screens count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
