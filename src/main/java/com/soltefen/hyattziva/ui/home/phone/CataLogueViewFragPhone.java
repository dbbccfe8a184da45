/*
 * Builds the phone catalogue screen: a horizontal strip of group cells and, below it, a pager of
 * content pages for the selected group. After the first layout pass it sizes both adapters from
 * measured heights and widths, then parses the catalogue JSON passed in the fragment arguments
 * into group entries. Selecting a group, by tap through the UI handler or automatically for the
 * first group after a short delay, refills the content list in place and reattaches the content
 * adapter to the pager and its icon indicator. Both lists are shared by reference with their
 * adapters, so they are cleared and refilled rather than replaced.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.horizontallistview.HorizontalListView;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.cms.tablet.MyCataLogueData;
import com.soltefen.hyattziva.utils.common.DepthPageTransformer;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UCUtils;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class CataLogueViewFragPhone extends Fragment {

	private ViewPager viewPager;
	private IconPageIndicator mIndicator;

	// Group entries from the CATALOG GROUPS array, each carrying its own content array; shared
	// with the strip adapter.
	private List<MyCataLogueData> cataLogDataList = new ArrayList<MyCataLogueData>();
	// Content pages for the selected group; the same instance is handed to the pager adapter, so
	// it is only ever cleared and refilled.
	private List<MyCataLogueData> cataLogContentList = new ArrayList<MyCataLogueData>();

	// The title currently drawn with the selected background; null until the first selection.
	private TextView highlightedTitle;

	private CataLogueContentAdapter contentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.catalogue_view, container, false);
		// Filled by the strip adapter as cells are bound; the delayed first selection reads
		// element 0 from it.
		final List<TextView> textViewList = new ArrayList<TextView>();
		final HorizontalListView horizontalListView = (HorizontalListView) v
				.findViewById(R.id.horizontal_listView);
		viewPager = (ViewPager) v.findViewById(R.id.catalogViewViewPager);
		mIndicator = (IconPageIndicator) v.findViewById(R.id.catalogindicator);

		final LinearLayout mainParent = (LinearLayout) v
				.findViewById(R.id.main_parent);

		// View sizes are only known after layout, so adapter creation and parsing wait for the
		// first global layout callback.
		final ViewTreeObserver observer = mainParent.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				final int mHeight = horizontalListView.getHeight();
				// Two cells per strip width, each with a 25 px margin, e.g. a 720 px strip gives
				// 335 px cells; the cell height passed below is the strip height minus 4 px.
				final int mWidth = (horizontalListView.getWidth() / 2) - 25;

				CataLogueViewAdapterPhone mAdapter = new CataLogueViewAdapterPhone(
						getActivity(), textViewList, cataLogDataList,
						ImageCacheManager.getInstance()
								.getImageLoaderForContent(), mHeight - 4,
						mWidth);
				horizontalListView.setAdapter(mAdapter);

				int pagerHeight = viewPager.getHeight();
				// The text panel takes 40% of the pager height, e.g. a 1000 px pager gives a 400
				// px panel.
				int contentHeight = (int) (pagerHeight * 0.40f);

				contentAdapter = new CataLogueContentAdapter(getActivity(),
						contentHeight, cataLogContentList);

				// Parsing fills cataLogDataList in place after the strip adapter already holds it.
				parseJsonForCataLog(textViewList);

				// Removed after the first pass so the adapters are not rebuilt on every later
				// layout; the newer method is used from API 16 on, the older name before it.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					mainParent.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					mainParent.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

			}
		});

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int pos, long id) {
				TextView tv = (TextView) v.findViewById(R.id.title);
				// The tapped position travels as the message's what and the title view as its obj;
				// the handler does the selection work.
				Message theMessage = myUIHandler.obtainMessage(pos);
				theMessage.obj = tv;
				myUIHandler.sendMessage(theMessage);
			}
		});

		return v;
	}

	// Bound to the thread that constructs the fragment; messages with a negative what are ignored.
	private Handler myUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				selectedItemFromHorizontalView(msg.what, (TextView) msg.obj);

				// Setting the adapter again after the content list was refilled makes the pager
				// rebuild its pages for the new group.
				viewPager.setAdapter(contentAdapter);
				mIndicator.setViewPager(viewPager);
				mIndicator.setCurrentItem(0);
				mIndicator.notifyDataSetChanged();
				viewPager.setPageTransformer(true, new DepthPageTransformer());
				viewPager.setAnimation(UCUtils.inFromRightAnimationPhone());
			}
		}
	};

	// Restores the plain background on the previous title before highlighting the new one, so only
	// one title looks selected. It then parses the group's stored content array into page entries;
	// a JSON error partway through keeps the entries read so far.
	private void selectedItemFromHorizontalView(int pos, TextView titleView) {

		if (highlightedTitle != null) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				highlightedTitle.setBackground(getResources().getDrawable(
						R.drawable.round_corner_4_gridview_text));
			} else {
				highlightedTitle.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.round_corner_4_gridview_text));
			}

		}
		highlightedTitle = titleView;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			titleView.setBackground(getResources().getDrawable(
					R.drawable.round_corner_catalog));
		} else {
			titleView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.round_corner_catalog));
		}

		// pos is the strip position, or 0 for the automatic selection, and indexes the group list
		// directly.
		MyCataLogueData mcd = cataLogDataList.get(pos);

		// Cleared before parsing so pages from the previously selected group do not remain.
		this.cataLogContentList.clear();

		try {

			JSONArray contentArray = mcd.getContentAsJsonArray();

			for (int i = 0; i < contentArray.length(); i++) {

				JSONObject contentItem = contentArray.getJSONObject(i);

				// optString yields an empty string for an absent key, so a missing field shows as
				// blank rather than failing.
				String title = contentItem.optString("title");
				String text = contentItem.optString("text");
				String imageUrl = contentItem.optString("imageUrl");
				String shortDesc = contentItem.optString("shortDesc");

				MyCataLogueData mcld = new MyCataLogueData(title, text,
						imageUrl, shortDesc);

				this.cataLogContentList.add(mcld);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// One holder per instantiated page; it is not recycled and is captured by that page's button
	// listener.
	class ViewHolder {
		public NetworkImageView networkImageView;
		public Button moreBtn;
		public LinearLayout contentRl;
		public ImageView loader;
		public TextView tvTitle;
		public TextView tvText = null;
	}

	// Pages over the selected group's content list; the icon indicator asks it for one icon per
	// page.
	private class CataLogueContentAdapter extends PagerAdapter implements
			IconPagerAdapter {
		private int[] ICON;

		private Context mContext;
		private int mContentHeight;

		List<MyCataLogueData> cataLogContentList;

		public CataLogueContentAdapter(Context context, int contentHeight,
				List<MyCataLogueData> cataLogContentList) {
			super();
			mContext = context;
			mContentHeight = contentHeight;
			this.cataLogContentList = cataLogContentList;
		}

		@Override
		public int getCount() {
			// The icon array is resized to the current count on each getCount call, which
			// getIconResId relies on.
			ICON = new int[cataLogContentList.size()];
			return cataLogContentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// An object not found in the list maps to POSITION_NONE, which tells ViewPager to drop
			// and recreate that page when notified of a data change.
			int index = cataLogContentList.indexOf(object);
			if (index == -1)
				index = POSITION_NONE;
			return index;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			final ViewHolder viewHolder = new ViewHolder();
			View childView = ((LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.catalogue_content_item1, null);

			Animation mRotateAnim = AnimationUtils.loadAnimation(
					mContext, R.anim.rotate_and_scale);
			UConnectUtils.addAnimationFrameCount(mRotateAnim);

			// One params object per page, shared with the button listener, which mutates it to
			// expand and collapse the text panel.
			final RelativeLayout.LayoutParams paramsOfContent = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			final MyCataLogueData cld = cataLogContentList.get(position);

			if (childView != null) {
				viewHolder.networkImageView = (NetworkImageView) childView
						.findViewById(R.id.networkImageView_catalog);

				viewHolder.loader = (ImageView) childView
						.findViewById(R.id.indicator_volley_catalog);

				viewHolder.moreBtn = (Button) childView
						.findViewById(R.id.more_btn);
				viewHolder.contentRl = (LinearLayout) childView
						.findViewById(R.id.content_rl_ccv);

				// Collapsed panel: the content height, full width, pinned to the bottom of the
				// page.
				paramsOfContent.height = mContentHeight;
				paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				paramsOfContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewHolder.contentRl.setLayoutParams(paramsOfContent);

				if (viewHolder.networkImageView != null) {
					viewHolder.loader.startAnimation(mRotateAnim);
					viewHolder.networkImageView.setImageUrl(
							cld.getCLcontentimageUrl(), ImageCacheManager
									.getInstance().getImageLoaderForContent(),
							viewHolder.loader);
				}
				viewHolder.tvTitle = (TextView) childView
						.findViewById(R.id.title);

				if (viewHolder.tvTitle != null) {
					viewHolder.tvTitle.setText(cld.getCLcontentTitle());
					if(UCConstants.REQUIRED_CUSTOM_FONT) {
						FontUtils.setTextViewFont(viewHolder.tvTitle, mContext);
						FontUtils.setButtonTextFont(viewHolder.moreBtn, mContext);
					}
				}
				viewHolder.tvText = (TextView) childView
						.findViewById(R.id.short_desc_ccv);
				if (viewHolder.tvText != null) {
					viewHolder.tvText.setText(cld.getCatalogueShortDesc());
					if(UCConstants.REQUIRED_CUSTOM_FONT) {
						FontUtils.setTextViewFont(viewHolder.tvText, mContext);
					}
				}

				// Passes the same holder, params and height so the toggle can restore the
				// collapsed layout later.
				addCallbackListenerts(viewHolder, paramsOfContent,
						mContentHeight, cld);

			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				childView.setTranslationX(childView.getWidth() * -1 * position);
			}
			container.addView(childView);

			return childView;
		}

		private void addCallbackListenerts(final ViewHolder viewHolder,
				final RelativeLayout.LayoutParams paramsOfContent,
				final int contentHeight, final MyCataLogueData cld) {

			viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// State lives in the button's String tag: "0" means collapsed and "1"
					// expanded; any other value leaves the page unchanged. Expanding shows the
					// full text with unlimited lines over the whole page, and collapsing restores
					// the short description in two lines at the saved height.
					String tag = (String) v.getTag();

					if (tag.equalsIgnoreCase("0")) {
						v.setTag("1");
						viewHolder.tvText.setText(cld.getCLcontenttext());
						viewHolder.tvText.setMaxLines(Integer.MAX_VALUE);
						paramsOfContent.height = RelativeLayout.LayoutParams.MATCH_PARENT;
						paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						viewHolder.contentRl.setLayoutParams(paramsOfContent);
						viewHolder.contentRl.requestLayout();
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							viewHolder.contentRl
									.setBackground(mContext
											.getResources()
											.getDrawable(
													R.drawable.round_corner_clc_1));
						} else {
							viewHolder.contentRl
									.setBackgroundDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.round_corner_clc_1));
						}
						viewHolder.moreBtn.setText(mContext.getResources()
								.getString(R.string.back));
					} else if (tag.equalsIgnoreCase("1")) {
						v.setTag("0");
						viewHolder.tvText.setText(cld.getCatalogueShortDesc());
						viewHolder.tvText.setMaxLines(2);
						paramsOfContent.height = contentHeight;
						paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						// The bottom rule is applied again on collapse so the panel returns to the
						// bottom edge.
						paramsOfContent.addRule(
								RelativeLayout.ALIGN_PARENT_BOTTOM);
						viewHolder.contentRl.setLayoutParams(paramsOfContent);
						viewHolder.contentRl.requestLayout();
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							viewHolder.contentRl
									.setBackground(mContext
											.getResources()
											.getDrawable(
													R.drawable.round_corner_clc_0));
						} else {
							viewHolder.contentRl
									.setBackgroundDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.round_corner_clc_0));
						}
						viewHolder.moreBtn.setText(mContext.getResources()
								.getString(R.string.more_info));
					}

				}
			});
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added under this key.
			container.removeView((View) object);
		}

		/**
		 * Every entry gets the same slider icon; the modulo wraps the index onto the array, e.g. 3
		 * pages and index 4 give slot 1.
		 */
		@Override
		public int getIconResId(int index) {

			for (int i = 0; i < cataLogContentList.size(); i++) {
				ICON[i] = R.drawable.slidericon;
			}
			return ICON[index % ICON.length];
		}
	}

	// Expects the arguments string under the key JSONObject, holding a CATALOG object with a
	// GROUPS array and a CONTENT object keyed by group id. Any exception, including a missing key
	// or absent arguments, is caught and printed, and groups added before it are kept.
	protected void parseJsonForCataLog(final List<TextView> textViewList) {

		try {

			String jsonObjectString = getArguments().getString("JSONObject");

			JSONObject rootResponce = new JSONObject(jsonObjectString);
			JSONObject cataLogObj = rootResponce.getJSONObject("CATALOG");

			JSONArray jsonArrayGroups = cataLogObj.getJSONArray("GROUPS");
			JSONObject contentObject = cataLogObj.getJSONObject("CONTENT");

			if (jsonArrayGroups != null && contentObject != null) {
				cataLogDataList.clear();
				for (int i = 0; i < jsonArrayGroups.length(); i++) {

					JSONObject childMenuObject = jsonArrayGroups
							.getJSONObject(i);

					int groupId = childMenuObject.optInt("groupId");
					String title = childMenuObject.optString("title");
					String imageUrl = childMenuObject.optString("imageUrl");
					// Content arrays are keyed by the decimal group id, e.g. groupId 7 reads
					// CONTENT["7"]; optInt gives 0 when groupId is missing.
					String gID = String.valueOf(groupId);
					JSONArray contentAsJsonArray = contentObject
							.getJSONArray(gID);

					MyCataLogueData mcld = new MyCataLogueData(groupId, title,
							imageUrl, contentAsJsonArray);
					cataLogDataList.add(mcld);
				}

				// Waits 50 ms so the strip can bind its cells and fill textViewList; if nothing is
				// bound by then, no group is selected.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (textViewList.isEmpty()) {
							return;
						}
						selectedItemFromHorizontalView(0, textViewList.get(0));

						viewPager.setAdapter(contentAdapter);
						mIndicator.setViewPager(viewPager);
						mIndicator.setCurrentItem(0);
						viewPager.setPageTransformer(true,
								new DepthPageTransformer());
						viewPager.setAnimation(UCUtils
								.inFromRightAnimationPhone());
						mIndicator.notifyDataSetChanged();
					}
				}, 50);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops pending selection messages so none are handled after the fragment is destroyed.
		myUIHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels content image requests tagged with the application context when the screen
		// stops.
		ImageCacheManager.getInstance().getQueueForContent()
				.cancelAll(getActivity().getApplicationContext());
		System.gc();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		System.gc();
	}

}
