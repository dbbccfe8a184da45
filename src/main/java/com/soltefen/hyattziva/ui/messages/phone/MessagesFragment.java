/*
 * Shows the stored SMS log as a list and lets the user open a conversation, compose a new message,
 * add a sender to contacts, and delete logs either in bulk through an edit mode or one row at a
 * time by swiping. GetSMSHistory reads the log from DatabaseHandler off the UI thread and, when it
 * completes, swaps the result into mList, which the MessagesList adapter reads from. The editClick
 * and cancelClick flags, together with selectedNumbers, carry edit-mode state between the header
 * buttons, the adapter's getView and the delete confirmation. onResume resets that state and
 * reloads the list, so each return to the screen starts outside edit mode with fresh data.
 */
package com.soltefen.hyattziva.ui.messages.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.model.phone.Message;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.SwipeDismissListViewTouchListener;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Messages fragment.
 */
@SuppressLint("NewApi")
public class MessagesFragment extends Fragment {

    private String TAG = "MessagesFragment";

    /**
     * Adapter over mList, created once per view in onCreateView and set on the ListView again
     * whenever the list is reloaded or edit mode starts.
     */
    private MessagesList messageAdapter;
    private ListView listView;
    /**
     * Backing data for the adapter, replaced as a whole in GetSMSHistory.onPostExecute. Click
     * handlers index it by adapter position, so its order must match what the list shows.
     */
    private List<Message> mList = new ArrayList<Message>();
    private TextView txtView;
    private ImageButton compose, delBtn;
    private Button editBtn, cancelBtn;
    /**
     * editClick makes getView show checkboxes, and cancelClick makes it hide them and uncheck each
     * message it binds. The edit and cancel buttons set them as opposites, and onResume and a
     * confirmed delete clear both.
     */
    private boolean editClick;
    private boolean cancelClick;
    /**
     * Phone numbers of the checked rows. Because it is a set, two checked messages from the same
     * number count once, and deletion goes by number, so every log for that number is removed.
     */
    private Set<String> selectedNumbers = new HashSet<String>();
    private MainActivityPhone activity;
    private LinearLayout msgComnHeader;
    private SharedPreferences mPref;

    /**
     * The fragment whose view was most recently created, exposed through getInstance. It is set in
     * onCreateView, not in the constructor, so it stays null until a view has been built.
     */
    private static MessagesFragment instance;

    public static MessagesFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivityPhone or this cast throws ClassCastException. The
        // reference serves as the Context for DatabaseHandler and the toast, and it is dropped in
        // onDetach.
        this.activity = (MainActivityPhone) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = null;

        // With no container there is nowhere to attach the view, so nothing is inflated and none
        // of the fields or listeners below are set.
        if (container == null) {
            return null;
        } else {

            // Marks the messages screen as showing; onPause and onDestroy set it back to false.
            UConnectUtils.setNotified(true);
            v = inflater.inflate(R.layout.messages_phone, container, false);

            TextView msgHeader = (TextView) v.findViewById(R.id.msg_header);

            final LinearLayout msgPhone = (LinearLayout) v.findViewById(R.id.msg_bg);

            ViewTreeObserver vto = msgPhone.getViewTreeObserver();
            final View rootView = v;
            // Views have zero size until the first layout pass, and setMessageFragmentDrawables
            // decodes bitmaps at the measured widths and heights, so that work waits for this
            // callback.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                        // To remove listener based on android version
                        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            msgPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            msgPhone.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        setMessageFragmentDrawables(rootView);
                }
            });

            instance = this;
            mPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            msgComnHeader = (LinearLayout) v.findViewById(R.id.msg_comn_header);
            compose = (ImageButton) v.findViewById(R.id.compose_btn);
            editBtn = (Button) v.findViewById(R.id.edit_button);
            delBtn = (ImageButton) v.findViewById(R.id.remove_btn);
            cancelBtn = (Button) v.findViewById(R.id.cancel_butt);
            txtView = (TextView) v.findViewById(R.id.msg_hist);
            // The view starts outside edit mode, with only the compose and edit buttons visible.
            cancelBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);

            // The adapter's constructor also clears selectedNumbers.
            messageAdapter = new MessagesList(getActivity().getApplicationContext());

            listView = (ListView) v.findViewById(R.id.listview_message);

            if (UCConstants.REQUIRED_CUSTOM_FONT) {
                FontUtils.setTextViewFont(msgHeader, getActivity());
                FontUtils.setTextViewFont(editBtn, getActivity());
                FontUtils.setTextViewFont(cancelBtn, getActivity());
                FontUtils.setTextViewFont(txtView, getActivity());
            }

            // These need compose, editBtn, delBtn, cancelBtn and listView, which are looked up
            // above, so they must run after those lookups.
            addCallbackListeners();
            addSwipeListener();

        }

        return v;

    }


    private void addSwipeListener() {
    	// Swipe handling is attached only on Honeycomb and later; on older releases rows have no
    	// swipe behaviour.
    	if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

    	// Create a ListView-specific touch listener. ListViews are given special treatment because
        // by default they handle touches for their list items... i.e. they're in charge of drawing
        // the pressed state (the list selector), handling list item clicks, etc.
        final SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            // Position last passed to canDismiss, which onDismiss uses to find the
                            // swiped row.
                            int childPosition;

                            @Override
                            public boolean canDismiss(int position) {
                            	childPosition = position;
                            	// Every row may be swiped.
                            	return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                            	// getChildAt indexes only the visible children, so the adapter
                            	// position is offset by the first visible position. For example,
                            	// position 12 with item 10 first on screen gives child 2.
                            	final View v = listView.getChildAt(childPosition - listView.getFirstVisiblePosition());
                                final RelativeLayout intial = (RelativeLayout) v
                                		.findViewById(R.id.initial_layout);
                                final RelativeLayout delete_layout = (RelativeLayout) v
                                        .findViewById(R.id.delete_layout);

                                // The row is not removed here. Hiding the normal layout and
                                // showing the delete layout leaves the choice to the row's delete
                                // and undo buttons, which addSwipeController wires.
                                intial.setVisibility(View.GONE);
                                delete_layout.setVisibility(View.VISIBLE);
                            }
                        });

        listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The swipe listener's return value decides whether this touch counts as handled.
				return touchListener.onTouch(view, motionEvent);

			}
		});

        // The swipe listener also supplies the list's scroll listener, replacing any other scroll
        // listener on this ListView.
        listView.setOnScrollListener(touchListener.makeScrollListener());


      }
    }


    private void addCallbackListeners() {
        compose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);

                // Resets the stored contact number to an empty string, so a value written by the
                // item click handler is not left in place when NewMessageActivity opens.
                mPref.edit().putString(getString(R.string.cont_num), "").commit();
                startActivity(new Intent(getActivity(), NewMessageActivity.class));
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editClick = true;
                cancelClick = false;

                // With an empty list, the tap only sets the flags. The buttons stay as they are
                // and no checkboxes appear.
                if (mList.size() != 0) {
                    cancelBtn.setVisibility(View.VISIBLE);
                    delBtn.setVisibility(View.VISIBLE);

                    compose.setVisibility(View.GONE);
                    editBtn.setVisibility(View.GONE);
                    // Setting the adapter again and notifying it makes the visible rows rebind
                    // with editClick set, which shows their checkboxes.
                    listView.setAdapter(messageAdapter);
                    updateListView();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops the selection. cancelClick then makes each later bind of a row hide its
                // checkbox and clear that message's checked flag.
                selectedNumbers.clear();
                cancelClick = true;
                editClick = false;
                cancelBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);

                compose.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);
                updateListView();
            }
        });

        // to handle delete message
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is copied so the dialog works on a fixed list, even though
                // selectedNumbers is cleared after a confirmed delete.
                List<String> rList = new LinkedList<String>(selectedNumbers);
                mList.removeAll(rList);
                // An empty selection only shows a toast; nothing is deleted and edit mode stays
                // on.
                if (rList.size() > 0) {
                    showAlert(rList);
                } else {
                    Toast.makeText(activity,
                            "Please select atleast one message", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // to handle message listview item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {

                // pos indexes mList directly, which works because the adapter's positions are
                // mList's positions.
                Message msg = mList.get(pos);

                // The message's number and its original sender number are written with commit,
                // which writes synchronously, before SendMessage starts.
                SharedPreferences.Editor edit = mPref.edit();
                edit.putString(getString(R.string.cont_num), msg.getNumber());
                edit.putString(getString(R.string.original_num), msg.getOriginalNumber());
                edit.commit();

                Intent intent = new Intent(getActivity(), SendMessage.class);
                startActivity(intent);

            }
        });
    }


    private void setMessageFragmentDrawables(View v) {

        // StateListDrawable uses the first state set that matches, and an empty set matches
        // anything, so the pressed image must be added before the default one.
        StateListDrawable msgcomposeselector = new StateListDrawable();
        msgcomposeselector.addState(new int[] {android.R.attr.state_pressed},
                UConnectUtils.decodeBitmap(getResources(), R.drawable.compose_msg_hover, compose.getWidth(), compose.getHeight()));
        msgcomposeselector.addState(new int[] {},
                UConnectUtils.decodeBitmap(getResources(), R.drawable.compose_msg, compose.getWidth(), compose.getHeight()));

        // setBackground exists from API 16; older releases fall back to setBackgroundDrawable with
        // the same drawables.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            msgComnHeader.setBackground(UConnectUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, msgComnHeader.getWidth(),msgComnHeader.getHeight()));
            editBtn.setBackground(UConnectUtils.decodeBitmap(getResources(), R.drawable.edit, editBtn.getWidth(), editBtn.getHeight()));
            compose.setBackground(msgcomposeselector);
        } else {
            msgComnHeader.setBackgroundDrawable(UConnectUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, msgComnHeader.getWidth(), msgComnHeader.getHeight()));
            editBtn.setBackgroundDrawable(UConnectUtils.decodeBitmap(getResources(), R.drawable.edit, editBtn.getWidth(), editBtn.getHeight()));
            compose.setBackgroundDrawable(msgcomposeselector);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        UConnectUtils.setNotified(true);
        // Each return to the screen leaves edit mode and drops any selection, then reloads the log
        // in the background.
        editClick = false;
        cancelClick = false;
        selectedNumbers.clear();
        cancelBtn.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        compose.setVisibility(View.VISIBLE);
        editBtn.setVisibility(View.VISIBLE);

        GetSMSHistory getsmsHistory = new GetSMSHistory();
        getsmsHistory.execute("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UConnectUtils.setNotified(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        UConnectUtils.setNotified(false);
    }


    /**
     * Binds mList rows and wires each row's checkbox, contact icon and swipe delete and undo
     * buttons. It reads and writes the fragment's fields directly.
     */
    private class MessagesList extends BaseAdapter {

        private LayoutInflater inflater = null;
        private PhoneNumberFormattingTextWatcher digitFormater;

        public MessagesList(Context context) {
            selectedNumbers.clear();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A single formatter is shared by every row. As a TextWatcher, it reformats a view's
            // text as a phone number when that text changes.
            digitFormater = new PhoneNumberFormattingTextWatcher();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Message getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids do not stay with a message across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View vi = convertView;

            // Recycled rows reuse the ViewHolder stored under the VIEW_HOLDER_ID key. That key
            // keeps the holder separate from the plain tag, which holds the row position.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.message_row_phone, parent, false);

                holder = new ViewHolder();

                holder.mFrom = (TextView) vi.findViewById(R.id.msg_number);
                holder.mBody = (TextView) vi.findViewById(R.id.msg_body);
                holder.mDate = (TextView) vi.findViewById(R.id.msg_date);
                holder.cBox = (CheckBox) vi.findViewById(R.id.msg_checkbox);
                holder.linear = (LinearLayout) vi.findViewById(R.id.imgicon1);

                vi.setTag(R.id.VIEW_HOLDER_ID, holder);
            } else {
                holder = (ViewHolder) vi.getTag(R.id.VIEW_HOLDER_ID);
            }

            if (UCConstants.REQUIRED_CUSTOM_FONT) {
                FontUtils.setTextViewFont(holder.mFrom, getActivity());
                FontUtils.setTextViewFont(holder.mBody, getActivity());
                FontUtils.setTextViewFont(holder.mDate, getActivity());
            }

            if (mList != null && mList.size() > 0) {

                Message m = mList.get(position);

                if (m != null) {

                    // Positions are stored in tags so the click handlers created here look up the
                    // message at click time.
                    holder.cBox.setVisibility(View.GONE);
                    holder.cBox.setTag(position);
                    holder.linear.setTag(position);
                    vi.setTag(position);

                    // A resolved contact name is shown when there is one; otherwise the raw number
                    // is shown, passed through the formatter.
                    if(m.getUserName() != null && m.getUserName() != "") {
                        holder.mFrom.setText(m.getUserName());
                    } else {
                        holder.mFrom.addTextChangedListener(digitFormater);
                        holder.mFrom.setText(m.getNumber());
                    }

                    holder.mBody.setText(m.getMessage());
                    holder.mDate.setText(m.getDate());

                }
            }

            if (editClick) {
                holder.cBox.setVisibility(View.VISIBLE);
                // The checkbox takes the message's own checked flag rather than the recycled
                // view's state, so ticks do not move between rows as the list scrolls.
                holder.cBox.setChecked(mList.get(position).isChecked());
                cancelBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.VISIBLE);

                holder.cBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A toggle updates both the message's checked flag and selectedNumbers.
                        // The two must stay in step, because the delete button reads only the set.
                        int position = (Integer) v.getTag();
                        Message m = mList.get(position);

                        if (!m.isChecked()) {
                            selectedNumbers.add(m.getNumber());
                            m.setChecked(true);
                        } else {
                            selectedNumbers.remove(m.getNumber());
                            m.setChecked(false);
                        }
                    }
                });
            }

            // cancelClick stays set until the edit button, onResume or a confirmed delete clears
            // it, so every bind until then keeps unchecking.
            if (cancelClick) {
                holder.cBox.setVisibility(View.GONE);
                if (mList != null) {
                    Message m = mList.get(position);
                    m.setChecked(false);
                }
            }


            // The contact icon opens the system insert-contact screen, prefilled with the
            // message's number and resolved name.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = (Integer) v.getTag();

                    Message msgDetails = mList.get(position);

                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, msgDetails.getNumber());
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, msgDetails.getUserName());
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    startActivity(intent);
                }
            });

            // Each bind rewires the delete and undo buttons to this row view, so they act on
            // whichever position the view currently shows.
            addSwipeController(vi);

            return vi;
        }

        private void addSwipeController(final View v) {

        	final RelativeLayout intial = (RelativeLayout) v.findViewById(R.id.initial_layout);
        	final RelativeLayout delete_layout = (RelativeLayout) v.findViewById(R.id.delete_layout);
        	final Button delete = (Button) v.findViewById(R.id.delete);
        	final Button undo = (Button) v.findViewById(R.id.undo);

        	undo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Undo restores the normal row without touching stored data.
						intial.setVisibility(View.VISIBLE);
						delete_layout.setVisibility(View.GONE);
					}
			});

        	delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v2) {
					// Reads the position from the row view's plain tag set in getView, not from
					// the clicked button.
					int position = Integer.parseInt(v.getTag().toString());
					Message swipeMsg = mList.get(position);

					if (swipeMsg != null) {
						// Deletes every stored log for this number and starts a reload; the reload
						// replaces mList when it finishes.
						DatabaseHandler.getInstance(activity)
						.deleteSmsLogs(swipeMsg.getNumber());

			            GetSMSHistory getsmsHistory = new GetSMSHistory();
			            getsmsHistory.execute("");
	        		}

					// This refresh runs before the reload completes, so it redraws the current
					// data. The new list arrives through onPostExecute.
					updateListView();
				}
			});

    	}

    }

    /**
     * Caches a row's child views so getView does not search the layout again for a recycled row.
     */
    static class ViewHolder {
        CheckBox cBox;
        TextView mFrom;
        TextView mBody;
        TextView mDate;
        LinearLayout linear;
    }

    private synchronized void updateListView() {

        // The Handler is bound to the calling thread's looper, so a call from the UI thread runs
        // the refresh on a later pass of its message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Skips the refresh if the fragment has left its activity or the activity is
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing() && messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    public void updateView() {

        Log.i(TAG, " updateView ");

        // Empties the list at once and reloads it from the database. The adapter is not notified
        // until the reload finishes.
        mList.clear();
        GetSMSHistory getsmsHistory = new GetSMSHistory();
        getsmsHistory.execute("");
    }

    public void clearMsgNotifications() {

        // getActivity() is used directly, so this needs the fragment to be attached.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

    }

    private void showAlert(final List<String> rList) {

        // Ask for confirmation before deleting the selected messages
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());

        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Do you want to delete selected messages?");

        // Confirming leaves edit mode, deletes every log of each selected number, clears the
        // selection and reloads the list.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                editClick = false;
                cancelClick = false;
                cancelBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);

                compose.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);

                DatabaseHandler.getInstance(activity).deleteSmsLogs(rList);
                selectedNumbers.clear();

                GetSMSHistory getsmsHistory = new GetSMSHistory();
                getsmsHistory.execute("");

            }
        });

        // Cancel only closes the dialog, so edit mode and the selection stay as they were.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

        // Back press and a touch outside the dialog also close it without deleting anything.
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
    }

    /**
     * Loads the whole SMS log off the UI thread and hands it to the list on completion. Like any
     * AsyncTask, each instance can be executed only once.
     */
    public class GetSMSHistory extends AsyncTask<String, Void, Boolean> {
        private List<Message> loadedMessages = new ArrayList<Message>();

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            final String SMS_NUMBER = "sms_number";
            final String SMS_MSG = "sms_msg";
            final String SMS_DATE = "sms_date";
            final String SMS_STATUS_CODE = "sms_status_code";
            final String SENDER_NUMBER = "sender_number";

            Cursor smsCursor  = null;

            try {

                smsCursor  = DatabaseHandler.getInstance(activity).getAllSmsLogs();

                // Column indexes are looked up once, so each row is read by index.
                int number = smsCursor.getColumnIndex(SMS_NUMBER);
                int originalNum = smsCursor.getColumnIndex(SENDER_NUMBER);
                int message = smsCursor.getColumnIndex(SMS_MSG);
                int date = smsCursor.getColumnIndex(SMS_DATE);
                int status = smsCursor.getColumnIndex(SMS_STATUS_CODE);

                // Walks the cursor from the last row to the first, so the list is in reverse query
                // order: rows A, B, C become C, B, A. On an empty cursor, moveToLast leaves it
                // before the first row, so the loop does not run.
                smsCursor.moveToLast();
                while (smsCursor.isBeforeFirst() == false) {
                    Message msg = new Message();

                    String phNumber = smsCursor.getString(number);
                    String msgText = smsCursor.getString(message);
                    String smsDate = smsCursor.getString(date);
                    int msgstatus = smsCursor.getInt(status);
                    String oriNum = smsCursor.getString(originalNum);

                    // The contact name is looked up only for a non-null number; a null number
                    // leaves the user name unset.
                    if (phNumber != null) {
                        msg.setUserName(UConnectUtils.getNameDetailsByNumber(getActivity(), phNumber));
                        msg.setNumber(phNumber);
                    }

                    msg.setNumber(phNumber);

                    msg.setMessage(msgText);
                    msg.setDate(smsDate);
                    msg.setOriginalNumber(oriNum);
                    // Status codes 200 and 202 mark the message as sent; any other code marks it
                    // as not sent.
                    if (msgstatus == 200 || msgstatus == 202 ) {
                    	msg.setSendSMS(true);
                    } else {
                    	msg.setSendSMS(false);
                    }

                    loadedMessages.add(msg);
                    smsCursor.moveToPrevious();
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (smsCursor  != null) {
                    smsCursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Results are applied only while the fragment is attached; otherwise the loaded list
            // is discarded.
            if (result && getActivity() != null ) {

                mList.clear();
                mList.addAll(loadedMessages);

                // An empty log shows the msg_history text in place of the list.
                if (mList.size() != 0) {
                    txtView.setText("");
                    txtView.setVisibility(View.GONE);
                } else {
                    txtView.setVisibility(View.VISIBLE);
                    txtView.setText(getString(R.string.msg_history));
                }

                // Setting the adapter again makes the list rebuild its rows from the new mList.
                listView.setAdapter(messageAdapter);
                updateListView();
                // The task keeps no data after handing it over, and since it cannot run again,
                // nothing reads this list later.
                loadedMessages.clear();
                loadedMessages = null;
            }
        }
    }

}
