/*
 * Supplies the phone catalogue strip with one cell per group entry in the shared catalogue list,
 * each showing a network image at a fixed size and a title. The list, the sizes and the image
 * loader come from the caller. The adapter only reads the data list, and it appends every title
 * view it binds to the caller's text view list, which the fragment later uses to pick and
 * highlight the first group.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.cms.tablet.MyCataLogueData;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.List;

public class CataLogueViewAdapterPhone extends BaseAdapter {
	private String TAG = "CataLogueViewAdapterPhone";
	private Context mContext;
	private int mHeight;
	private int mWidth;
	/**
	 * Owned by the caller and appended on every getView call, recycled views included, so it can
	 * hold the same TextView more than once.
	 */
	private List<TextView> textViewList;
	
	List<MyCataLogueData> cataLogDataList;

	private ImageLoader imageLoader;
	
	public CataLogueViewAdapterPhone(Context context,ImageLoader imageLoader) {
		super();
		
	}
	
	public CataLogueViewAdapterPhone(Context context,
			List<TextView> textViewList, List<MyCataLogueData> cataLogDataList,ImageLoader imageLoader,int height, int width) {
		super();

		mHeight = height;
		mWidth = width;
		mContext = context;
		this.textViewList = textViewList;
		this.cataLogDataList = cataLogDataList;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return cataLogDataList.size();
	}

	@Override
	public MyCataLogueData getItem(int position) {
		return cataLogDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View childView = convertView;
		// A fresh rotate animation is loaded for each bound cell, so every spinner runs its own
		// instance.
		Animation mRotateAnim = AnimationUtils.loadAnimation(
				mContext, R.anim.rotate_and_scale);
		UConnectUtils.addAnimationFrameCount(mRotateAnim);

		if (childView == null) {
			childView = ((Activity)mContext).getLayoutInflater().inflate(
					R.layout.catalog_viewitem_phone, null);
		}
		if (childView != null) {
			// Replaces any params from the inflater with FrameLayout params that wrap in width and
			// fill in height.
			childView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			NetworkImageView networkImageView = (NetworkImageView) childView
					.findViewById(R.id.networkImageView);
			// The image takes the size the fragment measured after layout; the height there is
			// already the strip height minus 4 px.
			networkImageView.getLayoutParams().width = mWidth;
			networkImageView.getLayoutParams().height = mHeight;

			ImageView loader = (ImageView) childView
					.findViewById(R.id.indicator_volley);

			MyCataLogueData cld = cataLogDataList.get(position);

			if (networkImageView != null) {
				// The spinner is started before the request and is passed along with the URL and
				// the loader.
				loader.startAnimation(mRotateAnim);
				networkImageView.setImageUrl(cld.getImageUrl(), imageLoader,
						loader);
			}
			TextView textView = (TextView) childView
					.findViewById(R.id.title);
			if (textView != null) {
				textView.setText(cld.getTitle());
				// The title is 5 px narrower than the image, e.g. a 335 px image gives a 330 px
				// title.
				textView.getLayoutParams().width = mWidth - 5;
				textViewList.add(textView);
				if(UCConstants.REQUIRED_CUSTOM_FONT) {
					FontUtils.setTextViewFont(textView, mContext);
				}
			}

		}

		return childView;
	}
	

	
}
