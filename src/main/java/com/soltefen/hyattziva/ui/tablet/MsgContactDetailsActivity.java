/*
 * Shows a contact picker as a window scaled to the screen size, listing phone contacts from a
 * cursor, with an autocomplete search box above the list. Tapping a list row or a dropdown
 * suggestion, or pressing OK, writes a number to default shared preferences under the cont_num
 * string key and closes the activity. Cancel closes it without writing anything. The row listeners
 * read the number as a String from the clicked view's tag. NewMessageFragmentTab reads and clears
 * that key in its onResume.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.model.phone.Contacts;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsAutocompleteAdapter;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsWrapper;

import java.util.List;

public class MsgContactDetailsActivity extends Activity implements
        View.OnClickListener {

    private ListView listView;
    private ContactAdapter contAdapter;

    private static final String SORT_ORDER = "lower(display_name) ASC";
    private Button cancel, ok;
    private List<Contacts> cList;
    private AutoCompleteTextView searchContact;
    private ContactsAutocompleteAdapter autoCompleteAdapter;

    /**
     * Static, so every instance shares it, and each onCreate reassigns it to the application's
     * default preferences.
     */
    private static SharedPreferences mPref;
    private ImageButton searchDel;
    private static final String TAG = MsgContactDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_msg_tab);
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window keeps 82% of the screen height and 38% of the width, and the cast truncates:
        // an 800 by 1280 display gives a window 656 tall and 486 wide.
        wlp.height = (int) (height * .82f);
        wlp.width = (int) (width * .38f);
        window.setAttributes(wlp);
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        listView = (ListView) findViewById(R.id.listview_contacts);

        autoCompleteAdapter = new ContactsAutocompleteAdapter(getApplicationContext());

        // The same cursor feeds both the list adapter and its AlphabetIndexer, so the section
        // positions match the rows shown.
        Cursor c = ContactsWrapper.getInstance().getContactsPhones(getApplicationContext());
        contAdapter = new ContactAdapter(this, c);
        listView.setAdapter(contAdapter);

        searchContact = (AutoCompleteTextView) findViewById(R.id.search_contact);
        cancel = (Button) findViewById(R.id.cancel_button);
        ok = (Button) findViewById(R.id.ok_btn);


        searchDel = (ImageButton) findViewById(R.id.searchdel);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        searchDel.setOnClickListener(this);

        listView.setTextFilterEnabled(true);
        if (UCConstants.REQUIRED_CUSTOM_FONT) {
            FontUtils.setTextViewFont(searchContact, this);
            FontUtils.setTextViewFont(cancel, this);
            FontUtils.setTextViewFont(ok, this);
        }
        searchContact.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button appears only while the search box has text, and hides again
                // once it is emptied.
                if (searchContact.getText().length() > 0)
                    searchDel.setVisibility(View.VISIBLE);
                else
                    searchDel.setVisibility(View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                hideKeyboard();
                // The tag set on each bound row is cast to String, so a tag of any other type
                // throws here.
                String number = (String) (v).getTag();
                SharedPreferences.Editor edit = mPref.edit();
                edit.putString(getString(R.string.cont_num),

                        number);
                // commit writes synchronously, so the value is stored before finish() returns
                // control to the screen below, which reads it in onResume.
                edit.commit();
                Log.i(TAG, "clicked Contact: " + number);

                finish();
            }

        });
        // AutoCompleteTextView treats a threshold at or below zero as one, so suggestions start
        // after the first typed character.
        searchContact.setThreshold(0);
        searchContact.setAdapter(autoCompleteAdapter);
        searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                hideKeyboard();
                // Same hand-off as the list click, but the tag comes from the autocomplete
                // dropdown row.
                String number = (String) (v).getTag();
                SharedPreferences.Editor edit = mPref.edit();
                edit.putString(getString(R.string.cont_num),

                        number);
                edit.commit();
                System.out.println("clicked Contact: "
                        + number);

                finish();
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.searchdel:
                searchContact.setText("");
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.ok_btn:
                // OK stores the raw typed text, even when it is empty. NewMessageFragmentTab
                // ignores an empty value because it checks TextUtils.isEmpty first.
                String number = searchContact.getText().toString();
                SharedPreferences.Editor edit = mPref.edit();
                edit.putString(getString(R.string.cont_num),

                        number);
                edit.commit();

                finish();
                break;
        }

    }

    /**
     * Uses the search box's window token, which is valid for any view in this window.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
    }

    /**
     * Clears the buffer before inserting, so the search text ends up holding only the given digit.
     */
    private void insertDigit(String digit) {
        Editable text = searchContact.getText();

        text.clear();
        text.insert(searchContact.getSelectionStart(), digit);
    }

    /**
     * The from and to mappings are empty, so super.bindView maps no columns and ContactsWrapper
     * fills each row. Fast-scroll sections come from an AlphabetIndexer.
     */
    private class ContactAdapter extends SimpleCursorAdapter implements
            SectionIndexer {

        private AlphabetIndexer alphaIndexer;

        public ContactAdapter(Context context, Cursor c) {

            super(context, R.layout.contact_phone_list_item, c, new String[]{}, new int[]{});

            // The alphabet has 27 sections: a leading space, then A to Z. Section 0 covers names
            // that sort before A, and getPositionForSection(1) gives the first row starting with
            // A. The indexer assumes the cursor is sorted on the indexed column.
            alphaIndexer = new AlphabetIndexer(c, ContactsWrapper.getInstance().getContactIndexableColumnIndex(c), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            ContactsWrapper.getInstance().bindContactPhoneView(view, context,cursor);
        }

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
