/*
 * Supplies grid cells for a window of topics from a TopicList, starting at a fixed offset and
 * optionally capped at a count. getCount sizes the window from the topic total captured at
 * construction. getView inflates or recycles a cell, fills its network image and title for the
 * clamped global index, and records that index as the view id. A ViewHolderItem kept under a keyed
 * tag lets recycled cells skip the view lookups and the loader animation setup.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * This is a custom Adapter containing network images with titles, shown
 * as the cells of a grid.
 *
 */
public class GridViewImageAdapterTab extends BaseAdapter {
	// Adapter resources, views etc
	private Context mContext = null;
	private TopicList mTopicList = null;
	private ImageLoader imageLoader;

	// Convenience properties
	private int mImageOffset = 0;
	/**
	 * A negative count means no cap: getCount then shows every topic from the offset onward.
	 */
	private int mImageCount = -1;
	/**
	 * Read once in the constructor, so getCount does not follow later changes to the topic data,
	 * while getView reads the live total on each call.
	 */
	private int mNumTopics = 0;

	// Default cell size, px values
	private static final int DEFAULT_CELL_SIZE = 220;

	private int mCellWidth = DEFAULT_CELL_SIZE;
	private int mCellHeight = DEFAULT_CELL_SIZE;

	public GridViewImageAdapterTab(Context c, TopicList tlist,
			ImageLoader imageLoader, int imageOffset, int imageCount) {
		mContext = c;
		mImageOffset = imageOffset;
		mImageCount = imageCount;
		mTopicList = tlist;
		this.imageLoader = imageLoader;
		mNumTopics = tlist != null ? mTopicList.getNumTopics() : 0;

	}

	/**
	 * Same as the five-argument constructor, but replaces the default 220 px cell width and height
	 * used for each new cell's layout params.
	 */
	public GridViewImageAdapterTab(Context c, TopicList tlist,
			ImageLoader imageLoader, int imageOffset, int imageCount,
			int cellWidth, int cellHeight) {
		this(c, tlist, imageLoader, imageOffset, imageCount); // forward
		mCellWidth = cellWidth;
		mCellHeight = cellHeight;
	}

	// ---get the number of images---
	@Override
	public int getCount() {
		// Example: offset 4, count 6 and 8 topics give 4+6=10 >= 8, so the result is 8-4=4; offset
		// 2 and count 3 give 5 < 8 and keep 3. An offset past the end yields 0 through Math.max.
		int imageCount = mImageCount;
		if (mImageCount < 0 || (mImageOffset + mImageCount) >= mNumTopics) {
			imageCount = Math.max(mNumTopics - mImageOffset, 0);
		}
		return imageCount;
	}

	// ---get the item---
	@Override
	public Object getItem(int position) {
		return null;
	}

	// ---get the item id---
	@Override
	public long getItemId(int position) {
		// The id is the global topic index, not the position within this window.
		return mImageOffset + position;
	}

    class ViewHolderItem {
        NetworkImageView networkImageView;
        ImageView loader;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        ViewHolderItem viewHolder = null;

        // inflate the layout
        if (convertView == null) {
            viewHolder = new ViewHolderItem();
            // The cast requires the context given to the constructor to be an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            newView = inflater.inflate(R.layout.grid_view_item, null);

            // Set parameters
            newView.setLayoutParams(new AbsListView.LayoutParams(mCellWidth,
                    mCellHeight));

            Animation mRotateAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.rotate_and_scale);
            UConnectUtils.addAnimationFrameCount(mRotateAnim);
            // get the NetworkImageView
            viewHolder.networkImageView = (NetworkImageView) newView.findViewById(R.id.networkImageView);
            viewHolder.loader = (ImageView) newView.findViewById(R.id.indicator_volley);
            viewHolder.textView = (TextView) newView.findViewById(R.id.title);
            viewHolder.loader.startAnimation(mRotateAnim);
            if (UCConstants.REQUIRED_CUSTOM_FONT) {
                FontUtils.setTextViewFont(viewHolder.textView, mContext);
            }

            // The holder is stored under a keyed tag because the plain tag is overwritten with the
            // TopicList further down.
            newView.setTag(R.id.GRIDVIEW_HOLDER_ID, viewHolder);
        } else {
            viewHolder = (ViewHolderItem) newView.getTag(R.id.GRIDVIEW_HOLDER_ID);
        }

        // Set cell content
        int numTopics = mTopicList.getNumTopics();
        int idx = position + mImageOffset;

        // Guard
        idx = idx < 0 ? 0 : idx;
        // Clamps the index to at most numTopics-1, so a position beyond the data shows the last
        // topic.
        idx = idx >= numTopics ? numTopics - 1 : idx;

        // Image
        viewHolder.networkImageView.setImageUrl(mTopicList.getTopicImage(idx), imageLoader, viewHolder.loader);
        // Text
        viewHolder.textView.setText(mTopicList.getTopicTitle(idx));
        // Keep a handle to nav data
        newView.setTag(mTopicList);
        // Keep a handle to the idx
        newView.setId(idx);

        // The returned cell carries its topic index as its id and the TopicList as its plain tag,
        // so whoever receives the view can map it back to its topic.
        return newView;
    }
}
