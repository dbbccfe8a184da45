/*
 * Shows a tablet map screen of a property's points of interest, grouped into categories.
 * onCreateView requests the property's map data with Volley, and the response is parsed into
 * category entries (typeOfActivities, led by an "All" entry) and a map from category title to
 * point list (myMarkersMap). Markers are then drawn and fitted into view, and both lists are
 * filled. Picking a category on the left list clears and redraws the markers and rebuilds the
 * right list; picking a point on the right list adds a marker, zooms to it and opens its info
 * window. Each marker snippet joins category, long description, short description and icon URL
 * with "-:-:-", and the info window adapter and the detail dialog split it apart again.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapTab extends Fragment implements OnClickListener, OnItemClickListener{

    private static final String TAG = MapTab.class.getSimpleName();
    /**
     * Taken from the child SupportMapFragment in onCreateView; every marker and camera move in
     * this class goes through it.
     */
    private GoogleMap mMap ;

    /**
     * listView (right) lists points through MapAdapter; listViewOnLeft lists categories. Both are
     * single-choice.
     */
    private ListView listView ,listViewOnLeft;
    private MapAdapter mapAdapter;

    private Animation mRotateAnim;
    private LayoutInflater inflater;
    /**
     * Screen size in pixels, read in onCreate; dialog size, slider widths and the camera scroll
     * are all fractions of it.
     */
    private int height,width;

    /**
     * Posts the delayed dialog display in showInfoWindowContent.
     */
    private Handler handler ;
    private ImageView loaderDialog;
    /**
     * Detail popup built once in onCreate and reused for every marker; showInfoWindowContent
     * refills its text views before each display.
     */
    private Dialog dialog; 
    private TextView dlgTitle ,longDesc,shortDesc,categoryType;
     private  NetworkImageView mapIcon ;
      /**
       * Set in onAttach and nulled in onDetach, so callbacks arriving later, such as the Volley
       * response, check it for null and isFinishing before touching views or adding markers.
       */
      private MainActivityTab mainActivityTab;
      
      private ImageView hdrImg ;
      private ImageView hdrImg2;
       private LinearLayout hdrLL;
        private LinearLayout mapSliderScrollView;
        /**
         * Raw response arrays: GROUPS lists category names, and the first object of MAPS is keyed
         * by those names.
         */
        private JSONArray groupsJsonArray;
        private JSONArray mapsJsonArray;
        
        /**
         * Category entries in display order, with "All" first. makeOneViewforAllmarkers and
         * MapAdapter walk it by index to fetch groups from myMarkersMap, so its order sets both
         * marker order and row order.
         */
        private List<TypeOfActivitsData> typeOfActivities = new ArrayList<MapTab.TypeOfActivitsData>();
        private String locale;
        /**
         * 32% of screen width; used as the dialog width and also to derive the horizontal camera
         * scroll after the dialog appears.
         */
        private   int windowWidth;
        /**
         * Marker added by the last right-list tap at a new position; the next tap compares
         * coordinates against it to toggle its info window.
         */
        private Marker previousMarker;
        
        /**
         * Category title to its points. The "All" key holds an empty list, because all-points
         * views are built by walking every group instead.
         */
        private HashMap <String,List<MyGeoData>> myMarkersMap = new HashMap<String,List<MyGeoData>>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivityTab.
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
        // Shared rotation used by the loading indicators in the dialog and in the list rows.
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_and_scale);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        height = display.getHeight();
        width = display.getWidth();
        handler = new Handler();
        
        
        // Language code, sent as the lang query parameter of the maps request.
        locale = Locale.getDefault().getLanguage();
        
        // The dialog and its child views are looked up once here; showInfoWindowContent relies on
        // these fields being set before any marker is tapped.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.map_window);
        dlgTitle = (TextView) dialog.findViewById(R.id.tv_title);
        categoryType=(TextView) dialog.findViewById(R.id.categoryType);
        longDesc = (TextView) dialog.findViewById(R.id.long_desc);
        shortDesc = (TextView) dialog.findViewById(R.id.tv_short);
        mapIcon = (NetworkImageView) dialog.findViewById(R.id.logo);
         loaderDialog = (ImageView) dialog.findViewById(R.id.indicator_volley_dialog);
        if (UCConstants.REQUIRED_CUSTOM_FONT) {
            FontUtils.setTextViewFont(dlgTitle, getActivity());
            FontUtils.setTextViewFont(categoryType, getActivity());
            FontUtils.setTextViewFont(longDesc, getActivity());
        }
        
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

         // Example: with a 1280x800 screen the dialog is 409 px wide and 480 px tall.
         windowWidth = (int) (width*0.32f);
         
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.height = (int) (height*0.6f);
        wlp.width = windowWidth;
        window.setAttributes(wlp);
        
        // Transparent dialog background
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_frag, container, false);
        this.inflater = inflater;
        // The map fragment is found by id through getFragmentManager, so the layout must provide
        // map_content; otherwise fm is null and the next line throws NullPointerException.
        SupportMapFragment fm = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_content);

        mMap = fm.getMap();
        // getArguments must be non-null. Without PROPERTY_ID_KEY no request is sent, and the left
        // list keeps its adapter over the initial empty category list.
        String propertyId = getArguments().getString("PROPERTY_ID_KEY");
        
        if(propertyId!=null){
        	String url = "http://api.example/cms/v1.0/maps?propertyId="+propertyId+"&lang="+locale;
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optJSONArray returns null for a missing key; when GROUPS is absent,
                            // parseJSON returns only the "All" entry.
                            mapsJsonArray = response.optJSONArray("MAPS");
                            groupsJsonArray = response.optJSONArray("GROUPS");
                            
                            // The field is replaced before doOnResponse, which indexes
                            // typeOfActivities.
                            typeOfActivities = parseJSON(mapsJsonArray,groupsJsonArray,typeOfActivities);
     
                           // Draws the markers and fills the right list. The left list then needs
                           // a new adapter, because the one set in onCreateView was built over the
                           // earlier, empty list.
                           doOnResponse();
                   
                            if(mainActivityTab!=null&&!mainActivityTab.isFinishing()){
                       
                                listViewOnLeft.setAdapter(new MapListViewAdapterForLeft(getActivity().getApplicationContext(), inflater,typeOfActivities));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; the map and both lists stay empty.
                            Log.e("", "onErrorResponse=======" + error);
                        }
                    });
            ImageCacheManager.getInstance().getQueueForMaps().add(jsObjRequest);
   
        }
        
        
        // Tapping an open info window fills the detail dialog and schedules its display, closes
        // the bubble, and removes the marker from the last right-list tap. The field keeps
        // pointing at that removed marker.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.e(TAG, "onInfoWindowClick=======");
				showInfoWindowContent(marker);
				
				 if(marker.isInfoWindowShown()) {
					 marker.hideInfoWindow();

					 }
				 
				 if(previousMarker!=null){
					 previousMarker.remove();
					 
				 }
				
			}
		});
        
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.e(TAG, "onMarkerClick=======");
				marker.showInfoWindow();
				
				// Returning false keeps the map's default handling, which also centres the camera
				// on the tapped marker.
				return false;
			}
		});
    
        
      
        // getInfoWindow returns null, so the map draws its default frame around the view from
        // getInfoContents.
        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
        mapSliderScrollView = (LinearLayout) v.findViewById(R.id.map_slider_scroll_view);
        hdrLL = (LinearLayout) v.findViewById(R.id.hdr_ll);
        hdrImg = (ImageView) v.findViewById(R.id.hdr_img);
        hdrImg2 = (ImageView) v.findViewById(R.id.hdr_img2);
        // All three header views route to onClick, which collapses or expands the category slider.
        hdrLL.setOnClickListener(this);
        hdrImg.setOnClickListener(this);
        hdrImg2.setOnClickListener(this);
        
        listView = (ListView) v.findViewById(R.id.listViewOnRight);
        listView.setOnItemClickListener(this);
       
        listViewOnLeft = (ListView) v.findViewById(R.id.listViewOnLeft);
        

        // The left list uses the separate onItemClickListener field, while the right list uses
        // this fragment's own onItemClick.
        listViewOnLeft.setOnItemClickListener(onItemClickListener);
        listViewOnLeft.setAdapter(new MapListViewAdapterForLeft(getActivity().getApplicationContext(), inflater,typeOfActivities));
        listViewOnLeft.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

       
        if(typeOfActivities.size()==0){
        }
        return v;
    }
    
    /**
     * Draws markers for every group and sets the right list to all points of all groups. Both
     * callees get a non-null group map, so neither reads its first argument. The right list is
     * updated only while the host activity is alive.
     */
    protected void doOnResponse() {
    	makeOneViewforAllmarkers(myMarkersMap.get(typeOfActivities.get(0)),myMarkersMap);
        if(mainActivityTab!=null&&!mainActivityTab.isFinishing()){
            mapAdapter = new MapAdapter(myMarkersMap.get(typeOfActivities.get(0)),myMarkersMap);
            listView.setAdapter(mapAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            
            listView.setSelector(mainActivityTab.getResources().getDrawable(R.drawable.map_activities_bg));
            

        }
        
	}
    
    /**
     * Splits the snippet, for example "Spa-:-:-Full text-:-:-Short-:-:-icon.png", into category,
     * long description, short description and icon URL. Snippets built in this class always have
     * four parts, so indexes 2 and 3 exist. The -1 limit keeps trailing empty parts, such as an
     * empty icon URL.
     */
    protected void showInfoWindowContent(Marker marker) {
        dlgTitle.setText(marker.getTitle());
        String[] snip = marker.getSnippet().split("-:-:-", -1);
        categoryType.setText(snip[0]);
        if(snip.length>1){
            longDesc.setText(snip[1]);
        }
        shortDesc.setText(snip[2]);
        loaderDialog.setAnimation(mRotateAnim);
        mapIcon.setImageUrl(snip[3], ImageCacheManager.getInstance().getImageLoaderForMaps(),loaderDialog);
        handler.removeCallbacks(null);
        // The dialog appears 600 ms later, and the camera then scrolls horizontally by
        // windowWidth/1.6 px; for windowWidth 409 that is about 256 px.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                dialog.show();
                
                mMap.animateCamera(CameraUpdateFactory.scrollBy(windowWidth / 1.6f, 0));
                
            }
        }, 600);
        
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the category list and fills myMarkersMap from the response. Only the first object of
     * MAPS is read. For each GROUPS name, it holds an array of points with title, shortDesc,
     * longDesc, latitude, longitude, locatorImage and iconImage.
     */
    private List<TypeOfActivitsData> parseJSON(JSONArray mapsJsonArray, JSONArray groupsJsonArray,List<TypeOfActivitsData> typeOfActivities) {
        JSONObject mapsJsonObject=null;
        JSONArray eachChildJsonArray =null;
        ArrayList<TypeOfActivitsData> taList = new ArrayList<TypeOfActivitsData>();
        // "All" always comes first, with an empty icon, and its point list stays empty.
        taList.add( new TypeOfActivitsData("All", ""));
        myMarkersMap.put("All", new ArrayList<MapTab.MyGeoData>());
      
        // Both icon ints stay 0 for every point built here.
        int mapMarkerIcon = 0,listMarkerIcon = 0;
        JSONObject childOfChildObject = null;
        if (groupsJsonArray != null) {
            try {
                String  title, shortDesc, longDesc,  bubbleIcon,taIcon=null, iconUrl;
                Double lat = null,lng= null;
                // When GROUPS is present, MAPS must be too, or this line throws
                // NullPointerException.
                mapsJsonObject = mapsJsonArray.optJSONObject(0);
                List<MyGeoData> myMarkersList=null;
                for (int i = 0; i < groupsJsonArray.length(); i++) {
                    // A group with no array under its name is skipped entirely: no category entry
                    // and no map key.
                    eachChildJsonArray = mapsJsonObject.optJSONArray(groupsJsonArray.optString(i));
                    if (eachChildJsonArray == null) {
                        continue;
                    }
                    // Reset per group, so each category gets the icon of its last point. A group
                    // whose array is empty gets a null icon and an empty point list.
                    taIcon = null;
                    myMarkersList = new ArrayList<MapTab.MyGeoData>();
                    for (int j = 0; j < eachChildJsonArray.length(); j++) {
                        // getJSONObject and getString throw JSONException on a missing key. The
                        // catch is outside both loops, so the first bad entry ends all parsing:
                        // earlier groups are kept, and the current and later groups are dropped.
                        childOfChildObject = eachChildJsonArray.getJSONObject(j);
                        title =childOfChildObject.getString("title");
                        shortDesc = childOfChildObject.getString("shortDesc");
                        longDesc = childOfChildObject.getString("longDesc");
                        // Coordinates arrive as strings, for example "25.2", and are parsed to
                        // doubles.
                        lat = Double.parseDouble(childOfChildObject.getString("latitude"));
                        lng = Double.parseDouble(childOfChildObject.getString("longitude"));
                        bubbleIcon = childOfChildObject.getString("locatorImage");
                        iconUrl = childOfChildObject.getString("iconImage");
                        taIcon = iconUrl;
                        // The group name is passed as the point's category, which becomes the
                        // first snippet part.
                        MyGeoData myMarkers = new MyGeoData(title, shortDesc, 
                                lat,lng,longDesc,mapMarkerIcon, listMarkerIcon,bubbleIcon,iconUrl,groupsJsonArray.optString(i));
                        if (getActivity() != null) {
                            // Preloads the bubble bitmap
                            UConnectUtils.getBitmap(getActivity(), bubbleIcon);
                        }
                        myMarkersList.add(myMarkers);
                    }
                  
                    taList.add( new TypeOfActivitsData(groupsJsonArray.optString(i), taIcon));
                   
                    // A repeated group name replaces the earlier list under that key.
                    myMarkersMap.put(groupsJsonArray.optString(i), myMarkersList);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return taList;
    }

    /**
     * A single inflated view is reused for every marker; each call overwrites its title and
     * category before returning it.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            // getActivity must be non-null when this adapter is built; it is created in
            // onCreateView.
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
                String snippet = marker.getSnippet();
                Log.e(TAG, "snippet============ InfoWindowAdapter"+snippet);
                String catType;
                // Without a limit, trailing empty parts are dropped, but snip[0] always exists, so
                // reading the category is always possible.
                String[] snip = snippet.split("-:-:-");
                	catType = snip[0];
                	 if(snip.length>1){
                		 Log.e(TAG, "snip[1]============ InfoWindowAdapter"+snippet);
                	 }
                	
                	tvSnippet.setText(catType);
                
            
           
            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

    /**
     * Rows for the right list; each row's tag is its MyGeoData, which onItemClick reads back.
     */
    public class MapAdapter extends BaseAdapter {

        List<MyGeoData> myGeoDatas;
        HashMap <String,List<MyGeoData>> map;

        public MapAdapter(List<MyGeoData> myGeoDataList, HashMap <String,List<MyGeoData>> hashMapOfMarkers) {
            this.map = hashMapOfMarkers;
            // With no group map, the given single-category list is used as is. Otherwise the
            // groups are concatenated in typeOfActivities order.
            if(map==null){
                this.myGeoDatas = myGeoDataList;
            }else{
                myGeoDatas = new ArrayList<MapTab.MyGeoData>();
                 List<MyGeoData> groupMarkers =null;
               
                // Example: groups Dining (2 points) and Spa (1) give map size 3 and entries [All,
                // Dining, Spa], so 0+2+1 = 3 rows.
                for (int j = 0; j < map.size(); j++) {
                    groupMarkers = map.get(typeOfActivities.get(j).getTaTitle());
                    for (int i = 0; groupMarkers!=null&&i < groupMarkers.size(); i++) {
                        myGeoDatas.add(groupMarkers.get(i));
                       
                    }                  
                   
                }
            }

        }

        @Override
        public int getCount() {
            return myGeoDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return myGeoDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            MyGeoData geoData = myGeoDatas.get(pos);
            // A new row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.row_of_map, parent, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.row_activity_name);
            TextView tvTag = (TextView) view.findViewById(R.id.row_activity_tag);
            TextView tvLongDesc = (TextView) view.findViewById(R.id.row_desc);
            NetworkImageView logo = (NetworkImageView) view.findViewById(R.id.logo);
            ImageView loader = (ImageView) view.findViewById(R.id.indicator_volley);
           
            String title =geoData.getTitle();
            String shortDesc = geoData.getShortDescription();
            String cat = geoData.getCategoryType();
            String longDesc = geoData.getLongDescription();
            tvTitle.setText(title);
            tvTag.setText(cat);
            tvLongDesc.setText(longDesc);
            loader.startAnimation(mRotateAnim); 
            logo.setImageUrl(geoData.getIconUrl(),ImageCacheManager.getInstance().getImageLoaderForMaps(),loader);
            
            
            // The right-list click handler reads the point back from this tag.
            view.setTag(geoData);
            if (UCConstants.REQUIRED_CUSTOM_FONT) {
            FontUtils.setTextViewFont(tvTitle, getActivity());
            FontUtils.setTextViewFont(tvTag, getActivity());
            }
            return view;
        }

    }

    /**
     * Handles a tap on a right-list row: it adds a marker for that point, then either toggles the
     * previous marker, if it sits at the same coordinates, or opens and zooms to the new one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        
        MyGeoData geoData = (MyGeoData) v.getTag();
        Bitmap b = null;
        if (getActivity() != null) {
            // Uses the bubble bitmap from UConnectUtils and falls back to the bundled mapicon
            // drawable when none is returned.
            b = UConnectUtils.getBitmap(getActivity(), geoData.getBubbleUrl());
        }
        if(b==null&&mainActivityTab!=null){
            b =  BitmapFactory.decodeResource(mainActivityTab.getResources(),R.drawable.mapicon);
        }
         // A new marker is added on every tap, even when the same point was tapped before.
         Marker presentMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(geoData.getLat(), geoData.getLng())).title(geoData.getTitle())
                .snippet(geoData.getCategoryType()+"-:-:-"+geoData.getLongDescription()+"-:-:-"+geoData.getShortDescription()+"-:-:-"+geoData.getIconUrl())
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
        
        // Zoom level comes from an integer resource.
        int zoomVal = getResources().getInteger(R.integer.map_zoom_onitem_click);
        // Positions are compared with exact double equality; this matches when the same row is
        // tapped twice, since both markers come from the same stored coordinates.
        if (previousMarker != null
				&& presentMarker.getPosition().latitude == previousMarker
						.getPosition().latitude
				&& presentMarker.getPosition().longitude == previousMarker
						.getPosition().longitude) {

			// A second tap on a point whose bubble is open closes the bubble and opens the detail
			// dialog instead; otherwise the bubble is reopened and the camera zooms back.
			if (previousMarker.isInfoWindowShown()) {
				Log.e(TAG, "========  1  isCalling presentMarker to hide window ?");
				previousMarker.hideInfoWindow();
				showInfoWindowContent(previousMarker);
			
			} else {
				Log.e(TAG, "========  2  isCalling presentMarker to show window ?");			
				previousMarker.showInfoWindow();
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						presentMarker.getPosition(), zoomVal));
			}
		} else {

			presentMarker.showInfoWindow();
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(presentMarker
					.getPosition(), zoomVal));
			// Only a marker at a new position becomes the reference for the next comparison.
			previousMarker = presentMarker;
		}
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(null);
	}
    public class MyGeoData {
        String title;
        String shortDesc;
        LatLng position;
        Double lat;
        Double lng;
        int mapMarker;
        int listMarker;
        String longDesc;
        private String categoryType;
        private String bubbleUrl;
        private String iconUrl;
        
        /**
         * Argument order differs from field order: longDesc comes after the coordinates, and
         * categoryType is last.
         */
        public MyGeoData(String title, String shortDesc, Double lat, Double lng,String longDesc, int mapMarker, int listMarker,String bubbleUrl,String iconUrl,String categoryType) {
            this.title = title;
            this.mapMarker = mapMarker;
            this.shortDesc = shortDesc;
            this.lat = lat;
            this.lng = lng;
            this.mapMarker = mapMarker;
            this.listMarker = listMarker;
            this.longDesc=longDesc;
            this.bubbleUrl = bubbleUrl;
            this.iconUrl = iconUrl;
            this.categoryType =categoryType;
        }

        public String getTitle() {
            return title;
        }

        public String getShortDescription() {
            return shortDesc;
        }

        public LatLng getPosition() {
            return position;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getLongDescription() {
            return longDesc;
        }

        public int getMapMarker() {
            return mapMarker;
        }

        public int getListMarker() {
            return listMarker;
        }
        public String getBubbleUrl() {
            return bubbleUrl;
        }
        public String getIconUrl() {
            return iconUrl;
        }
        public String getCategoryType() {
            return categoryType;
        }
       
    }
    
    /**
     * Adds one marker per point, then animates the camera to fit them all. A null group map means
     * only the given list is drawn; otherwise every group is drawn in typeOfActivities order and
     * the list argument is ignored.
     */
    private void makeOneViewforAllmarkers(List<MyGeoData> list, HashMap <String,List<MyGeoData>> markersByGroup) {
        List<MyGeoData> groupMarkers;
        MyGeoData geoData;
        String title;
        Double lat,lng;
        String bubbleUrl;
        List<Marker> markersList = new ArrayList<Marker>();
        if(markersByGroup==null){
            for (int i = 0; i < list.size(); i++) {
                geoData = list.get(i);
                title = geoData.getTitle();
                lat = geoData.getLat();
                lng = geoData.getLng();
                bubbleUrl = geoData.getBubbleUrl();
                Bitmap b = null;
                try {
                    if (getActivity() != null) {
                        b = UConnectUtils.getBitmap(getActivity(), bubbleUrl);
                    }
                    // Falls back to the bundled mapicon drawable when no bubble bitmap is
                    // returned.
                    if(b==null&&mainActivityTab!=null){
                        b =  BitmapFactory.decodeResource(mainActivityTab.getResources(),R.drawable.mapicon);
                    }
                 // Markers are added, and collected for the bounds, only while the host activity
                 // is alive.
                 if(mainActivityTab!=null&&!mainActivityTab.isFinishing()){
                      Marker m =  mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title)
                        .snippet(geoData.getCategoryType()+"-:-:-"+geoData.getLongDescription()+"-:-:-"+geoData.getShortDescription()+"-:-:-"+geoData.getIconUrl())
                        .icon(BitmapDescriptorFactory.fromBitmap(b)));
                      markersList.add(m);
                 }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // The loop bound is the map size, but keys come from typeOfActivities by index, so
            // both must hold the same titles.
            for (int j = 0; j < markersByGroup.size(); j++) {
                groupMarkers = markersByGroup.get(typeOfActivities.get(j).getTaTitle());
                for (int i = 0; (groupMarkers!=null && i < groupMarkers.size()); i++) {
                    geoData = groupMarkers.get(i);
                    title = geoData.getTitle();
                    lat = geoData.getLat();
                    lng = geoData.getLng();
                    bubbleUrl = geoData.getBubbleUrl();
                    Bitmap b = null;
                    try {
                        if (getActivity() != null) {
                            b = UConnectUtils.getBitmap(getActivity(), bubbleUrl);
                        }
                        if(b==null&&mainActivityTab!=null){
                            b =  BitmapFactory.decodeResource(mainActivityTab.getResources(),R.drawable.mapicon);
                        }
                       if(mainActivityTab!=null&&!mainActivityTab.isFinishing()){
                     
                        Marker m =  mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title)
                            .snippet(geoData.getCategoryType()+"-:-:-"+geoData.getLongDescription()+"-:-:-"+geoData.getShortDescription()+"-:-:-"+geoData.getIconUrl())
                            .icon(BitmapDescriptorFactory.fromBitmap(b)));
                        markersList.add(m);
                       }
                       
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
           
        }
      

        // The bounds cover every marker actually added.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markersList) {
            builder.include(marker.getPosition());
        }
      
        LatLngBounds bounds = null;
        
        // Example: with 180 px padding, the markers are fitted inside the map view inset by 180 px
        // on each side.
        int padding = 180; // offset from edges of the map in pixels
        try{
            // build throws IllegalStateException when no position was included, which leaves
            // bounds null, so the catch skips the camera move. If build succeeds but the map has
            // no size yet, the catch retries with an explicit 400x400 px area.
            bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);
        }catch (Exception e) {
            
            if (bounds != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,400, 400, padding);
                mMap.animateCamera(cu);
            }
        }
      
    }

    /**
     * Handles a category pick on the left list: it collapses the slider, clears the map, then
     * redraws the markers and rebuilds the right list for all points or one group.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (v != null) {
                
                // Expects each left-list row to carry its category title as a String tag.
                String tag = (String) v.getTag();
                Log.i(TAG, "onItemClick of " + tag);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int widthSlider = 0;
                // The 0 passed here is overwritten inside manageSlider.
                MapTab.this.manageSlider(widthSlider, params);
                // Removes every marker, including the one previousMarker still refers to.
                mMap.clear();
               
              

                // Matches the localized "all" string. In this branch the group map is passed, so
                // every group is drawn and the tag's own list is not read.
                if (tag.equals(getResources().getString(R.string.all))) {
                    
                    makeOneViewforAllmarkers(myMarkersMap.get(tag), myMarkersMap);
                    mapAdapter = new MapAdapter(myMarkersMap.get(tag), myMarkersMap);
                    
                    
                } else {
                    
                    // A single group: its list is drawn and listed as is. If the tag is not a key
                    // in myMarkersMap, that list is null.
                    makeOneViewforAllmarkers(myMarkersMap.get(tag),null);
                    mapAdapter = new MapAdapter(myMarkersMap.get(tag),null);
                }
                mapAdapter.notifyDataSetChanged(); 
                listView.setAdapter(mapAdapter); 
                mapAdapter.notifyDataSetChanged();

            }
        }
    };
    
    
  

    /**
     * Collapses the category slider to 25% of screen width and shifts it left by 80% of that
     * width. Example: 1280 px gives a 320 px slider with a -256 px margin, so 64 px stay visible.
     * It also swaps the header images so hdrImg2 shows.
     */
    private void manageSlider(int widthSlider, LayoutParams params) {
        
        hdrImg2.setVisibility(View.VISIBLE);
        hdrImg.setVisibility(View.GONE);
        // The incoming value is ignored and replaced here.
        widthSlider = (int) (width*0.25f);
        params.height = LayoutParams.WRAP_CONTENT;
         params.width = widthSlider;
         int marginLeft = (int) (widthSlider*0.8f);
         params.setMargins(-marginLeft, 0, 0, 0);
         mapSliderScrollView.setLayoutParams(params);
         mapSliderScrollView.requestLayout();
    }

    /**
     * Header taps: hdr_ll and hdr_img collapse the slider; hdr_img2 expands it to 20% of screen
     * width and swaps the header images back.
     */
    @Override
    public void onClick(View v) {
        // Clears only the field; listView keeps the adapter it already has.
        mapAdapter = null;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int widthSlider = 0;
        switch (v.getId()) {
            case R.id.hdr_ll:
                manageSlider(widthSlider, params);
                break;
            case R.id.hdr_img:
                manageSlider(widthSlider, params);
                break;
            case R.id.hdr_img2:  
                 hdrImg.setVisibility(View.VISIBLE);
                 hdrImg2.setVisibility(View.GONE);
                params.height = LayoutParams.WRAP_CONTENT;
                
                 // Example: 1280 px gives 256 px. The fresh params have zero margins, which undoes
                 // the negative margin from manageSlider.
                 params.width = (int) (width*0.2f);
                 mapSliderScrollView.setLayoutParams(params);
                 mapSliderScrollView.requestLayout();
               
                break;
           
        }

    }
    /**
     * One category row: its title is the key into myMarkersMap, and its icon is the iconImage of
     * the group's last point ("" for All).
     */
    public class TypeOfActivitsData {
        private String taTitle;
        private String taIcon ;
        public TypeOfActivitsData(String taTitle, String taIcon) {
            this.taTitle = taTitle;
            this.taIcon = taIcon;
        }
        
        public String getTaTitle(){
           return taTitle; 
        }

        public String getTaIcon(){
             return taIcon;
        }
      
        
    }
    
}
