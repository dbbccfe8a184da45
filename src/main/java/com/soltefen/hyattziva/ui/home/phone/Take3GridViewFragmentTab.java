/*
 * Shows one page of a movie list as a grid on the tablet screen and starts playback of a chosen
 * movie. The page start comes from the "firstImage" argument and is rounded down to a multiple of
 * rows times columns. Once the grid has been laid out, a global layout listener sizes the cells
 * from the grid's measured size and installs the adapter. Each bound cell gets a title, a
 * thumbnail and two click handlers: the image opens an info popup, and the watch button checks
 * login and connectivity before a background task posts the movie id and hands the returned data
 * to the player screen. The host must be a MainActivityTab, and onDestroy cancels any pending
 * task.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.model.phone.Movie;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.ui.tablet.PlayerActivity;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Movies fragment for Tablet
 *
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class Take3GridViewFragmentTab extends Fragment {

	private String TAG = "Take3GridViewFragmentTab";
	private LayoutInflater mInflater;
	// The constructor replaces this with the caller's list, and the adapter is handed that same
	// list object.
	private ArrayList<Movie> mVideos = new ArrayList<Movie>();
	// Absolute index of the page's first movie; it is read in onCreate and aligned to a page
	// boundary in onCreateView.
	private int mFirstImage = 0;
	// Set only between onAttach and onDetach; while it is null, the watch handler skips the login
	// check.
	private MainActivityTab mainActivityTab;
	// The latest playback request, kept so onDestroy can cancel it and close its progress dialog.
	private MovieAsync movieAsync;

	public Take3GridViewFragmentTab(ArrayList<Movie> Videos) {
		mVideos = Videos;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity is any other type.
		mainActivityTab = (MainActivityTab) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mainActivityTab = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// A missing key yields 0, so the grid starts at the first page.
			mFirstImage = args.getInt("firstImage");
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grid_view_take3_tab, container,
				false);

		mInflater = inflater;
		final GridView mGridview = (GridView) view
				.findViewById(R.id.gridviewMovie);

		final int numRowsGV = getResources().getInteger(
				R.integer.num_of_rows_gridview_movie);
		final int numColsGV = getResources().getInteger(
				R.integer.num_of_cols_gridview_movie);

		final int gridVSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_grid_vspacing_movie);
		final int gridHSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_grid_hspacing_movie);

		final int mImageCount = numRowsGV * numColsGV;
		// Integer division rounds down to a page start; with 2 rows and 5 columns (10 per page), a
		// firstImage of 23 becomes 20.
		mFirstImage = ((mFirstImage / mImageCount) * mImageCount);

		/*
		 * ViewTreeObserver method is used for get the actual dimensions
		 * irrespective of device screen dimension
		 */
		ViewTreeObserver observer = mGridview.getViewTreeObserver();
		// The grid has no size until it is laid out, so cell sizing and adapter setup wait for the
		// first global layout pass.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16; older releases only offer the
				// deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					mGridview.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					mGridview.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
				// For a 1000x600 px grid with 2 rows, 5 columns and 10 px spacing, mHeight is 300
				// and rqHeight 290, which drops to 278 after the 12 px below; mWidth is 200 and
				// rqWidth is 200 - 50 = 150.
				int mHeight = (int) ((mGridview.getHeight()) / 2.0f);
				int mWidth = (int) ((mGridview.getWidth()) / 5.0f);

				int rqHeight = mHeight - ((numRowsGV - 1) * gridVSpacing);
				int rqWidth = mWidth - ((numColsGV) * gridHSpacing);

				try {
					Take3MovieAdap take3MovieAdap = new Take3MovieAdap(
							mVideos, mFirstImage, mImageCount, rqWidth,
							rqHeight - 12);

					if (take3MovieAdap != null) {
						mGridview.setAdapter(take3MovieAdap);
						take3MovieAdap.notifyDataSetChanged();
					}

				} catch (Exception e) {
					// On failure the error is only logged and the grid is left without an adapter.
					e.printStackTrace();
					Log.e(TAG, " Exception " + e);
				}

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					mGridview.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					mGridview.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

			}
		});

		return view;
	}

	/**
	 * An adaptor define for this fragment grids
	 */
	private class Take3MovieAdap extends BaseAdapter {

		public static final int DEFAULT_CELL_SIZE = 220;
		private ArrayList<Movie> mVideos = new ArrayList<Movie>();
		private int mImageOffset = 0;
		private int mImageCount = -1;
		/**
		 * Captured once at construction, so items added to the list later are not counted.
		 */
		private int mNumTopics = 0;
		private int mCellWidth = DEFAULT_CELL_SIZE;
		private int mCellHeight = DEFAULT_CELL_SIZE;

		Take3MovieAdap(ArrayList<Movie> Videos, int mFirstImage,
				int mImageCount, int rqWidth, int rqHeight) {
			mVideos = Videos;
			mImageOffset = mFirstImage;
			this.mImageCount = mImageCount;
			mNumTopics = (Videos != null) ? Videos.size() : 0;

			mCellWidth = rqWidth;
			mCellHeight = rqHeight;
		}

		@Override
		public int getCount() {
			int count = mImageCount;
			if (mImageOffset + mImageCount >= mNumTopics) {
				count = mNumTopics - mImageOffset;
			}
			return count;
		}

		@Override
		public long getItemId(int position) {
			// Ids are absolute list indexes, not positions within the page.
			return mImageOffset + position;
		}

		@Override
		public Movie getItem(int position) {
			return mVideos.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Animation effect for loader
			final Animation mRotateAnim = AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(),
					R.anim.rotate_and_scale);
			UConnectUtils.addAnimationFrameCount(mRotateAnim);

			ViewHolder holder;

			// A recycled cell reuses the holder stored under the VIEW_HOLDER_ID tag, which avoids
			// repeated findViewById lookups.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.grid_view_take3_item,
						parent, false);
				holder = new ViewHolder();
				holder.networkImageView = (NetworkImageView) convertView
						.findViewById(R.id.imageViewTab);
				holder.loader = (ImageView) convertView
						.findViewById(R.id.indicatorTake);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.watchNow = (ImageView) convertView
						.findViewById(R.id.watchNow);
				convertView.setTag(R.id.VIEW_HOLDER_ID, holder);

			} else {
				holder = (ViewHolder) convertView
						.getTag(R.id.VIEW_HOLDER_ID);
			}

			int numTopics = mVideos.size();
			if (convertView != null) {

				// Layout params are reset on every bind so that recycled cells also take the
				// computed cell size.
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								mCellWidth, mCellHeight));

				// Converts the page position to an absolute index and clamps it into the list's
				// range before get() is called.
				int j = position + mImageOffset;
				if (j < 0) {
					j = 0;
				}
				if (j >= numTopics) {
					j = numTopics - 1;
				}

				Movie movie = mVideos.get(j);
				holder.title.setText(movie.getmTitle());

				if (holder.networkImageView != null) {

					// The spinner starts before the thumbnail request, and the loader view is
					// passed along with the image loader that setImageUrl receives.
					holder.loader.startAnimation(mRotateAnim);
					holder.networkImageView.setImageUrl(movie.mThumb
							.toString(), ImageCacheManager
							.getInstance().getImageLoaderForTake3(),
							holder.loader);

				}

				if (UCConstants.REQUIRED_CUSTOM_FONT) {
					FontUtils.setTextViewFont(holder.title, getActivity()
							.getApplicationContext());
				}

				// Listeners are set again on every bind, so a recycled cell acts on the movie it
				// currently shows.
				addCallbackListener(holder, movie);

			}
			return convertView;
		}
	}

	/**
	 * view holder to hold cell reference.
	 */
	class ViewHolder {
		NetworkImageView networkImageView;
		ImageView loader;
		TextView title;
		ImageView watchNow;
	}

	// Blocking network call, so it runs in MovieAsync's background thread. It posts movieId and
	// device as form fields. On HTTP 200 it returns [movie, title] taken from the JSON object;
	// optString gives "" for a missing key. Any other status or an exception returns an empty
	// list, which onPostExecute ignores.
	private ArrayList<String> checkMovieResponse(int movieId) {

		ArrayList<String> movieData = new ArrayList<String>();
		try {
			HttpClient httpclient = UConnectUtils.getHttpclient();
			HttpPost httpPost = new HttpPost("http://take3.tv/take3-rest/play");
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("movieId", String
					.valueOf(movieId)));
			nameValuePairs.add(new BasicNameValuePair("device", "android"));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpclient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String responseString = EntityUtils.toString(httpResponse
						.getEntity());

				JSONObject json = (JSONObject) new JSONTokener(responseString)
						.nextValue();

				String assetUrl = json.optString("movie");
				String movieTitle = json.optString("title");

				movieData.add(assetUrl);
				movieData.add(movieTitle);

			} else {
				Log.i(TAG,
						"httppResponse error:"
								+ EntityUtils.toString(httpResponse
										.getEntity()));
			}

		} catch (Exception e) {

			Log.e(TAG, ">>> Exception:" + e);
			e.printStackTrace();
		}

		return movieData;
	}

	// Shows a progress dialog that cannot be dismissed by the user while the playback data is
	// fetched, then opens the player.
	private class MovieAsync extends AsyncTask<String, Void, ArrayList<String>> {

		/**
		 * Built with getActivity() when the task is constructed, so the task must be created while
		 * the fragment is attached.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				getActivity());
		private int movieId;

		public MovieAsync(int id) {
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
			// Runs on the worker thread with the id given to the constructor.
			return checkMovieResponse(movieId);
		}

		@Override
		protected void onPostExecute(ArrayList<String> list) {

			progressDialog.dismiss();
			// The getActivity() check skips the launch if the fragment was detached during the
			// request. The "MOVIE_DATA" extra carries the stream value first and the title second.
			if (list != null && !list.isEmpty() && getActivity() != null) {
				Intent i = new Intent(getActivity(), PlayerActivity.class);
				i.putStringArrayListExtra("MOVIE_DATA", list);
				startActivity(i);
			}

		}

	}

	// The image click shows the movie's info popup; the watch button click requests playback.
	private void addCallbackListener(ViewHolder holder, final Movie movie) {

		// Listener set for info
		holder.networkImageView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UConnectUtils.alertPopupTabInitialize(getActivity(),
								movie);

					}
				});

		// Listener set for WatchNow
		holder.watchNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final int id = movie.getmId();

				// Continues if the user is logged in or there is no host activity; otherwise the
				// host is asked to start its login flow.
				if ((mainActivityTab != null && mainActivityTab.isLogin()) || mainActivityTab == null) {

					if (CustomBroadcastReceiver.getCurrentConnection() != "") {
						// On API 13 and above the request task runs; older releases only show the
						// dialog_tab dialog.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
							movieAsync = new MovieAsync(id);
							movieAsync.execute();
						} else { // Older versions only show the dialog
							getDialog().show();
						}
					} else {
						// Without a current connection the user is sent to Wi-Fi settings instead
						// of requesting playback.
						UConnectUtils.enableWifiSettings(getActivity());
					}

				} else {
					mainActivityTab.makeLogin();
				}

			}
		});
	}

	// Builds a dialog with no title bar and a transparent window background, which cannot be
	// cancelled by touch or the back key.
	private Dialog getDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tab);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (movieAsync != null) {
			// cancel(true) interrupts the worker, and a cancelled AsyncTask never reaches
			// onPostExecute, so the progress dialog is dismissed here instead.
			movieAsync.cancel(true);
			movieAsync.progressDialog.dismiss();
		}
	}

}
