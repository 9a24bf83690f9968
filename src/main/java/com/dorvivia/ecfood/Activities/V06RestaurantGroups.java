/*
 * Presents one restaurant's menu groups as a list below a sliding panel. The panel's header shows
 * the restaurant, the chosen branch's services and a map with one pin per branch. onCreate wires
 * the views and touch routing, reads the company id and optional branch name from the intent, sets
 * up the map and starts the server request. The success callback stores the answer, fills the list
 * and header, then places markers and selects a branch. The selected branch in
 * _currentDisplayedBranch is shared by marker taps, the more-info button and list taps, and panel
 * slides resize the header.
 */
package com.dorvivia.ecfood.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivia.ecfood.Adapters.V06RestaurantGroupsListAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfo;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantGroupAnswer;
import com.dorvivia.ecfood.CustomClasses.ScrollableSupportMapFragment;
import com.dorvivia.ecfood.CustomViews.SlidingUpPanelMapLayout;
import com.dorvivia.ecfood.GustappModels.GMRestaurantItem;
import com.dorvivia.ecfood.GustappViews.GVGroupsHeaderView;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.AnalyticsUtils;
import com.dorvivia.ecfood.Utils.TypefaceManager;
import com.dorvivia.ecfood.Utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class V06RestaurantGroups extends FacebookActivity {
    /**
     * Server answer with the restaurant name, picture, likes, groups and locations. It is null
     * until the request succeeds and is cleared again in onDestroy. The list adapter, the marker
     * code, the info window handler and item clicks all read it.
     */
    SMRestaurantGroupAnswer listsContainer;
    View title;
    /**
     * Overlay above the map whose touch listener re-routes each event by hand to the button and
     * the map views below it.
     */
    private View invisible;

    SlidingUpPanelMapLayout slidingPanel;
    GVGroupsHeaderView restaurantView;

    private ScrollableSupportMapFragment mMapFragment;

    private GoogleMap mMap;
    ListView mLista;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    LinearLayout errorContainer, pagerContainer;
    ProgressBar loading;


    /**
     * restaurantViewHeight and mapWidth are measured once after the first layout following a
     * successful load. viewWidth and viewheight hold the display size from onCreate. All four feed
     * the header sizing in onPanelSlide, where values not yet measured read as 0.
     */
    int restaurantViewHeight, viewWidth, viewheight, mapWidth;

    /**
     * Chooses the exit animation in onBackPressed: a bottom slide when true, a right slide
     * otherwise.
     */
    boolean isFromRecommended = false;

    /**
     * Kept in the same order as listsContainer.locations, so a marker's index here is its
     * location's index there; the info window handler relies on this.
     */
    private ArrayList<Marker> mapMarkers = new ArrayList<>();

    /**
     * Branch whose services the header shows. It is set only by displayLocationInfo and sent as
     * location_id to the next screens.
     */
    SMLocationInfo _currentDisplayedBranch;

    int companyId;
    /**
     * Branch name read from the intent; when it is null, showLocations selects the first location.
     */
    String branchToSelect;

    Location tryLastLocation;

    /**
     * Order matters here: configureActionBar must create title before the request's success writes
     * into it, and mMapFragment must be found before setUpMapIfNeeded reads its map. getExtras()
     * must be non-null. A missing company_id reads as 0, a missing IsFromRecommended as false and
     * a missing BranchName as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v06activity_restaurant_groups);

        errorContainer = (LinearLayout) findViewById(R.id.v06_ll_error_container);
        pagerContainer = (LinearLayout) findViewById(R.id.v06_ll_main_container);
        loading = (ProgressBar) findViewById(R.id.v06_pb_loading);

        // Transparent overlay that forwards touches to the map and the "more info" button
        invisible = findViewById(R.id.gfrc_v_transparentView);
        invisible.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing on the overlay freezes panel sliding, so a drag pans the map instead of
                // moving the panel; lifting or cancelling turns sliding back on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slidingPanel.setSlidingEnabled(true);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        slidingPanel.setSlidingEnabled(false);
                        break;
                }
                Logger.i("GeneralInfo", "pasado el touch");
                // The more-info button sits under the overlay, so it only gets the event when the
                // raw screen point falls inside its visible on-screen rectangle.
                Rect bt_space = new Rect();
                restaurantView.bt_more_info.getGlobalVisibleRect(bt_space);
                if (bt_space.contains((int) event.getRawX(), (int) event.getRawY())) {
                    restaurantView.bt_more_info.dispatchTouchEvent(event);
                }
                // Each event goes to both map fragment views whether or not it hit the button.
                // Returning true keeps the overlay as the target for the rest of the gesture.
                mMapFragment.mTouchView.dispatchTouchEvent(event);
                mMapFragment.mOriginalContentView.dispatchTouchEvent(event);
                return true;
            }
        });

        slidingPanel = (SlidingUpPanelMapLayout) findViewById(R.id.v06_supml_slidingLayout);

        restaurantView = (GVGroupsHeaderView) findViewById(R.id.gvghv_restaurant_item);
        restaurantView.setListener(new GVGroupsHeaderView.MoreInfo() {
            @Override
            public void onMoreInfoClicked() {
                gotoLocationInfo();
            }
        });

        // The panel starts expanded with sliding off; onPanelCollapsed and the list's touch
        // listener are the places that turn sliding back on.
        slidingPanel.expandPane();

        slidingPanel.setSlidingEnabled(false);
        slidingPanel.setEnableDragViewTouchEvents(true);

        mLista = (ListView) findViewById(R.id.lista);
        mLista.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the list still scrolls and handles clicks; this listener only
                // adjusts panel sliding before the list sees the touch.
                if (!slidingPanel.isExpanded()) {
                    slidingPanel.setSlidingEnabled(true);
                } else {
                    slidingPanel.setEnableDragViewTouchEvents(true);
                }
                return false;
            }
        });

        configureActionBar();

        mMapFragment = (ScrollableSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.v06_fl_map_container);


        companyId = getIntent().getExtras().getInt("company_id");
        branchToSelect = getIntent().getExtras().getString("BranchName");
        isFromRecommended = getIntent().getExtras().getBoolean("IsFromRecommended");


        setUpMapIfNeeded();
        // Full display size in pixels, the upper bounds toward which onPanelSlide grows the header
        // and the map.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        viewWidth = size.x;
        viewheight = size.y;
        // Starts the request before the slide listener is attached; the answer is handled later in
        // the callbacks, not here.
        doOnlineGetGroupsAndLocations();
        slidingPanel.setPanelSlideListener(new SlidingUpPanelMapLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Height grows linearly from the measured header height by 60% of the remaining
                // screen height. Example: restaurantViewHeight 300, viewheight 1920 and
                // slideOffset 0.5 give 300 + 1620 × 0.6 × 0.5 = 786.
                restaurantView.getLayoutParams().height = (int) (restaurantViewHeight + ((viewheight - restaurantViewHeight) * 0.6) * slideOffset);

                View container = restaurantView.findViewById(R.id.v06_fl_map_container);

                // Map width starts at 35% of the screen and adds the gap between the screen width
                // and the measured map width, times the offset. With viewWidth 1080, mapWidth 378
                // and offset 0.5 this is 378 + 702 × 0.5 = 729; at offset 1 it reaches 1080.
                container.getLayoutParams().width = (int) (viewWidth * 0.35 + ((viewWidth - mapWidth) * slideOffset));
                Logger.i("GeneralInfo", String.valueOf(restaurantView.findViewById(R.id.v06_fl_map_container).getLayoutParams().width));
                restaurantView.requestLayout();
                LinearLayout parent = (LinearLayout) (restaurantView.findViewById(R.id.gvghv_info_container).getParent());
                // The left padding of the info container's parent uses the same expression as the
                // map width, so the info block stays just right of the map.
                parent.setPadding((int) (viewWidth * 0.35 + ((viewWidth - mapWidth) * slideOffset)), 0, 0, 0);
                // The company block shifts right by up to 65% of the screen width; with viewWidth
                // 1080 and offset 0.5 it moves 351 pixels.
                restaurantView.findViewById(R.id.v06_ll_company_container).setX((int) ((viewWidth - (viewWidth * 0.35)) * slideOffset));

                restaurantView.requestLayout();

            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Sliding is on only while the panel is collapsed and off while it is expanded,
                // matching the starting state set in onCreate.
                slidingPanel.setSlidingEnabled(true);
            }

            @Override
            public void onPanelExpanded(View panel) {
                slidingPanel.setSlidingEnabled(false);
                restaurantView.invalidate();
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });


        // The logo only expands the panel; it never collapses it.
        restaurantView.findViewById(R.id.gvghv_civ_company_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!slidingPanel.isExpanded()) {
                    slidingPanel.expandPane();
                }
            }
        });


    }

    /**
     * Replaces the action bar title with a custom view. title is kept so the restaurant name can
     * be written into it once the server answers.
     */
    private void configureActionBar() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gustapp)));
        title = getLayoutInflater().inflate(R.layout.v04action_title, null);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setCustomView(title);

    }

    /**
     * Runs from onCreate and again from onResume. UI settings and listeners are installed only the
     * first time getMap returns a map; when it returns null, the next call tries again.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = mMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                //setup map
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                // Moves the camera at once to the last known fix at zoom 14. When there is no fix,
                // the camera stays put until showLocations animates to a branch.
                CameraUpdate update = getLastKnownLocation();
                if (update != null)
                    mMap.moveCamera(update);
                // Serves as a tap hook on markers. Both methods return null, so the Maps API falls
                // back to its default info window with the marker's title and snippet.
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // With the panel expanded, a marker tap only collapses it. When it is
                        // collapsed, tapping the marker of the branch already shown expands the
                        // panel, and tapping another marker shows that branch's services.
                        if (slidingPanel.isExpanded()) {
                            slidingPanel.collapsePane();
                        } else {
                            // The index maps back to a location because showLocations fills
                            // mapMarkers and listsContainer.locations in the same order.
                            int index = mapMarkers.indexOf(marker);
                            if (index < listsContainer.locations.size()) {
                                if (_currentDisplayedBranch == listsContainer.locations.get(index)) {
                                    slidingPanel.expandPane();
                                } else {
                                    displayLocationInfo(listsContainer.locations.get(index));
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A map tap collapses an expanded panel and otherwise does nothing.
                        if (slidingPanel.isExpanded())
                            slidingPanel.collapsePane();
                    }
                });

            }
        }
    }

    /**
     * Back leaves the screen only when the panel is expanded or the loading or error view is
     * showing. While the panel is collapsed, back expands it instead, so two presses may be
     * needed. The exit slide direction follows isFromRecommended.
     */
    @Override
    public void onBackPressed() {
        if ((slidingPanel != null && slidingPanel.isExpanded()) || (errorContainer.getVisibility() == LinearLayout.VISIBLE) || (loading.getVisibility() == ProgressBar.VISIBLE)) {
            super.onBackPressed();
            //exit animation
            if (!isFromRecommended) {
                Utils.hideCurrentActivityByRight(this);
            } else {
                Utils.hideCurrentActivityByBottom(this);
            }
        } else if (slidingPanel != null) {
            slidingPanel.expandPane();
        }
    }

    /**
     * Any exception thrown while dispatching a touch is logged and reported as not consumed,
     * instead of propagating.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        try {
            result = super.dispatchTouchEvent(event);
        } catch (Exception exc) {
            Logger.e("catched: " + (exc.getMessage() != null ? exc.getMessage() : "no desc"));
            result = false;
        }
        return result;
    }

    /**
     * Does nothing until a branch has been displayed. It then opens the location info screen with
     * the branch id, the company id and IS_FOR_LOCATION set, using a from-bottom transition.
     * Exceptions are logged.
     */
    public void gotoLocationInfo() {
        try {
            if (_currentDisplayedBranch != null) {
                Intent locationInfo = new Intent(V06RestaurantGroups.this, V08LocationInfo.class);
                locationInfo.putExtra("location_id", _currentDisplayedBranch.id);
                locationInfo.putExtra("company_id", companyId);
                locationInfo.putExtra("IS_FOR_LOCATION", true);
                startActivity(locationInfo);
                Utils.showNextActivityFromBottom(this);
            }
        } catch (Exception e) {
            Logger.e("more info clicked" + (e.getMessage() != null ? e.getMessage() : "no desc"));
        }
    }

    /**
     * Asks for the best enabled provider that meets fine accuracy and builds a zoom-14 camera
     * position from its last fix. Returns null when no provider qualifies or the provider has no
     * cached fix.
     */
    private CameraUpdate getLastKnownLocation() {
        CameraUpdate update = null;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        String provider = locationManager.getBestProvider(criteria, true); // name of the provider
        if (provider != null) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null)

                update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
        }
        return update;
    }

    /**
     * Shows only the progress bar, then requests groups and locations for companyId near the
     * current position, sending latitude, longitude and id as strings. Both callbacks return early
     * when the activity is finishing, so a late answer is dropped.
     */
    private void doOnlineGetGroupsAndLocations() {
        LatLng currentLocation = getPosition();
        loading.setVisibility(LinearLayout.VISIBLE);
        errorContainer.setVisibility(LinearLayout.GONE);
        pagerContainer.setVisibility(View.GONE);

        Gustapp.getInstance().getGustappWithHeaders().GetGroupsAndLocations(String.valueOf(currentLocation.latitude), String.valueOf(currentLocation.longitude), String.valueOf(companyId), new Callback<SMRestaurantGroupAnswer>() {
            @Override
            public void success(SMRestaurantGroupAnswer ans, Response response) {
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    // Stored first because the list, the markers and the info window handler all
                    // read it.
                    listsContainer = ans;


                    loading.setVisibility(LinearLayout.GONE);
                    pagerContainer.setVisibility(View.VISIBLE);
                    // Sizes are read after the next layout pass, once the now-visible content has
                    // been measured. The listener removes itself, so the sizes are captured and
                    // the panel expanded only once. API levels above 16 use the newer removal
                    // method.
                    restaurantView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            restaurantViewHeight = restaurantView.getHeight();
                            mapWidth = restaurantView.findViewById(R.id.v06_fl_map_container).getWidth();

                            slidingPanel.expandPane();
                            if (Build.VERSION.SDK_INT > 16) {
                                restaurantView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                restaurantView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });

                    pagerContainer.invalidate();
                    pagerContainer.refreshDrawableState();

                    ((TextView) title.findViewById(R.id.v04_ftv_action_title)).setText(listsContainer.restaurant_name);
                    V06RestaurantGroupsListAdapter mAdapter = new V06RestaurantGroupsListAdapter(listsContainer.groups);
                    mLista.setAdapter(mAdapter);
                    mLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // When the panel is collapsed, the first tap on a row only expands it.
                            // The products screen opens on the expanded panel, with the displayed
                            // branch when the restaurant has one.
                            if (!slidingPanel.isExpanded()) {
                                slidingPanel.expandPane();
                            } else {
                                stopLocation();
                                Intent products = new Intent(V06RestaurantGroups.this, V07RestaurantProducts.class);
                                products.putExtra("meugroup_id", listsContainer.groups.get(position).id_grupo);
                                products.putExtra("company_name", listsContainer.restaurant_name);
                                if (_currentDisplayedBranch != null) products.putExtra("location_id", _currentDisplayedBranch.id);
                                products.putExtra("company_id", companyId);
                                startActivity(products);
                                Utils.showNextActivityFromRight(V06RestaurantGroups.this);
                            }
                        }
                    });
                    // Builds the header item from the answer's picture, name and likes; the other
                    // constructor arguments are fixed values.
                    restaurantView.setRestaurantItem(new GMRestaurantItem(0, "", "", ans.restaurant_pic, ans.restaurant_name, true, ans.restaurant_likes, false, false, false));
                    AnalyticsUtils.sendRestaurantDisplayed(V06RestaurantGroups.this, String.valueOf(companyId));
                    // Must run after listsContainer is set, since it places the markers and picks
                    // the first branch to show.
                    showLocations();

                } catch (Exception e) {
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure only the error container stays visible, and back then leaves the
                // screen because onBackPressed treats a visible error view as an exit condition.
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                try {
                    loading.setVisibility(LinearLayout.GONE);
                    errorContainer.setVisibility(LinearLayout.VISIBLE);
                    pagerContainer.setVisibility(View.GONE);

                    Logger.e(retrofitError, "RetrofitError");
                } catch (Exception e) {
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
            }
        });

    }

    /**
     * Clears and rebuilds the markers in location order, then selects a branch and animates the
     * camera to it. The first-location fallback needs a non-empty list; on an empty list get(0)
     * throws, and the catch in success logs it.
     */
    private void showLocations() {
        mapMarkers.clear();
        for (SMLocationInfo location : listsContainer.locations) {
            mapMarkers.add(placeMarker(location));
        }
        if (branchToSelect != null) {
            SMLocationInfo branch = null;
            // There is no break, so when several names match branchToSelect the last one wins.
            // With no match, the first location is used.
            for (SMLocationInfo location : listsContainer.locations) {
                // Exact, case-sensitive comparison of the branch name.
                if (location.Name.equals(branchToSelect)) {
                    branch = location;
                }
            }
            displayLocationInfo(branch != null ? branch : listsContainer.locations.get(0));
            moveCameraTo(branch != null ? new LatLng(branch.Latitude, branch.Longitude) : new LatLng(listsContainer.locations.get(0).Latitude, listsContainer.locations.get(0).Longitude));
        } else {
            displayLocationInfo(listsContainer.locations.get(0));
            moveCameraTo(new LatLng(listsContainer.locations.get(0).Latitude, listsContainer.locations.get(0).Longitude));
        }
    }

    /**
     * Clips a bitmap to a rounded rectangle whose corner radius is half the width. A square
     * 100×100 image gets radius 50, which gives a circle, while a wider image gets rounded ends.
     * White is painted first, so SRC_IN keeps the photo's pixels only inside that shape and leaves
     * the rest transparent.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap Foto) {
        Bitmap output = Bitmap.createBitmap(Foto.getWidth(), Foto.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, Foto.getWidth(), Foto.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, Foto.getWidth() / 2, Foto.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(Foto, rect, rect, paint);

        return output;
    }


    /**
     * Draws a map pin from back to front: a gray disc, an inset white disc, the rounded photo, and
     * a gray triangle below. If an exception occurs before the new bitmap is created, the decoded
     * launcher icon is returned. A later exception returns the partly drawn pin.
     */
    private Bitmap crearIndicador(Bitmap bmp, int cantidad) {
        Bitmap imagenFondo = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        try {
            float density = getResources().getDisplayMetrics().density;

            //Variables to handle sizes
            int bitmapWidth = Math.round(80 * density);
            int bitmapHeight = Math.round(92 * density);

            int MarginToBig = Math.round(5 * density);
            int MarginToWhiteLine = Math.round(10 * density);
            int LogoCompanySize = Math.round(70 * density);
            int bigSize = Math.round(75 * density);

            RectF entire = new RectF(MarginToBig, MarginToBig, bigSize, bigSize);
            RectF first = new RectF(MarginToWhiteLine, MarginToWhiteLine, LogoCompanySize, LogoCompanySize);
            Drawable foto = new BitmapDrawable(getResources(), getRoundedCornerBitmap(bmp));
            imagenFondo = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(imagenFondo);
            Paint paint = new Paint();
            Paint whitePaint = new Paint();

            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            canvas.drawRoundRect(entire, bigSize / 2, bigSize / 2, paint);
            foto.setBounds(MarginToWhiteLine, MarginToWhiteLine, LogoCompanySize, LogoCompanySize);

            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setColor(Color.WHITE);

            canvas.drawRoundRect(first, LogoCompanySize / 2, LogoCompanySize / 2, whitePaint);

            foto.draw(canvas);

            // Pin tip below the circle
            Path path = new Path();
            path.moveTo(0, 15 * density);
            path.lineTo(-10 * density, -10);
            path.lineTo(10 * density, -10);
            path.close();
            // The triangle is built around the origin, then moved to the bitmap's horizontal
            // center at the bottom edge of the gray disc's box.
            path.offset(bitmapWidth / 2, bigSize);
            canvas.drawPath(path, paint);

            // A positive count is drawn in white, centered in the disc's box. The x offset
            // subtracts half the text width from the center, and the y offset subtracts the
            // midpoint of ascent and descent. With bigSize 150 and text 40 pixels wide, x is 75 -
            // 20 = 55.
            if (cantidad > 0) {
                paint.setTextSize(60);
                paint.setColor(Color.WHITE);
                paint.setTypeface(TypefaceManager.getInstance().getTypeface("todayshop", Typeface.BOLD));
                int y_pos = (int) ((bigSize / 2) - ((paint.descent() + paint.ascent()) / 2));
                int posicionX = (bigSize / 2) - (int) paint.measureText(String.valueOf(cantidad), 0, String.valueOf(cantidad).length()) / 2;
                canvas.drawText(String.valueOf(cantidad), posicionX, y_pos, paint);
            }

            canvas.setBitmap(imagenFondo);
        } catch (Exception exc) {
            Logger.e(exc.getMessage() != null ? exc.getMessage() : "no desc");
        }
        return imagenFondo;
    }


    /**
     * Adds one marker with the branch name as title and its address as snippet. If the restaurant
     * picture is already in the image loader's disk cache, the pin is built from that file right
     * away. Otherwise the pin starts with the launcher icon, and the icon is swapped once the
     * picture finishes loading.
     */
    public Marker placeMarker(SMLocationInfo eventInfo) {
        Marker m;
        if (imageLoader.getDiskCache().get(listsContainer.restaurant_pic) != null) {
            Logger.i("pines", "ya se tenia guardada la imagen, mostrando pin con compania");
            MarkerOptions op = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(BitmapFactory.decodeFile(imageLoader.getDiskCache().get(listsContainer.restaurant_pic).getPath()), 0)))
                    .position(new LatLng(eventInfo.Latitude, eventInfo.Longitude)).title(eventInfo.Name).snippet(eventInfo.Address);
            m = mMap.addMarker(op);
        } else {
            Logger.i("pines", "no se tenia guardada la imagen, mostrando pin con logo gustapp");
            // The picture is requested at the profile image dimension minus its padding, in
            // pixels.
            int mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            MarkerOptions op = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher)), 0)))
                    .position(new LatLng(eventInfo.Latitude, eventInfo.Longitude)).title(eventInfo.Name).snippet(eventInfo.Address);
            m = mMap.addMarker(op);
            // A final copy, so the asynchronous listener can update this marker later.
            final Marker marker1 = m;
            imageLoader.loadImage(listsContainer.restaurant_pic, new ImageSize(mDimension - padding, mDimension - padding),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                Logger.i("pines", "imagen cargada, actualizando el icono del pin");
                                marker1.setIcon(BitmapDescriptorFactory.fromBitmap(crearIndicador(loadedImage, 0)));
                            } catch (Exception exc) {
                                Logger.e(exc, "pines");
                                // If building the pin from the loaded picture throws, the marker
                                // falls back to the launcher-icon pin.
                                marker1.setIcon(BitmapDescriptorFactory.fromBitmap(crearIndicador(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher)), 0)));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        return m;
    }

    /**
     * Updates the header's services and records the branch. Every branch selection in this class
     * goes through here, so the header and _currentDisplayedBranch stay in step.
     */
    private void displayLocationInfo(final SMLocationInfo location) {
        restaurantView.setServices(location);
        _currentDisplayedBranch = location;
    }

    /**
     * Animates to zoom 15 over 1500 ms; the callback does nothing on finish or cancel.
     */
    private void moveCameraTo(LatLng newPosition) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 15), 1500, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Retries map setup in case the map was not ready during onCreate, then starts location
     * updates.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        startLocation();
    }

    /**
     * Stops location updates and image loading, turns off the my-location layer, unbinds the
     * panel's drawables and drops view and data references. Exceptions thrown while clearing are
     * swallowed, so teardown still reaches the final garbage collection request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        ImageLoader.getInstance().stop();
        if (mMap != null) mMap.setMyLocationEnabled(false);
        try {
            if (slidingPanel != null) {
                Utils.unbindDrawables(slidingPanel);
            }
            mLista = null;
            mapMarkers = null;
            listsContainer = null;
            restaurantView = null;
            title = null;
            slidingPanel = null;
            errorContainer = null;
            pagerContainer = null;
            loading = null;
            mMap.setInfoWindowAdapter(null);
            mMap.setOnMapClickListener(null);
            mMap = null;
            mMapFragment = null;
            invisible = null;
            currentLocation = null;
            tryLastLocation = null;
        } catch (Exception e) {
        }
        System.gc();
    }
}
