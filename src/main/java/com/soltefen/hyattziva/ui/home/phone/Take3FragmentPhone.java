/*
 * Fetches a movie catalog from a web service, groups it by genre and shows one genre at a time in
 * a list, with a button that plays a chosen movie. requestMovies posts a time-based key and an MD5
 * hash; parseJSONPostResponse fills the sorted mShows map, labels the genre buttons and shows the
 * first genre through the inner adapter. Genre buttons and the overflow menu or dialog all swap in
 * a new adapter over a list from mShows. A row's watch button runs MovieAsync, which calls
 * checkMovieResponse off the main thread and opens the player with the returned stream data.
 * onStop and onDestroy cancel queued requests and release the shared map, buttons and adapter.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.model.phone.Movie;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Take3FragmentPhone extends Fragment implements View.OnClickListener  {

	private static String TAG = "Take3FragmentPhone";
	Context mContext;
	private ListView listView;
	private MainActivityPhone mainActivityPhone;
	private View rootView;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams params;
	private Button btn1,btn2,btn3,btn4,btn5;	
	private Take3MovieAdapPhone take3MovieAdapPhone;
	private Dialog categoryDialog = null;
	private MovieAsync movieAsync;

	/**
	 * Genre name to movie list. Being a TreeMap, keys iterate in ascending String order, which
	 * decides button labels, overflow entries and the first genre shown; "ALL" takes its place
	 * among them by that same ordering.
	 */
	private TreeMap<String, ArrayList<Movie>> mShows = new TreeMap<String, ArrayList<Movie>>(); 
	/**
	 * Row height in pixels given to every list row; 120 until the first layout pass replaces it,
	 * so rows built before then use 120.
	 */
	private int itemHeight = 120;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a MainActivityPhone; the reference
		// is cleared in onDetach, which is why later uses check it for null.
		mainActivityPhone = (MainActivityPhone)activity;
	}

	/**
	 * Does not call super, so nothing is written to outState; onCreateView always requests the
	 * catalog again when the view is rebuilt.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onDetach() {
		mainActivityPhone = null;
		TAG = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.take3_frag_phone, container, false);
		// The application context, not the activity, is kept for fonts, animations and the player
		// intent.
		mContext = getActivity().getApplicationContext();
		this.inflater = inflater;

		listView = (ListView) rootView.findViewById(R.id.movie_listview);
		ImageView indicator = (ImageView) rootView.findViewById(R.id.indicator_movie);

		btn1 = (Button) rootView.findViewById(R.id.btn1);
		btn2 = (Button) rootView.findViewById(R.id.btn2);
		btn3 = (Button) rootView.findViewById(R.id.btn3);
		btn4 = (Button) rootView.findViewById(R.id.btn4);
		btn5 = (Button) rootView.findViewById(R.id.btn5);

		if(UCConstants.REQUIRED_CUSTOM_FONT)
		{
			FontUtils.setTextViewFont(btn1, mContext);
			FontUtils.setTextViewFont(btn2, mContext);
			FontUtils.setTextViewFont(btn3, mContext);
			FontUtils.setTextViewFont(btn4, mContext);
			FontUtils.setTextViewFont(btn5, mContext);
		}

		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);						
		params.height = LayoutParams.FILL_PARENT;					
		params.width = 90;
		params.gravity = Gravity.CENTER;

		// Row height can only be known after the list is laid out, so it is computed in a one-shot
		// global layout listener.
		final ViewTreeObserver observer = listView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// About four and a half rows fill the list: a 900 px tall list gives 900 / 4.5 =
				// 200 px rows.
				itemHeight = (int) (listView.getHeight() / 4.5f);
				// The listener removes itself after its first run; API 16 and later use
				// removeOnGlobalLayoutListener, older versions the deprecated
				// removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		// The indicator spins until the catalog response or an error stops it.
		Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);
		UConnectUtils.addAnimationFrameCount(mRotateAnim);
		indicator.startAnimation(mRotateAnim);
		// Started from every onCreateView, so each new view fetches the catalog again.
		requestMovies(indicator);
		return rootView;
	}


	@Override
	public void onStart() {
		super.onStart();
		// Listeners are attached here and removed again in onStop, so the buttons respond only
		// while the fragment is started.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
	}

	/**
	 * Copies the map's keys into an array in ascending key order; an empty map gives an empty
	 * array. Index positions here match the button order and the overflow items.
	 */
	public String[] getCategories(){
		Set<String> keySet = mShows.keySet();
		Object[] keyObjects = keySet.toArray();
		int length = keyObjects.length;
		String[] categories = new String[length];
		for(int i=0; i<length; i++){
			categories[i] = (String)keyObjects[i];
		}
		return categories;
	}

	private void showFirstCategory(){
		// firstKey throws NoSuchElementException on an empty map; this is only called after "ALL"
		// has been put, so there is at least one key.
		ArrayList<Movie> list = mShows.get(mShows.firstKey());
		take3MovieAdapPhone = new Take3MovieAdapPhone(list);
		listView.setAdapter(take3MovieAdapPhone);		
	}

	private StringRequest requestMovies(final ImageView loader){
		// Key is whole seconds since the epoch; for example 12,345,678 ms gives 12345.
		final long key = System.currentTimeMillis() / 1000;
		// Hash is the lowercase hex MD5 of a fixed salt followed by the key's decimal digits, so
		// the server can check both values sent together.
		final String generatedHash = new String(Hex.encodeHex(DigestUtils.md5("HASH_SALT_PLACEHOLDER" + key)));  
		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://video.example/rest/movies" ,
				new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response) {				
				parseJSONPostResponse(response, loader);
			}
		}, 
		new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the spinner is stopped and hidden, and the error is passed to the
				// activity only if the fragment is still attached.
				Log.e("Error.Response", "error===" + error);
				if (loader != null) {
					loader.clearAnimation();
					loader.setVisibility(View.GONE);					
				}  
				if(mainActivityPhone != null){
					mainActivityPhone.getConnection(error);
				}
			}
		}
				) {
			// Volley reads these form fields when it builds the POST body, so key and hash go out
			// as url-encoded parameters.
			@Override
			protected Map<String, String> getParams()
			{  
				Map<String, String>  params = new HashMap<String, String>();  
				params.put("key", String.valueOf(key));
				params.put("hash", generatedHash);				
				return params;  
			}
		};		
		// Tagged with this fragment so onDestroy can cancel it by the same tag.
		postRequest.setTag(this);
		ImageCacheManager.getInstance().getQueueForTake3().add(postRequest);
		return postRequest;
	}

	/**
	 * A null response does nothing, leaving the spinner running. Any JSONException or
	 * URISyntaxException stops parsing and only clears the spinner, so mShows may be partly filled
	 * and no adapter is set.
	 */
	private void parseJSONPostResponse(String json, ImageView loader) {		
		if(json != null) {
			try {
				ArrayList<Movie> allList = new ArrayList<Movie>(10);
				List<Integer> movieIds = new ArrayList<Integer>();

				JSONObject root = new JSONObject(json);			
				// The array key is read exactly as spelled here; it must match the server's field
				// name.
				JSONArray categoryArray = root.getJSONArray("catagories");

				for(int i=0; i < categoryArray.length();i++){
					JSONObject category = categoryArray.getJSONObject(i);					
					ArrayList<Movie> vidList = new ArrayList<Movie>(10);
					// The list is put into the map before it is filled and then filled in place; a
					// repeated genre name replaces the earlier list.
					mShows.put(category.getString("genre"), vidList);
					JSONArray videos = category.getJSONArray("movies");

					for(int j=0; j < videos.length(); j++){
						JSONObject movieJson = videos.getJSONObject(j);
						// Only IllegalArgumentException is caught per movie, so that movie is
						// skipped and the loop goes on; a JSONException or URISyntaxException from
						// any movie leaves both loops for the outer handlers.
						try{							
							Movie movie = new Movie(movieJson.getInt("id"),
									movieJson.getString("name"),
									movieJson.getString("rating"),
									movieJson.getString("release"),
									movieJson.getString("desc"),
									movieJson.getString("cast"),
									movieJson.getString("director"),
									movieJson.getString("genres"),
									new URI(movieJson.getString("imgUrl")),
									movieJson.getString("views"));

							vidList.add(movie);
							// ALL holds each id once, in first-seen order: a movie with id 7 under
							// Drama and Comedy is in both genre lists but only once in ALL. The
							// contains check scans the whole id list each time.
							if(!movieIds.contains(movieJson.getInt("id"))){
								movieIds.add(movieJson.getInt("id"));								
								allList.add(movie);
							}

						}catch (IllegalArgumentException ex) {
							Log.e(TAG, "Bad Json.");      		   
						}	
					}
				}	
				// ALL is added after the genres and sorts among them like any other key.
				mShows.put("ALL", allList);
				String[] categories = getCategories();				

				// Button i gets key i and extra buttons are hidden. With two genres plus ALL,
				// three keys label btn1 to btn3 and btn4 is hidden; btn5 says More... only when
				// there are five or more keys.
				Button[] genreBtns = {btn1, btn2, btn3, btn4};
				for (int i = 0; i < genreBtns.length; i++) {
					if (i < categories.length) genreBtns[i].setText(categories[i]); else genreBtns[i].setVisibility(View.GONE);
				}
				if (categories.length > 4) btn5.setText("More..."); else btn5.setVisibility(View.GONE);

				// Shows the lowest key's list as the starting genre.
				showFirstCategory();

				if(loader != null){
					clearLoader(loader);

				}

			} catch (JSONException je) {           
				Log.e(TAG, "An error in the JSON." + je.getMessage());
				if(loader != null){
					clearLoader(loader);

				}	        	 
			} catch (URISyntaxException se) {
				Log.e(TAG, "URI syntax error" + se.getMessage());	         
				if(loader != null){
					clearLoader(loader);
				}
			}
		}  

	}

	/**
	 * Stops the spin and blanks the image but leaves the view visible, unlike the error path,
	 * which sets it GONE.
	 */
	private void clearLoader(ImageView loader){
		loader.clearAnimation();
		loader.setImageBitmap(null);
		loader.setImageResource(0);
	}

	/**
	 * Blocking HTTP call, so it runs from MovieAsync.doInBackground. On status 200 it returns
	 * [stream url, title], with optString giving empty strings for missing fields; any other
	 * status or any exception returns an empty list, which the caller treats as failure.
	 */
	private ArrayList<String> checkMovieResponse(int movieId) {        
		ArrayList<String> movieData = new ArrayList<String>();
		try {     		        		
			HttpClient httpclient = UConnectUtils.getHttpclient();
			HttpPost httpPost = new HttpPost("http://video.example/rest/play");
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
			nameValuePairs.add(new BasicNameValuePair("device", "android"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpclient.execute(httpPost);		        	
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseString = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = (JSONObject) new JSONTokener(responseString).nextValue();
				String assetUrl = json.optString("movie");
				final String movieTitle = json.optString("title");		        		
				movieData.add(assetUrl);
				movieData.add(movieTitle);

			} else {
				Log.i(TAG,"httppResponse error:" + EntityUtils.toString(httpResponse.getEntity()));		        		
			}
		} catch (Exception e) {
			Log.e(TAG, ">>> Exception:" + e);
			e.printStackTrace();
		} 
		return movieData;    
	}

	@Override
	public void onClick(View v) {

		ArrayList<Movie> list = new ArrayList<Movie>();
		// Each genre button highlights itself, resets the other four and builds a fresh adapter
		// over the list stored under its own label. btn5 does not load a list; it opens the
		// overflow chooser.
		switch (v.getId()) {
		case R.id.btn1:

			btn1.setBackgroundResource(R.drawable.menubtn_bg_hvr);
			btn2.setBackgroundResource(R.drawable.menubtn_bg);
			btn3.setBackgroundResource(R.drawable.menubtn_bg);
			btn4.setBackgroundResource(R.drawable.menubtn_bg);
			btn5.setBackgroundResource(R.drawable.menubtn_bg);

			if(btn1 != null && btn1.getText()!= ""){
				list = mShows.get(btn1.getText());
				take3MovieAdapPhone = new Take3MovieAdapPhone(list);
				listView.setAdapter(take3MovieAdapPhone);	
			}			

			break;

		case R.id.btn2:
			btn2.setBackgroundResource(R.drawable.menubtn_bg_hvr);
			btn1.setBackgroundResource(R.drawable.menubtn_bg);
			btn3.setBackgroundResource(R.drawable.menubtn_bg);
			btn4.setBackgroundResource(R.drawable.menubtn_bg);
			btn5.setBackgroundResource(R.drawable.menubtn_bg);
			if(btn2 != null && btn2.getText()!= ""){
				list = mShows.get(btn2.getText());
				take3MovieAdapPhone = new Take3MovieAdapPhone(list);
				listView.setAdapter(take3MovieAdapPhone);	
			}
			break;

		case R.id.btn3:
			btn3.setBackgroundResource(R.drawable.menubtn_bg_hvr);
			btn1.setBackgroundResource(R.drawable.menubtn_bg);
			btn2.setBackgroundResource(R.drawable.menubtn_bg);
			btn4.setBackgroundResource(R.drawable.menubtn_bg);
			btn5.setBackgroundResource(R.drawable.menubtn_bg);
			if(btn3 != null && btn3.getText()!= ""){
				list = mShows.get(btn3.getText());
				take3MovieAdapPhone = new Take3MovieAdapPhone(list);
				listView.setAdapter(take3MovieAdapPhone);	
			}
			break;

		case R.id.btn4:
			btn4.setBackgroundResource(R.drawable.menubtn_bg_hvr);
			btn1.setBackgroundResource(R.drawable.menubtn_bg);
			btn2.setBackgroundResource(R.drawable.menubtn_bg);
			btn3.setBackgroundResource(R.drawable.menubtn_bg);
			btn5.setBackgroundResource(R.drawable.menubtn_bg);
			if(btn4 != null && btn4.getText()!= ""){
				list = mShows.get(btn4.getText());
				take3MovieAdapPhone = new Take3MovieAdapPhone(list);
				listView.setAdapter(take3MovieAdapPhone);	
			}
			break;

		case R.id.btn5:
			btn5.setBackgroundResource(R.drawable.menubtn_bg_hvr);
			btn1.setBackgroundResource(R.drawable.menubtn_bg);
			btn2.setBackgroundResource(R.drawable.menubtn_bg);
			btn3.setBackgroundResource(R.drawable.menubtn_bg);
			btn4.setBackgroundResource(R.drawable.menubtn_bg);
			if(btn5 != null && btn5.getText()!= ""){
				// PopupMenu needs API 11, so older devices get an AlertDialog list with the same
				// entries.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					showPopupMenu(v);
				}else{
					showListDialog();
				}

			}						

			break;
		}		

	}

	@SuppressLint("NewApi")
	private void showPopupMenu(final View v) {
		// Overflow entries are the keys from index 4 on. With 7 keys, menuCount is 3 and items
		// holds keys 4, 5 and 6.
		final String[] categories = getCategories();
		int menuCount = categories.length - 4;
		final CharSequence[] items = new CharSequence[menuCount];
		for(int i=0; i<menuCount; i++){
			items[i] = categories[i+4];
		}

		PopupMenu popupMenu = new PopupMenu(getActivity(), v);		
		//Inflating the Popup using xml file
		popupMenu.getMenuInflater().inflate(R.menu.moviemenu_main, popupMenu.getMenu());  
		for (int i = 0; i < popupMenu.getMenu().size(); i++) {
			popupMenu.getMenu().getItem(i).setVisible(i < menuCount).setTitle(i < menuCount ? items[i] : "");
		}

		//registering popup with OnMenuItemClickListener  
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
			public boolean onMenuItemClick(MenuItem item) {  
				
				ArrayList<Movie> list = new ArrayList<Movie>();  
				// menuN maps to items[N-1]; the switch handles menu1 through menu7.
				switch(item.getItemId()){
				case R.id.menu1:
					list = mShows.get(items[0]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
			
				case R.id.menu2:
					list = mShows.get(items[1]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case R.id.menu3:
					list = mShows.get(items[2]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case R.id.menu4:
					list = mShows.get(items[3]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case R.id.menu5:
					list = mShows.get(items[4]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case R.id.menu6:  
					list = mShows.get(items[5]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;   
				case R.id.menu7:  
					list = mShows.get(items[6]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;   
				// Any other id refreshes the current adapter and reports the click as not handled.
				default:
					if(take3MovieAdapPhone != null)
						take3MovieAdapPhone.notifyDataSetChanged();
					return false;
				}
				return true;  
			}  
		}); 
		popupMenu.show();
	}

	private void showListDialog(){
		// Builds the same overflow items as showPopupMenu, so list position n maps to items[n].
		final String[] categories = getCategories();
		int menuCount = categories.length - 4;
		final CharSequence[] items = new CharSequence[menuCount];
		for(int i=0; i<menuCount; i++){
			items[i] = categories[i+4];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select The Movies Category");


		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {	
				ArrayList<Movie> list = new ArrayList<Movie>();  
				// Positions 0 to 6 load a genre; any other position falls through to the refresh
				// and dismiss below.
				switch(item){
				case 0:
					list = mShows.get(items[0]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case 1:
					list = mShows.get(items[1]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case 2:
					list = mShows.get(items[2]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case 3:
					list = mShows.get(items[3]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case 4:
					list = mShows.get(items[4]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case 5:
					list = mShows.get(items[5]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				case 6:
					list = mShows.get(items[6]);
					take3MovieAdapPhone = new Take3MovieAdapPhone(list);
					listView.setAdapter(take3MovieAdapPhone);
					break;
				}
				if(take3MovieAdapPhone != null)
					take3MovieAdapPhone.notifyDataSetChanged();

				categoryDialog.dismiss();
			}
		});

		categoryDialog = builder.create();
		categoryDialog.setCancelable(true);
		categoryDialog.setCanceledOnTouchOutside(true);

		// Showing a dialog for an activity that is finishing can fail, so it is skipped then.
		if(!getActivity().isFinishing()){
			categoryDialog.show();
		}
	}

	/**
	 * Builds a dialog from the dialog layout with no title, a transparent window background and no
	 * cancel by back key or outside touch; only its OK button dismisses it. The watch button shows
	 * it below API 13 instead of playing.
	 */
	private Dialog getDialog(){	  
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	// ---------------------------- Custom NetworkImageView Adapter for Movie Parsing json file ---------- 
	private class Take3MovieAdapPhone extends BaseAdapter{
		private ArrayList<Movie> mVideos = new ArrayList<Movie>();

		/**
		 * The list is used as passed, not copied, so it is the same list held in mShows and
		 * emptied in onDestroy.
		 */
		Take3MovieAdapPhone(ArrayList<Movie> Videos){
			super();
			mVideos = Videos;
		}
		@Override
		public int getCount() {
			return mVideos.size();
		}

		@Override
		public Movie getItem(int id) {
			return  mVideos.get(id);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new rotate animation is loaded for every call, so each row's spinner gets its own
			// instance.
			Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);
			UConnectUtils.addAnimationFrameCount(mRotateAnim);
			final Movie movie = mVideos.get(position);	
			ViewHolder holder;
			// New rows inflate the layout and keep their child views in a ViewHolder under the
			// VIEW_HOLDER_ID tag; recycled rows take the holder back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_view_take3_item_phone, parent, false);				

				// init ViewHolder
				holder = new ViewHolder();
				holder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.imageViewPhone);
				holder.loader = (ImageView) convertView.findViewById(R.id.indicatorTake);
				holder.movieTitle = (TextView)convertView.findViewById(R.id.movie_title);
				holder.movieRating = (TextView)convertView.findViewById(R.id.movie_rating);
				holder.movieType = (TextView)convertView.findViewById(R.id.movie_type);
				holder.watchNow = (ImageView)convertView.findViewById(R.id.watchNow);

				addCallbackListeners(holder, movie);				
				// stash the ViewHolder
				convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
			} else {
				// recycle the ViewHolder
				holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
			}			

			// Every row, new or recycled, gets the height computed from the list's height.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, itemHeight);
			convertView.setLayoutParams(layoutParams);

			// Set the title, rating, genres and thumbnail
			if (convertView != null && movie != null) {				
				holder.movieTitle.setText(movie.getmTitle());
				holder.movieRating.setText(movie.getmRating());
				holder.movieType.setText(movie.getmGenres());
				holder.loader.startAnimation(mRotateAnim);
				// The row's spinner is passed along with the Take3 image loader while the
				// thumbnail loads from the movie's URI.
				holder.networkImageView.setImageUrl(movie.mThumb.toString(), ImageCacheManager.getInstance().getImageLoaderForTake3(),holder.loader);		        
				if(UCConstants.REQUIRED_CUSTOM_FONT)
				{
					FontUtils.setTextViewFont(holder.movieTitle, mContext);
					FontUtils.setTextViewFont(holder.movieRating, mContext);
					FontUtils.setTextViewFont(holder.movieType, mContext);
				}
				addCallbackListeners(holder, movie);
			}		

			return convertView;
		}

		/**
		 * The thumbnail opens the movie popup through UConnectUtils. The watch button first asks
		 * for login when the activity is attached and not logged in. Otherwise it checks the
		 * connection from CustomBroadcastReceiver: on API 13 and later it starts MovieAsync, below
		 * that it shows the info dialog, and with no connection it opens the Wi-Fi settings.
		 */
		private void addCallbackListeners(ViewHolder holder, final Movie movie){
			//thumbnail onclick listener	
			holder.networkImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 					
					UConnectUtils.alertPopupPhoneInitialize(getActivity(), movie);
				}
			});

			holder.watchNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  											
					final int id = movie.getmId();					
					if(mainActivityPhone != null && !mainActivityPhone.isLogin()){
						mainActivityPhone.makeLogin();
					}else {
						if(CustomBroadcastReceiver.getCurrentConnection() != ""){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){							
								// Kept in a field so onDestroy can cancel the task and dismiss its
								// dialog.
								movieAsync = new MovieAsync(id);
								movieAsync.execute();		
							}else{
								getDialog().show();								
							}
						}else{
							UConnectUtils.enableWifiSettings(getActivity());
						}
					}					
				}
			});	
		}
	}
	//ViewHolder caches the child views of a list row.
	static class ViewHolder {
		public NetworkImageView networkImageView;
		public ImageView loader;
		public TextView movieTitle;
		public TextView movieRating;
		public TextView movieType;
		public ImageView watchNow;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests and removes the listeners added in onStart.
		ImageCacheManager.getInstance().getQueueForTake3().cancelAll(mContext);
		btn1.setOnClickListener(null);
		btn2.setOnClickListener(null);
		btn3.setOnClickListener(null);
		btn4.setOnClickListener(null);
		btn5.setOnClickListener(null);

		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Cancels requests tagged in requestMovies before mShows is nulled, so a queued response
		// is not delivered into the released map.
		ImageCacheManager.getInstance().getQueueForTake3().cancelAll(this);
		if (movieAsync != null) {
			// Cancelling a running task does not close its dialog, so it is dismissed here as
			// well.
			movieAsync.cancel(true);
			movieAsync.progressDialog.dismiss();
		}
		Log.i(TAG,"onDestroyView");
		ArrayList<Movie> list;
		Set<String> keys = mShows.keySet();
		Iterator<String> keyIterator = keys.iterator();
		// Empties each genre list in place; adapters share these lists, so they end up empty too
		// before the map itself is dropped.
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			list = mShows.get(key);
			list.clear();
		}
		mShows.clear();
		mShows = null;
		rootView = null;
		System.gc();

		btn1 = null;
		btn2 = null;
		btn3 = null;
		btn4 = null;
		btn5 = null;
		take3MovieAdapPhone = null;	
		System.gc();
	}

	/**
	 * Runs one play lookup: shows a blocking progress dialog, calls checkMovieResponse on a
	 * background thread, then opens the player with the returned data.
	 */
	private class MovieAsync extends AsyncTask<String, Void, ArrayList<String>>{
		/**
		 * Built with getActivity() when the task object is created, so the task must be
		 * constructed while the fragment is attached.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private int movieId;		
		public MovieAsync(int id){
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait...");
			movieId = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			return checkMovieResponse(movieId);
		}

		@Override
		protected void onPostExecute(ArrayList<String> list) {
			// The dialog is always dismissed. The player starts only with a non-empty result and
			// while the fragment has an activity; an empty result just closes the dialog.
			progressDialog.dismiss();
			if(list != null && !list.isEmpty())
			{
				if(getActivity() != null){					

					Intent i = new Intent(mContext, PlayerActivityPhone.class);						
					// The player receives the list as [stream url, title] under MOVIE_DATA, in the
					// order checkMovieResponse adds them.
					i.putStringArrayListExtra("MOVIE_DATA", list);				
					startActivity(i);

				}									
			}				
		}
	}

}
