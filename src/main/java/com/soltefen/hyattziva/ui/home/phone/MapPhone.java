/*
 * Shows one property's points of interest on a Google map, grouped by category, with a list of the
 * same points under the map and two floating dialogs: a grid for picking a category and a detail
 * window for one point. onCreateView wires the map listeners and queues a Volley GET. Its response
 * is parsed by parseJSON into typeOfActivities (category headings, "All" first) and myMarkersMap
 * (points per heading), and doOnResponse then draws every group and fills the list. Picking a grid
 * cell clears the map and redraws all groups or one. A list tap adds and zooms to a marker, and a
 * tap on its info window opens the detail dialog.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPhone extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = "MapPhone";
    private GoogleMap mMap;
    /**
     * Set to the fragment whose view was created most recently; getInstance returns null before
     * the first onCreateView, and onDetach does not reset it.
     */
    private static MapPhone mapInstance;

    private RelativeLayout mapContainer;
    private ListView listViewOnBottem;
    private MapAdapter mapAdapter;

    private ImageView mapExtender;
    private Handler handler;
    private Dialog dialog;
    /**
     * Category grid dialog, built once by getDialogMap; its GridView gets its adapter only after
     * the map data arrives.
     */
    public Dialog gvDialogMap;
    /**
     * 60% of the screen width, set by getDialog; showInfoWindowContent divides it by 1.6 to scroll
     * the camera aside for the detail dialog.
     */
    private int windowWidth;
    private int mapDialogWidth;
    private int mapDialogHeight;
    private JSONArray mapsJsonArray;
    private JSONArray groupsJsonArray;
    private MainActivityPhone mainActivityPhone;
    private ImageView loaderDialog;
    private GridView gridViewMap;
    private Animation mRotateAnim;
    private String locale;
    private NetworkImageView mapIcon;
    private TextView categoryType, longDesc, dlgTitle, shortDesc;
    /**
     * Marker added by the last list tap at a new position; onItemClick compares coordinates with
     * it to detect a repeat tap on the same row.
     */
    private Marker previousMarker;
    private LayoutInflater inflater;

    /**
     * Headings in parse order with "All" at index 0; replaced by the list parseJSON returns. The
     * marker and adapter loops walk it by index up to myMarkersMap.size(), so both must hold the
     * same headings.
     */
    private List<TypeOfActivitsData> typeOfActivities = new ArrayList<TypeOfActivitsData>();

    /**
     * Keyed by heading: "All" maps to an empty list, and each group name maps to that group's
     * points.
     */
    private HashMap<String, List<MyGeoData>> myMarkersMap = new HashMap<String, List<MyGeoData>>();

    public static MapPhone getInstance() {
        return mapInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host activity must be a MainActivityPhone, otherwise attaching throws
        // ClassCastException.
        mainActivityPhone = (MainActivityPhone) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each group list is cleared in place before the map itself is emptied, so a MapAdapter
        // built for one group, which holds that same list object, also ends up with no rows.
        typeOfActivities.clear();
        Set<String> keys = myMarkersMap.keySet();
        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {
            String key = i.next();
            List<MyGeoData> list = myMarkersMap.get(key);
            list.clear();

        }
        myMarkersMap.clear();
        // With the activity reference null, late Volley callbacks skip the grid adapter and error
        // forwarding, and makeOneViewforAllmarkers stops adding markers.
        mainActivityPhone = null;

        // Only a request to the VM; it does not force a collection.
        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Animation instance, shared by every list row's loader and the detail dialog's
        // loader.
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_and_scale);
        // Language code only, such as "en", sent as the lang query parameter.
        locale = Locale.getDefault().getLanguage();

        // Both dialogs are built here, before any view exists; getDialog also binds dlgTitle,
        // categoryType, longDesc and shortDesc, which the font step below and
        // showInfoWindowContent rely on.
        dialog = getDialog();
        gvDialogMap = getDialogMap();
        gridViewMap = (GridView) gvDialogMap.findViewById(R.id.gridViewMap);

        // Only three of the dialog's text views get the custom font; shortDesc keeps the layout's
        // font.
        if (UCConstants.REQUIRED_CUSTOM_FONT) {
            FontUtils.setTextViewFont(dlgTitle, getActivity());
            FontUtils.setTextViewFont(categoryType, getActivity());
            FontUtils.setTextViewFont(longDesc, getActivity());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.map_frag_phone, container, false);
        // Kept so MapAdapter.getView can inflate rows with the fragment's inflater.
        this.inflater = inflater;
        mapInstance = this;

        handler = new Handler();

        // The SupportMapFragment must already be in this fragment manager under R.id.map_content;
        // every listener below is set on the map it returns.
        mMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_content)).getMap();
        // making http call to get data of map
        String propertyId = getArguments().getString("PROPERTY_ID_KEY");
        // Needs arguments carrying PROPERTY_ID_KEY; without the key no request is queued and the
        // map and list stay empty.
        if (propertyId != null) {
            // Query joins the property id and language, for example propertyId=12&lang=en.
            String url = "http://rest.example/cms/v1.0/maps?propertyId=" + propertyId + "&lang=" + locale;

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // optJSONArray yields null for a missing key; with GROUPS missing,
                            // parseJSON returns just the "All" heading.
                            mapsJsonArray = response.optJSONArray("MAPS");
                            groupsJsonArray = response.optJSONArray("GROUPS");
                            typeOfActivities = parseJSON(mapsJsonArray, groupsJsonArray, typeOfActivities);
                            // Draws markers and fills the list before the finishing check below,
                            // which guards only the grid adapter.
                            doOnResponse();

                            if (mainActivityPhone == null || mainActivityPhone.isFinishing())
                                return;
                            // The grid shows the parsed headings; onItemClickListenerGV reads each
                            // tapped cell's tag as the heading to display.
                            gridViewMap.setAdapter(new MapGridViewAdapterPhone(getActivity(), inflater, typeOfActivities));
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("", "onErrorResponse=======" + error);

                            if (mainActivityPhone != null) {
                                // Failures go to the activity's getConnection; before attach or
                                // after detach they are only logged.
                                mainActivityPhone.getConnection(error);
                            }
                        }
                    });
            // Sent on the maps-specific queue from ImageCacheManager, the same source as the map
            // icon loader.
            ImageCacheManager.getInstance().getQueueForMaps().add(jsObjRequest);
        }

        // Tapping a bubble opens the detail dialog for that marker, returns to the full map, hides
        // the bubble and removes the marker the last list tap added.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                showInfoWindowContent(marker);

                // Weights 1 and 0 give the map all the space, show the extender button and hide
                // the list.
                setWeights(1.0f, 0.0f, View.VISIBLE, View.GONE);
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }

                if (previousMarker != null)
                    previousMarker.remove();

            }
        });

        // Any tap on empty map also collapses the list back to the full map.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {

                setWeights(1.0f, 0.0f, View.VISIBLE, View.GONE);
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                setWeights(1.0f, 0.0f, View.VISIBLE, View.GONE);
                // Returning false keeps the map's default behaviour of centring on the marker and
                // showing its info window.
                return false;
            }
        });

        // Bubble content is built by MyInfoWindowAdapter from the marker's title and snippet.
        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());

        listViewOnBottem = (ListView) v.findViewById(R.id.listViewOnBottem);
        listViewOnBottem.setOnItemClickListener(this);

        mapContainer = (RelativeLayout) v.findViewById(R.id.map_container);
        mapExtender = (ImageView) v.findViewById(R.id.map_extender);
        // The extender button opens the split map/list view through onClick.
        mapExtender.setOnClickListener(this);

        // gridViewMap comes from the dialog built in onCreate, so it exists before this view does.
        gridViewMap.setOnItemClickListener(onItemClickListenerGV);
        if (typeOfActivities.size() == 0) {

        }
        return v;

    }

    /**
     * typeOfActivities.get(0) is always the "All" heading from parseJSON, whose list is empty;
     * because the whole map is passed, both calls use every group rather than that list.
     */
    protected void doOnResponse() {

        makeOneViewforAllmarkers(myMarkersMap.get(typeOfActivities.get(0).getTaTitle()), myMarkersMap);
        mapAdapter = new MapAdapter(myMarkersMap.get(typeOfActivities.get(0).getTaTitle()), myMarkersMap);
        listViewOnBottem.setAdapter(mapAdapter);
        // Single choice lets the list keep one highlighted row.
        listViewOnBottem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    /**
     * Snippets built in this class hold four fields joined by "-:-:-": category, long text, short
     * text, icon URL. The limit -1 keeps empty trailing fields, so "Spa-:-:--:-:-Open-:-:-" splits
     * into four parts with empty long text and URL.
     */
    protected void showInfoWindowContent(Marker marker) {

        if (marker != null) {
            if (marker.getTitle() != null) {
                dlgTitle.setText(marker.getTitle());
            }

            if (marker.getSnippet() != null) {
                String[] snip = marker.getSnippet().split("-:-:-", -1);
                categoryType.setText(snip[0]);
                if (snip.length > 1) {
                    longDesc.setText(snip[1]);
                }

                shortDesc.setText(snip[2]);

                loaderDialog.setAnimation(mRotateAnim);
                // The loader view spins while the icon for the URL in the fourth field loads
                // through the maps image loader.
                mapIcon.setImageUrl(snip[3], ImageCacheManager.getInstance().getImageLoaderForMaps(), loaderDialog);

            }
        }

        handler.removeCallbacks(null);
        // After 600 ms the detail dialog opens and the camera scrolls right by windowWidth / 1.6;
        // on a 1080 px wide screen that is 648 / 1.6 = 405 px, pushing the marker left of the
        // dialog.
        handler.postDelayed(new Runnable() {
            public void run() {
                getDialog().show();
                mMap.animateCamera(CameraUpdateFactory.scrollBy(windowWidth / 1.6f, 0));

            }
        }, 600);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Reads the first object in MAPS and uses each name in GROUPS as a key into it, each value
     * being an array of points. It fills myMarkersMap directly and returns the headings, "All"
     * first. A group key missing from that object is skipped. A JSONException stops parsing:
     * groups already added stay, the group being read is dropped.
     */
    private ArrayList<TypeOfActivitsData> parseJSON(JSONArray mapsJsonArray, JSONArray groupsJsonArray,
            List<TypeOfActivitsData> typeOfActivities) {

        ArrayList<TypeOfActivitsData> taList = new ArrayList<TypeOfActivitsData>();
        taList.add(new TypeOfActivitsData("All", ""));
        myMarkersMap.put("All", new ArrayList<MyGeoData>());
        // Both icon ids stay 0 and are stored as is in every point.
        int mapMarkerIcon = 0;
        int listMarkerIcon = 0;
        if (groupsJsonArray != null) {
            try {
                JSONObject mapsJsonObject = mapsJsonArray.optJSONObject(0);
                for (int i = 0; i < groupsJsonArray.length(); i++) {
                    JSONArray eachChildJsonArray = mapsJsonObject.optJSONArray(groupsJsonArray.optString(i));
                    if (eachChildJsonArray == null) {
                        continue;
                    }
                    List<MyGeoData> myMarkersList = new ArrayList<MyGeoData>();
                    String taIcon = "";
                    // A group with an empty array still gets a heading, with an empty icon string.
                    for (int j = 0; j < eachChildJsonArray.length(); j++) {

                        JSONObject childOfChildObject = eachChildJsonArray.getJSONObject(j);

                        String title = childOfChildObject.getString("title");
                        String shortDesc = childOfChildObject.getString("shortDesc");
                        String longDesc = childOfChildObject.getString("longDesc");
                        Double lat = Double.parseDouble(childOfChildObject.getString("latitude"));
                        Double lng = Double.parseDouble(childOfChildObject.getString("longitude"));
                        String bubbleUrl = childOfChildObject.getString("locatorImage");
                        // Assigned on each point, so a heading ends up with the icon of its
                        // group's last point.
                        taIcon = childOfChildObject.getString("iconImage");
                        // The point's categoryType is its group name, which the list rows and
                        // snippets show.
                        MyGeoData myMarkers = new MyGeoData(title, shortDesc, lat, lng, longDesc, mapMarkerIcon,
                                listMarkerIcon, bubbleUrl, taIcon, groupsJsonArray.optString(i));
                        if (getActivity() != null) {
                            UConnectUtils.getBitmap(getActivity(), bubbleUrl);
                        }
                        myMarkersList.add(myMarkers);
                    }

                    Log.e(TAG, "?????? groupsJsonArray.optString(i) : " + groupsJsonArray.optString(i));

                    taList.add(new TypeOfActivitsData(groupsJsonArray.optString(i), taIcon));
                    // A group name repeated in GROUPS adds a second heading, while its later list
                    // replaces the earlier one in the map.
                    myMarkersMap.put(groupsJsonArray.optString(i), myMarkersList);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return taList;

    }

    /**
     * Handles list taps: the row's plain tag holds the MyGeoData that getView set. A marker is
     * added on every tap, using the cached bubble bitmap or the bundled icon. If its coordinates
     * exactly equal previousMarker's, a shown bubble is hidden and the detail dialog opens,
     * otherwise the bubble is shown and the camera zooms. A new position shows the bubble, zooms
     * and becomes previousMarker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MyGeoData geoData = (MyGeoData) v.getTag();
        Bitmap b = null;
        if (getActivity() != null) {
            b = UConnectUtils.getBitmap(getActivity(), geoData.getBubbleUrl());
        }
        if (b == null) {
            b = BitmapFactory.decodeResource(getResources(), R.drawable.mapicon);
        }

        Marker presentMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(geoData.getLat(), geoData.getLng()))
                .title(geoData.getTitle())
                .snippet(
                        (geoData.getCategoryType() + "-:-:-" + geoData.getLongDescription() + "-:-:-" + geoData.getShortDescription()
                                + "-:-:-" + geoData.getIconUrl()))
                .icon(BitmapDescriptorFactory.fromBitmap(b)));

        // Zoom level comes from an integer resource, so it can differ per screen configuration.
        int zoomVal = getResources().getInteger(R.integer.map_zoom_onitem_click);

        if (previousMarker != null
                && presentMarker.getPosition().latitude == previousMarker.getPosition().latitude
                && presentMarker.getPosition().longitude == previousMarker.getPosition().longitude) {
            if (previousMarker.isInfoWindowShown()) {
                Log.e(TAG, "========  1  isCalling presentMarker to hide window ?");
                previousMarker.hideInfoWindow();

                showInfoWindowContent(previousMarker);
            } else {
                Log.e(TAG, "========  2  isCalling presentMarker to show window ?");
                previousMarker.showInfoWindow();
                // animate the camera to the marker position
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(presentMarker.getPosition(), zoomVal));
            }
        } else {
            presentMarker.showInfoWindow();
            // animate the camera to the marker position
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(presentMarker.getPosition(), zoomVal));
            previousMarker = presentMarker;
        }

    }

    /**
     * With no group map it draws the given list; with one it walks the headings by index and draws
     * every group's points, "All" adding none. Each point is drawn with its bubble bitmap or the
     * bundled icon, and only while the activity is alive. An exception on one point skips just
     * that point. The camera then fits all drawn markers.
     */
    private void makeOneViewforAllmarkers(List<MyGeoData> list, HashMap<String, List<MyGeoData>> markersByGroup) {
        List<Marker> markersList = new ArrayList<Marker>();
        if (markersByGroup == null) {
            for (int i = 0; i < list.size(); i++) {
                MyGeoData geoData = list.get(i);

                String title = geoData.getTitle();

                Double lat = geoData.getLat();
                Double lng = geoData.getLng();
                String bubbleUrl = geoData.getBubbleUrl();
                Bitmap b = null;

                try {
                    if (getActivity() != null) {
                        b = UConnectUtils.getBitmap(getActivity(), bubbleUrl);
                    }
                    if (b == null) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.mapicon);
                    }
                    if (mainActivityPhone != null && !mainActivityPhone.isFinishing()) {
                        Marker m = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .title(title)
                                .snippet(
                                        (geoData.getCategoryType() + "-:-:-" + geoData.getLongDescription() + "-:-:-"
                                                + geoData.getShortDescription() + "-:-:-" + geoData.getIconUrl()))
                                .icon(BitmapDescriptorFactory.fromBitmap(b)));
                        markersList.add(m);
                    }

                } catch (Exception e) {

                }
            }
        } else {
            for (int j = 0; j < markersByGroup.size(); j++) {
                // Looks up heading j, so typeOfActivities must have at least as many entries as
                // the map; a heading without a list contributes nothing.
                List<MyGeoData> groupMarkers = markersByGroup.get(typeOfActivities.get(j).getTaTitle());

                for (int i = 0; groupMarkers != null && i < groupMarkers.size(); i++) {
                    MyGeoData geoData = groupMarkers.get(i);

                    String title = geoData.getTitle();

                    Double lat = geoData.getLat();
                    Double lng = geoData.getLng();
                    String bubbleUrl = geoData.getBubbleUrl();
                    Bitmap b = null;

                    try {
                        if (getActivity() != null) {
                            b = UConnectUtils.getBitmap(getActivity(), bubbleUrl);
                        }
                        if (b == null) {
                            b = BitmapFactory.decodeResource(getResources(), R.drawable.mapicon);
                        }
                        if (mainActivityPhone != null && !mainActivityPhone.isFinishing()) {
                            Marker m = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .title(title)
                                    .snippet(
                                            (geoData.getCategoryType() + "-:-:-" + geoData.getLongDescription() + "-:-:-"
                                                    + geoData.getShortDescription() + "-:-:-" + geoData.getIconUrl()))
                                    .icon(BitmapDescriptorFactory.fromBitmap(b)));
                            markersList.add(m);
                        }

                    } catch (Exception e) {

                    }
                }

            }
        }

        markersList.size();

        // Build the bounds enclosing all markers
        LatLngBounds bounds;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m : markersList) {
            builder.include(m.getPosition());
        }

        // Reset to null so the catch block can tell whether build succeeded before the camera
        // update failed.
        bounds = null;
        // 100 px kept clear between the outermost markers and the map edge.
        int padding = 100;

        try {
            // build throws when no marker was included; bounds stays null and the camera does not
            // move.
            bounds = builder.build();

            // This two-argument form throws if the map has not been laid out yet, which sends
            // control to the fallback below.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            mMap.animateCamera(cu);

        } catch (Exception e) {

            if (bounds != null) {
                // Fallback fits the same bounds into an explicit 400 by 400 px area, which works
                // before layout.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 400, 400, padding);
                mMap.animateCamera(cu);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_extender:

                // Splits the screen evenly between map and list and hides the extender while the
                // list shows.
                setWeights(0.5f, 0.5f, View.INVISIBLE, View.VISIBLE);

                break;

            default:
                break;
        }
    }

    /**
     * Replaces both views' layout params with LinearLayout weights, so their parent must be a
     * LinearLayout: (1, 0) gives the map everything, (0.5, 0.5) halves the space. Visibility
     * values other than VISIBLE, INVISIBLE and GONE leave that view unchanged.
     */
    private void setWeights(float mapWeight, float listWeight, int visibilityMapEx, int visibilityLV) {
        LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, mapWeight);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, listWeight);
        mapContainer.setLayoutParams(mapParams);
        listViewOnBottem.setLayoutParams(listParams);

        if (visibilityMapEx == View.VISIBLE) {
            mapExtender.setVisibility(View.VISIBLE);
        } else if (visibilityMapEx == View.INVISIBLE) {
            mapExtender.setVisibility(View.INVISIBLE);
        } else if (visibilityMapEx == View.GONE) {
            mapExtender.setVisibility(View.GONE);
        }

        if (visibilityLV == View.VISIBLE) {
            listViewOnBottem.setVisibility(View.VISIBLE);
        } else if (visibilityLV == View.INVISIBLE) {
            listViewOnBottem.setVisibility(View.INVISIBLE);
        } else if (visibilityLV == View.GONE) {
            listViewOnBottem.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the detail dialog once and caches it. This call also binds the dialog's text and
     * image fields and sets windowWidth, so those stay null or 0 until it runs.
     */
    private Dialog getDialog() {
        if (dialog != null) {
            return dialog;
        }
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.map_window_phone);
        dialog.setCanceledOnTouchOutside(true);
        dlgTitle = (TextView) dialog.findViewById(R.id.tv_title);
        categoryType = (TextView) dialog.findViewById(R.id.categoryType);
        longDesc = (TextView) dialog.findViewById(R.id.long_desc);
        shortDesc = (TextView) dialog.findViewById(R.id.tv_short);
        mapIcon = (NetworkImageView) dialog.findViewById(R.id.logo);
        loaderDialog = (ImageView) dialog.findViewById(R.id.indicator_volley_dialog);

        dialog.setCancelable(true);

        DisplayMetrics display = UConnectUtils.getDisplayMetrics(getActivity());
        int height = display.heightPixels;
        int width = display.widthPixels;
        // The window is 60% of each screen side; on 1080 by 1920 px that gives 648 by 1152.
        windowWidth = (int) (width * 0.6f);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.height = (int) (height * 0.6f);
        wlp.width = windowWidth;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Builds the category grid dialog once and caches it. On a 1080 by 1920 px screen the window
     * is 950 wide and 422 high, anchored top-right, 172 px down and 32 px in. The horizontal
     * offset is taken from the height, not the width.
     */
    private Dialog getDialogMap() {
        if (gvDialogMap != null) {
            return gvDialogMap;
        }
        gvDialogMap = new Dialog(getActivity());
        gvDialogMap.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gvDialogMap.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        gvDialogMap.setContentView(R.layout.map_window_gv_phone);
        gvDialogMap.setCanceledOnTouchOutside(true);

        gvDialogMap.setCancelable(true);

        DisplayMetrics display = UConnectUtils.getDisplayMetrics(getActivity());
        int height = display.heightPixels;
        int width = display.widthPixels;
        mapDialogHeight = (int) (height * 0.22f);
        mapDialogWidth = (int) (width * 0.88f);
        Window window = gvDialogMap.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.height = mapDialogHeight;
        wlp.width = mapDialogWidth;
        wlp.y = (int) (height * 0.09f);
        wlp.x = (int) (height * 0.017f);
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return gvDialogMap;
    }

    /**
     * One category heading; taTitle is the key into myMarkersMap, and "All" has an empty icon.
     */
    public class TypeOfActivitsData {
        private String taTitle;
        private String taIcon;

        public TypeOfActivitsData(String taTitle, String taIcon) {
            this.taTitle = taTitle;
            this.taIcon = taIcon;
        }

        public String getTaTitle() {
            return taTitle;
        }

        public String getTaIcon() {
            return taIcon;
        }
    }

    /**
     * Row view cache stored under R.id.VIEW_HOLDER_ID, because the row's plain tag is taken by its
     * data item.
     */
    static class ViewHolderItem {
        TextView tvTitle, tvTag, tvLongDesc;
        NetworkImageView logo;
        ImageView loader = null;
    }

    /**
     * Without a group map it shows the given list object itself; with one it copies every group's
     * points into a new list in heading order.
     */
    public class MapAdapter extends BaseAdapter {

        List<MyGeoData> myGeoDatas;
        HashMap<String, List<MyGeoData>> map;

        public MapAdapter(List<MyGeoData> list, HashMap<String, List<MyGeoData>> hashMapOfMarkers) {
            map = hashMapOfMarkers;
            if (map == null) {
                myGeoDatas = list;
            } else {
                myGeoDatas = new ArrayList<MapPhone.MyGeoData>();
                // For headings All, Spa, Dining holding 0, 2 and 3 points this gives 5 rows, the
                // Spa points first.
                for (int j = 0; j < map.size(); j++) {
                    List<MyGeoData> groupMarkers = map.get(typeOfActivities.get(j).getTaTitle());
                    Log.e(TAG, "======" + typeOfActivities.get(j).getTaTitle());
                    for (int i = 0; groupMarkers != null && i < groupMarkers.size(); i++) {
                        Log.e(TAG, "====== " + i + " , " + groupMarkers.get(i));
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
            // Rows have no stable ids; the position is used.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolder;

            if (convertView == null) {
                // inflate the layout
                LayoutInflater inflater = MapPhone.this.inflater;
                convertView = inflater.inflate(R.layout.row_of_map_phone, parent, false);

                viewHolder = new ViewHolderItem();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.row_activity_name);
                viewHolder.tvTag = (TextView) convertView.findViewById(R.id.row_activity_tag);
                viewHolder.tvLongDesc = (TextView) convertView.findViewById(R.id.row_desc);
                viewHolder.logo = (NetworkImageView) convertView.findViewById(R.id.logo);
                viewHolder.loader = (ImageView) convertView.findViewById(R.id.indicator_volley);
                convertView.setTag(R.id.VIEW_HOLDER_ID, viewHolder);

            } else {
                viewHolder = (ViewHolderItem) convertView.getTag(R.id.VIEW_HOLDER_ID);

            }

            MyGeoData geoData = myGeoDatas.get(pos);
            viewHolder.tvTitle.setText(geoData.getTitle());
            viewHolder.tvTag.setText(geoData.getCategoryType());
            viewHolder.tvLongDesc.setText(geoData.getShortDescription());
            // Starting the shared animation on each bound row restarts it for every row using it.
            viewHolder.loader.startAnimation(mRotateAnim);
            viewHolder.logo.setImageUrl(geoData.getIconUrl(), ImageCacheManager.getInstance().getImageLoaderForMaps(),
                    viewHolder.loader);

            // The plain tag is overwritten with this row's item on every bind, so onItemClick
            // always reads the data shown.
            convertView.setTag(geoData);

            if (UCConstants.REQUIRED_CUSTOM_FONT) {
                FontUtils.setTextViewFont(viewHolder.tvTitle, getActivity());
                FontUtils.setTextViewFont(viewHolder.tvTag, getActivity());

            }
            return convertView;
        }

    }

    /**
     * Handles grid taps: it closes the grid, opens the split view, reads the cell's tag as a
     * heading and clears the map. The "All" heading redraws and lists every group; any other
     * heading draws and lists only its own points. When the full map is passed, the list argument
     * is not used.
     */
    AdapterView.OnItemClickListener onItemClickListenerGV = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            getDialogMap().dismiss();
            setWeights(0.5f, 0.5f, View.INVISIBLE, View.VISIBLE);

            if (v != null) {
                String tag = (String) v.getTag();
                Log.i(TAG, "onItemClick of " + tag);
                // Clearing removes every marker, including previousMarker and any added by list
                // taps.
                mMap.clear();
                // Compares against the localized R.string.all text, not the "All" key parseJSON
                // stores.
                if (tag.equals(getResources().getString(R.string.all))) {
                    makeOneViewforAllmarkers(myMarkersMap.get(tag), myMarkersMap);
                    mapAdapter = new MapAdapter(myMarkersMap.get(tag), myMarkersMap);
                } else {
                    makeOneViewforAllmarkers(myMarkersMap.get(tag), null);
                    mapAdapter = new MapAdapter(myMarkersMap.get(tag), null);
                }
                listViewOnBottem.setAdapter(mapAdapter);
                mapAdapter.notifyDataSetChanged();

            }

        }
    };

    /**
     * One point of interest as parsed from the response; categoryType holds the name of the group
     * it came from.
     */
    public class MyGeoData {

        String title;

        int mapMarker;
        int listMarker;

        LatLng position;
        String shotDesc;
        /**
         * Boxed values, unboxed when the LatLng for a marker is built.
         */
        Double lat, lng;
        String longDesc;
        private String bubbleUrl, iconUrl;
        private String categoryType;

        public MyGeoData(String title, String shotDesc, Double lat, Double lng, String longDesc, int mapMarker,
                int listMarker, String bubbleUrl, String iconUrl, String categoryType) {
            this.title = title;
            this.mapMarker = mapMarker;
            this.shotDesc = shotDesc;
            this.lat = lat;
            this.lng = lng;
            this.mapMarker = mapMarker;
            this.listMarker = listMarker;

            this.longDesc = longDesc;
            this.bubbleUrl = bubbleUrl;
            this.iconUrl = iconUrl;
            this.categoryType = categoryType;

        }

        public String getTitle() {
            return title;
        }

        public String getShortDescription() {
            return shotDesc;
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
     * Supplies bubble contents: one view inflated once is refilled and returned for every marker.
     * Returning null from getInfoWindow keeps the map's default frame around these contents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            // Requires the fragment to be attached; it is created in onCreateView, when
            // getActivity is set.
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {

            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            tvTitle.setText(marker.getTitle());

            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));

            // Only the category, the snippet's first field, appears in the bubble; the other
            // fields are for the detail dialog.
            String catType = marker.getSnippet().split("-:-:-")[0];
            tvSnippet.setText(catType);

            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

}
