/*
 * Supplies the catalogue group tiles for a horizontal list: each tile shows a group image loaded
 * over the network while a loader view spins, with the group title beneath it. Tile sizes come
 * from the height passed in. Every bound title view is appended to a list owned by the caller,
 * which later reads it to highlight a chosen title.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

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
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.List;

public class CataLogueViewAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Owned by the creating fragment; getView appends each title view it binds, so the fragment
     * can change the background of titles it did not create.
     */
    private List<TextView> textViewList;
    List<MyCataLogueData> cataLogDataList;
    private ImageLoader imageLoader;
    /**
     * Tile height in pixels; getView also derives the tile width from this value.
     */
    private int mHeight;


    /**
     * Holds a row's child views; stored on the row view under VIEW_HOLDER_ID so a recycled row
     * skips the findViewById lookups.
     */
    static class ViewHolder {
        public NetworkImageView networkImageView;
        public TextView textView;
        public ImageView loader;

    }
    public CataLogueViewAdapter(Context context,List<TextView> textViewList, List<MyCataLogueData> cataLogDataList, ImageLoader imageLoader, int height, int width) {
        mHeight = height;
        mContext=context;
        this.textViewList=textViewList;
        this.cataLogDataList=cataLogDataList;
        this.imageLoader=imageLoader;
    }

    @Override
    public int getCount() {
        return cataLogDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return cataLogDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new animation instance is loaded on each call and started on this row's loader further
        // down.
        Animation mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_and_scale);
        UConnectUtils.addAnimationFrameCount(mRotateAnim);
        ViewHolder holder = null;
        if (convertView == null) {
            // The cast requires an Activity context, which the fragment supplies through
            // getActivity().
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.catalog_viewitem, parent, false);

            holder = new ViewHolder();
            holder.networkImageView = (NetworkImageView)convertView.findViewById(R.id.networkImageView);
            holder.loader = (ImageView) convertView.findViewById(R.id.indicator_volley);
            holder.textView = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(com.soltefen.hyattziva.R.id.VIEW_HOLDER_ID, holder);

        }
        else{
            holder = (ViewHolder) convertView.getTag(com.soltefen.hyattziva.R.id.VIEW_HOLDER_ID);
        }
        if(convertView!=null){
            convertView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Tiles keep a 3:2 ratio, e.g. a height of 200 px gives a 300 px wide image and a 294
            // px wide title.
            int mChildWidth= (int) (mHeight *(1.5f));
            holder.networkImageView.getLayoutParams().width=mChildWidth;
            holder.networkImageView.getLayoutParams().height= mHeight;

            MyCataLogueData cld = cataLogDataList.get(position);
            if(holder.networkImageView != null) {
                holder.loader.startAnimation(mRotateAnim);
                holder.networkImageView.setImageUrl(cld.getImageUrl(),imageLoader,holder.loader);
            }
            if(holder.textView!=null) {
                holder.textView.setText(cld.getTitle());
                holder.textView.getLayoutParams().width=mChildWidth-6;
                // Recorded so the fragment can read title views to preselect or highlight a group.
                textViewList.add(holder.textView);
                if(UCConstants.REQUIRED_CUSTOM_FONT) {
                    FontUtils.setTextViewFont(holder.textView, mContext);
                }
            }

        }
        return convertView;
    }
}
