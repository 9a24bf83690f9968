/*
 * Loads one menu group's products from the server and shows them as a strip of thumbnails above a
 * single product fragment. onCreate reads the group, company, branch and name from the intent
 * extras, then starts the request while only the spinner shows. On success, the fragment is
 * attached first, then a thumbnail is added per product, each tapping the shared fragment to show
 * its product, and the first thumbnail is clicked. Any failure, either from the network or while
 * building the views, ends in the error view. The fragment reports its button back through
 * onButtonClick, which opens the branch info using the stored ids.
 */
package com.dorvivia.ecfood.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProdcutsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProduct;
import com.dorvivia.ecfood.Fragments.F07ProductContainer;
import com.dorvivia.ecfood.GustappModels.GMRestaurantProduct;
import com.dorvivia.ecfood.GustappViews.GVRestaurantProduct;
import com.dorvivia.ecfood.Interfaces.OnFragmentClick;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.AnalyticsUtils;
import com.dorvivia.ecfood.Utils.Utils;
import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Products of one menu group: thumbnails in a horizontal strip and the chosen product, the first
 * one at start, in an F07ProductContainer. The product's location button opens this branch's info.
 */
public class V07RestaurantProducts extends FacebookActivity implements OnFragmentClick {

    /**
     * groupId selects the products to fetch. companyId and locationId are only passed on to
     * V08LocationInfo.
     */
    int groupId, companyId, locationId;
    String restaurantName;

    LinearLayout errorContainer, mainContainer, productsStrip;
    ProgressBar loading;
    F07ProductContainer productContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v07activity_restaurant_products);

        errorContainer = (LinearLayout) findViewById(R.id.v07_ll_error_container);
        mainContainer = (LinearLayout) findViewById(R.id.v07_ll_main_container);
        loading = (ProgressBar) findViewById(R.id.v07_pb_products_loading);
        productsStrip = (LinearLayout) findViewById(R.id.v07_ll_products);

        // The intent must carry extras; an int key that is missing reads as 0.
        groupId = getIntent().getExtras().getInt("meugroup_id");
        companyId = getIntent().getExtras().getInt("company_id");
        locationId = getIntent().getExtras().getInt("location_id");
        restaurantName = getIntent().getExtras().getString("company_name");

        // configureActionBar shows restaurantName, so the extras must be read before it runs.
        configureActionBar();
        AnalyticsUtils.sendScreenView(this, AnalyticsUtils.SCREEN_RESTAURANT_PRODUCTS);
        doOnlineGetProducts();
    }

    private void configureActionBar() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gustapp)));
        View title = getLayoutInflater().inflate(R.layout.v04action_title, null);
        ((TextView) title.findViewById(R.id.v04_ftv_action_title)).setText(restaurantName);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setCustomView(title);
    }

    private void doOnlineGetProducts() {
        // Only the spinner is visible while the request runs; the success and error paths each
        // switch to their own container.
        loading.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);

        Gustapp.getInstance().getGustappWithHeaders().GetProductsByGroup(String.valueOf(groupId), new Callback<SMRestaurantProdcutsAnswer>() {
            @Override
            public void success(SMRestaurantProdcutsAnswer ans, Response response) {
                // A result arriving after the screen started finishing is dropped, so no views or
                // fragment transactions are touched on a closing activity.
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                // Any exception while building the screen, including an empty group, leads to
                // showError instead of a half-built view.
                try {
                    // setProduct needs the fragment's views, so the transaction runs at once.
                    productContainer = new F07ProductContainer();
                    productContainer.setCompanyNameAndListener(restaurantName, V07RestaurantProducts.this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.v07_fl_product_container, productContainer).commit();
                    getSupportFragmentManager().executePendingTransactions();
                    for (SMRestaurantProduct p : ans.results) {
                        // Declared final so each thumbnail's click listener keeps its own product.
                        // For example, three results give three listeners, each holding a
                        // different product.
                        final GMRestaurantProduct product = new GMRestaurantProduct(p.id, p.foto, p.nombre, p.descripción, p.id_restaurante, p.foto_de_la_compania, p.is_favorite, p.price, p.likes_number);
                        // Inflated with productsStrip as parent only for its layout params; the
                        // item is attached by addView below.
                        GVRestaurantProduct item = (GVRestaurantProduct) getLayoutInflater().inflate(R.layout.v07list_item_product, productsStrip, false);
                        item.setProduct(product);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every thumbnail drives the same container fragment, so a tap
                                // just swaps the product it shows.
                                productContainer.setProduct(product);
                            }
                        });
                        productsStrip.addView(item);
                    }
                    // A group with no products throws here and ends in the error view.
                    productsStrip.getChildAt(0).performClick();
                    // This is reached only after the first product has been shown, so the main
                    // view never appears empty.
                    loading.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                    showError();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Same guard as success: a closed screen ignores the failure.
                if (isFinishing()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                    return;
                }
                Logger.e(retrofitError, "RetrofitError");
                showError();
            }
        });
    }

    /**
     * The spinner and main view are hidden, so only the error container stays visible.
     */
    private void showError() {
        loading.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The product's location button: opens the info of the branch this group was opened from.
     */
    @Override
    public void onButtonClick(int clickedButton) {
        // clickedButton is not read, so any button the fragment reports opens the branch info.
        Intent locationInfo = new Intent(this, V08LocationInfo.class);
        locationInfo.putExtra("location_id", locationId);
        locationInfo.putExtra("company_id", companyId);
        // Tells V08LocationInfo it was opened for a branch rather than for the company as a whole.
        locationInfo.putExtra("IS_FOR_LOCATION", true);
        startActivity(locationInfo);
        // Run right after startActivity, so the new screen slides in from the bottom.
        Utils.showNextActivityFromBottom(this);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the exit animation slides it out to the right.
        super.onBackPressed();
        Utils.hideCurrentActivityByRight(this);
    }
}
