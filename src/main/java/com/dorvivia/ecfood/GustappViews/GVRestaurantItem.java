/*
 * Renders one restaurant row from an inflated layout: onFinishInflate finds the child views,
 * setRestaurantItem fills them from a GMRestaurantItem, and a tap on the likes area asks the
 * server to toggle the favorite. A successful reply updates the visible icon and count and also
 * the bound model object, so screen and model stay in step. Image slots are cleared on each rebind
 * and on every detach. A row detached while still inside its parent has its view fields nulled and
 * cannot be bound again.
 */
package com.dorvivia.ecfood.GustappViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMToggleAnswer;
import com.dorvivia.ecfood.CustomViews.CircularImageView;
import com.dorvivia.ecfood.GustappModels.GMRestaurantItem;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.GeneralConstants;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GVRestaurantItem extends RelativeLayout {

    /**
     * Bound model object. The toggle reply writes is_favorite and the like count back into this
     * same object, so any other holder of it sees the change.
     */
    GMRestaurantItem restaurantItem;
    TextView tv_company_name;
    TextView tv_food_type;
    TextView tv_company_likes_num;
    CircularImageView civ_company_pic;
    ImageView iv_is_favorite;
    LinearLayout ll_likes_container;
    ImageView iv_food_type;
    ImageView iv_pet_friendly;

    /**
     * Shared loader singleton. displayImage loads each picture asynchronously into the given view.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public GVRestaurantItem(Context context) {
        super(context);
    }

    public GVRestaurantItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GVRestaurantItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child views exist only when the row is inflated from the layout. Built with a
     * constructor alone, every field stays null and setRestaurantItem throws.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        tv_company_name = (TextView) findViewById(R.id.gvri_ftv_company_name);
        tv_company_likes_num = (TextView) findViewById(R.id.gvri_ftv_company_likes_number);
        civ_company_pic = (CircularImageView) findViewById(R.id.gvri_civ_company_logo);
        iv_is_favorite = (ImageView) findViewById(R.id.gvri_iv_is_company_favorite);
        iv_food_type = (ImageView) findViewById(R.id.gvri_iv_food_type_icon);
        tv_food_type = (TextView) findViewById(R.id.gvri_ftv_company_food_type);
        ll_likes_container = (LinearLayout) findViewById(R.id.gvri_ll_like_container);
        iv_pet_friendly = (ImageView) findViewById(R.id.gvri_iv_pet);

        // The whole likes container is the tap target, not just the heart icon.
        ll_likes_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnlineToggleRestaurant();
            }
        });
        Utils.makeImageViewScaleOnClick(ll_likes_container);
    }

    private void doOnlineToggleRestaurant() {

        // Sends the restaurant id as a string. Retrofit delivers this callback on the main thread,
        // so the view updates below need no posting.
        Gustapp.getInstance().getGustappWithHeaders().ToggleRestaurant(String.valueOf(restaurantItem.id_restaurante), new Callback<SMToggleAnswer>() {
            @Override
            public void success(SMToggleAnswer smToggleAnswer, Response response) {

                try {
                    // Compared with GeneralConstants.Added ("add") and Removed ("delete"). Any
                    // other action, or none, leaves the icon and the favorite flag alone.
                    if(GeneralConstants.Added.equals(smToggleAnswer.action)) {
                        //added
                        YoYo.with(Techniques.Bounce).duration(1000).playOn(ll_likes_container);
                        tv_company_likes_num.setText(String.valueOf(smToggleAnswer.newLikesNumber));
                        iv_is_favorite.setImageResource(R.drawable.like_selected);
                        restaurantItem.is_favorite = true;
                    } else if(GeneralConstants.Removed.equals(smToggleAnswer.action)){
                        //removed
                        YoYo.with(Techniques.Shake).duration(1000).playOn(ll_likes_container);
                        tv_company_likes_num.setText(String.valueOf(smToggleAnswer.newLikesNumber));
                        iv_is_favorite.setImageResource(R.drawable.like_normal);
                        restaurantItem.is_favorite = false;
                    }
                    // Stored for every reply, even when the action matched neither case, though
                    // the count text is then left unchanged.
                    restaurantItem.numero_de_megusta = smToggleAnswer.newLikesNumber;
                } catch (Exception ex) {
                    // Any exception in the update, such as a null answer object, is logged rather
                    // than thrown, and a null message logs the fallback text.
                    Logger.e(ex.getMessage()!=null?ex.getMessage():"no desc");
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Requires onFinishInflate to have run. Clearing the images first stops a reused row from
     * showing the previous restaurant's pictures until the new loads finish.
     */
    public void setRestaurantItem(GMRestaurantItem rest) {
        this.restaurantItem = rest;
        tv_company_name.setText(rest.nombr_de_la_compania);

        releaseBitmaps();

        tv_food_type.setText(rest.tipo_de_comida);
        imageLoader.displayImage(rest.tipos_de_comida_foto, iv_food_type);
        tv_company_likes_num.setText(String.valueOf(rest.numero_de_megusta));
        imageLoader.displayImage(rest.foto_de_la_compania, civ_company_pic);
        // Set after releaseBitmaps, which cleared this icon too.
        iv_is_favorite.setImageResource(rest.is_favorite ? R.drawable.like_selected : R.drawable.like_normal );

        // Only one badge is shown. With both flags true, for example, food_truck wins and the
        // food-truck icon shows. With neither flag set, the badge is removed from the layout.
        if(rest.food_truck || rest.pet_friendly) {
            iv_pet_friendly.setImageResource(rest.food_truck ? R.drawable.foodtruck : R.drawable.petfriendly );
            iv_pet_friendly.setVisibility(View.VISIBLE);
        } else {
            iv_pet_friendly.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the logo, favorite and food-type images, but not the badge icon.
     */
    public void releaseBitmaps() {
        //release bitmaps
        civ_company_pic.setImageDrawable(null);
        iv_is_favorite.setImageDrawable(null);
        iv_food_type.setImageDrawable(null);

        System.gc();
    }

    /**
     * Unless the row waits in a list for reuse, nulls every view field, so after this
     * setRestaurantItem and releaseBitmaps throw NullPointerException.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Runs on every detach, so a reused row shows no images until setRestaurantItem binds it
        // again.
        releaseBitmaps();
        // A list detaches a row it keeps for reuse from itself before this runs, and binds it again
        // later: such a row keeps its views. A row still in its parent is torn down.
        if (getParent() == null)
            return;
        Utils.unbindDrawables(this);
        //unbind textviews
        tv_company_name = null;
        iv_food_type = null;
        tv_company_likes_num = null;
        tv_food_type = null;
        //unbind final imageviews
        civ_company_pic = null;
        iv_is_favorite = null;
        ll_likes_container = null;
        // releaseBitmaps leaves the badge image set, so it is cleared here before the field is
        // dropped.
        iv_pet_friendly.setImageDrawable(null);
        iv_pet_friendly = null;

        System.gc();
    }

}
