/*
 * Shows a grid of staff services for a property, fetched as JSON over Volley, and calls the tapped
 * service's number through the host MainActivityTab, or asks the user to log in first.
 * onCreateView starts the request when a "PROPERTY_ID_KEY" argument is present, and
 * onActivityCreated waits for the grid's first layout to work out a tile height. The response
 * handler turns each entry into a CallTheStaff and hands the list and that height to
 * GridViewCustomAdapter. The adapter stores each entry's number and title in the tile's tag for
 * onItemClick to read back.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTheStaffFragmentTab extends Fragment  implements AdapterView.OnItemClickListener{

    private GridView mGridview;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the error listener checks it for
     * null because a response can arrive after detach.
     */
    private MainActivityTab mainActivityTab;
    private final static String TAG = CallTheStaffFragmentTab.class.getSimpleName();
    /**
     * Tile height in pixels, written by the layout listener and copied into the adapter when the
     * response arrives; it is 0 until the first layout.
     */
    private int rqHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivityTab; any other activity throws
        // ClassCastException here.
        mainActivityTab = (MainActivityTab) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivityTab = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid has no height until it is laid out, so the tile height is computed in the first
        // global layout pass, and then the listener removes itself.
        ViewTreeObserver observer = mGridview.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int gridHeight = mGridview.getHeight();
                // Three rows share the grid height and 3.5 vertical spacings come off each row: a
                // 900 px grid with 20 px spacing gives 300 px rows and a 230 px tile.
                int itemHeight = (int) ((float) gridHeight / 3);
                int verticalSpacing = (int) getResources().getDimension(R.dimen.vspacing_of_callthestaff_tab);
                rqHeight = (int) (itemHeight - verticalSpacing * 3.5F);
                // removeOnGlobalLayoutListener exists from API 16; older releases use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    mGridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    mGridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
        final View v=inflater.inflate(R.layout.callthestaff_tab,container,false);
        mGridview=(GridView)v.findViewById(R.id.grid_callthestaff);

        final ImageView indicator = (ImageView) v.findViewById(R.id.indicator_volley);

        mGridview.setOnItemClickListener(this);
        String propertyId = getArguments().getString("PROPERTY_ID_KEY");
        // Without a property id no request is made and the loading indicator is just hidden.
        if(propertyId == null) {
            indicator.setVisibility(View.GONE);
        } else {
            // The property id and the device's language code are passed as query parameters.
            String url ="https://rest.hotelapp.example/cms/v1.0/callthestaff?propertyId="+propertyId+"&lang="+Locale.getDefault().getLanguage();
            requestVolley(url, indicator);
        }


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String tagName = (String) v.getTag();
        // The -1 limit keeps trailing empty parts, so a tag with an empty title such as "101-:-"
        // still yields two elements; a title that itself contains "-:-" is cut at its first
        // occurrence.
        String[] split = tagName.split("-:-", -1);
        String phNum = split[0];
        String title = split[1];
        // Calling staff needs a logged-in user; otherwise the tap only starts login and no call is
        // placed.
        if(!mainActivityTab.isLogin()) {
            mainActivityTab.makeLogin();
        } else {
            if (phNum != null) {
                mainActivityTab.placeCallFromHome(phNum,title);
            }
        }
    }


    private void requestVolley(String url, final ImageView indicator) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                List<CallTheStaff> callTheStaffList = new ArrayList<>();
                                // A missing CALLTHESTAFF array throws JSONException and leaves the
                                // grid without an adapter; a missing field inside an entry becomes
                                // an empty string through optString.
                                JSONArray array = response.getJSONArray("CALLTHESTAFF");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject jsonObj = array
                                            .getJSONObject(j);
                                    String title = jsonObj.optString("title");
                                    String phoneNo = jsonObj.optString("phoneNo");
                                    String imageURI = jsonObj.optString("imageUrl");
                                    // The constructor takes the title first, then the phone
                                    // number, then the image URL.
                                    callTheStaffList.add(new CallTheStaff(title, phoneNo, imageURI));
                                }
                                mGridview.setAdapter(new GridViewCustomAdapter(callTheStaffList, rqHeight));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The indicator is hidden after parsing, whether or not parsing
                            // succeeded.
                            indicator.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mainActivityTab != null) {
                    mainActivityTab.getConnection(error);
                }
                indicator.setVisibility(View.GONE);

            }
        });
        // The request goes on the call-the-staff queue held by ImageCacheManager.
        ImageCacheManager.getInstance().getQueueForCallTheStaff().add(jsObjRequest);
    }


    /**
     * Entry for one grid tile: display title, number to dial and image URL, all set once in the
     * constructor.
     */
    private class CallTheStaff {
        private String phNumber;
        private String title;
        private String imageUri;

        public CallTheStaff(String title,String phNumber,String imageUri) {
            this.title = title;
            this.phNumber = phNumber;
            this.imageUri = imageUri;
        }

        public String getImageUri() {
            return imageUri;
        }

        public String getTitle() {
            return title;
        }

        public String getPhNumber() {
            return phNumber;
        }
    }

    private class GridViewCustomAdapter extends BaseAdapter {


        /**
         * This initial list is replaced by the one passed to the constructor, which the adapter
         * then reads directly.
         */
        List<CallTheStaff> callTheStaffList = new ArrayList<CallTheStaff>();
        private  int rqHeight;

        public GridViewCustomAdapter(List<CallTheStaff> callTheStaffList,int rqHeight) {
            this.callTheStaffList = callTheStaffList;
            this.rqHeight = rqHeight;
        }

        @Override
        public int getCount() {
            return callTheStaffList.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored under the VIEW_HOLDER_ID key because the plain tag holds the
            // number-title string that onItemClick parses; keyed tags and the plain tag are
            // separate slots.
            final ViewHolder holder;
            // A new rotate-and-scale animation is loaded on every call and runs on the tile's
            // loader view while its image loads.
            final Animation mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_and_scale);
            UConnectUtils.addAnimationFrameCount(mRotateAnim);

            if (convertView == null) {
                convertView  =  getActivity().getLayoutInflater().inflate(R.layout.callthestaff_item_tab,parent, false);
                holder = new ViewHolder();
                holder.textViewTitle = (TextView)convertView.findViewById(R.id.title);
                holder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.networkImageView);
                holder.loader = (ImageView) convertView.findViewById(R.id.indicator_volley);
                convertView.setTag(R.id.VIEW_HOLDER_ID,holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.VIEW_HOLDER_ID);
            }

            if(convertView != null) {

                // Each tile fills the column width and takes the height copied into the adapter at
                // construction.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rqHeight);
                convertView.setLayoutParams(params);

                CallTheStaff callStaff = callTheStaffList.get(position);

                if(callStaff != null) {
                    if (holder.networkImageView != null) {
                        holder.loader.startAnimation(mRotateAnim);
                        // The image is fetched through the call-the-staff image loader, with the
                        // loader view passed along with the URL.
                        holder.networkImageView.setImageUrl(callStaff.getImageUri(), ImageCacheManager.getInstance().getImageLoaderForCallTheStaff(), holder.loader);

                    }
                    holder.textViewTitle.setText(callStaff.getTitle());

                    // Tag carries "phone-:-title", parsed back in onItemClick
                    convertView.setTag(callStaff.getPhNumber()+"-:-"+callStaff.getTitle());
                    if (UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(holder.textViewTitle, getActivity());
                    }
                }
            }
            return convertView;
        }


        @Override
        public CallTheStaff getItem(int position) {
            return callTheStaffList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id names whatever entry sits at that position.
            return position;
        }
    }

    /**
     * Child views of one tile, kept so a recycled view needs no further findViewById calls.
     */
    static class ViewHolder {
        TextView textViewTitle;
        NetworkImageView networkImageView;
        ImageView loader;
    }
}
