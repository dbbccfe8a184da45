/*
 * Turns a SIP call session's numeric state into a label for display, reading each label from the
 * app's string resources through the given Context so it follows the device language.
 */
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
		// Each case returns at once, so no break is needed; any state value not among these seven
		// constants falls out of the switch to the empty-string return.
		switch (state) {
			case SipCallSession.STATE_NULL:
				return context.getString(R.string.call_state_null);
			case SipCallSession.STATE_CALLING:
				return context.getString(R.string.call_state_calling);
			case SipCallSession.STATE_INCOMING:
				return context.getString(R.string.call_state_incoming);
			case SipCallSession.STATE_EARLY:
				return context.getString(R.string.call_state_early);
			case SipCallSession.STATE_CONNECTING:
				return context.getString(R.string.call_state_connecting);
			case SipCallSession.STATE_CONFIRMED:
				return context.getString(R.string.call_state_confirmed);
			case SipCallSession.STATE_DISCONNECTED:
				return context.getString(R.string.call_state_disconnected);
		}
		return "";
	}
}
