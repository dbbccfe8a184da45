package com.soltefen.hyattziva.ui.tablet;

import org.json.JSONObject;

public interface OnFragmentTransactionListenerPhone {

	/**
	 * @param object the Json Object
	 * @param event the event
	 * @param fragment the fragment 
	 * @param category the category
	 * 
	 */
	void onFragmentTransactionPhone(JSONObject object, String event, String fragment, String category);
}
