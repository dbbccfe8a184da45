/*
 * Shows a catalogue screen: a horizontal strip of group tiles and, below it, a pager of content
 * pages for the selected group with an icon indicator. After the first layout pass gives real
 * sizes, it builds both adapters and parses the catalogue JSON from the fragment arguments into
 * group entries, each carrying its own JSON array of content items. Selecting a group, by tapping
 * a tile or automatically for the first group shortly after parsing, highlights its title, refills
 * the shared content list from that group's array and reattaches the pager adapter so the pages
 * are rebuilt. Each content page toggles between a short description and its full text.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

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
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "HandlerLeak"})
public class CataLogueViewFrag extends Fragment{
    private static final String TAG = CataLogueViewFrag.class.getSimpleName();

    // Filled by the strip adapter as it binds rows; read to preselect the first group.
    private List<TextView> textViewList;
    private IconPageIndicator mIndicator;
    private ViewPager viewPager;
    // Title currently drawn with the selected background; reset to the normal background when
    // another group is chosen.
    private TextView highlightedTitle;
    // Group entries parsed from the arguments; the strip adapter holds this same list.
    private List<MyCataLogueData> cataLogDataList = new ArrayList<MyCataLogueData>();
    // Content items of the selected group; the content adapter keeps a reference to this same
    // list, so it is cleared and refilled in place rather than replaced.
    private List<MyCataLogueData> cataLogContentList =new ArrayList<MyCataLogueData>();
    private CataLogueContentAdapter contentAdapter;

    // Views of one content page; a new holder is made for each page and not reused.
    static class ViewHolder {
        public LinearLayout contentRl;
        public NetworkImageView networkImageView;
        public ImageView loader;
        public TextView tvTitle, tvText = null;
        public Button moreBtn;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalogue_view, container, false);
        textViewList=new ArrayList<TextView>();
        final HorizontalListView horizontalListView= (HorizontalListView) view.findViewById(R.id.horizontal_listView);

        viewPager = (ViewPager) view.findViewById(R.id.catalogViewViewPager);
         mIndicator = (IconPageIndicator)view.findViewById(R.id.catalogindicator);
         final int padding = getActivity().getResources().getDimensionPixelOffset(R.dimen.simple_viewpager_padding);
         // A negative page margin of the padding dimension makes neighbouring pages overlap by
         // that many pixels.
         viewPager.setPageMargin(-(int)(padding*(1.0f)));

        LinearLayout mainParent = (LinearLayout) view.findViewById(R.id.main_parent);
        ViewTreeObserver observer = mainParent.getViewTreeObserver();
        // Sizes are only known after the first layout pass, so the adapters are built here once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mHeight =horizontalListView.getHeight();
                int mWidth = horizontalListView.getWidth();
                // Halves the width and takes off 25 px, e.g. 600 px becomes 275 px; the adapter
                // then receives this width minus 8 and the height minus 4.
                mWidth=mWidth/2-25;
                CataLogueViewAdapter mAdapter = new CataLogueViewAdapter(getActivity(), textViewList, cataLogDataList, ImageCacheManager.getInstance().getImageLoaderForContent(), (mHeight - 4), (mWidth-8));
                horizontalListView.setAdapter(mAdapter);

                int pagerHeight = viewPager.getHeight();
                // The collapsed text panel takes 37% of the pager height, e.g. 1000 px gives 370
                // px.
                int contentHeight = (int) (pagerHeight * 0.37f);
                contentAdapter = new CataLogueContentAdapter(getActivity(), contentHeight, cataLogContentList);
                // Parsing runs after both adapters exist, because the delayed first-group
                // selection it schedules attaches contentAdapter to the pager.
                parseJsonForCataLog();
                // removeOnGlobalLayoutListener exists from API 16; older versions only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    mainParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }else{

                    mainParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });



        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id){
                TextView tv= (TextView) view.findViewById(R.id.title);
                // The tapped position is carried in the message's what field; handleMessage reads
                // the title view from obj.
                final Message theMessage = myUIHandler.obtainMessage(position);
                myUIHandler.sendMessage(theMessage);
                theMessage.obj=tv;
            }
        });
        return view;
    }



    // Handles tile selections on the main thread: selects the group, reattaches the content
    // adapter so the pager rebuilds its pages from the refilled list, and moves the indicator to
    // the first page.
    private Handler myUIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what>=0){
                selectedItemFromHorizontalView(msg.what, (TextView)msg.obj);
                viewPager.setAdapter(contentAdapter);
                // Keeps up to five pages on each side of the current page alive instead of
                // destroying them.
                viewPager.setOffscreenPageLimit(5);
                mIndicator.setViewPager(viewPager);
                mIndicator.setCurrentItem(0);
                mIndicator.notifyDataSetChanged();
            }
        }
    };



    // Moves the highlight from the previously selected title to titleView, then rebuilds
    // cataLogContentList from the content array of the group at pos, which indexes cataLogDataList
    // in the same order as the strip. Both callers reattach the pager adapter afterwards to show
    // the new list.
    private void selectedItemFromHorizontalView(int pos, TextView titleView) {

        if(highlightedTitle!=null) {
            // setBackground needs API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                highlightedTitle.setBackground(getResources().getDrawable(R.drawable.round_corner_4_gridview_text));
            } else {
                highlightedTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_4_gridview_text));
            }
        }
        highlightedTitle= titleView;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            titleView.setBackground(getResources().getDrawable(R.drawable.round_corner_catalog));
        } else {
            titleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_catalog));
        }

        MyCataLogueData catalogData = cataLogDataList.get(pos);
        // Cleared in place since the content adapter reads this same list.
        cataLogContentList.clear();
        JSONArray contentArray = null;
        try{
            contentArray = catalogData.getContentAsJsonArray();
            for(int i=0;i<contentArray.length();i++){
                JSONObject contentObject = contentArray.getJSONObject(i);
                // optString does not throw on a missing key, so only getJSONObject can end the
                // loop early.
                String title = contentObject.optString("title");
                String text = contentObject.optString("text");
                String imageUrl = contentObject.optString("imageUrl");
                String shortDesc = contentObject.optString("shortDesc");

                MyCataLogueData contentData = new MyCataLogueData(title, text, imageUrl, shortDesc);
                cataLogContentList.add(contentData);
            }

        }catch(JSONException e){
            // A JSONException stops the loop, leaving the items added so far in the list.
            e.printStackTrace();
        }


    }

    // Expects the arguments to hold a JSON string under "JSONObject" with a CATALOG object that
    // has a GROUPS array and a CONTENT object keyed by group id. Any failure, such as missing
    // arguments or a group id with no CONTENT entry, is caught and printed, keeping the groups
    // added before it.
    protected void parseJsonForCataLog() {
        try{
            String jsonObjectString = getArguments().getString("JSONObject");

            JSONObject rootResponce = new JSONObject(jsonObjectString);

            JSONObject cataLogObj = rootResponce.getJSONObject("CATALOG");
            JSONArray jsonArrayGroups = cataLogObj.getJSONArray("GROUPS");

            JSONObject contentObject = cataLogObj.getJSONObject("CONTENT");

            if(jsonArrayGroups !=null && contentObject !=null){
                cataLogDataList.clear();
                for(int i=0;i< jsonArrayGroups.length();i++){
                    JSONObject childMenuObject = jsonArrayGroups.getJSONObject(i);

                    int groupId = childMenuObject.optInt("groupId");
                    String title = childMenuObject.optString("title");
                    String imageUrl = childMenuObject.optString("imageUrl");

                    // CONTENT is keyed by the group id as text, e.g. groupId 3 reads CONTENT["3"];
                    // optInt gives 0 when groupId is absent.
                    String gID= String.valueOf(groupId);
                    JSONArray contentAsJsonArray = contentObject.getJSONArray(gID);

                    MyCataLogueData mcld = new MyCataLogueData(groupId, title, imageUrl, contentAsJsonArray);
                    cataLogDataList.add(mcld);
                }

                // Runs 50 ms later on the main thread; the first group is preselected only if the
                // strip adapter has bound at least one title by then, otherwise the pager stays
                // without an adapter until a tile is tapped.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if(textViewList.isEmpty()){
                            return;
                        }
                        selectedItemFromHorizontalView(0, textViewList.get(0));
                        viewPager.setAdapter(contentAdapter);
                        viewPager.setOffscreenPageLimit(5);
                        mIndicator.setViewPager(viewPager);
                        mIndicator.setCurrentItem(0);
                        mIndicator.notifyDataSetChanged();

                    }
                },50);

            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Pages over the selected group's content items, inflating a new page view for each position;
    // because it reads the list it was given, refills of the fragment's cataLogContentList appear
    // once the adapter is reattached.
    private class CataLogueContentAdapter extends PagerAdapter implements IconPagerAdapter {
        private Context mContext;
        private int[] ICON;
        private List<MyCataLogueData> cataLogContentList;
        private int mContentHeight;

        public CataLogueContentAdapter(Context context, int contentHeight, List<MyCataLogueData> cataLogContentList) {
            mContext = context;
            mContentHeight = contentHeight;
            this.cataLogContentList = cataLogContentList;
        }

        @Override
        public int getCount() {
            // ICON is reallocated to the current item count each time the pager asks for the
            // count; getIconResId fills it.
            ICON = new int[cataLogContentList.size()];
            return cataLogContentList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state to restore.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, so a data change notification
            // makes the pager destroy and re-create its pages.
            return POSITION_NONE;
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by instantiateItem(ViewGroup, int). This method is required
         * for a PagerAdapter to function properly.
         *
         * @param view
         *            Page View to check for association with <code>object</code>
         * @param object
         *            Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object
         *         <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(View container, final int position) {
            ViewHolder viewHolder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout params are not applied; the
            // view is added to the pager below.
            View view = li.inflate(R.layout.catalogue_content_item, null);
            Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);
            UConnectUtils.addAnimationFrameCount(mRotateAnim);
            // This params object is also handed to the More button listener, which changes its
            // height to expand and collapse the panel.
            RelativeLayout.LayoutParams paramsOfContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            MyCataLogueData cld = cataLogContentList.get(position);

            if (view != null) {
                viewHolder.networkImageView = (NetworkImageView) view.findViewById(R.id.networkImageView_catalog);
                viewHolder.loader = (ImageView) view.findViewById(R.id.indicator_volley_catalog);
                viewHolder.moreBtn = (Button) view.findViewById(R.id.more_btn);
                viewHolder.contentRl = (LinearLayout) view.findViewById(R.id.content_rl_ccv);
                paramsOfContent.height = mContentHeight;
                paramsOfContent.width = ViewGroup.LayoutParams.MATCH_PARENT;
                paramsOfContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.contentRl.setLayoutParams(paramsOfContent);

                if (viewHolder.networkImageView != null) {
                    viewHolder.loader.startAnimation(mRotateAnim);
                    viewHolder.networkImageView.setImageUrl(cld.getCLcontentimageUrl(), ImageCacheManager.getInstance().getImageLoaderForContent(), viewHolder.loader);
                }

                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                if (viewHolder.tvTitle != null) {
                    viewHolder.tvTitle.setText(cld.getCLcontentTitle());
                    if(UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(viewHolder.tvTitle, mContext);
                        FontUtils.setButtonTextFont(viewHolder.moreBtn,mContext);
                    }
                }


                viewHolder.tvText = (TextView) view.findViewById(R.id.text);
                if (viewHolder.tvText != null) {
                    viewHolder.tvText.setText(cld.getCatalogueShortDesc());
                    if(UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(viewHolder.tvText, mContext);
                    }
                }

                addCallbackListener(viewHolder, paramsOfContent, cld);
            }


            ((ViewPager) container).addView(view, 0);
            return view;
        }

        // Toggles the content panel between the short description and the expanded full text.
        private void addCallbackListener(final ViewHolder viewHolder, final RelativeLayout.LayoutParams paramsOfContent, final MyCataLogueData cld) {

            viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The expand state lives in the button's tag, which is not set here: "0" means
                    // collapsed so a tap expands, "1" means expanded so a tap collapses.
                    String tag = (String) view.getTag();
                    if (tag.equalsIgnoreCase("0")) {
                        viewHolder.moreBtn.setTag("1");
                        viewHolder.tvText.setText(cld.getCLcontenttext());
                        // Lifting the line limit and filling the page lets the full text show.
                        viewHolder.tvText.setMaxLines(Integer.MAX_VALUE);
                        paramsOfContent.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        paramsOfContent.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        viewHolder.contentRl.setLayoutParams(paramsOfContent);
                        viewHolder.contentRl.requestLayout();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            viewHolder.contentRl.setBackground(mContext.getResources().getDrawable(R.drawable.round_corner_clc_1));
                        } else {
                            viewHolder.contentRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_corner_clc_1));
                        }
                        viewHolder.moreBtn.setText(mContext.getResources().getString(R.string.back));

                    } else if (tag.equalsIgnoreCase("1")) {
                        viewHolder.moreBtn.setTag("0");
                        viewHolder.tvText.setText(cld.getCatalogueShortDesc());
                        // Returns to two lines at the collapsed height and re-adds bottom
                        // alignment, restoring the layout instantiateItem set up.
                        viewHolder.tvText.setMaxLines(2);
                        paramsOfContent.height = mContentHeight;
                        paramsOfContent.width = ViewGroup.LayoutParams.MATCH_PARENT;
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

        /**
         * The object key is the page view, so removing it undoes the addView in instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


        /**
         * Fills each slot with the same slider icon and wraps the index with modulo, so every
         * indicator dot uses one drawable; it relies on getCount having sized ICON first.
         */
        @Override
        public int getIconResId(int index) {

            for(int i=0;i<cataLogContentList.size();i++) {
                    ICON[i] = R.drawable.slidericon;
            }

            return ICON[index % ICON.length];
        }
    }

}
