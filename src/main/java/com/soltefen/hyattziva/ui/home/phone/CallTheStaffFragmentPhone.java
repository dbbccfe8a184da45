/*
 * Fetches a property's call-the-staff entries as JSON from a REST endpoint and shows them as a
 * grid of titled images loaded from the network; tapping one places a call through HomeFragmentTab
 * once the user is logged in. onCreateView builds the request URL from the "PROPERTY_ID_KEY"
 * argument and the device language. The Volley response fills callTheStaffList, and the adapter
 * reads that list directly. Each cell's height comes from rqHeight, which is computed on the
 * grid's first layout pass. The host activity is held from onAttach until onDetach, and the
 * handlers check it for null because a response or click may arrive after detach.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class CallTheStaffFragmentPhone extends Fragment {

	private GridView mGridview;

	private String TAG = CallTheStaffFragmentPhone.class.getSimpleName();

	/**
	 * Shared by the response handler, which refills it, the adapter, which reads it, and onDetach,
	 * which empties it.
	 */
	private List<CallTheStaff> callTheStaffList = new ArrayList<CallTheStaffFragmentPhone.CallTheStaff>();

	class ViewHolder {
		public NetworkImageView networkImageView;
		public TextView textViewTitle;
		public ImageView loader;
	}

	private MainActivityPhone mainActivityPhone;

	/**
	 * Height in pixels given to each grid cell; it stays 0 until the first layout pass sets it.
	 */
	private int rqHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivityPhone = (MainActivityPhone) activity;
	}

	@Override
	public void onDetach() {
		// Once the list is emptied and the activity reference is dropped, later callbacks skip
		// their work that needs the activity.
		callTheStaffList.clear();
		mainActivityPhone = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.callthestaff_phone, container, false);

		mGridview = (GridView) v.findViewById(R.id.grid_callthestaff);
		final ImageView indicator = (ImageView) v.findViewById(R.id.indicator_volley);

		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Cell tags hold "phone-:-title". The -1 limit keeps empty trailing parts, so
				// "100-:-" still yields two elements, "100" and "".
				String[] split = ((String)v.getTag()).split("-:-", -1);
				String phNum = split[0];
				String title = split[1];
				// A user who is not logged in is asked to log in, and no call is placed.
				if (mainActivityPhone != null
						&& ! mainActivityPhone.isLogin()) {
					mainActivityPhone.makeLogin();
				}else if(HomeFragmentTab.getInstance() != null && phNum != null){
					HomeFragmentTab.getInstance().placeCallFromHome(phNum, title);
				}
			}
		});

		String propertyId = getArguments().getString("PROPERTY_ID_KEY");
		// Without a property id no request is made, and the loading indicator is hidden at once.
		if (propertyId == null) {
			indicator.setVisibility(View.GONE);
		} else {
			String url = "https://rest.hotel-cms.example/cms/v1.0/callthestaff?propertyId="
					+ propertyId + "&lang=" + Locale.getDefault()
					.getLanguage();
			requestVolley (url, indicator);
		}

		return v;
	}

	private void requestVolley(String url, final ImageView indicator) {
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (response != null) {
							try {

								// If the "CALLTHESTAFF" array is missing, the JSONException is
								// caught below before the clear runs, so the previous list stays
								// as it was.
								JSONArray array = response.getJSONArray ( "CALLTHESTAFF" );
								callTheStaffList.clear();

								for (int j = 0; j < array.length(); j++) {

									JSONObject jsonObj = array.getJSONObject ( j );

									// optString yields "" for absent fields, so entries with
									// missing data are still added.
									String title = jsonObj.optString ( "title" );
									String phoneNo = jsonObj.optString ( "phoneNo" );
									String imageURI = jsonObj.optString ( "imageUrl" );

									callTheStaffList.add ( new CallTheStaff ( title, phoneNo, imageURI ) );

									// A fresh adapter is attached after each added entry, each one
									// taking the rqHeight of that moment.
									mGridview.setAdapter(new GridViewCustomAdapter
											( callTheStaffList,rqHeight ));

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The indicator is hidden after both a parsed response and a parse
						// failure.
						indicator.setVisibility(View.GONE);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error is handed to the activity only while the fragment is attached;
						// after detach the indicator stays as it was.
						if (mainActivityPhone != null) {
							mainActivityPhone.getConnection(error);
							indicator.setVisibility(View.GONE);
						}
					}
				});

		// The request goes through the separate queue that ImageCacheManager keeps for this
		// screen.
		ImageCacheManager.getInstance().getQueueForCallTheStaff().add(jsObjRequest);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewTreeObserver observer = mGridview.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// For example, an 800px grid with 10px spacing gives items 200px tall, minus 2×10,
				// so rqHeight is 180. The listener removes itself after the first run, so the
				// value is computed once; removeGlobalOnLayoutListener is the pre-Jelly Bean name
				// of the same call.
				int gridHeight = mGridview.getHeight();
				int itemHeight = (int) (gridHeight / 4.0f);  // a quarter of the grid height per item
				int verticalSpacing = (int)getResources().getDimension(R.dimen.vspacing_of_callthestaff);
				rqHeight = (int) (itemHeight - (verticalSpacing*2.0f));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mGridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mGridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	private class GridViewCustomAdapter extends BaseAdapter {

		private int rqHeight;

		public GridViewCustomAdapter(
				List<CallTheStaff> callTheStaffList, int rqHeight) {
			// The list argument is not stored; getCount, getItem and getView read the fragment's
			// callTheStaffList.
			this.rqHeight = rqHeight;
		}

		@Override
		public int getCount() {
			return callTheStaffList.size();
		}

		@Override
		public CallTheStaff getItem(int position) {
			return callTheStaffList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new animation is loaded on each call to spin the cell's loader while its image
			// loads.
			Animation mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_and_scale);
			UConnectUtils.addAnimationFrameCount(mRotateAnim);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().
						inflate(R.layout.callthestaff_item_phone, parent, false);
				holder = new ViewHolder();
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.title);
				holder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.networkImageView);
				holder.loader = (ImageView) convertView.findViewById(R.id.indicator_volley);
				// The holder is stored under a keyed tag because the plain tag carries the
				// "phone-:-title" string that the click handler reads.
				convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
			}

			holder.textViewTitle.setSelected(true);
			// The layout params are set on every call, so recycled views also take this adapter's
			// rqHeight.
			convertView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.MATCH_PARENT, rqHeight));

			CallTheStaff callStaff = callTheStaffList.get(position);
			if (callStaff != null) {
				if (holder.networkImageView != null) {
					holder.loader.startAnimation(mRotateAnim);
					// The loader view is passed along with the image loader that ImageCacheManager
					// keeps for this screen.
					holder.networkImageView.setImageUrl(callStaff.getImageUri(),
							ImageCacheManager.getInstance().getImageLoaderForCallTheStaff(),
							holder.loader);
				}
				holder.textViewTitle.setText(callStaff.getTitle ());
				convertView.setTag(callStaff.getPhNumber()+"-:-"+callStaff.getTitle ());

				if (UCConstants.REQUIRED_CUSTOM_FONT) {
					FontUtils.setTextViewFont(holder.textViewTitle, getActivity());
				}
			}

			return convertView;
		}
	}

	private class CallTheStaff {			

		private String title, phNumber, imageUri;
		
		public CallTheStaff(String title, String phNumber, String imageUri) {
			this.title = title;
			this.phNumber = phNumber;
			this.imageUri = imageUri;
		}

		public String getImageUri() {
			return imageUri;
		}

		public String getTitle() {
			return title;
		}

		public String getPhNumber() {
			return phNumber;
		}
		
	}

}
