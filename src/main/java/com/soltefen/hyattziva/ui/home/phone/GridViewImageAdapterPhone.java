/*
 * Feeds one page of a paged topic grid: a window of topics that starts at an offset and holds at
 * most a fixed count, or every topic after the offset when the count is -1. getCount sizes the
 * window from a topic total taken once at construction. getView clamps each cell to a topic index
 * against a total read again on every call. Each cell shows that topic's network image, with a
 * spinning indicator view handed to the image load, and its title, both looked up in the TopicList
 * through the shared UConnectUtils.getObject() data. Cells are recycled through a ViewHolder kept
 * under a keyed tag.
 */
package com.soltefen.hyattziva.ui.home.phone;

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
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics2;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * GridView Image adapter class.
 */
public class GridViewImageAdapterPhone extends BaseAdapter {
	
	private static final String TAG = GridViewImageAdapterPhone.class.getSimpleName();
	/**
	 * Absolute index of this page's first topic; getItemId and getView add the cell position to
	 * it.
	 */
	private int mImageOffset = 0;
	/**
	 * A value of -1 means no limit, so getCount takes every topic from the offset on.
	 */
	private int mImageCount = -1;
	private TopicList mTopicList;
    private ImageLoader imageLoader;
    /**
     * Snapshot of the topic total used by getCount; it is 0 when no TopicList is given, which
     * makes the grid empty.
     */
    private int mNumTopics = 0;
    /**
     * Each cell's width and height go into AbsListView.LayoutParams in getView; both are 220
     * unless the seven-argument constructor supplies them.
     */
    private int mCellWidth = DEFAULT_CELL_SIZE;
    private int mCellHeight= DEFAULT_CELL_SIZE;
    private static final int DEFAULT_CELL_SIZE = 220; 

    private Context mContext;
    
	public GridViewImageAdapterPhone(Context context,TopicList topicList, ImageLoader loader, int imageOffset, int imageCount) {
		mContext = context;
		mImageOffset = imageOffset;
		mImageCount = imageCount;
		mTopicList = topicList;
		imageLoader = loader;
		mNumTopics = (topicList != null) ? mTopicList.getNumTopics(UConnectUtils.getObject()) : 0;
	}

    public GridViewImageAdapterPhone(Context context,TopicList topicList, ImageLoader loader, 
    								int imageOffset, int imageCount, int cellWidth, int cellHeight) {
        // Delegates so that the offset, the count and the topic total are set first, then only the
        // cell size is overridden.
        this(context,topicList, loader, imageOffset, imageCount);
        mCellWidth = cellWidth;
        mCellHeight= cellHeight;
    }

	@Override
	public int getCount() {
		// In case we have less topics than total # of slots on the screen
		int count = mImageCount;
		// In the last page we will reduce the number of topics rendered to what it needs to be
		if (mImageCount < 0 || (mImageOffset + mImageCount) >= mNumTopics)
		{
			// On the last page, or with an imageCount of -1, the count is the topics left after the
			// offset, e.g. 10 topics at offset 8 gives 2. An offset past the end gives zero.
			count = Math.max(mNumTopics - mImageOffset, 0);
		}
        return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Returns the absolute topic index, e.g. position 2 on a page at offset 12 gives 14.
	 */
	@Override
	public long getItemId(int position) {
		return mImageOffset + position;
	}

    class ViewHolder {
        public NetworkImageView networkImageView;
        public TextView textView;
        public ImageView loader;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new Animation is loaded on each call, so every cell's indicator runs its own instance.
        Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);
        UConnectUtils.addAnimationFrameCount(mRotateAnim);
        ViewHolder holder = null;
        if (convertView == null) {
            // inflate the GridView item layout
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Inflating with a null parent drops the root's XML layout params; the setLayoutParams
            // call below supplies the cell size instead.
            convertView = inflater.inflate(R.layout.grid_view_item, null);

            // initialize the view holder
            holder = new ViewHolder();
            holder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.networkImageView);
            holder.loader = (ImageView)convertView.findViewById(R.id.indicator_volley);
            holder.textView = (TextView) convertView.findViewById(R.id.title);
            // The holder goes under a key because the plain tag is overwritten with the TopicList
            // further down; the two tags coexist.
            convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
        } 
        else {
            // recycle the already inflated view 
            holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
        }
    
        TestTopics2 tList = UConnectUtils.getObject();
        // Recounted on every call, so the clamp below follows the current shared topic data rather
        // than the constructor's snapshot.
        int numTopics  = mTopicList.getNumTopics(tList);
        
        if(convertView != null)
        {
	        convertView.setLayoutParams(new AbsListView.LayoutParams(mCellWidth, mCellHeight));
	        int topicIndex = position + mImageOffset;
	        if (topicIndex < 0)
	        {
	        	topicIndex = 0;
	        }
	        
	        // Clamps past-the-end positions to the last topic, e.g. 10 topics, offset 8, position
	        // 3 gives 11, which becomes 9.
	        if (topicIndex >= numTopics)
	        {
	        	topicIndex = numTopics - 1;
	        }
	        
	        
	        if (holder.networkImageView != null)
	        {
                holder.loader.startAnimation(mRotateAnim);
                holder.networkImageView.setImageUrl(mTopicList.getTopicImage(topicIndex,tList), imageLoader, holder.loader);
	        }
	        
	        if (holder.textView != null)
	        {
	        	holder.textView.setText(mTopicList.getTopicTitle(topicIndex,tList));
	        	if (UCConstants.REQUIRED_CUSTOM_FONT)
	            {
	        		FontUtils.setTextViewFont(holder.textView,mContext);
	            }
	        }
	        
	       convertView.setTag(mTopicList); // Keeping track of topic list
	       // The plain tag and the id let code holding a cell recover its topic list and absolute
	       // topic index.
	       convertView.setId(topicIndex);            
        }

		return convertView;
	}
}
