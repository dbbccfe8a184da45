/*
 * Fetches a movie catalogue from a web service and lets the user page through it one genre at a
 * time. onCreateView starts a spinner and posts a request that carries a seconds timestamp and its
 * MD5 hash through a Volley queue. The reply is parsed into mShows, which maps each genre to its
 * movies and adds an "ALL" list with no repeated ids. One header button is then built per key, and
 * the first key's movies are shown. Clicking a button swaps a fresh MyTake3Adapter into the
 * ViewPager, which splits that list into grid pages. onDestroy empties every list and drops the
 * view references.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.model.phone.Movie;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.home.phone.Take3GridViewFragmentTab;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tablet fragment that loads the movie catalogue and shows it paged by genre.
 */
public class Take3Fragment extends Fragment {

    private Context mContext;

    private LayoutInflater mInflater;

    private String TAG = Take3Fragment.class.getSimpleName();

    private View rootView;

    private IconPageIndicator mIndicator;

    /**
     * Keys are genre names plus "ALL". Being a TreeMap, they come out in natural String order, so
     * buttons and firstKey follow that order rather than the server's order.
     */
    public TreeMap<String, ArrayList<Movie>> mShows = new TreeMap<String, ArrayList<Movie>>();

    private ViewPager viewPager;

    private LinearLayout movieType;

    /**
     * Holds the layout parameters shared by every header column. Its width is overwritten after
     * parsing, before any column is added.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Holds the header button currently drawn highlighted, so the next click can restore its
     * normal background.
     */
    private Button prevBtn;

    private MainActivityTab mainActivityTab;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a MainActivityTab, or this cast throws ClassCastException.
        mainActivityTab = (MainActivityTab) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the request's error callback, which may arrive later, can tell the
        // activity is gone.
        mainActivityTab = null;
    }

    /**
     * This is called after onCreate() and is responsible for creating the layout and views and returning a reference
     * to the layout.
     * @param inflater the class to use to inflate the view
     * @param container
     * @param savedInstanceState If this is not null, then it using previously saved state information.
     * @return If the view created has content it should return a View object. Otherwise it should return null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.take3_frag_tab, container, false);

        // The application context is kept instead of the activity, since it is used only for
        // loading animations and fonts.
        mContext = getActivity().getApplicationContext();

        mInflater = inflater;

        movieType = (LinearLayout) rootView.findViewById(R.id.movieType);

        viewPager = (ViewPager) rootView.findViewById(R.id.movieViewpager);
        mIndicator = (IconPageIndicator) rootView.findViewById(R.id.indicatorMovie);
        final ImageView indicator = (ImageView) rootView.findViewById(R.id.indicator_movie);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        final Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);

        UConnectUtils.addAnimationFrameCount(mRotateAnim);

        // The spinning indicator stays visible until parseJSONPostResponse or the error listener
        // hides it.
        indicator.startAnimation(mRotateAnim);
        requestMovies(indicator, ImageCacheManager.getInstance().getQueueForTake3());

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Copies the map's keys into an array in ascending key order, which includes "ALL" once
     * parsing has finished.
     */
    public String[] getCategories() {

        Set<String> keySet = mShows.keySet();
        Object[] keyObjects = keySet.toArray();

        int length = keyObjects.length;

        String[] categories = new String[length];

        for(int i = 0; i < length; i++) {
            categories[i] = (String) keyObjects[i];
        }

        return categories;

    }

    @SuppressLint("NewApi")
    private void addView(LinearLayout ll, final String title) {

        // Inflated with no parent, so the shared params passed to addView below decide the
        // column's size.
        final View headerColumn = mInflater.inflate(R.layout.take3_header_column, null);

        if (headerColumn != null) {

            final Button movieTypeTitle = (Button) headerColumn.findViewById(R.id.movieTypeTitle);
            // The title doubles as the mShows key that the click handler looks up.
            movieTypeTitle.setText(title);

            if(UCConstants.REQUIRED_CUSTOM_FONT) {

                FontUtils.setTextViewFont(movieTypeTitle, mContext);
            }

            movieTypeTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressLint("ResourceAsColor")
                public void onClick(View v) {

                    if (prevBtn != null) {
                        // Only one button is highlighted at a time: the old one is reset before
                        // this one is marked.
                        prevBtn.setBackgroundResource(R.drawable.menubtn_bg);
                    }

                    prevBtn = movieTypeTitle;
                    movieTypeTitle.setBackgroundResource(R.drawable.menubtn_bg_hvr);
                    ArrayList<Movie> list = mShows.get(title);

                    addTake3Adapter(list);

                }
            });

            ll.addView(headerColumn, params);

        }

    }

    @SuppressLint("NewApi")
    private void showFirstCategory() {

        // Shows the smallest key in String order. For example, "ALL" comes before "Action" because
        // uppercase letters sort before lowercase ones.
        ArrayList<Movie> list = mShows.get(mShows.firstKey());
        addTake3Adapter(list);
    }

    private void requestMovies(final ImageView loader, RequestQueue queue) {

        // Seconds since the epoch. The same final value is sent as "key" and hashed into "hash",
        // so the two always match.
        final long key = System.currentTimeMillis() / 1000;
        // Builds the hex MD5 of the fixed string followed by the decimal key.
        final String generatedHash = new String(Hex.encodeHex(DigestUtils.md5("YOUR_API_SALT" + key)));

        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST,
            "http://video-service.example/rest/movies", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    parseJSONPostResponse(response, loader);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("Error.Response", " error " + error);
                    if (loader != null) {
                        loader.clearAnimation();
                        loader.setVisibility(View.GONE);
                    }
                    if(mainActivityTab != null) {
                        mainActivityTab.getConnection(error);
                    }

                }
            }) {

                // Volley sends these as the form body of the POST.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("key", String.valueOf(key));
                    params.put("hash", generatedHash);

                    return params;
                }
            };

        queue.add(postRequest);

    }

    private void parseJSONPostResponse(String json, final ImageView loader) {

        if (json != null) {

            try {
                // Collects each movie once, by id, across all genres for the "ALL" page.
                ArrayList<Movie> allList = new ArrayList<Movie>(10);

                List<Integer> movieIds = new ArrayList<Integer>();

                JSONObject root = new JSONObject(json);


                JSONArray categoryArray = root.getJSONArray("catagories");

                for (int i = 0; i < categoryArray.length(); i++) {

                    JSONObject category = categoryArray.getJSONObject(i);
                    ArrayList<Movie> vidList = new ArrayList<Movie>(10);
                    // The genre's list goes into the map before its movies are read. If a
                    // JSONException stops parsing partway, the genres already seen stay in mShows.
                    mShows.put(category.getString("genre"), vidList);

                    JSONArray videos = category.getJSONArray("movies");

                    for (int j = 0; j < videos.length(); j++) {

                        JSONObject movieJson = videos.getJSONObject(j);

                        try {

                            Movie movie = new Movie(movieJson.getInt("id"), movieJson.getString("name"), movieJson.getString("rating"),
                                    movieJson.getString("release"), movieJson.getString("desc"), movieJson.getString("cast"),
                                    movieJson.getString("director"), movieJson.getString("genres"), new URI(movieJson.getString("imgUrl")),
                                    movieJson.getString("views"));

                            // Every movie is added to its genre's list, even if the same id
                            // appears twice in that genre. Only the ALL list is kept free of
                            // repeats.
                            vidList.add(movie);

                            // A movie listed under several genres goes into allList only the first
                            // time its id is seen.
                            if(!movieIds.contains(movieJson.getInt("id"))) {
                                movieIds.add(movieJson.getInt("id"));
                                allList.add(movie);
                            }

                        } catch (IllegalArgumentException e) {
                            // A single movie that cannot be built is skipped, and the rest of the
                            // genre is still read.
                            Log.e(TAG, "Bad Json.");
                        }
                    }

                }

                // Added after the loop, so a genre named "ALL" from the server would be replaced
                // by the combined list.
                mShows.put("ALL", allList);

                String[] categories = getCategories();

                int width = 90;

                int screenWidth = UConnectUtils.getDisplayMetrics(getActivity()).widthPixels;
                if (screenWidth != 0) {
                    // Splits the screen evenly between the buttons. For example, 1280 pixels and 5
                    // keys give 256, and each column is set to 257.
                    width = screenWidth / categories.length;
                }

                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.width = width + 1;
                params.gravity = Gravity.CENTER;

                for (int i = 0; i < categories.length; i++) {

                    // Buttons are added only while the activity is still live, because the reply
                    // can arrive after the user has left.
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        addView(movieType, categories[i]);
                    }
                }

                if (isAdded()) {
                    showFirstCategory();
                }

                if (loader != null) {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                }

            } catch (JSONException jsonException) {

                Log.e(TAG, "An error in the JSON." + jsonException.getMessage());
                if (loader != null) {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                }

            } catch (URISyntaxException uriException){

                Log.e(TAG, "URI syntax error" + uriException.getMessage());
                if (loader != null) {
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                }
            }catch (Exception e){

                Log.w(TAG, "UnCaught Exception" + e.getMessage());
            }

        }

    }

    @SuppressLint("NewApi")
    private void addTake3Adapter(ArrayList<Movie> list) {

        // A new adapter is built on every genre selection, and the old pager content is cleared
        // first. A new child fragment manager state is therefore used for each list.
        MyTake3Adapter take3MovieAdap = new MyTake3Adapter(getChildFragmentManager(), list);
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        viewPager.setAdapter(take3MovieAdap);

        // The indicator is rebound to the new adapter, so its icon count matches the new page
        // count.
        mIndicator.setViewPager(viewPager);
        mIndicator.setCurrentItem(0);
        mIndicator.notifyDataSetChanged();
        ViewTreeObserver observer = viewPager.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Runs once, after the next layout, to raise the pager's first child above the
                // others. The listener then removes itself.
                viewPager.bringChildToFront(viewPager.getChildAt(0));

                // removeOnGlobalLayoutListener exists only from API 16. Older devices use the
                // earlier removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {

                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.i(TAG, "onDestroyView");

        Set<String> keys = mShows.keySet();

        Iterator<String> keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {

            final String key = keyIterator.next();
            ArrayList<Movie> list = mShows.get(key);
            // Each movie list is emptied before the map itself is cleared and dropped.
            list.clear();

        }

        mShows.clear();

        movieType.removeAllViews();
        movieType.removeAllViewsInLayout();
        viewPager = null;
        mInflater = null;
        mIndicator = null;
        params = null;
        movieType = null;
        mShows = null;
        rootView = null;
        System.gc();

    }

    /**
     * Splits one movie list into pages of rows × columns items taken from integer resources. Each
     * page is a Take3GridViewFragmentTab that receives the whole list plus its start index and
     * count.
     */
    private class MyTake3Adapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

        private ArrayList<Movie> mVideos;
        private int mNumFragments = 0;
        private int mNumItems = 0;

        public MyTake3Adapter(FragmentManager fm, ArrayList<Movie> Videos) {
            super(fm);
            mVideos = Videos;

            int numRowsGV = getResources().getInteger(R.integer.num_of_rows_gridview_movie);
            int numColsGV = getResources().getInteger(R.integer.num_of_cols_gridview_movie);


            int numTopics = mVideos.size();
            int numTopicsPerPage = numRowsGV * numColsGV;

            // Rounds up. For example, 2 rows × 4 columns give 8 per page, and 19 movies give 2
            // full pages plus 1, so 3 pages.
            int numFragments = numTopics / numTopicsPerPage;

            if((numTopics % numTopicsPerPage) != 0){
                numFragments++;
            }

            mNumFragments = numFragments;
            // Stores the page capacity, not the total number of movies.
            mNumItems = numTopicsPerPage;

        }

        @Override
        public Fragment getItem(int position) {
            // Each page reads "firstImage" and "imageCount" to pick its slice of the shared list.
            // With 8 per page, page 2 starts at index 16.
            Bundle args = new Bundle();
            /* +1 is appended to position to avoid  the title of the fragment set to 0  */
            args.putInt("num", position + 1);

            // Tells the fragment the id of the first image in the gallery that will be shown
            args.putInt("firstImage", mNumItems*position);

            int imageCount = mNumItems;
            // if this is the last fragment then the number of images may be less than mNumItems
            // so check for that condition.
            if(position == mNumFragments - 1){
                // With 19 movies and 8 per page, the last page gets 19 % 8 = 3 items. An exact
                // multiple leaves the count at the full 8.
                int numTopics = mVideos.size();
                int rem = numTopics%mNumItems;
                if(rem > 0){
                    imageCount = rem;
                }
            }

            // Tells the fragment how many images of the gallery it will show
            args.putInt("imageCount", imageCount);
            args.putSerializable("topicList", TopicList.getInstance());
            Take3GridViewFragmentTab gridFragment = new Take3GridViewFragmentTab(mVideos);
            gridFragment.setArguments(args);
            return gridFragment;

        }

        @Override
        public int getCount() {
            return mNumFragments;
        }

        /**
         * This returns the icon id of an image to use in the PageIndicator at the top of the gallery view.
         * Every page uses the same slider icon.
         */
        @Override
        public int getIconResId(int index) {

            // All pages share one slider icon. The modulo keeps index inside the array.
            int[] icons = new int[mNumFragments];
            for(int i=0; i<mNumFragments; i++){
                icons[i] = R.drawable.slidericon;
            }
            return icons[index % icons.length];
        }

    }

}
