/*
 * Shows a restaurant search screen: a paged list of restaurants over a map of their branches, both
 * filtered by a typed name and by a food type picked from a spinner. Each filter change sends two
 * server requests: a page-1 restaurant request that rebuilds the list adapter, and a branch
 * request whose results replace the clustered map pins. Scrolling the list fetches later pages
 * with the stored name and the current food type. Branch results are dropped until map setup has
 * created the cluster manager and its renderer. The renderer draws single pins from a cached
 * restaurant logo or the launcher icon, and draws groups of two or more as a numbered badge.
 */
package com.dorvivia.ecfood.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.ecfood.Adapters.V05RestaurantItemListAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMAllBranchesAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMBranchForMap;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMFoodType;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfoOthers;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantItemAnswer;
import com.dorvivia.ecfood.CustomViews.SlidingUpPanelMapLayout;
import com.dorvivia.ecfood.GustappModels.GMRestaurantItem;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.EndlessScrollListener;
import com.dorvivia.ecfood.Utils.TypefaceManager;
import com.dorvivia.ecfood.Utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives panel slide events, registered in onCreate, and the four cluster-manager callbacks,
 * registered in setUpMapIfNeeded once a map exists.
 */
public class V05FilterResults extends FacebookActivity implements SlidingUpPanelMapLayout.PanelSlideListener, ClusterManager.OnClusterClickListener<SMLocationInfoOthers>, ClusterManager.OnClusterInfoWindowClickListener<SMLocationInfoOthers>, ClusterManager.OnClusterItemClickListener<SMLocationInfoOthers>, ClusterManager.OnClusterItemInfoWindowClickListener<SMLocationInfoOthers> {
    private ListView mListView;
    private V05RestaurantItemListAdapter mAdapter;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * These three views are the page states: loading while a page-1 request runs, pagerContainer
     * once results arrive, errorContainer after a failure; the request callbacks switch between
     * them.
     */
    LinearLayout errorContainer;
    RelativeLayout pagerContainer;
    ProgressBar loading;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    String[] s_foodTypes;
    Integer currentFoodType = null;
    Spinner spFoodTypes;
    EditText etSearch;
    ArrayList<SMFoodType> alFoodTypes;
    SlidingUpPanelMapLayout mSlidingUpPanelMap;
    private View mTransparentHeaderView;
    private View mTransparentView;
    private View mSpaceView;
    /**
     * List footer row whose spinner is shown only while page 2 or later is loading.
     */
    RelativeLayout rbLoading;
    ProgressBar pbLoading;
    /**
     * Becomes true the first time spinner entry 0 is drawn with the antojo text, so later redraws
     * of that entry show its plain label.
     */
    boolean antojoAlreadyDisplayed=false;
    /**
     * Set once the location listener has moved the camera, so later location fixes leave the
     * user's camera where it is.
     */
    public boolean alreadyCentered =false;
    /**
     * Its onLoadMore hands the page number to loadMoreRestaurants; doOnlineGetAllRestaurants
     * resets its counter to 0 on every new page-1 request.
     */
    EndlessScrollListener endlessScrollListener = new EndlessScrollListener(2){
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            loadMoreRestaurants(page);
        }
    };

    /**
     * The cluster manager and the renderer are created together in setUpMapIfNeeded and stay null
     * until a map has been obtained.
     */
    private ClusterManager<SMLocationInfoOthers> mClusterManager;
    private PersonRenderer mapRenderer;
    /**
     * The received branches are appended here on each showLocations call; getBranches filters this
     * list by restaurant id.
     */
    ArrayList<SMBranchForMap> originals=new ArrayList<>();
    ArrayList<SMBranchForMap> currentDisplayed=new ArrayList<>();
    // The name filter of the list's page 1; later pages ask with the same one.
    String currentName;

    /**
     * Fetches one further page using the name stored by the last page-1 request and the current
     * food type, then appends the results to the adapter that request created. The footer spinner
     * shows only for pages above 1. A failure on any page hides the whole result area and shows
     * the error view.
     */
    private void loadMoreRestaurants(int page) {
        if(page>1)this.pbLoading.setVisibility(View.VISIBLE);
        Gustapp.getInstance().getGustappWithHeaders().GetAllRestaurants(currentName, currentFoodType, page, new Callback<SMRestaurantItemAnswer>() {
            @Override
            public void success(SMRestaurantItemAnswer ans, Response response) {
                //validacion primaria
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    pbLoading.setVisibility(View.GONE);
                    // Needs mAdapter from an earlier page-1 success; any exception thrown here is
                    // only logged, and the list keeps its rows.
                    mAdapter.UpdateElements(ans.results);
                } catch (Exception e) {
                    Logger.e(e.getMessage()!=null?e.getMessage():"no desc");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                //validacion primaria
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    // A failed later page is handled like a failed first page: the spinners are
                    // hidden, the results are hidden and the error view is shown.
                    pbLoading.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    pagerContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    Logger.e(e.getMessage()!=null?e.getMessage():"no desc");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v05activity_filter_results);

        //cargando todas las sucursales
        doOnlineGetAllBranches(null, null);


        loadFoodTypes();
        errorContainer = (LinearLayout)findViewById(R.id.v05_ll_error_container);
        pagerContainer = (RelativeLayout)findViewById(R.id.v05_ll_main_container);
        loading = (ProgressBar)findViewById(R.id.v05_pb_loading);
        configureActionBar();
        mListView = (ListView) findViewById(R.id.gfrc_lv_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSlidingUpPanelMap = (SlidingUpPanelMapLayout) findViewById(R.id.gfrc_supml_slidingLayout);
        mSlidingUpPanelMap.setEnableDragViewTouchEvents(true);
        int mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
        mSlidingUpPanelMap.setScrollableView(mListView, mapHeight);
        mSlidingUpPanelMap.setPanelSlideListener(this);
        mTransparentView= findViewById(R.id.gfrc_v_transparentView);
        // The transparent header becomes list position 0, so adapter rows start at position 1. Its
        // space view is shown in list mode and hidden in map mode.
        mTransparentHeaderView = LayoutInflater.from(this).inflate(R.layout.v05transparent_list_header, null, false);
        mSpaceView= mTransparentHeaderView.findViewById(R.id.v05_v_transparent_space);
        rbLoading = (RelativeLayout)getLayoutInflater().inflate(R.layout.v05_loading_more_footer, null);
        pbLoading = (ProgressBar)rbLoading.findViewById(R.id.load_more_progressBar);
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gustapp), PorterDuff.Mode.SRC_IN);
        mListView.addFooterView(rbLoading);
        pbLoading.setVisibility(View.GONE);
        // Page-1 request with no name and no food type, that is, every restaurant.
        doOnlineGetAllRestaurants(null, null, 1);
        mListView.addHeaderView(mTransparentHeaderView);
        mListView.setOnScrollListener(endlessScrollListener);
        // Shown by the list when its adapter has no rows.
        mListView.setEmptyView(findViewById(R.id.v05_ftv_no_results));
        // Starts in list mode: the header space is visible and the transparent overlay is gone.
        collapseMap();

        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapContainer, mMapFragment, "map");
        // A commit is asynchronous, so the fragment may have no map yet when setUpMapIfNeeded runs
        // right after; onResume calls it again.
        fragmentTransaction.commit();
        setUpMapIfNeeded();
        spFoodTypes=(Spinner)findViewById(R.id.v05_spinner_foods);
        etSearch=(EditText)findViewById(R.id.fet_search);
        // The search key sends both requests with the trimmed text, or with null when the text is
        // blank, so a search of only spaces drops the name filter. Other editor actions are not
        // consumed.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result=false;
                if(i== EditorInfo.IME_ACTION_SEARCH){
                    doOnlineGetAllRestaurants(etSearch.getText().toString().trim().length()>0?etSearch.getText().toString().trim():null, currentFoodType, 1);
                    doOnlineGetAllBranches(etSearch.getText().toString().trim().length()>0?etSearch.getText().toString().trim():null,currentFoodType);
                    hideSoftKeyboard();
                    result=true;
                }
                return result;
            }
        });
        // The spinner also reports position 0 when its adapter is first set;
        // updateFilterByFoodType ignores that because no food type is active then.
        spFoodTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateFilterByFoodType(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Every view except edit texts hides the keyboard when touched.
        setupUI(getWindow().getDecorView().findViewById(android.R.id.content));

        // Moves the camera to the detected location at most once, and only when a map exists and
        // the last known location gives an update.
        listener=new GustappLocationListener() {
            @Override
            public void onLocationDetected() {
                try {
                    CameraUpdate update=getLastKnownLocation();
                    if(update!=null&&mMap!=null&&!alreadyCentered){
                        mMap.moveCamera(update);
                        alreadyCentered=true;
                    }
                }
                catch (Exception exc){
                    Logger.e(exc.getMessage() != null ? exc.getMessage() : "no desc");
                }
            }
        };
    }//End of onCreate ----------------------------------------------------

    /**
     * An exception thrown while a touch is dispatched is logged and the event reported as not
     * handled, instead of ending the screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception exc){
            Logger.e("catched: "+(exc.getMessage()!=null?exc.getMessage():"no desc"));
        }
        return false;
    }

    /**
     * Walks the view tree depth first. Each non-EditText gets a touch listener that hides the
     * keyboard and returns false, so the view still handles the touch itself. This replaces any
     * touch listener the view already had.
     */
    public void setupUI(View view) {
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    private void updateFilterByFoodType(int i) {
        if(i==0){
            if(currentFoodType==null) return;
            currentFoodType=null;
        }else{
            currentFoodType=alFoodTypes.get(i-1).id;
        }
        doOnlineGetAllRestaurants(etSearch.getText().toString().trim().length() > 0 ? etSearch.getText().toString().trim() : null, currentFoodType, 1);
        doOnlineGetAllBranches(etSearch.getText().toString().trim().length() > 0 ? etSearch.getText().toString().trim() : null, currentFoodType);
    }

    public void hideSoftKeyboard(){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Any view in the window gives the token the input method needs; the spinner is used
            // for that.
            inputMethodManager.hideSoftInputFromWindow(spFoodTypes.getWindowToken(), 0);
        }catch (Exception exc){
            Logger.e(exc.getMessage() != null ? exc.getMessage() : "no desc");
        }
    }

    /**
     * Replaces the action bar title with a custom view on the app colour, hiding the default title
     * and home icon.
     */
    private void configureActionBar() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gustapp)));
        View v = getLayoutInflater().inflate(R.layout.v04action_title, null);
        TextView title=(TextView)v.findViewById(R.id.v04_ftv_action_title);
        title.setText("Restaurantes");
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setCustomView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the inherited startLocation, then retries map setup, which onCreate may have run
        // before the map was ready.
        startLocation();
        setUpMapIfNeeded();
    }

    /**
     * Fetches the branches matching the name and food type; on success the new pins replace the
     * previous ones. A failure is only logged, and the old pins stay.
     */
    private void doOnlineGetAllBranches(String restaurantName, Integer foodType) {
        Gustapp.getInstance().getGustappWithHeaders().GetAllBranches(restaurantName, foodType, new Callback<SMAllBranchesAnswer>() {
            @Override
            public void success(SMAllBranchesAnswer smBranchForMaps, Response response) {
                // No pins without the map's cluster manager: the map is not set up, or the screen
                // is gone.
                if (mClusterManager == null) return;
                showLocations(smBranchForMaps.branches, true);
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error.getMessage());
            }
        });
    }

    private void loadFoodTypes() {
        Gustapp.getInstance().getGustappWithHeaders().GetFoodTypes(new Callback<ArrayList<SMFoodType>>() {
            @Override
            public void success(ArrayList<SMFoodType> smFoodTypes, Response response) {
                //validacion primaria
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    int size = smFoodTypes.size();
                    s_foodTypes = new String[size + 1];
                    s_foodTypes[0] = "Todos";
                    for (int i = 0; i < size; i++) s_foodTypes[i + 1] = smFoodTypes.get(i).name;
                    V05FilterResults.this.alFoodTypes = smFoodTypes;
                    // The closed spinner shows white, centred text.
                    ArrayAdapter<String> foodsAdapter = new ArrayAdapter<String>(V05FilterResults.this, R.layout.v05food_type_item, s_foodTypes) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) convertView = V05FilterResults.this.getLayoutInflater().inflate(R.layout.v05food_type_item, null);
                            ((TextView) convertView).setText(getItem(position));
                            ((TextView) convertView).setTextColor(Color.WHITE);
                            ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            if (position == 0 && !V05FilterResults.this.antojoAlreadyDisplayed) {//el primer elemento es el de "Todos"; la primera vez se muestra con el texto de antojo
                                ((TextView) convertView).setText(R.string.text_antojo);
                                antojoAlreadyDisplayed = true;
                            }
                            return convertView;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) convertView = V05FilterResults.this.getLayoutInflater().inflate(R.layout.v05food_type_item, null);
                            ((TextView) convertView).setText(getItem(position));
                            ((TextView) convertView).setGravity(Gravity.LEFT);
                            return convertView;
                        }

                    };
                    foodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spFoodTypes.setAdapter(foodsAdapter);
                } catch (Exception e) {
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error, "GeneralException");
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the image loader, turns off the my-location layer and unbinds drawables, then
        // clears listeners and references so that callbacks arriving later find nulls.
        super.onDestroy();
        imageLoader.stop();
        if(mMap!=null) mMap.setMyLocationEnabled(false);
        if(mSlidingUpPanelMap!=null) Utils.unbindDrawables(mSlidingUpPanelMap);
        s_foodTypes = null;
        mSlidingUpPanelMap = null;
        currentFoodType = null;
        errorContainer = null;
        pagerContainer = null;
        loading = null;
        alFoodTypes = null;
        spFoodTypes = null;
        etSearch = null;
        rbLoading = null;
        pbLoading = null;
        mListView = null;
        mTransparentHeaderView = null;
        mTransparentView = null;
        mSpaceView = null;

        // The map, its cluster manager and the renderer exist only once the map was obtained.
        if(mMap!=null) {
            mMap.setInfoWindowAdapter(null);
            mMap.setOnMapClickListener(null);
            mMap.setOnCameraChangeListener(null);
            mMap.setOnMarkerClickListener(null);
            mMap.setOnInfoWindowClickListener(null);
        }
        mMap = null;
        mMapFragment = null;

        if(mClusterManager!=null) {
            mClusterManager.setOnClusterClickListener(null);
            mClusterManager.setOnClusterInfoWindowClickListener(null);
            mClusterManager.setOnClusterItemClickListener(null);
            mClusterManager.setOnClusterItemInfoWindowClickListener(null);
            mClusterManager.clearItems();
        }
        mClusterManager = null;

        currentLocation = null;

        mAdapter = null;

        endlessScrollListener = null;

        // releaseViews empties the renderer's image views before the renderer is dropped.
        if(mapRenderer!=null) mapRenderer.releaseViews();
        mapRenderer = null;
    }

    /**
     * Runs its body only until a map is obtained; later calls do nothing. The camera goes, at zoom
     * 14, to the first position that exists: the map's own my-location fix, the last detected
     * location, then getPosition(). If none exists, the camera stays where it is.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = mMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                try {
                    // Reaches the my-location button by fixed child indices inside the map
                    // fragment's view; if that layout differs, the cast or lookup throws and only
                    // a log line is written.
                    View locationButton = ((ViewGroup) ((ViewGroup) ((ViewGroup) mMapFragment.getView()).getChildAt(0)).getChildAt(2)).getChildAt(0);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    // position on right bottom
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 30, 30);
                } catch (Exception exc) {
                    Logger.e("error moviendo el boton de mylocation");
                }
                CameraUpdate update = null;
                Location mapLocation = mMap.getMyLocation();
                if (mapLocation != null)
                    update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude()), 14));
                if (update == null) update = getLastKnownLocation();
                if (update == null) {
                    LatLng pos = getPosition();
                    if (pos != null)
                        update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(pos.latitude, pos.longitude), 14));
                }
                if (update != null) {
                    mMap.moveCamera(update);
                }
                // Returning null from both methods makes the map draw its default info window with
                // the marker's title and snippet.
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // The cluster manager receives the map's camera, marker-click and info-window
                // events, so it re-clusters on every camera change and passes clicks on to this
                // activity's four callbacks. It must exist before PersonRenderer is built, because
                // the renderer's constructor reads it.
                mClusterManager = new ClusterManager<SMLocationInfoOthers>(this, mMap);
                mapRenderer = new PersonRenderer();
                mClusterManager.setRenderer(mapRenderer);
                mMap.setOnCameraChangeListener(mClusterManager);
                mMap.setOnMarkerClickListener(mClusterManager);
                mMap.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterInfoWindowClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.setOnClusterItemInfoWindowClickListener(this);
                mClusterManager.cluster();
            }
        }
    }

    /**
     * Returns a zoom-14 camera update on the inherited currentLocation, or null when no location
     * has been detected yet.
     */
    private CameraUpdate getLastKnownLocation() {
        CameraUpdate update = null;
        Location loc = currentLocation;
        if (loc != null)
            update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 14));
        return update;
    }

    /**
     * List mode, used when the panel is expanded: the header space takes room above the rows and
     * the transparent overlay is removed from layout.
     */
    private void collapseMap() {
        mSpaceView.setVisibility(View.VISIBLE);
        mTransparentView.setVisibility(View.GONE);
    }

    /**
     * Map mode: the header space goes away and the overlay becomes invisible but keeps its layout
     * room.
     */
    private void expandMap() {
        mSpaceView.setVisibility(View.GONE);
        mTransparentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelSlide(View view, float v) {
    }

    /**
     * The panel closing shows the map: zooms in to 14 over 1000 ms, stops drag touch events on the
     * panel and scrolls the list back to its top.
     */
    @Override
    public void onPanelCollapsed(View view) {
        expandMap();
        if(mMap!=null) mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null);
        mSlidingUpPanelMap.setEnableDragViewTouchEvents(false);
        mListView.smoothScrollToPosition(0);
    }

    /**
     * The panel opening returns to the list, zooms out to 11 over 1000 ms and lets the panel
     * receive drag touch events again.
     */
    @Override
    public void onPanelExpanded(View view) {
        collapseMap();
        if(mMap!=null) mMap.animateCamera(CameraUpdateFactory.zoomTo(11), 1000, null);
        mSlidingUpPanelMap.setEnableDragViewTouchEvents(true);
    }

    @Override
    public void onPanelAnchored(View view) {

    }

    /**
     * Inserts the locations in the locations Map to the GoogleMap
     */
    private void showLocations(ArrayList<SMBranchForMap> locations, boolean removePrevious) {
        if(removePrevious) mClusterManager.clearItems();
        for (SMBranchForMap location : locations) {
            // A latitude of 0 is treated as unassigned, and that branch gets no pin.
            if (location.branch_latitude == 0) continue;//no tiene latitude asignada //saltar(continuar)//no agregar
            SMLocationInfoOthers item = new SMLocationInfoOthers(location.branch_name, location.branch_latitude, location.branch_longitude, location.restaurant_name, location.restaurant_pic);
            item.restaurant_id = location.restaurant_id;
            // Each item carries the restaurant id, so tapping its info window can open that
            // restaurant.
            mClusterManager.addItem(item);
        }

        // nudge the camera slightly so the clusters get re-rendered
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(mMap.getCameraPosition().target.latitude+1e-9, mMap.getCameraPosition().target.longitude))
                .zoom(mMap.getCameraPosition().zoom+0.001f)                 // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        // Both lists get copies of every received branch appended, including branches without a
        // latitude that got no pin.
        this.originals.addAll((ArrayList<SMBranchForMap>)locations.clone());
        this.currentDisplayed.addAll((ArrayList<SMBranchForMap>)locations.clone());
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Starts a new search: shows the full-screen loader, hides the results and the error view,
     * resets the scroll listener's page counter and stores the name for later pages. On success a
     * new adapter replaces the old one, so earlier pages are dropped.
     */
    private void doOnlineGetAllRestaurants(String name, Integer foodTypeId, int page) {
        loading.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.GONE);
        endlessScrollListener.setCurrentPage(0);
        currentName = name;
        Gustapp.getInstance().getGustappWithHeaders().GetAllRestaurants(name, foodTypeId, page, new Callback<SMRestaurantItemAnswer>() {
            @Override
            public void success(SMRestaurantItemAnswer ans, Response response) {
                //validacion primaria
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    //update data
                    loading.setVisibility(View.GONE);
                    pagerContainer.setVisibility(View.VISIBLE);

                    mAdapter = new V05RestaurantItemListAdapter(ans.results);
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 is the transparent header: tapping it closes the panel
                            // and shows the map. In map mode, the first tap on a row opens the
                            // panel back to the list; in list mode a tap opens that restaurant.
                            // The header offset means list position 3 is adapter item 2.
                            if (i == 0) {
                                mSlidingUpPanelMap.collapsePane();
                            } else {
                                if(!mSlidingUpPanelMap.isExpanded()){
                                    //lets expand map elements
                                    mSlidingUpPanelMap.expandPane();
                                }
                                else{
                                    Intent restaurant = new Intent(V05FilterResults.this, V06RestaurantGroups.class);
                                    restaurant.putExtra("company_id", ((GMRestaurantItem) mAdapter.getItem(i - 1)).id_restaurante);
                                    startActivity(restaurant);
                                    // Location updates are stopped as this screen is left for the
                                    // restaurant screen.
                                    stopLocation();
                                    Utils.showNextActivityFromRight(V05FilterResults.this);
                                }
                            }
                        }
                    });
                    // With fewer than 4 results the panel is closed so the map shows: 3 results
                    // give map mode, 4 stay in list mode.
                    if (ans.results.size() < 4) mSlidingUpPanelMap.collapsePane();
                } catch (Exception e) {
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                //validacion primaria
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    loading.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    pagerContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    Logger.e(e.getMessage()!=null?e.getMessage():"no desc");
                }
            }
        });
    }

    /**
     * Returns the branches in originals whose restaurant id matches, or an empty list if there are
     * none.
     */
    private ArrayList<SMBranchForMap> getBranches(int id_company){
        ArrayList<SMBranchForMap> branches=new ArrayList<>();
        for(SMBranchForMap e:this.originals) if(e.restaurant_id==id_company) branches.add(e);
        return branches;
    }

    /**
     * Draws a white rounded rectangle with a corner radius of half the width on a transparent ARGB
     * canvas. The bitmap is then drawn with SRC_IN, which keeps its pixels only where the white
     * shape is. A 100×100 bitmap gets radius 50 and comes out as a circle.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, bitmap.getWidth()/2, bitmap.getWidth()/2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Builds a pin 80 dp wide and 92 dp tall: a gray circle from 5 to 75 dp, a white disc from 10
     * to 70 dp, the round logo inside that disc, and a gray pointer below. At density 2 that is
     * 160×184 px with the circle from 10 to 150 px. If drawing throws, the result is the launcher
     * icon decoded at the start, or whatever part of the pin was already drawn.
     */
    private Bitmap crearIndicador(Bitmap bmp, int count){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
        try {
            float scale=getResources().getDisplayMetrics().density;
            int BIG_SQUARE = Math.round(80* scale);
            int ALTURA = Math.round(92* scale);
            int borde = Math.round(5* scale);
            int marginToWhiteLine = Math.round(10 * scale);
            int LogoCompanySize = Math.round(70* scale);
            int big = Math.round(75 * scale);
            RectF rectF = new RectF(borde, borde, big, big);
            RectF rectCircle = new RectF(marginToWhiteLine, marginToWhiteLine, LogoCompanySize, LogoCompanySize);

            Drawable foto =new BitmapDrawable(getResources(),getRoundedCornerBitmap(bmp));
            bitmap = Bitmap.createBitmap(BIG_SQUARE, ALTURA, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            Paint paintCircle = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawRoundRect(rectF, big/2, big/2, paint);
            foto.setBounds(marginToWhiteLine, marginToWhiteLine, LogoCompanySize, LogoCompanySize);
            paintCircle.setStyle(Paint.Style.FILL);
            paintCircle.setColor(Color.WHITE);
            canvas.drawRoundRect(rectCircle, LogoCompanySize/2, LogoCompanySize/2, paintCircle);
            //draw logo
            foto.draw(canvas);
            // The pointer's tip lies 15 dp below its base, and the base's y of -10 is not scaled
            // by density. After the offset to (BIG_SQUARE/2, big) at density 2, the tip is at (80,
            // 180) and the base spans x 60 to 100 at y 140.
            Path path = new Path();
            path.moveTo(0, 15 * scale);
            path.lineTo(-10 * scale, -10);
            path.lineTo(10 * scale, -10);
            path.close();
            path.offset(BIG_SQUARE / 2, big);
            canvas.drawPath(path, paint);
            // A positive count is drawn in 60 px text, not scaled by density, centred on big/2;
            // the baseline is placed so that the middle between ascent and descent falls on that
            // centre.
            if(count>0) {
                //design misc
                Typeface agustina = TypefaceManager.getInstance().getTypeface("todayshop", Typeface.BOLD);
                paint.setTextSize(60);
                paint.setColor(Color.WHITE);
                paint.setTypeface(agustina);
                int yPos=(int)((big/2)-((paint.descent()+paint.ascent())/2));
                String text=String.valueOf(count);
                int text_width = (int) paint.measureText(text, 0, text.length());
                int mXPos = big/2 - text_width/2;
                canvas.drawText(text, mXPos, yPos, paint);
            }
            canvas.setBitmap(bitmap);
        }catch (Exception exc){
            Logger.e(exc.getMessage() != null ? exc.getMessage() : "no desc");
        }
        return bitmap;
    }

    /**
     * Builds the badge used for clusters: the same frame and pointer as crearIndicador, an
     * app-coloured disc instead of the logo, and the count always drawn. The bitmap is created
     * before the try, so a drawing failure returns a partly drawn badge.
     */
    private Bitmap crearIndicadorSolido(int count){
        float scale=getResources().getDisplayMetrics().density;
        int BIG_SQUARE = Math.round(80* scale);
        int ALTURA = Math.round(92* scale);
        Bitmap bitmap = Bitmap.createBitmap(BIG_SQUARE, ALTURA, Bitmap.Config.ARGB_8888);
        int borde = Math.round(5* scale);
        try {
            int marginToWhiteLine = Math.round(10 * scale);
            int LogoCompanySize = Math.round(70* scale);
            int big = Math.round(75 * scale);
            RectF rectF = new RectF(borde, borde, big, big);
            RectF rectCircle = new RectF(marginToWhiteLine, marginToWhiteLine, LogoCompanySize, LogoCompanySize);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            Paint paintCircle = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawRoundRect(rectF, big / 2, big / 2, paint);
            paintCircle.setStyle(Paint.Style.FILL);
            paintCircle.setColor(getResources().getColor(R.color.gustapp));
            canvas.drawRoundRect(rectCircle, LogoCompanySize / 2, LogoCompanySize / 2, paintCircle);
            int indicatorMargin = 15;
            Path path = new Path();
            path.moveTo(0, indicatorMargin * scale);
            path.lineTo(-10 * scale, -10);
            path.lineTo(10 * scale, -10);
            path.close();
            path.offset(BIG_SQUARE / 2, big);
            canvas.drawPath(path, paint);
            //draw text in marker
            //design misc
            int stripeDivision=2*borde+big;
            Typeface agustina = TypefaceManager.getInstance().getTypeface("todayshop", Typeface.BOLD);
            paint.setTextSize(60);
            paint.setColor(Color.WHITE);
            paint.setTypeface(agustina);
            int yPos=(int)((stripeDivision/2)-((paint.descent()+paint.ascent())/2));
            String text=String.valueOf(count);
            int text_width = (int) paint.measureText(text, 0, text.length());
            int mXPos = BIG_SQUARE / 2 - text_width/2;
            canvas.drawText(text, mXPos, yPos, paint);
            canvas.setBitmap(bitmap);
        }catch (Exception exc){
            Logger.e(exc.getMessage() != null ? exc.getMessage() : "no desc");
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // The default back action runs first, then the exit transition toward the bottom.
        super.onBackPressed();
        Utils.hideCurrentActivityByBottom(this);
    }

    @Override
    public boolean onClusterClick(Cluster<SMLocationInfoOthers> smLocationInfoOthersCluster) {
        // Clusters always hold at least two items because of shouldRenderAsCluster, so the bound
        // for nextInt is positive. A random member's restaurant name is shown between two string
        // resources, and returning true consumes the click.
        Random rand = new Random();
        int randomNum = rand.nextInt((smLocationInfoOthersCluster.getItems().size()));
        String firstName=(((SMLocationInfoOthers)smLocationInfoOthersCluster.getItems().toArray()[randomNum])).restaurant_name;
        Toast.makeText(this, getString(R.string.among_them)+firstName+getString(R.string.exclamation_close), Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<SMLocationInfoOthers> smLocationInfoOthersCluster) {

    }

    /**
     * Returning false leaves the click to the map's default handling, which shows the default info
     * window with the name and branch.
     */
    @Override
    public boolean onClusterItemClick(SMLocationInfoOthers smLocationInfoOthers) {
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(SMLocationInfoOthers smLocationInfoOthers) {
        // Opens the restaurant of the tapped pin's info window, passing its restaurant id and
        // branch name.
        Intent restaurant = new Intent(this, V06RestaurantGroups.class);
        restaurant.putExtra("company_id", smLocationInfoOthers.restaurant_id);
        restaurant.putExtra("BranchName", smLocationInfoOthers.Name);
        startActivity(restaurant);
        stopLocation();
        Utils.showNextActivityFromRight(this);
    }

    /**
     * Draws map markers for the cluster manager. One icon generator wraps a padded image view that
     * also serves as the download target for logos; the other wraps the multi_profile layout. The
     * constructor reads mMap and mClusterManager, so it must run after both are set.
     */
    private class PersonRenderer extends DefaultClusterRenderer<SMLocationInfoOthers> {
        private IconGenerator mIconGenerator = new IconGenerator(V05FilterResults.this);
        private IconGenerator mClusterIconGenerator = new IconGenerator(V05FilterResults.this);
        private ImageView mImageView;
        private ImageView mClusterImageView;
        private int mDimension;

        public PersonRenderer() {
            super(V05FilterResults.this, mMap, mClusterManager);
            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(V05FilterResults.this);
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        /**
         * Clears both image views and drops the generators; any exception is ignored, since this
         * runs while the screen is being destroyed.
         */
        public void releaseViews(){
            try {
                mImageView.setImageDrawable(null);
                mClusterImageView.setImageDrawable(null);
                mIconGenerator=null;
                mClusterIconGenerator=null;
                mImageView=null;
                mClusterImageView=null;
            }catch (Exception exc){}
        }

        @Override
        protected void onBeforeClusterItemRendered(final SMLocationInfoOthers person, final MarkerOptions markerOptions) {
            if(imageLoader.getDiskCache().get(person.restaurant_pic)!=null) {
                //el logo de la compañia ya se habia guardado en cache
                try {
                    Logger.i("pines", "ya se tenia guardada la imagen, mostrando pin con compañia");
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(BitmapFactory.decodeFile(imageLoader.getDiskCache().get(person.restaurant_pic).getPath()), 0))).
                            title(person.restaurant_name).
                            snippet(person.Name);
                }catch (Exception exc){
                    Logger.e(exc, "pines");
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher)), 0))).
                            title(person.restaurant_name).
                            snippet(person.Name);
                }
            }
            else {
                //no se tenia guardada la imagen
                Logger.i("pines", "no se tenia guardada la imagen, mostrando pin con logo gustapp");
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher)), 0))).
                        title(person.restaurant_name).
                        snippet(person.Name);
                imageLoader.displayImage(person.restaurant_pic, mImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //actualiza el marcador con el bitmap
                        try {
                            Logger.i("pines", "imagen cargada, actualizando el icono del pin");
                            // The new pin is built from the drawable the loader just put into the
                            // shared image view.
                            BitmapDescriptor logo = BitmapDescriptorFactory.fromBitmap(crearIndicador(Utils.drawableToBitmap(mImageView.getDrawable()), 0));
                            markerOptions.icon(logo).
                                    title(person.restaurant_name).
                                    snippet(person.Name);
                            markerOptions.visible(false);
                            markerOptions.visible(true);
                            // The marker was already made from the options: it takes the logo too.
                            Marker marker = getMarker(person);
                            if (marker != null) marker.setIcon(logo);
                        }catch (Exception exc){
                            Logger.e(exc, "pines");
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher)), 0))).
                                    title(person.restaurant_name).
                                    snippet(person.Name);
                        }
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });


            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<SMLocationInfoOthers> cluster, MarkerOptions markerOptions) {
            // Fills the cluster image view with the app colour; the marker icon itself comes from
            // crearIndicadorSolido with the cluster's size.
            Drawable fondo = new ColorDrawable(getResources().getColor(R.color.gustapp));
            mClusterImageView.setImageDrawable(fondo);
            BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(crearIndicadorSolido(cluster.getSize()));
            markerOptions.icon(bmd);


        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() >1;
        }


    }


}
