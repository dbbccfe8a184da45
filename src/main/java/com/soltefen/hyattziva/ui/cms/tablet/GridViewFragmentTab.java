package com.soltefen.hyattziva.ui.cms.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * One page of the tablet's menu grid: the tiles firstImage .. firstImage + imageCount - 1 of the
 * topic list, as MainActivityTab.GridViewPagerAdapter hands them in. A tap opens the tile's
 * screen through MainActivityTab.onItemSelectedFromViewCms.
 */
public class GridViewFragmentTab extends Fragment {

    private MainActivityTab mainActivityTab;
    private TopicList mTopicList;
    private int mFirstImage = 0;
    private int mImageCount = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
            mTopicList = (TopicList) args.getSerializable("topicList");
            mFirstImage = args.getInt("firstImage");
            mImageCount = args.getInt("imageCount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view_fragment_phone, container, false);
        GridView gridview = (GridView) view.findViewById(R.id.gridview);

        // The grid takes about two thirds of the screen height, below the header.
        DisplayMetrics display = UConnectUtils.getDisplayMetrics(getActivity());
        int numRowsGV = getResources().getInteger(R.integer.num_of_rows_gridview);
        int cellHeight = (int) (display.heightPixels * 0.65f / numRowsGV)
                - getResources().getDimensionPixelSize(R.dimen.image_grid_vspacing);
        // Each cell fills its column: the grid shares the screen's width with the side buttons.
        int cellWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        gridview.setAdapter(new GridViewImageAdapterTab(mainActivityTab, mTopicList,
                ImageCacheManager.getInstance().getImageLoaderForMainmenu(), mFirstImage, mImageCount,
                cellWidth, cellHeight));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter tags each cell with the topic list and gives it the topic index as id.
                mainActivityTab.onItemSelectedFromViewCms((TopicList) v.getTag(), v.getId());
            }
        });
        return view;
    }
}
