/*
 * Shows one page of topic tiles in a grid for the phone home screen. The arguments supply the
 * topic list and a first image index. onCreateView sizes each tile from the display metrics,
 * aligns the first index to the start of its page and hands both to the grid adapter. Taps forward
 * the tile's TopicList tag and view id to the host activity, which must be a MainActivityPhone.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

public class GridViewFragmentPhone extends Fragment {
    private String TAG = "GridViewFragmentPhone";

    /*
     * This holds the reference to the main menu target.
     * This is used to pass the item click event.
     */
    private MainActivityPhone mainActivityPhone;

    //This contains the reference to the grid view object
    private GridView mGridview;

    /**
     * Topic data from the topicList argument; stays null when no arguments are supplied.
     */
    private TopicList mTopicList;

    // Start item position in the gridview.
    private int mFirstImage = 0;
    /**
     * Tiles per page; -1 until onCreateView sets it to rows times columns.
     */
    private int mImageCount = -1;

    public GridViewFragmentPhone() {
    }

    @Override
    public void onAttach(Activity target) {
        super.onAttach(target);
        // The cast throws ClassCastException for any other host activity.
        mainActivityPhone = (MainActivityPhone) target;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach to drop the activity reference.
        mainActivityPhone = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        Bundle args = getArguments();
        if (args != null) {
            mTopicList = (TopicList) args.getSerializable("topicList");
            mFirstImage = args.getInt("firstImage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view_fragment_phone, container, false);
        Log.i(TAG, "onCreateView: ");
        mGridview = (GridView) view.findViewById(R.id.gridview);

        HomeFragmentTab.getInstance().onFragmentTabChange(View.INVISIBLE, getResources().getString(R.string.entertainment), "", View.GONE);

        DisplayMetrics display = UConnectUtils.getDisplayMetrics(getActivity());
        int deviceHeight = display.heightPixels;
        int deviceWidth = display.widthPixels;
        // The grid height is the display height minus an 11.5% header, 10% tabs and two 1.5%
        // indicator strips, e.g. 1920 px gives 1920-220-192-56 = 1452 px, so each of three rows
        // gets 484 px.
        int homeHeaderHeight = (int) (deviceHeight * 0.115f);
        int tabsHeight = (int) (deviceHeight * 0.1f);
        int pageIndicatorHeight = (int) (deviceHeight * 0.015f);
        int gridViewheight = deviceHeight - homeHeaderHeight - tabsHeight - (pageIndicatorHeight * 2);
        int mHeight = (int) (gridViewheight / 3f);
        // Half the display width per column, e.g. 1080 px gives 540 px.
        int mWidth = (int) (deviceWidth / 2f);
        int numRowsGV = getResources().getInteger(R.integer.num_of_rows_gridview);
        int numColsGV = getResources().getInteger(R.integer.num_of_cols_gridview);
        int numTopicsPerPage = numRowsGV * numColsGV;
        mImageCount = numTopicsPerPage;
        // Rounds down to the first index of its page, e.g. 6 tiles per page and firstImage 8 give
        // 6.
        mFirstImage = (mFirstImage / numTopicsPerPage) * numTopicsPerPage;
        int gridVSpacing = getResources().getDimensionPixelSize(R.dimen.image_grid_vspacing);
        int gridHSpacing = getResources().getDimensionPixelSize(R.dimen.image_grid_hspacing);
        // Subtracts the spacing once per row or column from the single-tile size before passing it
        // as the requested image size.
        int rqHeight = mHeight - numRowsGV * gridVSpacing;
        int rqWidth = mWidth - numColsGV * gridHSpacing;


        if (mGridview == null) {
            Log.d("DEBUG", "Unable to locate the gridview.");
        } else {
            GridViewImageAdapterPhone mGridImageAdapter =
                    new GridViewImageAdapterPhone(mainActivityPhone, mTopicList,
                            ImageCacheManager.getInstance().getImageLoaderForMainmenu(),
                            mFirstImage,
                            mImageCount,
                            rqWidth,
                            rqHeight);

            mGridview.setAdapter(mGridImageAdapter);
            mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    // The tapped cell's tag is cast to TopicList and sent to the activity together
                    // with the cell's view id.
                    TopicList tag = (TopicList) v.getTag();
                    mainActivityPhone.onItemSelectedFromViewCms(tag, v.getId());
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
