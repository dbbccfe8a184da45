package com.soltefen.hyattziva.utils.contacts.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.soltefen.hyattziva.R;

/**
 * Suggestions for a number field: the contacts' phones whose name or number holds the typed text.
 * Each suggestion row's tag is its number, and picking one puts the number in the field.
 */
public class ContactsAutocompleteAdapter extends CursorAdapter {

	private final Context mContext;

	public ContactsAutocompleteAdapter(Context context) {
		super(context, null, 0);
		mContext = context;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String like = "%" + (constraint == null ? "" : constraint.toString()) + "%";
		return mContext.getContentResolver().query(Phone.CONTENT_URI,
				ContactsWrapper.PHONES_PROJECTION,
				Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?",
				new String[] { like, like }, ContactsWrapper.PHONES_SORT);
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.contact_phone_list_item, parent,
				false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactsWrapper.getInstance().bindContactPhoneView(view, context, cursor);
	}
}
