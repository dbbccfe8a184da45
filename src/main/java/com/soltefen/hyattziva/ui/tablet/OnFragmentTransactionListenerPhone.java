package com.soltefen.hyattziva.ui.tablet;

import org.json.JSONObject;

public interface OnFragmentTransactionListenerPhone {

	/**
	 * @param response the Json Object
	 * @param viewType the view type
	 * @param title the title
	 * @param phoneNo the phone number
	 * 
	 */
	void onFragmentTransactionPhone(JSONObject response, String viewType, String title, String phoneNo);
}
