/*
 * Phone home screen that shows a spinner dialog, resolves a property id, downloads the main menu,
 * and pages its topics as grids. onCreateView starts CmsPropertyAsync, which reads a stored
 * property id or requests one off the main thread. On the main thread it saves the id and queues a
 * Volley request for the menu JSON. parseJson turns the response into a TestTopics2 published
 * through UConnectUtils.setObject, installs a new shared TopicList, and attaches a MyAdapter whose
 * pages are GridViewFragmentPhone grids. If no id comes back, an alert offers a retry or closes
 * the activity. onDetach clears the static topic data.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics2;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.onGridViewVisibilityChangedListener;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements onGridViewVisibilityChangedListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Spinner dialog shown while the id and the menu load; it is dismissed on menu success, on
     * menu error, and on an empty id.
     */
    private Dialog indiacatorDialog;
    /**
     * Set in onCreateView only after a view is built, so getInstance returns null until then.
     */
    private static HomeFragment homeFragment;

    public static final HomeFragment getInstance() {
        return homeFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivityPhone, or this cast throws ClassCastException.
        this.activity = (MainActivityPhone) activity;

    }

    private PageIndicator mIndicator;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.  Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
            return null;
        }

        View v = inflater.inflate(R.layout.home_phone, container, false);
        // Published only after the null-container early return, so a fragment with no view is
        // never exposed through getInstance.
        homeFragment = this;
        UConnectUtils.setLauncher(true);

        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mIndicator = (IconPageIndicator) v.findViewById(R.id.indicator);
        homeFragmentLL = (LinearLayout) v.findViewById(R.id.homeFragment);

        // The dialog has no title and no dimming, a transparent window background, and does not
        // close on outside touches; the request chain dismisses it.
        indiacatorDialog = new Dialog(getActivity());
        indiacatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        indiacatorDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        indiacatorDialog.setContentView(R.layout.indicator_dialog);
        indiacatorDialog.setCanceledOnTouchOutside(false);
        Window window = indiacatorDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must be loaded before indicatorAnim, which starts this animation on the dialog's
        // indicator image.
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_and_scale);
        UConnectUtils.addAnimationFrameCount(mRotateAnim);

        indicatorAnim();


        Log.i(TAG, "onCreateView========== isInterNetAvailable");
        // Starts the id-then-menu chain; its results arrive later on the main thread, after this
        // view has been returned.
        new CmsPropertyAsync(activity).execute("https://rest.vendor.example/uconnect/api/check",
                "YOUR_API_KEY");


        return v;
    }
    private Animation mRotateAnim;
    private LinearLayout homeFragmentLL;

    /**
     * Runs on the main thread from the Volley success callback. It rebuilds all menu data from the
     * response and replaces the pager's adapter.
     */
    protected void parseJson(JSONObject rootResponce) {

        // Clear any cached image names
        TestTopics.imageUrls.clear();
        TestTopics.titles.clear();
        TestTopics.mMainMenuID.clear();
        TestTopics.mViewType.clear();
        TestTopics.mPhoneNo.clear();
        try {

            String version = rootResponce.optString("VERSION");
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            SharedPreferences.Editor edit = mPref.edit();
            // Stores the response's VERSION under the configured preference key; commit writes
            // synchronously.
            edit.putString(getResources().getString(R.string.pref_cms_version_key), version).commit();


            TestTopics2 testTopics2 = new TestTopics2();

            // getJSONArray throws when MAINMENU is absent or not an array; the catch below then
            // skips everything after this point, leaving the pager's adapter unchanged.
            JSONArray jsonArray = rootResponce.getJSONArray("MAINMENU");

            // add menu data
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject childMenuObject = jsonArray.getJSONObject(i);
                int mainMenuID = childMenuObject.optInt("mainMenuId");
                String title = childMenuObject.optString("title");
                String viewType = childMenuObject.optString("viewType");
                String imageUrl = childMenuObject.optString("imageUrl");
                String phoneNo = childMenuObject.optString("phoneNo");
                // Each item appends to all five lists, so they stay index-aligned; a missing
                // mainMenuId becomes 0 through optInt.
                testTopics2.mMainMenuID.add(mainMenuID);
                testTopics2.imageUrls.add(imageUrl);
                testTopics2.titles.add(title);
                testTopics2.mViewType.add(viewType);
                testTopics2.mPhoneNo.add(phoneNo);
            }

            // Published before the TopicList and adapter are built, because MyAdapter.setup counts
            // topics through UConnectUtils.getObject().
            UConnectUtils.setObject(testTopics2);

            String text = getResources().getString(R.string.sample_topic_text);
            TopicList tlist = new TopicList(text);
            TopicList.setInstance(tlist);

            MyAdapter mAdapter = new MyAdapter(getActivity().getSupportFragmentManager(), tlist, getResources());

            // Old page views are removed before the new adapter is set; the indicator is then
            // rebound to page 0.
            mViewPager.removeAllViews();
            mViewPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mViewPager);
            mIndicator.setCurrentItem(0);
            mIndicator.notifyDataSetChanged();
            ViewTreeObserver observer = mViewPager.getViewTreeObserver();
            // After the next layout pass, the pager's first child is brought to the front and the
            // listener removes itself so it runs once. removeOnGlobalLayoutListener exists only
            // from API 16, hence the older method below it.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    mViewPager.bringChildToFront(mViewPager.getChildAt(0));
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });


        } catch (Exception e) {
            // Failures are only printed; the success callback still dismisses the spinner after
            // this returns.
            e.printStackTrace();
        }


    }

    @Override
    public void onGridViewVisibilityChanged(boolean hide) {
        // Hides or shows the whole home layout, pager and indicator included.
        if (hide) {
            homeFragmentLL.setVisibility(View.GONE);

        }
        else {
            homeFragmentLL.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Splits the topic list into pages of rows×columns topics, one GridViewFragmentPhone per page.
     */
    public class MyAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

        private TopicList mTopicList;
        private int mNumItems = 0; // num items per fragment
        private int mNumFragments = 0; // This is the number of fragments needed for the input topic list and input resource

        public MyAdapter(FragmentManager fm, TopicList topicList, Resources res) {
            super(fm);
            setup(topicList, res);
        }

        @Override
        public int getCount() {
            return mNumFragments;
        }

        /**
         * Builds page arguments: num is 1-based, firstImage is the page's absolute start, and
         * imageCount is trimmed on the last page. With 14 topics and 6 per page, page 2 gets
         * firstImage 12 and imageCount 2; with 12 topics the remainder is 0 and the last page
         * keeps 6.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            Bundle args = new Bundle();
            args.putInt("num", position + 1);
            args.putInt("firstImage", mNumItems * position);
            int imageCount = mNumItems;

            // We care only for the last page and see if there are samples to fill this one out
            if (position == mNumFragments - 1) {
                int numTopics = mTopicList.getNumTopics(UConnectUtils.getObject());
                int rem = numTopics % mNumItems;
                if (rem > 0) {
                    imageCount = rem;
                }
            }

            args.putInt("imageCount", imageCount);
            // The grid page receives the shared TopicList instance as a Serializable argument.
            args.putSerializable("topicList", TopicList.getInstance());

            Log.i(TAG, "created fragmenat number:==== " + position + " 1");
            f = new GridViewFragmentPhone();
            f.setArguments(args);

            Log.i(TAG, "getItem : imageCount = " + imageCount);

            return f;
        }

        /**
         * Computes the page count by ceiling division of topics by rows×columns, e.g. 14 topics at
         * 3×2 gives 2 full pages plus 1 for the remainder of 2. The two integer resources must be
         * positive, since their product is the divisor.
         */
        void setup(TopicList topicList, Resources res) {
            mTopicList = topicList;
            if (topicList != null && res != null) {

                int numTopics = topicList.getNumTopics(UConnectUtils.getObject());
                int numRowsGV = res.getInteger(R.integer.num_of_rows_gridview);
                int numColsGV = res.getInteger(R.integer.num_of_cols_gridview);
                int numTopicsPerPage = numRowsGV * numColsGV;
                int numFragments = 0;

                numFragments = numTopics / numTopicsPerPage;
                int leftOver = numTopics % numTopicsPerPage;
                if (leftOver != 0) {
                    numFragments++;
                }
                mNumFragments = numFragments;
                mNumItems = numTopicsPerPage;
            } else {
                // Initialize this object well just in case user mistakenly forgets to call this function
                mNumItems = 2;
                mNumFragments = 2;
            }
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same slider icon; the modulo maps any index into the array.
            int[] ICON = new int[mNumFragments];
            for (int i = 0; i < mNumFragments; i++) {
                ICON[i] = R.drawable.slidericon;
            }

            return ICON[index % ICON.length];
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static topic lists and the shared TopicList. Nulling activity makes a later
        // Volley error skip getConnection.
        TestTopics.imageUrls.clear();
        TestTopics.titles.clear();
        TestTopics.mMainMenuID.clear();
        TestTopics.mViewType.clear();
        TestTopics.mPhoneNo.clear();
        System.gc();
        TopicList.setInstance(null);
        System.gc();
        activity = null;
    }

    private MainActivityPhone activity;

    /**
     * Obtains the property id in the background; onPostExecute then either queues the menu request
     * or shows the timeout alert.
     */
    private class CmsPropertyAsync extends AsyncTask<String, Void, String> {

        MainActivityPhone context;

        CmsPropertyAsync(MainActivityPhone activity) {
            this.context = activity;
        }

        @Override
        protected String doInBackground(String... Params) {
            // A non-empty id already in default preferences is reused; otherwise one is requested
            // with the given URL and key, and the result may be null or empty.
            String resultPropID = UConnectUtils.getPropertyId(
                    PreferenceManager.getDefaultSharedPreferences(context), context.getResources().getString(R.string.property_id));
            if (resultPropID != null && resultPropID.length() > 0)//stored already
            {

            } else {
                resultPropID = UConnectUtils.requestPropertyId(context,
                        Params[0], Params[1]);
            }
            return resultPropID;
        }

        @Override
        protected void onPostExecute(String result) {

            // A non-empty id is saved and put, with the device language, into the menu request
            // URL.
            if (result != null && !result.isEmpty()) {
                SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);

                SharedPreferences.Editor edit = mPref.edit();
                edit.putString(context.getString(R.string.property_id), result).commit();
                String url = "https://rest.vendor.example/cms/v1.0/mainMenu?" + "propertyId=" + result + "&lang=" + Locale.getDefault().getLanguage();
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                        Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The spinner is dismissed only after parseJson has attached the
                                // new adapter.
                                parseJson(response);
                                indiacatorDialog.dismiss();
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // activity is null after onDetach, so the connection handler is skipped
                        // then.
                        if (activity != null)
                            activity.getConnection(error);
                        indiacatorDialog.dismiss();
                    }
                }

                );

                // The request goes on the main-menu queue held by ImageCacheManager; its callbacks
                // run on the main thread.
                ImageCacheManager.getInstance().getQueueForMainmenu().add(jsObjRequest);

            } else {
                // The spinner is dismissed before the timeout alert is shown.
                indiacatorDialog.dismiss();
                // getActivity() is null once the fragment has left; then no alert is built.
                showPropertyIdTimeoutAlert(getActivity());
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Restarts the indicator rotation and shows the dialog unless the activity is finishing. It is
     * called from onCreateView and from the retry button, and needs getActivity() to be non-null.
     */
    private void indicatorAnim() {
        if (indiacatorDialog != null) {
            ImageView alertIndicator = (ImageView) indiacatorDialog.findViewById(R.id.alert_indicator);
            alertIndicator.startAnimation(mRotateAnim);
            if (!getActivity().isFinishing()) {
                indiacatorDialog.show();
            }
        }

    }

    /**
     * Builds an alert that cannot be cancelled. OK shows the spinner again and runs a new
     * CmsPropertyAsync with the same arguments, while Cancel finishes the activity.
     */
    private void showPropertyIdTimeoutAlert(Activity context) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.alert_dialog_icon);
        alertDialog.setTitle(context.getString(R.string.timeout_msg));
        alertDialog.setMessage(context.getString(R.string.timeout_msg2));
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                indicatorAnim();
                new CmsPropertyAsync(activity).execute("https://rest.vendor.example/uconnect/api/check", "YOUR_API_KEY");
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        // The alert is shown only while the activity is not finishing.
        if (context != null && !context.isFinishing()) {
            alert.show();
        }

    }
}
