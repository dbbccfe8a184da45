/*
 * Shows the app's stored call logs in a list, lets a swiped row be deleted or restored, and opens
 * a details pane for one number. The constructor inflates the layout, binds CallHistoryAdapter to
 * every log from DatabaseHandler and wires the buttons. updateView reloads that cursor whenever
 * logs change. Tapping a row's picture hides the list, shows the details pane, stores the number
 * in callIcon's tag and fills a second list through CallLogHistoryAdapter. onClick and
 * updateCallLogView read that tag, so a picture tap must come before them.
 */
package com.soltefen.hyattziva.ui.dialpad.tablet;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.model.phone.CallHistory;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.SwipeDismissListViewTouchListener;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Handles clicks for the details pane's call, message and avatar buttons itself through onClick.
 */
public class CallHistoryTab extends LinearLayout implements View.OnClickListener {

    public ListView listView;
    private TextView callSmsLabel;
    private ImageButton callIcon;
    private Context mContext;
    private TextView txtView;
    private CallHistoryAdapter callHistoryAdapter;

    private static final String TAG = CallHistoryTab.class.getSimpleName();
    /**
     * Assigned in the constructor, so it holds the last CallHistoryTab built and stays null until
     * one is built; getInstance returns it as is.
     */
    private static CallHistoryTab instance;

    public static CallHistoryTab getInstance() {
        return instance;
    }

    public CallHistoryTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.history_tab_main, this, true);
        TextView historyTitle;
        txtView = (TextView) findViewById(R.id.call_hist);
        historyTitle = (TextView) findViewById(R.id.textView1);
        listView = (ListView) findViewById(R.id.hlistview);

        Cursor cur = getCursor();

        callHistoryAdapter = new CallHistoryAdapter(mContext, R.layout.history_row_tab, cur);
        listView.setAdapter(callHistoryAdapter);
        // Swipe-to-delete is only wired on Honeycomb (API 11) and later, so older devices get rows
        // without the undo/delete layout ever appearing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addSwipeListener();
        }
        // Replaces the cursor just handed to the adapter with a fresh one; changeCursor closes the
        // cursor it replaces.
        updateView();
        callSmsLabel = (TextView) findViewById(R.id.smsLabel);
        callIcon = (ImageButton) findViewById(R.id.call_icon);
        final ImageButton msgIcon = (ImageButton) findViewById(R.id.messageButton);
        // The details pane's list, filled only when a row picture is tapped.
        callLogListview = (ListView) findViewById(R.id.calllog_listview);
        final RelativeLayout addToContacts = (RelativeLayout) findViewById(R.id.avatar);
        callIcon.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        addToContacts.setOnClickListener(this);
        if (UCConstants.REQUIRED_CUSTOM_FONT) {
            FontUtils.setTextViewFont(txtView, mContext);
            FontUtils.setTextViewFont(historyTitle, mContext);
            FontUtils.setTextViewFont(callSmsLabel, mContext);
        }

    }

    /**
     * A swipe never removes a row: the callbacks only swap the swiped row into its undo/delete
     * state, and the actual delete waits for the button wired in addSwipeControls.
     */
    public void addSwipeListener() {

        final SwipeDismissListViewTouchListener swipeDismissTouchListener = new SwipeDismissListViewTouchListener(listView,

        new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {
                // The position is saved here so onDismiss can find the same row; returning true
                // lets every row be swiped.
                childPosition = position;
                return true;
            }

            int childPosition;

            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {

                Log.e(TAG, "onDismiss:");
                // A null child means the row is no longer shown, so nothing is swapped.
                View v = listView.getChildAt(childPosition - listView.getFirstVisiblePosition());
                if (v != null) {
                    ((LinearLayout) v.findViewById(R.id.callinitial_layout)).setVisibility(View.GONE);
                    ((RelativeLayout) v.findViewById(R.id.calldelete_layout)).setVisibility(View.VISIBLE);
                }

            }
        });

        // Every touch on the list goes to the swipe helper, and its return value decides whether
        // the event is consumed.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeDismissTouchListener.onTouch(v, event);
            }
        });

        // The helper also receives the list's scroll events through a scroll listener it builds.
        listView.setOnScrollListener(swipeDismissTouchListener.makeScrollListener());

    }

    /**
     * Returns every stored log; the adapter takes ownership once the cursor is passed to it or to
     * changeCursor.
     */
    private Cursor getCursor() {
        return DatabaseHandler.getInstance(mContext).getAllLogs();
    }

    /**
     * Returns only the logs for one number, for the details pane.
     */
    private Cursor getCallLogCursor(String number) {
        return DatabaseHandler.getInstance(mContext).getCallLogsByNumber(number);
    }

    /**
     * Cancels only the notification posted with id 0 by this app, and marks the missed calls read.
     */
    public void clearCallNotifications() {
        Log.i(TAG, "clearCallNotifications ");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        DatabaseHandler.getInstance(mContext).updateCallHistoryToRead();
    }

    public void updateView() {
        Log.i(TAG, " updateCallView ");
        Cursor cur = getCursor();
        callHistoryAdapter.changeCursor(cur);
        callHistoryAdapter.notifyDataSetChanged();
    }

    private ListView callLogListview;
    public boolean firstTime = true;
    private CallLogHistoryAdapter callLogHistoryAdapter;

    /**
     * The number comes from callIcon's tag and the adapter is created on a picture tap, so this
     * must run after one.
     */
    public void updateCallLogView() {
        Log.i(TAG, " updateCallLogView ");
        String phNumber = callIcon.getTag().toString();
        Cursor cur = getCallLogCursor(phNumber);
        callLogHistoryAdapter.changeCursor(cur);
        callLogHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Caches a row's views and the cursor's column indexes, computed once in newView and reused by
     * bindView each time the row is recycled.
     */
    static class ViewHolder {
        TextView mContactName;
        ImageButton callButton;
        TextView mNumber;
        TextView mDate;
        LinearLayout initial, callDetails;
        QuickContactBadge contactPicture;
        ImageView callType;

        /**
         * Filled from getColumnIndex, which gives -1 when the cursor lacks that column.
         */
        Integer indexNumber;
        Integer indexType;
        Integer indexDate;
    }

    /**
     * Passes empty from/to arrays, so the base class maps no columns and bindView does all binding
     * by hand.
     */
    public class CallHistoryAdapter extends SimpleCursorAdapter {

        int layout;

        public CallHistoryAdapter(Context context, int layout, Cursor c) {
            // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content change
            // notifications.
            super(context, layout, c, new String[] {}, new int[] {}, FLAG_REGISTER_CONTENT_OBSERVER);
            this.layout = layout;
        }

        @Override
        public void bindView(View v, final Context ctx, Cursor callCursor) {
            super.bindView(v, ctx, callCursor);

            ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.VIEW_HOLDER_ID);

            Long contactId = null;
            final CallHistory call = new CallHistory();
            // Uses the indexes cached in newView rather than looking up the columns on every bind.
            final String phNumber = callCursor.getString(viewHolder.indexNumber);
            int call_type = callCursor.getInt(viewHolder.indexType);
            String callDate = callCursor.getString(viewHolder.indexDate);

            if (phNumber != null) {
                // Result has the form "name:contactId"
                String tmp = UConnectUtils.getNameAndIdFromNumber(ctx, phNumber);
                // For a result of "Ann:42" the parts are ["Ann", "42"], giving name Ann and
                // contactId 42; a second part that isn't a number makes Long.valueOf throw
                // NumberFormatException.
                String[] details = tmp.split(":");
                call.setName(details[0]);
                contactId = Long.valueOf(details[1]);
            }

            call.setNumber(phNumber);
            call.setcallType(call_type);
            call.setDate(callDate);

            if (UCConstants.REQUIRED_CUSTOM_FONT) {
                FontUtils.setTextViewFont(viewHolder.mNumber, ctx);
                FontUtils.setTextViewFont(viewHolder.mContactName, ctx);
                FontUtils.setTextViewFont(viewHolder.mDate, ctx);
            }

            // With a null number there is no contact id, so no photo is loaded here.
            if (contactId != null && mContext != null) {

                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                // Falls back to the ic_contact_picture drawable when the contact has no photo.
                Bitmap bitmap = getContactPhoto(mContext, uri, R.drawable.ic_contact_picture);

                viewHolder.contactPicture.setImageBitmap(bitmap);
            }
           
            viewHolder.mContactName.setText(call.getName());
            viewHolder.mNumber.setText(phNumber);
            viewHolder.mDate.setText(callDate);
            
            // Because mNumber was just set to phNumber, the tag reads "number-number", e.g.
            // "5551234-5551234". The ViewHolder is stored under the R.id.VIEW_HOLDER_ID key, so
            // this plain tag does not overwrite it.
            v.setTag(phNumber + "-" + viewHolder.mNumber.getText().toString());

            // A type other than incoming, outgoing or missed leaves the icon's background as it
            // was.
            if (call.getcallType() == CallLog.Calls.INCOMING_TYPE) {
                viewHolder.callType.setBackgroundResource(R.drawable.ic_call_incomming);
            } else if (call.getcallType() == CallLog.Calls.OUTGOING_TYPE) {
                viewHolder.callType.setBackgroundResource(R.drawable.ic_call_outgoing);
            } else if (call.getcallType() == CallLog.Calls.MISSED_TYPE) {
                viewHolder.callType.setBackgroundResource(R.drawable.ic_call_missed);
            }

            // Placing the call uses DialerFragmentTab's service, so a DialerFragmentTab instance
            // must exist when the button is tapped.
            viewHolder.callButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    UConnectUtils.placeCallWithOptions(DialerFragmentTab.getInstance().service, mContext, phNumber);
                    Log.i(TAG, " Number" + phNumber);

                }
            });
            viewHolder.contactPicture.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {           	

                // Swaps this view's list for its details pane, and the dialer's back button is
                // shown below to allow returning.
                findViewById(R.id.history_tab).setVisibility(View.GONE);
                findViewById(R.id.history_details).setVisibility(View.VISIBLE);
                callSmsLabel.setText(call.getNumber());

                // A number with no contact name gets the "Add to Contacts" label instead.
                if (call.getName() == null || call.getName().isEmpty()) {
                    viewHolder.mNumber.setText("Add to Contacts");

                } else {
                    viewHolder.mNumber.setText(call.getName());
                }

                // This tag is the one shared value the call, message and avatar buttons and
                // updateCallLogView read.
                callIcon.setTag(call.getNumber());
                if (DialerFragmentTab.getInstance() != null) {
                    DialerFragmentTab.getInstance().showHistoryBack(true);

                }
                Cursor cur = getCallLogCursor(call.getNumber());
                // A new adapter is built on every tap, replacing the previous details list.
                callLogHistoryAdapter = new CallLogHistoryAdapter(mContext, R.layout.calllog_list_tab, cur);
                callLogListview.setAdapter(callLogHistoryAdapter);
                
                }

            });           


            // Listeners are rewired on every bind because recycled rows must point at the call now
            // shown.
            addSwipeControls(v, viewHolder.initial, call);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Not attached here (false) because the ListView attaches the row itself.
            View v = inflater.inflate(layout, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mContactName = (TextView) v.findViewById(R.id.tab_callerid);
            viewHolder.callButton = (ImageButton) v.findViewById(R.id.call_img_tab);
            viewHolder.mNumber = (TextView) v.findViewById(R.id.type);
            viewHolder.mDate = (TextView) v.findViewById(R.id.date);
            viewHolder.initial = (LinearLayout) v.findViewById(R.id.callinitial_layout);
            viewHolder.callDetails = (LinearLayout) v.findViewById(R.id.getDetails);
            viewHolder.contactPicture = (QuickContactBadge) v.findViewById(R.id.contact_picture);
            viewHolder.callType = (ImageView) v.findViewById(R.id.call_type_img);
            // Column indexes are resolved once per inflated row, on the assumption that every
            // cursor given to this adapter has the same columns.
            viewHolder.indexNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            viewHolder.indexType = cursor.getColumnIndex(CallLog.Calls.TYPE);
            viewHolder.indexDate = cursor.getColumnIndex(CallLog.Calls.DATE);
            v.setTag(R.id.VIEW_HOLDER_ID, viewHolder);
            return v;
        }

    }

    /**
     * Unlike CallHistoryAdapter, looks up column indexes and views on every bind instead of
     * caching them.
     */
    public class CallLogHistoryAdapter extends SimpleCursorAdapter {
        public CallLogHistoryAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c, new String[] {}, new int[] {}, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public void bindView(View v, Context ctx, Cursor callCursor) {
            super.bindView(v, ctx, callCursor);

            int number = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = callCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = callCursor.getColumnIndex(CallLog.Calls.DATE);

            final CallHistory call = new CallHistory();
            String phNumber = callCursor.getString(number);
            int call_type = callCursor.getInt(type);
            String callDate = callCursor.getString(date);

            call.setNumber(phNumber);
            call.setcallType(call_type);
            call.setDate(callDate);
            ImageView callType = (ImageView) v.findViewById(R.id.call_type);
            TextView cDate = (TextView) v.findViewById(R.id.date);
            TextView cDuration = (TextView) v.findViewById(R.id.duration);
            TextView callTypeText = (TextView) v.findViewById(R.id.call_type_text);
            
            if (UCConstants.REQUIRED_CUSTOM_FONT) {
          	  FontUtils.setTextViewFont(cDate, ctx);
          	  FontUtils.setTextViewFont(cDuration, ctx);
          	  FontUtils.setTextViewFont(callTypeText, ctx);
            }

            cDate.setText(callDate);
            // Duration is always shown blank.
            cDuration.setText("");

            // Types outside the three handled leave both the icon and the label text unchanged
            // from the recycled view.
            if (call.getcallType() == CallLog.Calls.INCOMING_TYPE) {
                callType.setBackgroundResource(R.drawable.ic_call_incomming);
                callTypeText.setText("INCOMING_CALL");
            } else if (call.getcallType() == CallLog.Calls.OUTGOING_TYPE) {
                callType.setBackgroundResource(R.drawable.ic_call_outgoing);
                callTypeText.setText("OUTGOING_CALL");
            } else if (call.getcallType() == CallLog.Calls.MISSED_TYPE) {
                callType.setBackgroundResource(R.drawable.ic_call_missed);
                callTypeText.setText("MISSED_CALL");
            }

        }

    }

    /**
     * Gives a row's undo/delete layout its behaviour: undo only restores the normal content, while
     * delete removes logs by the call's date.
     */
    private void addSwipeControls(View v, final LinearLayout initial, final CallHistory call) {
        final RelativeLayout delete = (RelativeLayout) v.findViewById(R.id.calldelete_layout);
        Button undoBtn = (Button) v.findViewById(R.id.callundo);
        Button delBtn = (Button) v.findViewById(R.id.calldelete);
        undoBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                initial.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);

            }
        });
        delBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // A null date skips the delete, but the list is still refreshed and the row
                // restored.
                if (call.getDate() != null) {
                    DatabaseHandler.getInstance(mContext).deleteCallLogs(call.getDate());
                }
                // Re-querying drops the deleted row. Visibility is then reset so the recycled view
                // doesn't keep showing the delete layout.
                updateView();
                initial.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Every case reads callIcon's tag, which is set only when a history row's picture is tapped.
     */
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.call_icon:
            String phNumber = callIcon.getTag().toString();
            if (phNumber != null && !phNumber.isEmpty()) {
                // Needs a DialerFragmentTab instance, since its service is read without a null
                // check.
                UConnectUtils.placeCallWithOptions(DialerFragmentTab.getInstance().service, mContext, phNumber);
            }

            break;

        case R.id.messageButton:
            phNumber = callIcon.getTag().toString();

            if (phNumber != null && !phNumber.isEmpty()) {
                if (DialerFragmentTab.getInstance() != null) {
                    DialerFragmentTab.getInstance().replaceDialerWithSms(true, phNumber);
                }

            }
            break;   


        case R.id.avatar :
         phNumber = callIcon.getTag().toString();
          // ACTION_INSERT with the RawContacts type asks the contacts app to create a contact
          // prefilled with this number.
          Intent   intent = new Intent(Intent.ACTION_INSERT);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phNumber);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            mContext.startActivity(intent);
            break;

        }
       

    }

    /**
     * Decodes the contact photo stream. When that yields null, as it does when no photo exists,
     * the default resource's bitmap is used. That resource must be a BitmapDrawable or the cast
     * throws.
     */
    public Bitmap getContactPhoto(Context context, Uri uri, Integer defaultResource) {
        Bitmap photo = null;
        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        photo = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to close the photo stream", e);
        }
        if (photo == null) {
            BitmapDrawable drawableBitmap = (BitmapDrawable) context.getResources().getDrawable(defaultResource);
            if (drawableBitmap != null) {
                photo = drawableBitmap.getBitmap();
            }
        }
        return photo;
    }
}
