/*
 * Supplies the grid cells for map activity types. Each cell is a `NetworkImageView` that loads the
 * item's icon URL through the maps image loader, with an indicator view passed along for loading
 * state. Items with an empty icon URL get no network image and show the static `map_all` drawable
 * as background instead. Recycled cells reuse a `ViewHolder` kept under a keyed tag. The cell's
 * plain tag carries the item title.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;

import java.util.List;

public class MapGridViewAdapterPhone extends BaseAdapter {
	private final static String TAG = "MapGridViewAdapterPhone";

	/**
	 * The caller's list is kept by reference, so later changes to it show after the adapter is
	 * refreshed.
	 */
	private List<MapPhone.TypeOfActivitsData> gridViewList;
	private Context context;
	private LayoutInflater inflater;

	public MapGridViewAdapterPhone(Context context, LayoutInflater inflater,
			List<MapPhone.TypeOfActivitsData> typeOfActivities) {
		this.context = context;
		this.inflater = inflater;
		this.gridViewList = typeOfActivities;
	}

	@Override
	public int getCount() {
		return gridViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.map_gv_item_phone, parent, false);
			holder = new ViewHolder();
			holder.logo = (NetworkImageView) convertView.findViewById(R.id.logo);
			holder.loader = (ImageView) convertView.findViewById(R.id.indicator_volley);
			
			// The holder is stored under a key, so the plain `setTag` below can hold the title
			// without overwriting it.
			convertView.setTag(R.id.VIEW_HOLDER_ID, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
		}
		MapPhone.TypeOfActivitsData ta = gridViewList.get(position);
		// An empty icon clears the indicator background and passes a null URL, so a recycled cell
		// does not keep the previous item's image URL.
		if (ta.getTaIcon().isEmpty()) {
			holder.loader.setBackgroundResource(0);
			holder.logo.setImageUrl(null, ImageCacheManager.getInstance().getImageLoaderForMaps(), holder.loader);
			// `setBackground` exists only from API 16, which is what "above
			// ICE_CREAM_SANDWICH_MR1" selects; older versions use `setBackgroundDrawable`.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				holder.logo.setBackground(context.getResources().getDrawable(
						R.drawable.map_all));
			} else {
				holder.logo.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.map_all));
			}
		} else {
			holder.logo.setImageUrl(ta.getTaIcon(),
					ImageCacheManager.getInstance().getImageLoaderForMaps(),
					holder.loader);
		}
		// The title goes in the plain tag on every bind, replacing any value left by a recycled
		// item.
		convertView.setTag(ta.getTaTitle());
		return convertView;
	}

	static class ViewHolder {
		public NetworkImageView logo;
		public ImageView loader;
	}
}
