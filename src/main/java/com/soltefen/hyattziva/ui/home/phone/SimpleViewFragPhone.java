/*
 * Shows the "SIMPLE" entries of a JSON string argument as swipeable pages in a ViewPager with an
 * icon indicator. onCreateView parses the JSON into simpleViewList. It then waits for the first
 * global layout, when the pager's height is known, derives the text panel height from it, and only
 * then installs the adapter. Each page loads its image through the shared content image loader.
 * Its button toggles the text panel between a short, bottom-aligned summary and a full-height view
 * of the full text. onStop asks the content request queue to cancel requests tagged with the
 * application context.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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
import com.soltefen.hyattziva.ui.cms.tablet.MyCataLogueData;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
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
import org.json.JSONObject;

public class SimpleViewFragPhone extends Fragment {
    public static final String TAG = SimpleViewFragPhone.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; the adapter keeps it as its Context, so page
     * building relies on the fragment being attached.
     */
    private MainActivityPhone mainActivity;
    /**
     * Filled by parseJsonForCataLog and handed to the adapter by reference, so the adapter's pages
     * always reflect this same list.
     */
    private List<MyCataLogueData> simpleViewList = new ArrayList<MyCataLogueData>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivityPhone.
        mainActivity = (MainActivityPhone) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_view_phone, container, false);
        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.simpleViewViewPager);
        final IconPageIndicator mIndicator = (IconPageIndicator) v.findViewById(R.id.indicatorSV);
        // Parsing has to finish before the layout listener runs, because the adapter is built from
        // simpleViewList there.
        parseJsonForCataLog();
        ViewTreeObserver observer = viewPager.getViewTreeObserver();
        // The pager's height is 0 until it has been laid out, so the adapter is only created once
        // layout has happened.
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mHeight = viewPager.getHeight();
                // Image area is 60% of the pager and the text panel half of that, 30% overall; for
                // example a 1000 px pager gives 600 px and then a 300 px panel height.
                int imgHeight = ((int) (mHeight * .6f));
                int contentHeight = (int) (imgHeight * .50f);
                viewPager.setAdapter(new SimpleViewPagerAdapterPhone(simpleViewList, mainActivity, contentHeight));
                mIndicator.setViewPager(viewPager);
                viewPager.setPageTransformer(true, new DepthPageTransformer());
                viewPager.setAnimation(UCUtils.inFromRightAnimationPhone());
                // The listener removes itself after its first run, so later layout passes do not
                // build a new adapter each time. The method was renamed in API 16, and the older
                // name is used below that.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        return v;
    }

    /**
     * Reads the "JSONObject" string argument and turns each element of its "SIMPLE" array into a
     * MyCataLogueData of type "SimpleContent". Missing fields become empty strings through
     * optString. Any exception is only printed, which leaves the entries parsed before the failure
     * in the list.
     */
    protected void parseJsonForCataLog() {
        // Clearing first means a repeated onCreateView, for example after returning from the back
        // stack, does not duplicate pages.
        simpleViewList.clear();
        JSONArray simpleArray;
        try {
            String jsonObjectString = getArguments().getString("JSONObject");
            simpleArray = new JSONObject(jsonObjectString).optJSONArray("SIMPLE");
            // Without a "SIMPLE" array the list stays empty and the pager gets zero pages.
            if (simpleArray != null) {
                for (int i = 0; i < simpleArray.length(); i++) {
                    JSONObject childMenuObject = simpleArray.getJSONObject(i);
                    String textSimple, titleSimple, imageUrlSimple, shortDesc;
                    textSimple = childMenuObject.optString("text");
                    titleSimple = childMenuObject.optString("title");
                    imageUrlSimple = childMenuObject.optString("imageUrl");
                    shortDesc = childMenuObject.optString("shortDesc");
                    MyCataLogueData mcld = new MyCataLogueData("SimpleContent", textSimple, titleSimple, imageUrlSimple, shortDesc);
                    simpleViewList.add(mcld);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pending content image requests tagged with the application context are dropped when the
        // fragment stops being visible.
        ImageCacheManager.getInstance().getQueueForContent().cancelAll(getActivity().getApplicationContext());
    }

    /**
     * Builds one inflated page per catalogue entry and supplies the indicator's icons. The page
     * view itself serves as the pager's key object.
     */
    private class SimpleViewPagerAdapterPhone extends PagerAdapter implements IconPagerAdapter {
        /**
         * The initial empty list is replaced in the constructor by the fragment's own list.
         */
        private List<MyCataLogueData> simpleViewList = new ArrayList<MyCataLogueData>();
        private Context mContext;
        private int mContentHeight;

        SimpleViewPagerAdapterPhone(List<MyCataLogueData> simpleViewList, MainActivityPhone mainActivity, int mContentHeight) {
            this.simpleViewList = simpleViewList;
            this.mContext = mainActivity;
            this.mContentHeight = mContentHeight;
        }
        @Override
        public int getCount() {
            return simpleViewList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state across configuration changes.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a fresh holder rather than a recycled one, and the click listener
            // captures it for the page's lifetime.
            final ViewHolder viewHolder = new ViewHolder();
            View childView = null;
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout_ attributes are not applied; the
            // view is attached to the container later with addView.
            childView = inflater.inflate(R.layout.simple_view_item_phone_new1, null);
            // Each page has its own animation instance, so the spinners on different pages run
            // independently. The loader view is handed to setImageUrl together with the URL.
            final Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);
            UConnectUtils.addAnimationFrameCount(mRotateAnim);
            // This params object is shared with the click listener, which mutates it and reapplies
            // it to switch the panel's size.
            final RelativeLayout.LayoutParams paramsOfContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final MyCataLogueData cld = simpleViewList.get(position);
            if (childView != null) {
                viewHolder.networkImageView = (NetworkImageView) childView.findViewById(R.id.network_ImageView);
                viewHolder.loader = (ImageView)childView.findViewById(R.id.indicatorvolley);
                if (viewHolder.networkImageView != null) {
                    viewHolder.loader.startAnimation(mRotateAnim);
                    viewHolder.networkImageView.setImageUrl(cld.getSimpleImageUrl(), ImageCacheManager.getInstance().getImageLoaderForContent(), viewHolder.loader);
                }
                viewHolder.moreBtn = (Button) childView.findViewById(R.id.more_btn);
                viewHolder.contentRl = (LinearLayout) childView.findViewById(R.id.content_rl_ccv);
                // Initial collapsed state: the panel has the height computed in onGlobalLayout and
                // sits at the bottom of the page.
                paramsOfContent.height = mContentHeight;
                paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                paramsOfContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.contentRl.setLayoutParams(paramsOfContent);
                viewHolder.tvTitle = (TextView) childView.findViewById(R.id.title);
                if (viewHolder.tvTitle != null) {
                    viewHolder.tvTitle.setText(cld.getSimpleTitle());
                    // Custom fonts are used only when the flag is on. The button font is set
                    // inside the title check, so it is skipped if the title view is missing.
                    if (UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(viewHolder.tvTitle, getActivity());
                        FontUtils.setButtonTextFont(viewHolder.moreBtn, getActivity());
                    }
                }
                viewHolder.tvText = (TextView) childView.findViewById(R.id.shortDesc);
                if (viewHolder.tvText != null) {
                    viewHolder.tvText.setText(cld.getSimpleShortDesc());
                    if (UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(viewHolder.tvText, getActivity());
                    }
                }
                addCallbackListener(viewHolder, cld, paramsOfContent);
            }
           //  for transition in android 3.0 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                childView.setTranslationX(childView.getWidth() * -1 * position);
            }
            // Index 0 inserts the page at the front of the container's child list.
            container.addView(childView, 0);
            return childView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view that instantiateItem returned, so it can be removed
            // directly.
            container.removeView((View) object);
        }


        @Override
        public int getIconResId(int index) {
            // Every page gets the same slidericon drawable; the index is wrapped by the page count
            // before the lookup.
            int[] ICON = new int[simpleViewList.size()];
            for (int i = 0; i < simpleViewList.size(); i++) {
                ICON[i] = R.drawable.slidericon;
            }
            return ICON[index % ICON.length];
        }

        /**
         * The button's tag carries the panel state, "0" for collapsed and "1" for expanded. Each
         * click flips both the tag and the layout, and a tag with any other value leaves the page
         * unchanged. The tag is not set in this code before the first click.
         */
        private void addCallbackListener(final ViewHolder viewHolder, final MyCataLogueData cld, final RelativeLayout.LayoutParams paramsOfContent) {
            viewHolder.moreBtn.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // Expand: shows the full text with no line limit, stretches the panel to full
                    // height, swaps to the clc_1 background and relabels the button with the back
                    // string.
                    if (tag.equalsIgnoreCase("0")) {
                        viewHolder.moreBtn.setTag("1");
                        viewHolder.tvText.setText(cld.getSimpleText());
                        viewHolder.tvText.setMaxLines(Integer.MAX_VALUE);
                        // The bottom-align rule added earlier remains, but with MATCH_PARENT
                        // height the panel fills the page anyway.
                        paramsOfContent.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        viewHolder.contentRl.setLayoutParams(paramsOfContent);
                        // Reapplying and requesting layout makes the changed height take effect on
                        // screen.
                        viewHolder.contentRl.requestLayout();
                        // setBackground exists from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            viewHolder.contentRl.setBackground(mContext.getResources().getDrawable(R.drawable.round_corner_clc_1));
                        } else {
                            viewHolder.contentRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_corner_clc_1));
                        }
                        viewHolder.moreBtn.setText(mContext.getResources().getString(R.string.back));
                    } else if (tag.equalsIgnoreCase("1")) {
                        // Collapse: restores the state built in instantiateItem (short
                        // description, two lines, computed height, bottom aligned, clc_0
                        // background, "more info" label).
                        viewHolder.moreBtn.setTag("0");
                        viewHolder.tvText.setText(cld.getSimpleShortDesc());
                        viewHolder.tvText.setMaxLines(2);
                        paramsOfContent.height = mContentHeight;
                        paramsOfContent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        paramsOfContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        viewHolder.contentRl.setLayoutParams(paramsOfContent);
                        viewHolder.contentRl.requestLayout();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            viewHolder.contentRl.setBackground(mContext.getResources().getDrawable(R.drawable.round_corner_clc_0));
                        } else {
                            viewHolder.contentRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_corner_clc_0));
                        }
                        viewHolder.moreBtn.setText(mContext.getResources().getString(R.string.more_info));
                    }
                }
            });
        }

    }

    /**
     * Holds one page's views so the click listener can change the text, panel and button together
     * without looking them up again.
     */
    static class ViewHolder {
        public ImageView loader;
        public NetworkImageView networkImageView;
        public TextView tvText = null;
        public TextView tvTitle;
        public LinearLayout contentRl;
        public Button moreBtn;

    }


}
