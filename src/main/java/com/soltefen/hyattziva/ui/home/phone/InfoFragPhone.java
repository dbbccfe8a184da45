/*
 * Shows a property's help text. The view is inflated and optionally restyled with the custom font.
 * The property id is then read from the fragment arguments. If it is present, a GET URL is built
 * from that id and the device language, and a Volley JSON request goes onto the help queue. A
 * successful response fills the content view with its "text" field, while errors are only logged.
 * The host activity is held from attach to detach.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;

import java.util.Locale;

import org.json.JSONObject;

public class InfoFragPhone extends Fragment {

	// The tablet's MainActivityTab hosts this fragment too.
	private Activity hostActivity;
	protected static final String TAG = InfoFragPhone.class.getSimpleName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		hostActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.info_frag, container, false);
		TextView contentHdr = (TextView) v.findViewById(R.id.contentHdr);
		final TextView content = (TextView) v.findViewById(R.id.content);
		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(contentHdr, getActivity());
			FontUtils.setTextViewFont(content, getActivity());
		}
		// `getLanguage` returns only the language code, so a device set to en_US sends "&lang=en".
		String locale = Locale.getDefault().getLanguage();
		String propertyId = getArguments().getString("PROPERTY_ID_KEY");
		// The request is sent only when an id is present; either way, the view is returned at once
		// and filled later.
		if (propertyId != null && propertyId != null) {
			String url = "http://rest.example/cms/v1.0/help?propertyId=" + propertyId
					+ "&lang=" + locale;
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// `optString` returns an empty string when "text" is missing, so the
							// content is blanked rather than throwing.
							content.setText(response.optString("text"));
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the content keeps whatever text the layout gave it.
							Log.e("", "onErrorResponse=======" + error);
						}
					});
			ImageCacheManager.getInstance().getQueueForHelp()
					.add(jsObjRequest);
		}
		return v;
	}
}
