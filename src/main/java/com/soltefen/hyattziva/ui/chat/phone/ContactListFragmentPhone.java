/*
 * Shows the signed-in user's chat roster as a phone list screen. Once the fragment is attached and
 * the host reports a login, it binds to the chat service through SERVICE_INTENT and pulls an
 * IRoster. The roster is split into per-group lists in mContactOnGroup, each list is sorted, and
 * the "all contacts" list is shown through the inner BaseAdapter. Roster callbacks arrive from the
 * service and change those shared lists, then post adapter refreshes through mHandler. Header
 * buttons switch an edit mode in which row checkboxes fill `checkedContacts` for a batch delete; a swipe or
 * the context menu deletes one contact after a confirm dialog.
 */
package com.soltefen.hyattziva.ui.chat.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.soltefen.hyattziva.beem.utils.BeemBroadcastReceiver;
import com.soltefen.hyattziva.beem.utils.BeemConnectivity;
import com.soltefen.hyattziva.beem.utils.SortedList;
import com.soltefen.hyattziva.beem.utils.Status;
import com.soltefen.hyattziva.ui.BeemApplication;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

/**
 * This class represents the ContactListScreen
 *
 */
@SuppressLint("NewApi")
public class ContactListFragmentPhone extends ListFragment {
	
	/**
	 * Preference key. When it is true, contacts whose status is not online are left out of the
	 * group lists, both when the lists are built and when presence changes.
	 */
	private static final String SETTINGS_HIDDEN_CONTACT = "settings_key_hidden_contact";

    public static String jidToUpdate = null;
	
	private final static String TAG = ContactListFragmentPhone.class
			.getSimpleName();

	/**
	 * Adapter shared by the ListView and the roster callbacks. It is created lazily by whichever
	 * path needs it first, so every user checks it for null before creating it.
	 */
	private BeemContactList mAdapterContactList;

	/**
	 * The list currently on screen. buildContactList points it at one of the lists in
	 * mContactOnGroup itself, not a copy, so adding to or removing from it also changes that
	 * group's list. The filter can replace it with a separate result list.
	 */
	private List<Contact> mListContact;
	/**
	 * Group labels in display order: the all-contacts label, then the roster's groups sorted by
	 * name, then the no-group label.
	 */
	private final List<String> mListGroup = new ArrayList<String>();
	// Search functionality
	private List<Contact> mSearchContact;
	private FileAvatarCache fileAvatarCache = FileAvatarCache.getInstance();

	/**
	 * Maps a group name to its contacts. It also holds the two special keys, all contacts and no
	 * group, which assignContactToGroups adds.
	 */
	private final Map<String, List<Contact>> mContactOnGroup = new HashMap<String, List<Contact>>();

	private LayoutInflater mInflater;

	private final BeemContactListOnClick mOnContactClick = new BeemContactListOnClick();

	/**
	 * Created with the fragment on the main thread. Roster callbacks arrive on a binder thread, so
	 * they post to this handler to change the displayed list and notify the adapter.
	 */
	private final Handler mHandler = new Handler();

	private IXmppFacade mXmppFacade;
	private IRoster mRoster;
	/**
	 * True only between a successful bindService in onAttach and the matching unbind in onDetach
	 * or onServiceDisconnected. It prevents binding twice.
	 */
	private boolean mBinded;

	private final ServiceConnection mServConn = new BeemServiceConnection();
	private final BeemBroadcastReceiver mReceiver = new BeemBroadcastReceiver();
	private final ComparatorContactListByStatusAndName<Contact> mComparator = new ComparatorContactListByStatusAndName<Contact>();
	private final BeemRosterListener mBeemRosterListener = new BeemRosterListener();

	final Handler handler = new Handler();
	final Handler udateScreenHandler = new Handler();
	/**
	 * Explicit component intent. Binding therefore targets this one service class and does not
	 * resolve by action.
	 */
	private static final Intent SERVICE_INTENT = new Intent();

	static {
		SERVICE_INTENT
				.setComponent(new ComponentName(
						"com.soltefen.hyattziva",
						"com.soltefen.hyattziva.beem.service.BeemService"));

	}

	private MainActivityPhone mainActivityPhone;

	private Contact mSelectedContact;
	private SharedPreferences mSettings;
	private String mSelectedGroup;

	private View mHeaderView;

	/**
	 * Last instance built or given a view. The constructor and onCreateView both set it, and
	 * getInstance returns it, which is null before the first instance exists.
	 */
	private static ContactListFragmentPhone contactListObj;

	/**
	 * Always reset to false in onCreateView, so an item click always opens the Chat activity
	 * rather than replacing a pane.
	 */
	private boolean mDualPane;

	private LinearLayout chatComnHeader;

	private ImageButton addBuddy;
	private Button editBtn, cancelBtn;
	private ImageButton delBtn;
	/**
	 * Contacts ticked in edit mode. As a HashSet it depends on Contact's equals and hashCode to
	 * tell duplicates apart.
	 */
	private Set<Contact> checkedContacts;
	/**
	 * editClick and cancelClick are read by bindView for every row as it is bound. They decide
	 * whether checkboxes show, or whether checked flags are reset.
	 */
	private boolean editClick;
	private boolean cancelClick;
	private AvatarReceiver avatarReceiver = new AvatarReceiver();

	public ContactListFragmentPhone() {
		contactListObj = this;
		checkedContacts = new HashSet<Contact>();
	}

	public static ContactListFragmentPhone getInstance() {
		return contactListObj;

	}

	public static Intent getIMServiceIntent() {
		return SERVICE_INTENT;
	}

	/**
	 * The context-menu position indexes mListContact directly. The contact is fetched again from
	 * the roster so the selection reflects the service's current entry, and the menu title uses
	 * the nickname for that JID.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater mi = getActivity().getMenuInflater();
		mi.inflate(R.menu.contactlist_context, menu);

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Contact c = mListContact.get(acmi.position);
		try {

			mSelectedContact = mRoster.getContact(c.getJID());
			Log.d(TAG, "mSelectedContact: " + mSelectedContact);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		if (mSelectedContact != null) {
			Log.e(TAG, "mSelectedContact.getJID(): "+ mSelectedContact.getName());
			menu.setHeaderTitle(XmppFacade.getXmppFacade().getNickNameByJid(mSelectedContact.getJID()));
		}

	}

	/**
	 * Only the user-info item is handled: when the device is online it opens the delete
	 * confirmation for mSelectedContact. Every other item, and any selection with no contact, goes
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
		if (mSelectedContact == null) {
			retVal = super.onContextItemSelected(item);
		} else {
			switch (item.getItemId()) {
			case R.id.contact_list_context_menu_user_info:
				Log.d(TAG, "contact_list_context_menu_user_info ");

				if (!BeemConnectivity.isConnected(getActivity()
						.getApplicationContext())) {
					Toast.makeText(getActivity(),
							getString(R.string.no_internet_connection),
							Toast.LENGTH_SHORT).show();
				} else {

					showAlert(mRoster, mSelectedContact);

				}
				break;
			default:
				retVal = super.onContextItemSelected(item);
				break;
			}
		}
		return retVal;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		ListView lv = getListView();
		lv.setOnItemClickListener(mOnContactClick);

		// A ListView header has to be added before an adapter is set, so it is only added while no
		// adapter is present.
		if (getListAdapter() == null && mHeaderView != null) {
			lv.addHeaderView(mHeaderView, null, true);
		}
		lv.setOnCreateContextMenuListener(this);
	}

	/**
	 * Listens for the "BeemConnectionClosed" broadcast on the activity. onDestroy unregisters this
	 * receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Activity a = getActivity();
		a.registerReceiver(mReceiver, new IntentFilter(
				"BeemConnectionClosed"));

		super.onCreate(savedInstanceState);
	}

	/**
	 * Empty override that does not call super, so nothing is written to outState for this
	 * fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Inflates the phone layout, wires the list, swipe and header buttons, and starts in normal
	 * mode with cancel and delete hidden. The header backgrounds are sized only after the first
	 * layout pass.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Inflate the layout for this fragment
		mInflater = inflater;
		
		mDualPane = false;
		final View v = inflater.inflate(R.layout.chatsss_phone, container, false);
		contactListObj = this;
		chatComnHeader = (LinearLayout) v.findViewById(R.id.chatCommHeader);

		TextView chatHeader = (TextView) v.findViewById(R.id.chat_header);

		final LinearLayout chatPhone = (LinearLayout) v.findViewById(R.id.chatPhone);
       
		 // The header and edit-button backgrounds are decoded at their measured size, which is
		 // zero until layout is done. The listener therefore waits for the first global layout and
		 // removes itself so it runs once. removeOnGlobalLayoutListener exists only from API 16,
		 // so older versions use the deprecated method.
		 ViewTreeObserver vto = chatPhone.getViewTreeObserver(); 
         vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

             @Override 
             public void onGlobalLayout() { 
                 // layout is completed 
                     if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                     {
                         chatPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                     else
                     {
                         chatPhone.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                     }
                 Log.i("testing activtiy", "w:"+chatPhone.getWidth()+" h:"+chatPhone.getHeight()); 
                 setChatFragmentDrawables(v);
                 }
         });  
         
         // The service connection may already have set mListContact to a group list before the
         // view exists, so it is only replaced when it is still null.
         if (mListContact == null) {
 			Log.i(TAG, "onCreateView new mListContact create called ");
 			mListContact = new ArrayList<Contact>();
 		}
         
 		mSearchContact = new ArrayList<Contact>();
	
		ListView listView = ((ListView) v.findViewById(android.R.id.list));
		listView.setOnItemClickListener(mOnContactClick);
		registerForContextMenu(listView);
		// onAttach runs before onCreateView and has already created the adapter, so the list gets
		// the same adapter used everywhere else.
		listView.setAdapter(mAdapterContactList);
		
		addSwipeController(listView);

		// Buddy intialized
		addBuddy = (ImageButton) v.findViewById(R.id.addContact);
		editBtn = (Button) v.findViewById(R.id.edit_button);
		delBtn = (ImageButton) v.findViewById(R.id.remove_btn);
		cancelBtn = (Button) v.findViewById(R.id.cancel_butt);
		cancelBtn.setVisibility(View.GONE);
		delBtn.setVisibility(View.GONE);

		if(UCConstants.REQUIRED_CUSTOM_FONT){
		FontUtils.setTextViewFont( chatHeader, getActivity());
		FontUtils.setTextViewFont( editBtn, getActivity());
		FontUtils.setTextViewFont( cancelBtn, getActivity());
		}

		
		addCallbackListeners(listView);

		return v;
	}

	/**
	 * The four buttons switch between two modes. In normal mode add and edit are visible; in edit
	 * mode cancel and delete are visible and rows show checkboxes.
	 */
	private void addCallbackListeners(final ListView listView) {
		
		
		addBuddy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				editBtn.setVisibility(View.VISIBLE);
				delBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				
				startActivity(new Intent(getActivity(),
						AddContactPhone.class));
				getActivity().overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_in_up);

			}
		});


		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Edit mode is entered only when the list has contacts. Setting the adapter again
				// and notifying it forces every row through bindView so the checkboxes appear.
				editClick = true;
				cancelClick = false;

				if (mListContact.size() != 0) {

					cancelBtn.setVisibility(View.VISIBLE);
					delBtn.setVisibility(View.VISIBLE);

					addBuddy.setVisibility(View.GONE);
					editBtn.setVisibility(View.GONE);
					listView.setAdapter(mAdapterContactList);
					updateListView();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel empties the selection, and cancelClick makes bindView clear the checked
				// flag on each contact as its row is bound again.
				checkedContacts.clear();
				cancelClick = true;
				editClick = false;

				cancelBtn.setVisibility(View.GONE);
				delBtn.setVisibility(View.GONE);

				addBuddy.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.VISIBLE);

				updateListView();

			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is copied into a new list, so the dialog's delete loop walks a
				// snapshot rather than the live set.
				List<Contact> rList = new LinkedList<Contact>(checkedContacts);
				if (rList.size() > 0) {
					showAlert(rList);
				} else {
					Toast.makeText(mainActivityPhone,
							"Please select atleast one user", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	/**
	 * Swipe-to-delete is installed only on Honeycomb and later. A swipe does not remove the row at
	 * once; it opens the same delete confirmation used by the context menu.
	 */
	private void addSwipeController(ListView listView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SwipeDismissListViewTouchListener swipeDismissTouchListener = new SwipeDismissListViewTouchListener(
                    listView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        // canDismiss is asked with the touched row's position and always allows
                        // it. The position is kept here because onDismiss looks up the contact by
                        // it and does not use reverseSortedPositions.
                        int childPosition;

                        @Override
                        public boolean canDismiss(int position) {

                            childPosition = position;
                            return true;
                        }

                        @Override
                        public void onDismiss(ListView listView,
                                final int[] reverseSortedPositions) {

                            Contact c = mListContact.get(childPosition);
                            try {
                                mSelectedContact = mRoster.getContact(c.getJID());

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            swipeDelete(mSelectedContact.getName());
                        }
                    });

			listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return swipeDismissTouchListener
                            .onTouch(view, motionEvent);
                }
            });
			
			// The scroll listener comes from the same helper, so the touch handling and the list's
			// scroll state use one object.
			listView.setOnScrollListener(swipeDismissTouchListener
                    .makeScrollListener());
		}
	}
	
	/**
	 * The confirmation appears only when the device has a connection; otherwise a no-connection
	 * toast is shown and the roster is left as it is.
	 */
	private void swipeDelete(String name) {
		if (!BeemConnectivity.isConnected(getActivity()
				.getApplicationContext())) {
			Toast.makeText(getActivity(),
					getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT).show();
		} else {

			showAlert(mRoster, mSelectedContact);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs only when the arguments carry "contacts_details" with that same value. The "URI"
		// string is parsed and stored back as "contact_uri", and the whole bundle is passed to a
		// new ChatFragment in chat_fragment_container.
		Bundle b = getArguments();
		if (b != null
				&& b.getString("contacts_details").equalsIgnoreCase(
						"contacts_details")) {
			final String contactsDetails = b.getString("contacts_details");
			final String uriString = b.getString("URI");
			Uri myUri = Uri.parse(uriString);
			Log.e(TAG, "?????????" + contactsDetails + ", " + uriString);
			b.putParcelable("contact_uri", myUri);
			ChatFragment chatFragment = new ChatFragment();
			chatFragment.setArguments(b);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.chat_fragment_container, chatFragment, null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			getListView().setItemChecked(0, true);
		}
	}

	/**
	 * Records the avatar hash for a JID in the app-wide map. getAvatarStatusDrawable later uses
	 * that hash as the key into the file avatar cache.
	 */
	public static void putAvatarHash(String jid, String hash) {
		Log.i(TAG,">>> putAvatarHash():"+hash);
		BeemApplication.getAvatarHashMap().put(jid, hash);
	}

	/**
	 * Creates the adapter if needed and redraws the rows. It is called on resume, after a
	 * deletion, and when an avatar download broadcast arrives.
	 */
	public void updateClist() {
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

		// The cast requires the host activity to be a MainActivityPhone. isLogin decides whether
		// to bind at all.
		mainActivityPhone = (MainActivityPhone) activity;

		if (mAdapterContactList == null) {
			mAdapterContactList = new BeemContactList(getActivity());
			setListAdapter(mAdapterContactList);
		}

		mAdapterContactList.notifyDataSetChanged();

		if (mainActivityPhone.isLogin() && !mBinded) {
			// Binds through the application context so the binding is not tied to the activity.
			// BIND_AUTO_CREATE starts the service if it is not running, and the result records
			// whether binding succeeded.
			mBinded = getActivity().getApplicationContext().bindService(
					SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
		}

	}

	@Override
	public void onResume() {
		
		super.onResume();

		updateClist();
		
		// Each resume leaves edit mode: the selection is cleared and the normal buttons are shown
		// again.
		checkedContacts.clear();
		cancelBtn.setVisibility(View.GONE);
		delBtn.setVisibility(View.GONE);
		addBuddy.setVisibility(View.VISIBLE);
		editBtn.setVisibility(View.VISIBLE);
		
		// The avatar receiver is registered with the local broadcast manager only while the
		// fragment is resumed; onPause unregisters it.
		LocalBroadcastManager.getInstance(getActivity())
	   .registerReceiver(avatarReceiver, new IntentFilter("action.avatar.download"));
	}
	
	@Override
	public void onPause() {
	   super.onPause();
	   LocalBroadcastManager.getInstance(getActivity())
	   .unregisterReceiver(avatarReceiver);
	}
	
	/**
	 * The roster listener is removed before unbinding, while the remote roster can still be
	 * reached. Unbinding uses the application context, the same context that bound the service.
	 */
	@Override
	public void onDetach() {
		try {
			if (mRoster != null) {
				mRoster.removeRosterListener(mBeemRosterListener);
				mRoster = null;
			}

			if (mBinded) {
				getActivity().getApplicationContext().unbindService(
						mServConn);
				mBinded = false;
			}

			mXmppFacade = null;
			mainActivityPhone = null;
		} catch (RemoteException e) {
			Log.e(TAG, "Remote exception", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception exception", e);
		}
		super.onDetach();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Any failure while unregistering, for example a missing activity or a receiver that is
		// not registered, is only logged.
		try {
			Activity a = getActivity();
			a.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			Log.e(TAG,
					"onDestroy unregisterReceiver beem broadcast receiver:"
							+ e.getMessage());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Removal goes through List.remove and so relies on Contact's equals. Because mListContact is
	 * normally the group list itself, that group's list loses the contact too.
	 */
	public void deleteContactFromList(Contact contact) {
		mListContact.remove(contact);
		updateClist();
		Log.i(TAG, ">>> deleteContactFromList()");
	}

	/**
	 * Switches the display to the named group by pointing mListContact at that group's stored
	 * list, then notifies the adapter. If the group is unknown, the map returns null.
	 */
	private void buildContactList(String group) {

		mListContact = mContactOnGroup.get(group);
		mSelectedGroup = group;
		Log.d(TAG, "buildContactList for group " + group);
		if (mAdapterContactList == null) {
			Log.i(TAG,"mAdapterContactList is null at buildContactList()");
			mAdapterContactList = new BeemContactList(getActivity());
			setListAdapter(mAdapterContactList);
		}

		mAdapterContactList.notifyDataSetChanged();

	}

	public void onVisibilityChanged(boolean visible) {

	}

	/**
	 * Confirmation for one contact. OK deletes it in the remote roster, then removes it locally
	 * and drops its avatar hash. A RemoteException stops the steps that follow and is only logged.
	 */
	private void showAlert(IRoster roster, final Contact contact) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("Alert");

		// Setting Dialog Message
		alertDialog.setMessage(getString(R.string.userinfo_sure2delete));

		// On pressing OK button
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						try {
							mRoster.deleteContact(contact);
							Log.i(TAG,
									"deleteContactFromList is called here");
							deleteContactFromList(contact);
							BeemApplication.getAvatarHashMap().remove(contact.getJID());
						} catch (RemoteException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, " Clicked Cancel");
						dialog.dismiss();
					}
				});

		// Showing Alert Message
		AlertDialog alert = alertDialog.create();
		alert.show();
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);

	}

	/**
	 * The new Handler is bound to the calling thread's Looper, so this must be called on a thread
	 * that has one, here the main thread. The refresh runs after the current event has finished.
	 */
	private void updateListView() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "....Handler...");
				mAdapterContactList.notifyDataSetChanged();
			}

		});

	}
	

	/**
	 * Batch delete for the ticked contacts. Each contact is removed remotely and then locally; a
	 * RemoteException ends the loop, and the rest of the list is left. Edit mode is exited whether
	 * or not every delete succeeded.
	 */
	private void showAlert(final List<Contact> rList) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("Alert");

		// Setting Dialog Message
		alertDialog.setMessage("Do you want to delete selected users?");

		// On pressing OK button
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							for (Contact contact : rList) {
								mRoster.deleteContact(contact);
								Log.i(TAG, "deleteContactFromList is called here===" + contact.getID());
								deleteContactFromList(contact);
								BeemApplication.getAvatarHashMap().remove(contact.getJID());
							}
							
							updateListView();
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						checkedContacts.clear();
						editClick = false;
						cancelClick = false;

						cancelBtn.setVisibility(View.GONE);
						delBtn.setVisibility(View.GONE);
						addBuddy.setVisibility(View.VISIBLE);
						editBtn.setVisibility(View.VISIBLE);

					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		// Showing Alert Message
		AlertDialog alert = alertDialog.create();
		alert.show();
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
	}

	/**
	 * Decodes the header and edit-button images scaled to those views' current width and height.
	 * It is only called from the layout listener, once the sizes are known.
	 */
	private void setChatFragmentDrawables(View v) {
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			chatComnHeader.setBackground(UConnectUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, chatComnHeader.getWidth(), chatComnHeader.getHeight()));
			editBtn.setBackground(UConnectUtils.decodeBitmap(getResources(), R.drawable.edit, editBtn.getWidth(), editBtn.getHeight()));
			
		}else{
			chatComnHeader.setBackgroundDrawable(UConnectUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, chatComnHeader.getWidth(), chatComnHeader.getHeight()));
			editBtn.setBackgroundDrawable(UConnectUtils.decodeBitmap(getResources(), R.drawable.edit, editBtn.getWidth(), editBtn.getHeight()));
		}
			
		
	}

	/**
	 * Reads the outer mListContact every time it is asked, so replacing that reference and calling
	 * notifyDataSetChanged is enough to change what the list shows.
	 */
	private class BeemContactList extends BaseAdapter implements Filterable  {
		private final ContactFilter mFilter = new ContactFilter();

		public BeemContactList(Context context) {
		}
		
		public int getCount() {
			
			return mListContact.size();
		}

		public Object getItem(int position) {
			return mListContact.get(position);
		}

		/**
		 * The row id is the contact's hashCode, so two equal contacts give the same id.
		 */
		public long getItemId(int position) {
			return mListContact.get(position).hashCode();
		}

		/**
		 * Reuses convertView when one is given. Rows past the end of the list are returned
		 * unbound. Each contact is looked up again in the roster for its current status; if the
		 * roster no longer has it, the view is returned without binding.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.contactlistcontact_phone, null);
			}
			if(position < mListContact.size()) {
				
				Contact c = mListContact.get(position);

				if (mRoster != null) {
					try {
						c = mRoster.getContact(c.getJID());
						if (c == null) {
							return v;
						}
					} catch (RemoteException e) {

						e.printStackTrace();
					}
				}
                bindView(v, c,position);

			}
		
			return v;
		}
		
		@Override
		public Filter getFilter()
		{
			return mFilter;
		}

		/**
		 * The checkbox tag stores the row position so its click handler can find the contact. The
		 * nickname for the JID takes the place of the roster name when present, and the status
		 * number is applied as the icon's image level.
		 */
		private void bindView(View view, Contact curContact, int position) {
			if (curContact != null) {

				CheckBox cBox = (CheckBox)view.findViewById(R.id.checkBox);
				cBox.setTag(position);
				cBox.setVisibility(View.GONE);
				cBox.setChecked(mListContact.get(position).isChecked());
				TextView nameView = (TextView) view.findViewById(R.id.contactlistpseudo);
				String cName = curContact.getName();

				Log.d(TAG, "jid of current contact: " + curContact.getJID());
				String nickName = XmppFacade.getXmppFacade().getNickNameByJid(curContact.getJID());
				Log.d(TAG, "nick name of current contact: " + nickName);
				if (nickName != null && nickName != "") {
					cName = nickName;
				}
				nameView.setText(cName);
				Log.d(TAG, "add buddy contact name: " + curContact.getName());

				TextView msgStateView = (TextView) view.findViewById(R.id.contactlistmsgperso);
				msgStateView.setText(curContact.getMsgState());
				msgStateView.setTextColor(Color.BLACK);
				ImageView impAvatar = (ImageView) view.findViewById(R.id.avatar);

				ImageView statusIcon = (ImageView) view.findViewById(R.id.contacts_chat_status_icon);
				int contactStatus = curContact.getStatus();
                
                Drawable avatar = getAvatarStatusDrawable(curContact.getJID());
				impAvatar.setImageDrawable(avatar);
				
				statusIcon.setImageLevel(contactStatus); 		

				if(UCConstants.REQUIRED_CUSTOM_FONT){
				FontUtils.setTextViewFont( msgStateView, getActivity());
				FontUtils.setTextViewFont( nameView, getActivity());
				}
				
				
				// In edit mode each bound row shows its checkbox and keeps the cancel and delete
				// buttons visible.
				if (editClick) {
									
					cBox.setVisibility(View.VISIBLE); 
					cancelBtn.setVisibility(View.VISIBLE);
					delBtn.setVisibility(View.VISIBLE);
					
					cBox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							// The position comes from the tag set in bindView, so it points into
							// mListContact as it was when the row was bound.
							int position = Integer.parseInt(v.getTag().toString());
							Contact contact = mListContact.get(position);
							System.out.println(contact.getID() + "position: "+ position);
							// The contact's checked flag and its membership in `checkedContacts` are toggled
							// together, so each click adds or removes it once.
							if (!contact.isChecked()) {
								checkedContacts.add(contact);
								contact.setChecked(true);
								System.out.println(position+""+contact.isChecked());
							} else {
								checkedContacts.remove(contact);
								contact.setChecked(false);
								System.out.println("Else:"+position+""+contact.isChecked());
							}
						}
					});
				}
				
				// After a cancel, each row bound again clears its contact's checked flag, which
				// starts the next edit session unchecked.
				if (cancelClick) {					
					cBox.setVisibility(View.GONE);
					if (mListContact != null)
						mListContact.get(position).setChecked(false);					
				}
			}
		}
		
		/**
		 * Starts from a fixed default drawable resource. It is replaced only when a non-null hash
		 * is stored for the JID and the file cache holds bytes for it; an IOException while
		 * reading keeps the default.
		 */
		private Drawable getAvatarStatusDrawable(String JID) {
			
			Drawable avatarDrawable = getResources().getDrawable(2130837801);
			String hash = BeemApplication.getAvatarHashMap().get(JID);
			
			if(hash != null && hash != "") {
				if(fileAvatarCache != null && fileAvatarCache.contains(hash)) {
					try {
						ByteArrayInputStream in = new ByteArrayInputStream(fileAvatarCache.get(hash));
						avatarDrawable = Drawable.createFromStream(in, JID);
						Log.i(TAG, "GetAvatarStatusDrawable");
					} catch (IOException ioe) {
						Log.e(TAG, " Exception while getting avatar"+ioe);
					}
				}
			}
			
			return avatarDrawable;
		}
		/**
		 * An empty constraint returns the selected group's full list. Otherwise that list is
		 * scanned for JIDs containing the text: for "ann" over [anna@x, bob@x] the
		 * result is [anna@x] with count 1.
		 */
		private class ContactFilter extends Filter
		{
			public ContactFilter() {}
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{	
				Log.d(TAG, "performFiltering");
				
				List<Contact> result = mContactOnGroup.get(mSelectedGroup); 
				if (constraint.length() > 0) 
				{
					result = new LinkedList<Contact>();
					for (Contact c : mContactOnGroup.get(mSelectedGroup)) 
					{
						if (c.getJID().contains(constraint)) 
						{
							result.add(c);
						}
					}
				}
				FilterResults fr = new FilterResults();
				fr.values = result;
				fr.count = result.size();
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				Log.d(TAG, "publishResults");
				List<Contact> contacts = (List<Contact>) results.values;
				// After filtering, mListContact is the result list and no longer the group list,
				// so later adds and removes through it stay out of mContactOnGroup.
				mListContact = contacts;
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * A click builds the contact's URI. Because mDualPane is always false, the Chat activity is
	 * started with that URI as its data.
	 */
	private class BeemContactListOnClick implements AdapterView.OnItemClickListener {
		public void onItemClick(final AdapterView<?> parent, final View v,
				final int pos, final long lpos) {
			final Contact c = mListContact.get(pos);

			Bundle b = new Bundle();
			b.putParcelable("contact_uri", c.toUri());

			 if (mDualPane) {
				ChatFragment chatFragment = new ChatFragment();
				chatFragment.setArguments(b);

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.replace(R.id.main_chat_frag, chatFragment, null);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
					getListView().setItemChecked(pos, true);
			} else {
				
					Intent i = new Intent(getActivity(), Chat.class);
					i.setData(c.toUri());
					Log.d("ContactList uri value", "-------->" + c.toUri());
					startActivity(i);
				
				
			}
		}
	}

	private class BeemServiceConnection implements ServiceConnection {

		/**
		 * Gets the roster, builds the ordered group labels, fills and sorts the group lists, and
		 * shows all contacts. The roster listener is added last, so callbacks only arrive once the
		 * map is filled.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected===");
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				mRoster = mXmppFacade.getRoster();
				Log.i(TAG, " Roster===" + mRoster);
				if (mRoster != null) {

					List<String> tmpGroupList = mRoster.getGroupsNames();
					Collections.sort(tmpGroupList);

					mListGroup.clear();
					mListGroup.add(getString(R.string.contact_list_all_contact));
					mListGroup.addAll(tmpGroupList);
					mListGroup.add(getString(R.string.contact_list_no_group));

					assignContactToGroups(mRoster.getContactList(),
							tmpGroupList);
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

		/**
		 * Clearing mListContact also empties the group list it points to. The map and labels are
		 * then cleared, and mBinded is reset so onAttach can bind again.
		 */
		public void onServiceDisconnected(ComponentName name) {
			try {
				mRoster.removeRosterListener(mBeemRosterListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mXmppFacade = null;
			mRoster = null;
			mListContact.clear();
			mListGroup.clear();
			mContactOnGroup.clear();
			mBinded = false;
		}

		/**
		 * Puts each visible contact into the all list and into each of its groups, or into the
		 * no-group list when it has none. For example, a contact in [Work, Friends] lands in all,
		 * Work and Friends. Hidden offline contacts go into no list at all.
		 */
		private void assignContactToGroups(List<Contact> contacts,
				List<String> groupNames) {
			boolean hideDisconnected = mSettings.getBoolean(
					SETTINGS_HIDDEN_CONTACT, false);

			mContactOnGroup.clear();

			List<Contact> all = new LinkedList<Contact>();
			List<Contact> noGroups = new LinkedList<Contact>();

			for (String group : groupNames) {
				mContactOnGroup.put(group, new LinkedList<Contact>());
			}

			for (Contact c : contacts) {
				if (hideDisconnected && !Status.statusOnline(c.getStatus())) {
					continue;
				}

				all.add(c);

				final List<String> groups = c.getGroups();
				if (groups.isEmpty()) {
					noGroups.add(c);
					continue;
				}

				for (String currentGroup : groups) {
					final List<Contact> contactsByGroups = mContactOnGroup
							.get(currentGroup);
					contactsByGroups.add(c);
				}
			}

			mContactOnGroup.put(getString(R.string.contact_list_no_group),
					noGroups);
			mContactOnGroup.put(
					getString(R.string.contact_list_all_contact), all);
		}

		/**
		 * Replaces each list with a SortedList built with the status-then-name comparator.
		 * Entry.setValue is allowed while iterating a HashMap, because it does not change the
		 * map's structure.
		 */
		private void makeSortedList(Map<String, List<Contact>> map) {
		
			for (Map.Entry<String, List<Contact>> entry : map.entrySet()) {
			
				List<Contact> l = entry.getValue();
				Log.i("entry", "entry"+entry);
				entry.setValue(new SortedList<Contact>(l, mComparator));

			}
		}
	}

	/**
	 * Callbacks from the service run on a binder thread. The list changes that touch the screen
	 * are posted through mHandler.
	 */
	private class BeemRosterListener extends IBeemRosterListener.Stub {

		public void onEntriesAdded(List<String> addresses)
				throws RemoteException {

			Log.d(TAG, "onEntriesAdded:");

			// For every new address the display switches, on the main thread, to the all-contacts
			// list, and the contact is appended there. updateCurrentList then removes it and adds it
			// back.
			for (String newName : addresses) {
				final Contact contact = mRoster.getContact(newName);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mSelectedGroup = getString(R.string.contact_list_all_contact);
						mListContact = mContactOnGroup.get(mSelectedGroup);

						mListContact.add(contact);

						updateCurrentList(mSelectedGroup, contact);
					}
				});
				Log.d(TAG, "onEntriesAdded====:" + contact.getID());

			}
		}

		public void onEntriesUpdated(List<String> addresses)
				throws RemoteException {

		}

		public void onEntriesDeleted(final List<String> addresses)
				throws RemoteException {
			Log.d(TAG, "onEntries deleted " + addresses);

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					for (String cToDelete : addresses) {
						// A Contact is built from the address only to match by equals. It is removed
						// from the all-contacts list, which becomes the displayed list, here on the
						// main thread, and the adapter is then refreshed.
						Contact contact = new Contact(cToDelete);
						mSelectedGroup = getString(R.string.contact_list_all_contact);
						mListContact = mContactOnGroup.get(mSelectedGroup);
						mListContact.remove(contact);
						Log.d(TAG, "onEntriesAdded====:" + contact.getID());
					}

					if (mAdapterContactList == null) {
						mAdapterContactList = new BeemContactList(getActivity());
						setListAdapter(mAdapterContactList);
					}
					mAdapterContactList.notifyDataSetChanged();
				}

			});

		}

		public void onPresenceChanged(PresenceAdapter presence)
				throws RemoteException {

			Log.d(TAG, "presence............" + presence.getFrom());
			final String from = presence.getFrom();
			// The full address is cut to its bare form, e.g. "a@b/phone" gives "a@b", which is the
			// key the roster uses for contacts.
			final String user = StringUtils.parseBareAddress(from);

			final boolean hideDisconnected = mSettings.getBoolean(
					SETTINGS_HIDDEN_CONTACT, false);
			Contact contact = mRoster.getContact(user);
			if (contact == null) {
				return;
			}
			boolean visible = !hideDisconnected
					|| Status.statusOnline(contact.getStatus());
			final List<String> groups = contact.getGroups();

			// The displayed group is handled by updateCurrentList on the main thread. Every other
			// group drops the contact and takes it back only if it is visible and belongs to that
			// group.
			for (Map.Entry<String, List<Contact>> entry : mContactOnGroup
					.entrySet()) {
				List<Contact> contactByGroups = entry.getValue();

				if (mSelectedGroup.equals(entry.getKey())) {
					// Add or remove current contact based on visibility
					updateCurrentList(entry.getKey(), contact);
					continue;
				}

				// Not in the current displayed list: only remove old entry
				contactByGroups.remove(contact);

				if (visible && groups.contains(entry.getKey())) {
					contactByGroups.add(contact);
				}
			}

			if (visible) {
				addToSpecialList(contact);
			}
		}

		/**
		 * Adds the contact to the all list, and to the no-group list when it has no groups. It
		 * skips whichever list is displayed, because updateCurrentList already handles that one.
		 */
		private void addToSpecialList(Contact contact) {
			List<String> groups = contact.getGroups();

			List<Contact> list = mContactOnGroup
					.get(getString(R.string.contact_list_all_contact));
			if (list != mListContact) {
				list.add(contact);
			}

			list = mContactOnGroup.get(getString(R.string.contact_list_no_group));
			if (list != mListContact && groups.isEmpty()) {
				list.add(contact);
			}
		}

		private void updateCurrentList(String listName, final Contact contact) {
			Log.d(TAG, "updateCurrentList:");
			final boolean hideDisconnected = mSettings.getBoolean(
					SETTINGS_HIDDEN_CONTACT, false);
			final List<String> groups = contact.getGroups();

			String noGroup = getString(R.string.contact_list_no_group);
			String allGroup = getString(R.string.contact_list_all_contact);
			// The contact stays only when it is visible and belongs to this list: the no-group
			// list with no groups, one of its groups, or the all list. For example, with hiding on
			// and the contact offline, add is false and it is only removed.
			final boolean add = (!hideDisconnected || Status.statusOnline(contact
					.getStatus()))
					&& ((listName.equals(noGroup) && groups.isEmpty())
							|| groups.contains(listName) || listName
								.equals(allGroup));

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// It is added whenever it belongs in the list, so a hidden contact that comes
					// online appears again.
					mListContact.remove(contact);
					if (add) {
						Log.d(TAG, "UpdateCurrentList:contact: "
								+ contact);
						mListContact.add(contact);
						mSearchContact.add(contact);
						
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
	
	private static class ComparatorContactListByStatusAndName<T> implements
			Comparator<T> {

		@Override
		public int compare(final T c1, final T c2) {
			Log.i("Comparator calling" + c1, "" + c2);
			// Higher status sorts first, and equal statuses sort by name ignoring case. With c1
			// status 2 and c2 status 5, 2<5 returns 1, so c2 comes before c1.
			return (((Contact) c1).getStatus() < ((Contact) c2).getStatus()) ? 1
					: (((Contact) c1).getStatus() > ((Contact) c2).getStatus()) ? -1
							: ((Contact) c1).getName().compareToIgnoreCase(
									((Contact) c2).getName());

		}

	}
	
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(final DialogInterface dialog, 
				             final int keyCode, 
				             final KeyEvent event) {
			
			// Consumes only the first press of the Search key (repeat count 0); every other key is
			// passed on.
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
				return true;
			}
			
			return false;
		}
	};
	
	/**
	 * Registered for "action.avatar.download" between onResume and onPause. It redraws the list so
	 * getAvatarStatusDrawable picks up newly cached avatar bytes.
	 */
	class AvatarReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	Log.i(TAG, "Update Contact list event received.");

	    	updateClist();
	   
	    }
	}
}
