/*
 * Shows a swipeable pager of recommended items fetched from the server, optionally narrowed to the
 * device position by a switch whose state is kept in preferences. Each load goes through
 * doOnlineGetMyRecommended. It locks the switch and shows the loading panel, then sends either the
 * current coordinates or "0","0". A success maps the server items through generateRecommended into
 * the pager adapter, and a failure shows the error panel; loading, error and pager panels are
 * toggled between. Turning the switch on with GPS off leads to the location settings screen, and
 * onActivityResult waits for a position fix before reloading. The drawer listener keeps the
 * burger/arrow icon in step with the drawer, the refresh item spins until completeRefresh runs,
 * and a first-run help overlay fades out once and is recorded in preferences.
 */
package com.dorvivia.ecfood.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.dorvivia.ecfood.Adapters.V04RecommendedMemoryPagerAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedItem;
import com.dorvivia.ecfood.CustomViews.StyleableSwitch;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class V04Recommended extends FacebookActivity
{
    private DrawerLayout drawerLayout;
    /**
     * Matched in onActivityResult to recognise the return from the location settings screen opened
     * by the GPS dialog.
     */
    private int REQUEST_CODE_ACTIVATE_GPS = 34;
    ViewPager vp_recommended;
    /**
     * Refresh item whose action view is swapped for a spinning image during a reload; assigned
     * only when the user picks refresh, so it stays null for reloads started any other way.
     */
    MenuItem menuitem;
    V04RecommendedMemoryPagerAdapter mAdapter;
    LinearLayout errorContainer, pagerContainer;
    ProgressBar loading;
    /**
     * Last list received or restored; saved in onSaveInstanceState so a recreated activity can
     * skip the network request.
     */
    ArrayList<GMRecommended> _elements;
    StyleableSwitch cbRecommendedOnlyNear;

    /**
     * Changes only when the drawer fully opens or closes, so during a slide it still holds the
     * state the slide started from.
     */
    private boolean isDrawerOpened;
    private MaterialMenuIcon materialMenu;

    DrawerLayout.SimpleDrawerListener drawListener = new DrawerLayout.SimpleDrawerListener(){
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Opening from closed moves slideOffset 0 to 1 and the offset likewise. Closing from
            // open moves slideOffset 1 to 0, so 2 - slideOffset runs 1 to 2; halfway through
            // closing gives 1.5.
            materialMenu.setTransformationOffset(
                    MaterialMenuDrawable.AnimationState.BURGER_ARROW,
                    isDrawerOpened ? 2 - slideOffset : slideOffset
            );
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            isDrawerOpened = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isDrawerOpened = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Once the drawer settles, the icon is snapped to the final state matching the drawer,
            // replacing whatever partial offset the last slide left.
            if (newState == DrawerLayout.STATE_IDLE) {
                if (isDrawerOpened) {
                    materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
                } else {
                    materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        }
    };

    /**
     * Each new position is stored first as "true" or "false", so while the GPS dialog or the
     * settings screen is up the preference already says "on" until one of them turns it back.
     */
    private StyleableSwitch.onSwitchPositionChanged cbOnlyNearListener = new StyleableSwitch.onSwitchPositionChanged() {
        @Override
        public void onChanged(boolean isOn) {
            Utils.saveValueInPrefs(V04Recommended.this,"RecommendedOnlyNear",String.valueOf(isOn));
            if (isOn)
            {
                // With GPS on the list is reloaded around the current position at once; otherwise
                // the user is asked to enable it and the outcome arrives in onActivityResult.
                if(Utils.isGPSEnabled(V04Recommended.this))
                {
                    doOnlineGetMyRecommended(true);
                }
                else
                {
                    displayDialogForActivateGPS();
                }
            }
            else
            {
                doOnlineGetMyRecommended(false);
            }
        }
    };

    private void displayDialogForActivateGPS()
    {
        // The dialog cannot be dismissed without a button, so one of the two paths below always
        // runs.
        new AlertDialog.Builder(this).setTitle(R.string.dialog_activate_gps_title).setMessage(R.string.dialog_activate_gps_message).setPositiveButton(R.string.dialog_activate_gps_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                startActivityForResult(myIntent, REQUEST_CODE_ACTIVATE_GPS);
            }
        }).setNegativeButton(R.string.dialog_activate_gps_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is detached around setChecked so any callback that setChecked
                // raises cannot reach cbOnlyNearListener. That listener would store the value and
                // start another request. The stored value is turned back here instead, or the next
                // start would restore "on" and read a position that may not exist.
                cbRecommendedOnlyNear.setOnSwitchPositionChangedListener(null);
                cbRecommendedOnlyNear.setChecked(false);
                Utils.saveValueInPrefs(V04Recommended.this, "RecommendedOnlyNear", "false");
                cbRecommendedOnlyNear.setOnSwitchPositionChangedListener(cbOnlyNearListener);
            }
        }).setCancelable(false).show();
    }

    /**
     * Hides loading and pager and fills the error panel with network texts. If the view fields are
     * already null, as they are after onDestroy, the exception is caught and logged.
     */
    void showError()
    {
        try {
            loading.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            pagerContainer.setVisibility(View.GONE);
            ((TextView)errorContainer.findViewById(R.id.ftv_error_big)).setText(R.string.network_problems);
            ((TextView)errorContainer.findViewById(R.id.ftv_error_small)).setText(R.string.check_connection);
        } catch (Exception e) { Logger.e(e.getMessage() != null ? e.getMessage() : "no desc"); }
    }

    /**
     * Same panel as showError with different texts; used when the server answers with an empty
     * list.
     */
    void showNoRecommended()
    {
        try {
            loading.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            pagerContainer.setVisibility(View.GONE);
            ((TextView)errorContainer.findViewById(R.id.ftv_error_big)).setText(R.string.no_recommended_big_title);
            ((TextView)errorContainer.findViewById(R.id.ftv_error_small)).setText(R.string.no_recommended_small_title);
        } catch (Exception e) { Logger.e(e.getMessage() != null ? e.getMessage() : "no desc"); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // resultCode is not used; the branch rests on re-reading the GPS state after the settings
        // screen returns.
        if (requestCode == REQUEST_CODE_ACTIVATE_GPS) {
            if(Utils.isGPSEnabled(this))
            {
                Toast.makeText(this, R.string.waiting_for_gps, Toast.LENGTH_SHORT).show();

                // The reload is deferred to this location callback, so it runs only once a
                // position has been detected; meanwhile the loading panel and a toast are shown.
                listener = new GustappLocationListener()
                {
                    @Override
                    public void onLocationDetected() {
                        doOnlineGetMyRecommended(true);
                    }
                };
                showLoading();
                startLocation();
            }
            else
            {
                Toast.makeText(this, R.string.gps_not_activated, Toast.LENGTH_SHORT).show();
                // Same detach, uncheck, store "false", reattach sequence as the dialog's negative
                // button, for the case where the user came back without enabling GPS.
                cbRecommendedOnlyNear.setOnSwitchPositionChangedListener(null);
                cbRecommendedOnlyNear.setChecked(false);
                Utils.saveValueInPrefs(this, "RecommendedOnlyNear", "false");
                cbRecommendedOnlyNear.setOnSwitchPositionChangedListener(cbOnlyNearListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v04activity_recommended);


        errorContainer = (LinearLayout) findViewById(R.id.v04_ll_error_container);
        pagerContainer = (LinearLayout) findViewById(R.id.v04_ll_pager_container);
        loading = (ProgressBar) findViewById(R.id.v04_pb_loading);
        cbRecommendedOnlyNear = (StyleableSwitch) findViewById(R.id.sw_recommended_only_near);

        // These setChecked calls happen before the listener is attached below, so restoring the
        // switch neither writes preferences nor starts a request.
        if (Utils.containKeyInPrefs(V04Recommended.this, "RecommendedOnlyNear"))
        {
                cbRecommendedOnlyNear.setChecked(Boolean.valueOf(Utils.getKeyFromPrefs(V04Recommended.this,"RecommendedOnlyNear")));
        }

        // parseBoolean is true only for "true" in any case. The overlay code below stores
        // "ocultada", which parses to false, so this branch does not run for that stored value.
        if (Boolean.parseBoolean(Utils.getKeyFromPrefs(V04Recommended.this,"RecommendedAlreadyDisplayed")) == true)
        {
            cbRecommendedOnlyNear.setChecked(Boolean.parseBoolean(Utils.getKeyFromPrefs(V04Recommended.this,"RecommendedAlreadyDisplayed")));
        }

        ((LinearLayout)cbRecommendedOnlyNear.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (cbRecommendedOnlyNear.isClickable()) {
                        cbRecommendedOnlyNear.togglePosition();
                    }
                }
                catch (Exception e){ Logger.e(e.getMessage() != null ? e.getMessage() : "no desc"); }
            }
        });

        cbRecommendedOnlyNear.setOnSwitchPositionChangedListener(cbOnlyNearListener);

        vp_recommended = (ViewPager) findViewById(R.id.v04_vp_pager_container);

        // After recreation the saved list is reused instead of going back to the network. On a
        // fresh instance mAdapter is still null, so the else branch runs. If the state was saved
        // before any response arrived, there is no list and it is asked for again.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("elems") != null)
        {
            _elements = savedInstanceState.getParcelableArrayList("elems");
            if (mAdapter != null)
                mAdapter.setElements(_elements);
            else
            {
                mAdapter = new V04RecommendedMemoryPagerAdapter(V04Recommended.this, _elements);
                vp_recommended.setAdapter(mAdapter);
            }
            loading.setVisibility(View.GONE);
        }
        else {  doOnlineGetMyRecommended(cbRecommendedOnlyNear.getChecked());  }

        findViewById(R.id.v04_ll_menu_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu entry stops location updates before leaving; onResume starts them
                // again on return.
                stopLocation();
                Intent guide = new Intent(V04Recommended.this, V05FilterResults.class);
                startActivity(guide);
                Utils.showNextActivityFromBottom(V04Recommended.this);
            }
        });

        findViewById(R.id.v04_ll_menu_perfil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent perfil = new Intent(V04Recommended.this, V09UserPerfil.class);
                stopLocation();
                startActivity(perfil);
                Utils.showNextActivityFromBottom(V04Recommended.this);
            }
        });

        findViewById(R.id.v04_ll_menu_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about = new Intent(V04Recommended.this, V10About.class);
                stopLocation();
                startActivity(about);
                Utils.showNextActivityFromBottom(V04Recommended.this);
            }
        });

        Utils.makeImageViewScaleOnClick(findViewById(R.id.v04_ll_menu_about));
        Utils.makeImageViewScaleOnClick(findViewById(R.id.v04_ll_menu_perfil));
        Utils.makeImageViewScaleOnClick(findViewById(R.id.v04_ll_menu_guide));
        // All four menu rows get the press-scale effect, including the only-near row whose parent
        // click toggles the switch.
        Utils.makeImageViewScaleOnClick(findViewById(R.id.v04_ll_menu_only_near));

        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

        configureActionBar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerLayout.setDrawerListener(drawListener);

        // setPageMargin takes pixels, so the integer resource is used as a pixel gap between
        // pages.
        vp_recommended.setPageMargin(getResources().getInteger(R.integer.recommended_pager_padding));

        // Only the presence of the key matters here. On first run the overlay stays until its
        // picture is tapped, then it is removed and the key written, so later starts take the else
        // branch.
        if (Utils.containKeyInPrefs(this, "RecommendedAlreadyDisplayed") == false) {
            // Swallow taps so the help overlay blocks the content underneath
            findViewById(R.id.v04_rl_help_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            findViewById(R.id.v02_iv_help_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fades from fully opaque to transparent over one second. setFillAfter keeps
                    // it transparent until the end callback removes the view.
                    AlphaAnimation animacion = new AlphaAnimation(1, 0);
                    animacion.setDuration(1000);
                    animacion.setFillAfter(true);
                    // The picture's listener is dropped as the fade starts, so further taps cannot
                    // start a second animation.
                    findViewById(R.id.v02_iv_help_pic).setOnClickListener(null);
                    animacion.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                ((FrameLayout) findViewById(R.id.v04_rl_help_container).getParent()).removeView(findViewById(R.id.v04_rl_help_container));
                            } catch (Exception e) {
                                Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                            }
                            Utils.saveValueInPrefs(V04Recommended.this, "RecommendedAlreadyDisplayed", "ocultada");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    findViewById(R.id.v04_rl_help_container).startAnimation(animacion);
                }
            });
        }
        else
        {  findViewById(R.id.v04_rl_help_container).setVisibility(View.GONE); findViewById(R.id.v04_rl_help_container).setClickable(false); findViewById(R.id.v04_rl_help_container).setFocusable(false); findViewById(R.id.v04_rl_help_container).invalidate();}
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read after restoration, because the drawer may come back already open; the icon state is
        // then synced from the saved bundle.
        isDrawerOpened = drawerLayout.isDrawerOpen(Gravity.LEFT);
        materialMenu.syncState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // _elements may be null here, and onCreate then asks the server again.
        outState.putParcelableArrayList("elems", _elements);
        // Stores the menu icon state that syncState reads back in onPostCreate.
        materialMenu.onSaveInstanceState(outState);
    }

    private void configureActionBar()
    {
        // The default title is hidden and replaced by an inflated custom view carrying the title
        // text.
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gustapp)));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        View v = getLayoutInflater().inflate(R.layout.v04action_title, null);
        TextView title = (TextView)v.findViewById(R.id.v04_ftv_action_title);
        title.setText("Recomendado para ti");
        // Only the left padding is zeroed; the top, right and bottom padding from the layout are
        // kept.
        title.setPadding(0, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
        getActionBar().setCustomView(v);
    }

    /**
     * Clears the image memory cache, then replaces the refresh item's view with an image rotating
     * endlessly until completeRefresh clears it. menuitem must already be set, which
     * onOptionsItemSelected does just before calling this.
     */
    public void refresh()
    {
        try {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
            ImageView iv = (ImageView) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.v04action_refresh_button, null);

            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);
            menuitem.setActionView(iv);

            doOnlineGetMyRecommended(cbRecommendedOnlyNear.getChecked());
        } catch (Exception e) { }
    }

    /**
     * Called from both request callbacks. It closes the drawer if open and stops and removes the
     * spinning view. The null check covers reloads not started from the refresh item.
     */
    public void completeRefresh()
    {
        try {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.closeDrawer(Gravity.LEFT);
            if (menuitem != null)
            {
                menuitem.getActionView().clearAnimation();
                menuitem.setActionView(null);
            }
        } catch (Exception e) { Logger.e(e,"GeneralException"); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            // Home toggles the drawer according to isDrawerOpened and animates the icon toward the
            // matching state; every item, handled or not, is reported as consumed by returning
            // true.
            if (item.getItemId() == android.R.id.home) {
                if (!isDrawerOpened) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    materialMenu.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
                } else {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    materialMenu.animatePressedState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
            else
            if (item.getItemId() == R.id.m04_item_refresh) {
                menuitem = item;
                refresh();
            }
        } catch (Exception e) { }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.m04_recommended, menu);
        return true;
    }

    /**
     * Copies each server item field by field into a model in the same order, one output per input.
     * An empty input gives an empty list, which the success callback turns into the
     * no-recommendations panel.
     */
    public ArrayList<GMRecommended> generateRecommended(ArrayList<SMRecommendedItem> elements)
    {
        ArrayList<GMRecommended> elems = new ArrayList<>();
        int size = elements.size();
        for (int i=0; i<size; i++)
            elems.add(new GMRecommended(elements.get(i).id, elements.get(i).foto, elements.get(i).nombre, elements.get(i).descripcion, elements.get(i).id_restaurante, elements.get(i).foto_de_la_compania, elements.get(i).nombr_de_la_compania, elements.get(i).is_favorite, elements.get(i).price, elements.get(i).likes_number, elements.get(i).restaurant_only_delivery, elements.get(i).is_publicity));

        return elems;
    }

    void showLoading()
    {
        loading.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.GONE);
    }

    /**
     * Locks the switch until a callback runs and shows the loading panel. The position is read for
     * every call but used only when isOn is true: a position of 40.4, -3.7 is sent as "40.4" and
     * "-3.7", otherwise "0" and "0" are sent.
     */
    private void doOnlineGetMyRecommended(boolean isOn)
    {
        cbRecommendedOnlyNear.setClickable(false);
        LatLng location = getPosition();
        showLoading();
        String lat, lon;
        lat = isOn ? String.valueOf(location.latitude) : "0";
        lon = isOn ? String.valueOf(location.longitude) : "0";
        Gustapp.getInstance().getGustappWithHeaders().GetMyRecommended(lat, lon, new Callback<SMRecommendedAnswer>() {
            @Override
            public void success(SMRecommendedAnswer ans, Response response) {
                // The response can arrive after the activity began finishing; it is then only
                // logged, and the switch stays unclickable.
                if (isFinishing())
                {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                }
                else {
                    try {
                        completeRefresh();
                        loading.setVisibility(View.GONE);
                        pagerContainer.setVisibility(View.VISIBLE);
                        // _elements is replaced before the adapter is updated or created, so a
                        // later onSaveInstanceState saves the list now on screen; the pager then
                        // returns to its first page.
                        _elements = generateRecommended(ans.results);
                        if (mAdapter != null)
                            mAdapter.setElements(_elements);
                        else {
                            mAdapter = new V04RecommendedMemoryPagerAdapter(V04Recommended.this, _elements);
                            vp_recommended.setAdapter(mAdapter);
                        }
                        vp_recommended.getAdapter().notifyDataSetChanged();
                        vp_recommended.setCurrentItem(0);

                        // The pager was made visible above, so an empty result hides it again
                        // through showNoRecommended.
                        if (_elements.size() == 0)
                        {
                            showNoRecommended();
                        }

                    } catch (Exception e) { Logger.e(e.getMessage() != null ? e.getMessage() : "no desc"); }


                    // Placed outside the try, so the switch becomes clickable again even when
                    // updating the views threw.
                    cbRecommendedOnlyNear.setClickable(true);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (isFinishing())
                {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                }
                else {
                    try {
                        // Re-enabled first so a failure in the following view updates cannot leave
                        // the switch locked.
                        cbRecommendedOnlyNear.setClickable(true);
                        completeRefresh();
                        Logger.e(retrofitError, "RetrofitError");
                        showError();
                    } catch (Exception e) { Logger.e(e.getMessage() != null ? e.getMessage() : "no desc"); }
                }
            }
        });
    }

    /**
     * With the drawer open the default back handling runs. Otherwise location stops and the home
     * screen is launched as a new task, leaving this activity in place instead of finishing it.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT))
            {
                super.onBackPressed();
            }
            else {
                stopLocation();
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                Utils.showNextActivityFromRight(this);
            }
        }
        catch (Exception e){ Logger.e(e,"GeneralException"); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates start on every resume, matching the stopLocation calls made when
        // navigating away.
        startLocation();
        // One-shot flag: it is reset to "false" before reloading, so a stored "true" triggers
        // exactly one reload on the next resume.
        if (Utils.containKeyInPrefs(V04Recommended.this, "ShouldRefreshRecommended") && Utils.getKeyFromPrefs(V04Recommended.this,"ShouldRefreshRecommended").equals(String.valueOf(true))) {
            Utils.saveValueInPrefs(V04Recommended.this, "ShouldRefreshRecommended", String.valueOf(false));
            doOnlineGetMyRecommended(cbRecommendedOnlyNear.getChecked());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops image loading tasks, then drops view and data references. The drawer listener is
        // detached before the drawer reference is cleared; callbacks arriving later meet null
        // fields, and those inside try blocks are logged.
        ImageLoader.getInstance().stop();

        vp_recommended = null;
        menuitem = null;
        mAdapter = null;
        errorContainer = null;
        pagerContainer = null;
        loading = null;
        _elements = null;
        drawerLayout.setDrawerListener(null);
        drawListener = null;
        drawerLayout = null;
        materialMenu = null;
    }
}
