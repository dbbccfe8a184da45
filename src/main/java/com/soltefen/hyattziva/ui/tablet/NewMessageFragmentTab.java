/*
 * Builds the new-message screen: a recipient field with contact autocomplete, a message field, a
 * contacts button and a send button. While attached, it binds the host MainActivityTab to
 * SipService and keeps the remote interface for sending. A recipient can also come from
 * MsgContactDetailsActivity, which stores a number under the cont_num preference key; onResume
 * copies that number into the field and clears the key. Sending saves the normalized number and
 * message to preferences. It calls the service only if the number and message are non-empty, the
 * number is numeric, and the service is connected; on success, SendMessageTab replaces the msgFrag
 * container.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.dialpad.tablet.SendMessageTab;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.MyWuSdkUtils;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.soltefen.hyattziva.utils.contacts.phone.ContactsAutocompleteAdapter;

/**
 * Defines the new message screen.
 */
public class NewMessageFragmentTab extends Fragment implements View.OnClickListener {

    private ImageButton contacts;
    private Button send;
    private EditText chatMsg;
    private SharedPreferences.Editor editor;
    /**
     * The host is cast to MainActivityTab in onAttach, so attaching to any other activity throws
     * ClassCastException.
     */
    private MainActivityTab activity;
    /**
     * Stays null until onServiceConnected, and again after a disconnect or detach; sendNewMsg
     * checks it before each use.
     */
    private ISipService service;
    public AutoCompleteTextView searchTxt;
    private ContactsAutocompleteAdapter autoCompleteAdapter;
    private static SharedPreferences mPref;
    private static final String TAG = NewMessageFragmentTab.class.getSimpleName();

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (MainActivityTab) activity;
        // Binds on the activity with this connection object, which onDetach must pass back to
        // unbindService.
        this.activity.bindService(new Intent(getActivity(), SipService.class), connection, Context.BIND_AUTO_CREATE);

    }

    public void onDetach() {
        super.onDetach();
        // Unbinding has to happen before the activity reference is cleared on the next line.
        activity.unbindService(connection);
        activity = null;
        service = null;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // Get the remote SIP Service operation instance
            service = ISipService.Stub.asInterface(binder);


        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            service = null;

        }


    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getHeight();
        getActivity().setTheme(android.R.style.Theme_Holo_Light);
        View v = inflater.inflate(R.layout.sendmsgscreen_tab, container, false);
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = mPref.edit();

        send = (Button) v.findViewById(R.id.send_new_message);
        contacts = (ImageButton) v.findViewById(R.id.search_contbtn);
        searchTxt = (AutoCompleteTextView) v.findViewById(R.id.edit_txt);
        chatMsg = (EditText) v.findViewById(R.id.new_chat_msg);
        searchTxt.setText("");

        if (UCConstants.REQUIRED_CUSTOM_FONT) {

            FontUtils.setTextViewFont(searchTxt, getActivity());
            FontUtils.setTextViewFont(chatMsg, getActivity());
            FontUtils.setTextViewFont(send, getActivity());
        }
        chatMsg.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean callHandled = false;
                // Acts only on ACTION_DOWN, so one Enter press sends once rather than on both the
                // down and the up event. Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendNewMsg();
                    callHandled = true;

                }
                return callHandled;
            }
        });


        searchTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // In the recipient field, Enter moves focus to the message field instead of
                    // inserting text.
                    searchTxt.clearFocus();
                    chatMsg.requestFocus();

                    return true;
                }
                return false;
            }
        });
        autoCompleteAdapter = new ContactsAutocompleteAdapter(getActivity());
        searchTxt.setAdapter(autoCompleteAdapter);
        searchTxt.setThreshold(0);
        searchTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                hideSoftKeyboard();

                // The dropdown row's tag is stored under cont_num, so the next onResume writes it
                // into the field and then clears the key.
                String number = (String) (v).getTag();
                SharedPreferences.Editor edit = mPref.edit();
                edit.putString(getString(R.string.cont_num),
                        number);
                edit.commit();


                System.out.println("clicked Contact: "
                        + number);


            }
        });

        chatMsg.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean callHandled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendNewMsg();
                    callHandled = true;

                }
                return callHandled;
            }
        });

        contacts.setOnClickListener(this);
        send.setOnClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search_contbtn:

                try {
                    // Results return through shared preferences rather than an activity result;
                    // onResume picks up the chosen number.
                    startActivity(new Intent(getActivity(),
                            MsgContactDetailsActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.send_new_message:
                sendNewMsg();

                break;
            default:
                break;
        }

    }

    private void sendNewMsg() {
        String msg = chatMsg.getText().toString();
        String sendTo = searchTxt.getText().toString();
        sendTo = MyWuSdkUtils.getValidFormatNumber(sendTo);
        // The number and message are saved before validation, so even a send that is refused
        // leaves them in preferences.
        editor.putString(getString(R.string.cont_num), sendTo);

        editor.putString(getString(R.string.original_num), sendTo);
        editor.putString("msg", msg);
        editor.commit();

        // Strips visual separators, so "+1 (555) 010-2000" becomes "+15550102000" before the
        // numeric check.
        sendTo = PhoneNumberUtils.stripSeparators(sendTo);
        // If any condition fails, the method returns without sending or showing anything.
        if (!TextUtils
                .isEmpty(sendTo)
                && UConnectUtils.isNumber(sendTo) && !TextUtils.isEmpty(msg) && service != null) {

            try {
                service.sendMessage(msg, sendTo, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID);
                searchTxt.getText().clear();

                hideSoftKeyboard();


                // Overwrites the earlier entries with the separator-free number and the message.
                editor.putString(getString(R.string.cont_num), sendTo);
                editor.putString("msg", msg);
                editor.commit();

                SendMessageTab sendMessageTab = new SendMessageTab();

                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                // The top back-stack entry is popped, then SendMessageTab replaces msgFrag. The
                // replacement itself is not added to the back stack.
                getFragmentManager().popBackStack();
                transaction.replace(R.id.msgFrag, sendMessageTab);
                transaction.commit();
            } catch (RemoteException e) {

                // If the remote call throws, nothing after it runs, so the recipient field keeps
                // its text.
                Log.e(TAG,
                        "Not able to send message");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The number the picker left behind; clearing the key below means each pick is applied
        // only once.
        String number = mPref.getString(
                getString(R.string.cont_num),
                "");
        Log.i(TAG,"onResume====");
        if (!TextUtils.isEmpty(number)) {
            searchTxt.setText(number);
            Log.e(TAG, " onResume Number: "
                    + searchTxt.getText().toString());
            editor.putString(getString(R.string.cont_num), "");
            editor.commit();
            number = UConnectUtils
                    .formateNumber(number);

            if (!TextUtils.isEmpty(number)
                    && !UConnectUtils
                    .isNumber(number)) {
            }
        }
    }

    /**
     * Calls getActivity(), so it works only while the fragment is attached.
     */
    public void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
    }
}
