/*
 * Builds a dialog titled with the contact's name, with yes and cancel buttons. Yes deletes the
 * contact from the roster, then removes it from the tablet ContactListFragment's list and from the
 * app's avatar map, which is keyed by JID. Cancel only closes the dialog.
 */
package com.soltefen.hyattziva.beem.ui.dialogs.builders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.ui.BeemApplication;
import com.soltefen.hyattziva.ui.cms.tablet.ContactListFragment;

/**
 * Asks whether to delete the contact; yes removes it from the server's roster and from the
 * tablet's contact list.
 */
public class DeleteContact extends AlertDialog.Builder {

	private static final String TAG = "DeleteContact";

	public DeleteContact(Context context, final IRoster roster, final Contact contact, String name) {
		super(context);
		setTitle(name);
		setMessage(R.string.userinfo_sure2delete);
		setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					roster.deleteContact(contact);
					// Reached only when deleteContact returns without a RemoteException, so the
					// local list and the avatar map stay as they are when the server call fails.
					ContactListFragment.getInstance().deleteContactFromList(contact);
					BeemApplication.getAvatarHashMap().remove(contact.getJID());
				} catch (RemoteException e) {
					Log.e(TAG, "delete " + contact.getJID(), e);
				}
			}
		});
		setNegativeButton(R.string.cancel, null);
	}
}
