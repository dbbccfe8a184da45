/*
 * Lists phone contacts from ContactsWrapper in an A–Z indexed list, with a search box fed by an
 * autocomplete adapter and a details pane for one contact. Tapping a list row or a search
 * suggestion hides the keyboard and places a call to the number in the tapped view's tag. Tapping
 * a row's picture instead hides the list, fills the details pane from the picture's tag and stores
 * the tag's second part, the number, in callIcon's tag. The call and message buttons then read callIcon's tag.
 */
package com.soltefen.hyattziva.ui.dialpad.tablet;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsAutocompleteAdapter;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsWrapper;

import java.io.InputStream;

public class ContactsTab extends LinearLayout implements View.OnClickListener {

	private AutoCompleteTextView searchContact;

	private static final String TAG = "ContactsTab";
	private Context mContext;
	private TextView callSmsLabel;
	private ImageView img;
	private TextView name;
	private ImageButton callIcon;

	public ContactsTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e("ContactsTab", "ContactsTab: ");
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.contacts_tab_main, this,
				true);
		ListView list;

		list = (ListView) findViewById(R.id.listview_contacts);

		ContactsAutocompleteAdapter autoCompleteAdapter = new ContactsAutocompleteAdapter(
				mContext);

		// The same cursor also drives the AlphabetIndexer built in ContactAdapter.
		Cursor c = ContactsWrapper.getInstance().getContactsPhones(mContext);

		ContactAdapter contactAdapter = new ContactAdapter(mContext, c);

		list.setAdapter(contactAdapter);

		searchContact = (AutoCompleteTextView) findViewById(R.id.search_contact);
		final ImageView searchDel = (ImageView) findViewById(R.id.searchdel);
		searchDel.setOnClickListener(this);
		// Enables filtering typed text against the list adapter.
		list.setTextFilterEnabled(true);
		
		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(searchContact, mContext);
		}

		// Shows the clear button only while the search box holds text, hiding it again when the
		// text is emptied.
		searchContact.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (searchContact.getText().length() > 0) {

					searchDel.setVisibility(VISIBLE);
				} else {

					searchDel.setVisibility(GONE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				hideKeyboard();
				// The empty string is overwritten at once by the row's tag.
				String number = "";
				// Get the details tag, which contains the phone number
				number = (String) v.getTag();
				Log.d(TAG, "Clicked contact " + number);
				// Needs a DialerFragmentTab instance, since its service is read without a null
				// check.
				UConnectUtils.placeCallWithOptions(DialerFragmentTab
						.getInstance().service, mContext, number);

			}
		});

		// AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
		// the first typed character.
		searchContact.setThreshold(0);
		searchContact.setAdapter(autoCompleteAdapter);

		searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				hideKeyboard();
				String number = "";
				// The suggestion view's tag holds the number to call.
				number = (String) v.getTag();

				UConnectUtils.placeCallWithOptions(DialerFragmentTab
						.getInstance().service, mContext, number);

			}
		});

		img = (ImageView) findViewById(R.id.avatar);
		callSmsLabel = (TextView) findViewById(R.id.smsLabel);
		name = (TextView) findViewById(R.id.name);
		callIcon = (ImageButton) findViewById(R.id.call_icon);

		final ImageButton msgIcon = (ImageButton) findViewById(R.id.messageButton);

		callIcon.setOnClickListener(this);
		msgIcon.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.call_icon:
			// The tag is set only when a contact picture is tapped, so these buttons depend on
			// that tap having happened.
			String phNumber = callIcon.getTag().toString();
			if (phNumber != null && !phNumber.isEmpty()) {
				UConnectUtils.placeCallWithOptions(DialerFragmentTab
						.getInstance().service, mContext, phNumber);
			}

			break;

		case R.id.messageButton:
			phNumber = callIcon.getTag().toString();

			if (phNumber != null && !phNumber.isEmpty()) {
				if (DialerFragmentTab.getInstance() != null) {
					DialerFragmentTab.getInstance()
							.replaceDialerWithSms(true, phNumber);
				}

			}
			break;

		case R.id.searchdel:
			// Emptying the text fires onTextChanged, which hides this clear button.
			searchContact.setText("");
			break;

		}

	}

	private void hideKeyboard() {
		// Hide the keyboard when a contact is clicked
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, as that field is what holds the keyboard.
		imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
	}

	/**
	 * Decodes the contact photo stream. When that yields null, as it does for a missing photo, the
	 * default resource's bitmap is used, which must be a BitmapDrawable.
	 */
	public Bitmap getContactPhoto(Context context, Uri uri,
			Integer defaultResource) {
		Bitmap photo = null;
		InputStream inputStream = ContactsContract.Contacts
				.openContactPhotoInputStream(context.getContentResolver(), uri);
		photo = BitmapFactory.decodeStream(inputStream);
		if (photo == null) {
			BitmapDrawable drawableBitmap = (BitmapDrawable) context
					.getResources().getDrawable(defaultResource);
			if (drawableBitmap != null) {
				photo = drawableBitmap.getBitmap();
			}
		}
		return photo;
	}

	/**
	 * Implements SectionIndexer by delegating to an AlphabetIndexer, so the list can jump by
	 * initial letter.
	 */
	public class ContactAdapter extends SimpleCursorAdapter implements
			SectionIndexer {

		private AlphabetIndexer alphaIndexer;

		public ContactAdapter(Context context, Cursor c) {
			super(context, R.layout.contact_tab_list_item, c, new String[] {},
					new int[] {}, FLAG_REGISTER_CONTENT_OBSERVER);

			// AlphabetIndexer needs the cursor sorted by this column to find section starts; its
			// sections are the 26 letters A to Z.
			alphaIndexer = new AlphabetIndexer(c, ContactsWrapper.getInstance()
					.getContactIndexableColumnIndex(c),
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		@Override
		public void bindView(View view, final Context context,
				final Cursor cursor) {
			super.bindView(view, context, cursor);
			// Row contents and tags are bound by ContactsWrapper, not by the base class, whose
			// mappings are empty.
			ContactsWrapper.getInstance().bindContactPhoneView(view, context,
					cursor);
			view.findViewById(R.id.contact_picture).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {

							findViewById(R.id.contacts_tab).setVisibility(
									View.GONE);
							findViewById(R.id.contacts_details).setVisibility(
									View.VISIBLE);
							// Tag parts are separated by " - "; the third part is the photo URI
							String tag = v.getTag().toString();
							// A tag "x - y - z" gives parts [x, y, z]. A tag with fewer than three
							// parts makes parts[2] throw ArrayIndexOutOfBoundsException.
							String parts[] = tag.split(" - ");

							Uri myUri = Uri.parse(parts[2]);
							Bitmap bitmap = getContactPhoto(context, myUri,
									R.drawable.ic_contact_picture);

							img.setImageBitmap(bitmap);
							callSmsLabel.setText(parts[1]);
							name.setText(parts[0]);
							callIcon.setTag(parts[1]);
							// Shows the dialer's back button so the user can leave the details
							// pane.
							DialerFragmentTab.getParentView()
									.findViewById(R.id.back_btn)
									.setVisibility(View.VISIBLE);

						}

					});
		}

		/**
		 * Index lookups are delegated unchanged to the AlphabetIndexer.
		 */
		public int getPositionForSection(int section) {
			return alphaIndexer.getPositionForSection(section);
		}

		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
	}
	
}
