package com.soltefen.hyattziva.utils;

import android.content.Context;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.SipCallSession;

public class CallsUtils {

	/**
	 * Maps the call state of the session to its localized label, or "" for an unknown state.
	 */
	public static final String getStringCallState(SipCallSession call, Context context) {
		int state = call.getCallState();
		switch (state) {
			case 0:
				return context.getString(R.string.call_state_null);
			case 1:
				return context.getString(R.string.call_state_calling);
			case 2:
				return context.getString(R.string.call_state_incoming);
			case 3:
				return context.getString(R.string.call_state_early);
			case 4:
				return context.getString(R.string.call_state_connecting);
			case 5:
				return context.getString(R.string.call_state_confirmed);
			case 6:
				return context.getString(R.string.call_state_disconnected);
		}
		return "";
	}
}
