/*
 * Fills each row of the category list from MapTab.TypeOfActivitsData: the title text, and an icon
 * loaded through the maps image loader or a built-in drawable when there is no icon url. Rows are
 * recycled through convertView, so each call sets the title, image and tag anew.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;

import java.util.List;

/**
 * The map categories in MapTab's left list: "All" first, then one row per group. Each row is
 * tagged with its category title, which MapTab's item click reads.
 */
public class MapListViewAdapterForLeft extends BaseAdapter {

	/**
	 * Held by reference, and getCount and getView read it on every call, so the adapter must be
	 * notified after the list changes.
	 */
	private List<MapTab.TypeOfActivitsData> typeOfActivities;
	private LayoutInflater inflater;

	public MapListViewAdapterForLeft(Context context, LayoutInflater inflater,
			List<MapTab.TypeOfActivitsData> typeOfActivities) {
		this.inflater = inflater;
		this.typeOfActivities = typeOfActivities;
	}

	@Override
	public int getCount() {
		return typeOfActivities.size();
	}

	@Override
	public Object getItem(int position) {
		return typeOfActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.map_lv_item_left, parent, false);
		}
		NetworkImageView logo = (NetworkImageView) convertView.findViewById(R.id.logo);
		ImageView loader = (ImageView) convertView.findViewById(R.id.indicator_volley);
		MapTab.TypeOfActivitsData ta = typeOfActivities.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(ta.getTaTitle());
		// "All" has no icon of its own.
		if (ta.getTaIcon() == null || ta.getTaIcon().isEmpty()) {
			loader.setVisibility(View.GONE);
			// Handing NetworkImageView a null url drops any request or image left over from a
			// recycled row, so the background drawable shows through.
			logo.setImageUrl(null, ImageCacheManager.getInstance().getImageLoaderForMaps(), loader);
			logo.setBackgroundResource(R.drawable.map_all);
		} else {
			logo.setImageUrl(ta.getTaIcon(), ImageCacheManager.getInstance().getImageLoaderForMaps(), loader);
		}
		// Set on every call, so a recycled row never carries an earlier category's title into the
		// click handler.
		convertView.setTag(ta.getTaTitle());
		return convertView;
	}
}
