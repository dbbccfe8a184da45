/*
 * Shows the SIMPLE entries of a JSON string passed in the fragment arguments as a ViewPager of
 * cards with an icon page indicator. onCreateView parses the JSON into MyCataLogueData items, then
 * hands the list and the screen height to SimpleViewAdapter. The adapter builds each page from a
 * network image, a title, a short description in a bottom panel sized from the height, and a
 * button that toggles the panel between short and full text. The host activity captured in
 * onAttach supplies the display metrics, so onCreateView relies on the fragment being attached.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleViewFrag extends Fragment {

    public static final String TAG = SimpleViewFrag.class.getSimpleName();



    /**
     * Refilled by parseJsonForCataLog and passed by reference to the adapter, which reads it
     * directly as its page data.
     */
    private List<MyCataLogueData> simpleViewList = new ArrayList<MyCataLogueData>();

    private MainActivityTab mainActivityTab;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivityTab; the reference is dropped in onDetach so the fragment
        // does not keep the activity afterwards.
        this.mainActivityTab = (MainActivityTab) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivityTab = null;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_view, container, false);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.simpleViewViewPagerTab);
        IconPageIndicator mIndicator = (IconPageIndicator) v.findViewById(R.id.indicatorCatalog);
        // Parsing must come before the adapter is built, because the adapter takes this list as
        // its pages.
        parseJsonForCataLog();
        
        DisplayMetrics dm = UConnectUtils.getDisplayMetrics(mainActivityTab);
        int height = dm.heightPixels;
		SimpleViewAdapter mAdapter = new SimpleViewAdapter(simpleViewList,
				height, getActivity().getApplicationContext());
        viewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current one instantiated, so nearby pages
        // are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        mIndicator.setViewPager(viewPager);
        int padding = getActivity().getResources().getDimensionPixelOffset(R.dimen.sim_viewpager_padding);
        // A negative page margin makes neighbouring pages overlap by the padding in pixels; for
        // example, a 40 px padding gives a margin of -40.
        viewPager.setPageMargin(-(int)(padding*1.0f));
        return v;
    }

    protected void parseJsonForCataLog() {
        // Clearing first keeps a repeated onCreateView from appending the same entries twice.
        simpleViewList.clear();
        try {
            // Expects the whole JSON object as a string under the JSONObject argument key; a
            // missing argument or invalid JSON ends in the catch below, leaving the list empty or
            // holding only the entries parsed before the failure.
            String jsonObjectString = getArguments().getString("JSONObject");
            JSONObject aboutObject = new JSONObject(jsonObjectString);
            JSONArray simpleArray = aboutObject.optJSONArray("SIMPLE");
            if(simpleArray != null) {
                for (int i = 0; i < simpleArray.length(); i++) {
                    JSONObject childMenuObject = simpleArray.getJSONObject(i);
                    // optString yields an empty string for a missing key, so an entry without
                    // text, title, image or description still becomes a page.
                    String textSimple = childMenuObject.optString("text");
                    String titleSimple = childMenuObject.optString("title");
                    String imageUrlSimple = childMenuObject.optString("imageUrl");
                    String shortDesc = childMenuObject.optString("shortDesc");
					MyCataLogueData mcld = new MyCataLogueData(
							"SimpleContent", textSimple, titleSimple,
							imageUrlSimple, shortDesc);
                    simpleViewList.add(mcld);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class SimpleViewAdapter extends PagerAdapter  implements IconPagerAdapter{

        private List<MyCataLogueData> simpleViewList;

        private int height;

        private Context context;

        public SimpleViewAdapter(List<MyCataLogueData> simpleViewList, int height, Context context) {
            this.simpleViewList = simpleViewList;
            this.height = height;
            this.context =context;
        }

        @Override
        public int getCount() {
            // One page per parsed entry, read from the shared list on each call.
            return simpleViewList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no adapter state when the pager saves its state.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	final ViewHolder viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is attached to the container at the end of this
            // method.
            final View childView = layoutInflater.inflate(R.layout.simple_view_content_item, null);
            Animation mRotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_and_scale);
            UConnectUtils.addAnimationFrameCount(mRotateAnim);

            final RelativeLayout.LayoutParams paramsOfContent = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
            // Example: a 1000 px screen height gives mHeight 750 and a bottom panel of
            // (int)(750*0.27)=202 px.
            final int mHeight = (int) (height * 0.75f);
			final int contentHeight = (int) (mHeight * 0.27f);

            final MyCataLogueData cld = simpleViewList.get(position);
            if (childView != null) {
            	viewHolder.networkImageView = (NetworkImageView) childView.findViewById(R.id.networkImageView);
				viewHolder.loader = (ImageView) childView.findViewById(R.id.indicator_volley);
				viewHolder.moreBtn = (Button) childView.findViewById(R.id.more_btn);
                viewHolder.contentRl = (RelativeLayout)childView.findViewById(R.id.content_rl);
                
                // The panel starts collapsed, fixed at contentHeight and pinned to the parent's
                // bottom. The same params object goes to the click listener, which mutates it to
                // expand and collapse the panel.
                paramsOfContent.height = contentHeight;
                paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                paramsOfContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.contentRl.setLayoutParams(paramsOfContent);
                
                RelativeLayout innerLayout = (RelativeLayout)childView.findViewById(R.id.inner_layout);
                // A lone page gets its own margins, since the pager's overlap has no neighbour to
                // show: with height 1000 and a padding of 40, the top and bottom margins are 50 px
                // and each side is 20 px.
                if(getCount() == 1) {
                	int mTop = (int) (height*.05f);
                	int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.sim_viewpager_padding);
                	int sideMargin = (int) (margin/ 2f);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
                	params.setMargins(sideMargin, mTop, sideMargin, mTop);
                	innerLayout.setLayoutParams(params);
                }
                
				if (viewHolder.networkImageView != null) {
					// The spinner is started before the load request; the same loader view is
					// passed to setImageUrl together with the content image loader.
					viewHolder.loader.startAnimation(mRotateAnim);
					viewHolder.networkImageView.setImageUrl(
									cld.getSimpleImageUrl(),
									ImageCacheManager.getInstance().getImageLoaderForContent(), 
									viewHolder.loader);
				}
				viewHolder.tvTitle = (TextView) childView.findViewById(R.id.title);
				if (viewHolder.tvTitle != null) {
					viewHolder.tvTitle.setText(cld.getSimpleTitle());
					// The more button's font is set inside the title check, so the button is
					// styled only when the title view exists.
					if (UCConstants.REQUIRED_CUSTOM_FONT) {
						FontUtils.setTextViewFont(viewHolder.tvTitle, getActivity());
						FontUtils.setButtonTextFont(viewHolder.moreBtn, getActivity());
					}
				}

				viewHolder.tvText = (TextView) childView.findViewById(R.id.desc);
				if (viewHolder.tvText != null) {
					// The collapsed panel shows the short description; the more button swaps in
					// the full text.
					viewHolder.tvText.setText(cld.getSimpleShortDesc());
					if (UCConstants.REQUIRED_CUSTOM_FONT) {
						FontUtils.setTextViewFont(viewHolder.tvText, getActivity());
					}
				}
				// The listener receives the same params object and the collapsed height, so
				// collapsing restores the layout set above.
				addCallbackListener(viewHolder, paramsOfContent,cld, contentHeight);
            }
            container.addView(childView);
            return childView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

		@Override
		public int getIconResId(int index) {
			// Every page gets the same slider icon; the array is rebuilt on each call and the
			// index wraps modulo the page count.
			int[] ICON = new int[simpleViewList.size()];
			for (int i = 0; i < simpleViewList.size(); i++) {
				ICON[i] = R.drawable.slidericon;
			}
			return ICON[index % ICON.length];
		}
		
		private void addCallbackListener(final ViewHolder viewHolder, final RelativeLayout.LayoutParams paramsOfContent,final MyCataLogueData cld, final int contentHeight) {
			viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's tag holds the panel state as a string: "0" means collapsed and
					// a click expands, "1" means expanded and a click collapses. Any other tag
					// leaves the click without effect.
					String tag = (String) v.getTag();
					if (tag.equalsIgnoreCase("0")) {
						viewHolder.moreBtn.setTag("1");
						viewHolder.tvText.setText(cld.getSimpleText());
						viewHolder.tvText.setMaxLines(Integer.MAX_VALUE);
						// Expanding lets the panel fill the page, and the unlimited line count
						// lets the whole text show.
						paramsOfContent.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        viewHolder.contentRl.setLayoutParams(paramsOfContent);
                        viewHolder.contentRl.requestLayout();
                        viewHolder.moreBtn.setText(context.getResources().getString(R.string.back));
					} else if (tag.equalsIgnoreCase("1")) {
						viewHolder.moreBtn.setTag("0");
						viewHolder.tvText.setText(cld.getSimpleShortDesc());
						// Collapsing returns to two lines of the short description.
						viewHolder.tvText.setMaxLines(2);
						paramsOfContent.height = contentHeight;
                        paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        // Re-adding the bottom rule together with the collapsed height keeps the
                        // panel pinned to the bottom of the page.
                        paramsOfContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        viewHolder.contentRl.setLayoutParams(paramsOfContent);
                        viewHolder.contentRl.requestLayout();
                        viewHolder.moreBtn.setText(context.getResources().getString(R.string.more_info));
					}
				}
			});
		}

		
    }
    
    /**
     * Holds the views of one page; instantiateItem makes a new one for each page and hands it to
     * that page's click listener instead of storing it as a tag.
     */
    static class ViewHolder {
		public NetworkImageView networkImageView;
		public ImageView loader;
		public TextView tvTitle;
		public TextView tvText = null;
		public Button moreBtn;
		public RelativeLayout contentRl;
	}
}
