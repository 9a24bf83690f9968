/*
 * Shows one recommended product as a picture with a sliding-up panel. The panel holds the product
 * name, the company, a scrollable description with a price, a like count, and share and location
 * buttons. onFinishInflate finds the child views and wires every handler once. setSuggestedItem
 * then binds a GMRecommended and an OnRecommendedClick, and the handlers read
 * suggested_single_item when clicked, so they need a bound item. The like toggle goes to the
 * server; on success it updates the labels, the heart image and the same model object in place,
 * and it tells OnProductRemoved when a like is removed.
 */
package com.dorvivia.ecfood.GustappViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.ecfood.Activities.FacebookActivity;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMToggleAnswer;
import com.dorvivia.ecfood.CustomViews.CircularImageView;
import com.dorvivia.ecfood.CustomViews.SlidingUpPanelLayout;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.Interfaces.OnProductRemoved;
import com.dorvivia.ecfood.Interfaces.OnRecommendedClick;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orhanobut.logger.Logger;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GVRecommended extends RelativeLayout {

    SlidingUpPanelLayout sliding_layout;
    ProgressBar loading;
    TextView tv_product_name,tv_company_name,tv_product_desc;
    ImageView iv_product_pic, iv_favorite;
    CircularImageView civ_company_pic;
    /**
     * The bound model; click handlers and the toggle callback read it and write to it directly.
     */
    GMRecommended suggested_single_item;
    OnRecommendedClick listener;
    /**
     * Y of the last DOWN on the description, compared against later MOVE events.
     */
    private float mDownY;
    /**
     * Threshold in pixels; at 0.1 almost any vertical move counts.
     */
    private final float SCROLL_THRESHOLD = 0.1f;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    LinearLayout footer_layout;
    ImageButton ib_share_face, ib_share_twitter, ib_goto_location;
    TextView tv_product_likes;
    FrameLayout rl_likes_container;
    /**
     * Notified when the server reports that a like was removed.
     */
    OnProductRemoved productRemovedListener;

    public OnRecommendedClick getListener() {
        return listener;
    }

    public void setListener(OnRecommendedClick listener) {
        this.listener = listener;
    }

    public void setProductRemovedListener(OnProductRemoved productRemovedListener) {
        this.productRemovedListener = productRemovedListener;
    }



    public GVRecommended(Context context) {
        super(context);
    }

    public GVRecommended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GVRecommended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loading = (ProgressBar)findViewById(R.id.gvr_pb_loading);
        //slidrlayer stuff
        sliding_layout = (SlidingUpPanelLayout)findViewById(R.id.gvr_supl_sliding_layout);
        iv_favorite = (ImageView)findViewById(R.id.gvr_ib_likes);
        sliding_layout.setEnableDragViewTouchEvents(true);
        footer_layout = (LinearLayout)findViewById(R.id.gvr_bp_footer_layout);
        //footers strings
        tv_product_name = (TextView)findViewById(R.id.gvr_ftv_product_name);
        tv_company_name = (TextView)findViewById(R.id.gvr_ftv_company_name);
        iv_product_pic = (ImageView)findViewById(R.id.gvr_iv_product_pic);
        tv_product_desc = (TextView)findViewById(R.id.gvr_ftv_product_desc);
        tv_product_desc.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(final View v, final MotionEvent ev) {
                // Masking off the pointer index lets DOWN and MOVE match even during multi-touch.
                switch(ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = ev.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Example: DOWN at y=200 and MOVE at y=200.5 give 0.5, which is above 0.1,
                        // so sliding_layout stops intercepting this gesture and the description
                        // scrolls instead of the panel being dragged.
                        if(Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD) {
                            Logger.i("Rolf", "y movement detected");
                            sliding_layout.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                // Not consumed, so the text view's scrolling movement method still gets the touch.
                return false;
            }
        });
        // Tapping the name bar toggles the panel between expanded and collapsed.
        findViewById(R.id.gvr_rl_product_name_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliding_layout.isPanelExpanded()) {
                    sliding_layout.collapsePanel();
                } else {
                    sliding_layout.expandPanel();
                }
            }
        });
        //let the description scroll inside the panel
        tv_product_desc.setMovementMethod(new ScrollingMovementMethod());


        civ_company_pic = (CircularImageView)findViewById(R.id.gvr_civ_company);
        civ_company_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Sends the clicked view's id along with the restaurant id, so one
                    // OnRecommendedClick can tell the company picture from the location button.
                    listener.onButtonClick(R.id.gvr_civ_company, suggested_single_item.id_restaurante);
                }
            }
        });

        // Only the footer works as the handle for dragging the panel.
        sliding_layout.setDragView(sliding_layout.findViewById(R.id.gvr_bp_footer_layout));

        //likes
        tv_product_likes = (TextView)findViewById(R.id.gvr_ftv_product_likes_number);
        //share buttons
        ib_share_face = (ImageButton)findViewById(R.id.gvr_ib_share_face);
        ib_share_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnFace();
            }
        });
        ib_share_twitter = (ImageButton)findViewById(R.id.gvr_ib_share_twitter);
        ib_share_twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The tweet text wraps the product and company names in string resources. The
                    // attached image is the disk-cache file that the image loader holds for the
                    // product photo.
                    TweetComposer.Builder builder = new TweetComposer.Builder(getContext())
                            .text(getResources().getString(R.string.face_share_pre_name)+
                                    suggested_single_item.nombre+
                                    getResources().getString(R.string.twitter_share_restaurant_name) +
                                    suggested_single_item.nombr_de_la_compania +
                                    getResources().getString(R.string.face_share_i_love_it))
                            .image(Uri.fromFile(imageLoader.getDiskCache().get(suggested_single_item.foto)));
                    builder.show();
                }catch (Exception ex){
                    // Any exception from building or showing the tweet composer ends up here as a
                    // short toast instead of propagating.
                    Toast.makeText(getContext(),"Ha ocurrido un problema con Twitter\nInténtalo más tarde",Toast.LENGTH_SHORT).show();
                }

            }
        });
        ib_goto_location = (ImageButton)findViewById(R.id.gvr_ib_location);
        ib_goto_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onButtonClick(R.id.gvr_ib_location,suggested_single_item.id_restaurante);
                }
            }
        });

        rl_likes_container = (FrameLayout) findViewById(R.id.gvr_rl_like_container);
        rl_likes_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like state is never changed locally on click; only the server response below
                // changes it.
                doOnlineToggleProduct();
            }
        });

        // Built once here but attached to the panel only in setSuggestedItem.
        slideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                System.gc();
                Logger.i("panel", "expandido");
            }

            @Override
            public void onPanelCollapsed(View panel) {
                System.gc();
                Logger.i("panel","colapsado");

            }


            @Override
            public void onPanelAnchored(View panel) {
                Logger.i("panel","anclado");
            }
        };

        Utils.makeImageViewScaleOnClick(ib_goto_location);
        Utils.makeImageViewScaleOnClick(ib_share_face);
        Utils.makeImageViewScaleOnClick(ib_share_twitter);
        Utils.makeImageViewScaleOnClick(rl_likes_container);
    }

    /**
     * Created in onFinishInflate, attached in setSuggestedItem, removed and nulled on detach.
     */
    SlidingUpPanelLayout.PanelSlideListener slideListener;

    /**
     * Sends the product id to the server toggle, and the answer's action says whether the like was
     * added or removed. If the response arrives after detach, the view fields are null; the
     * exception that follows is caught and logged.
     */
    public void doOnlineToggleProduct() {
        Gustapp.getInstance()
                .getGustappWithHeaders()
                .ToggleProduct(String.valueOf(suggested_single_item.id), new Callback<SMToggleAnswer>() {
                    @Override
                    public void success(SMToggleAnswer toggleAnswer, Response response) {
                        try {
                            // Any action other than "add" or "delete", or none, still updates
                            // likes_number below.
                            if ("add".equals(toggleAnswer.action)) {
                                // The bounce plays on the container of the likes label, not on the
                                // label alone.
                                YoYo.with(Techniques.Bounce).duration(1000).playOn((View) tv_product_likes.getParent());
                                tv_product_likes.setText(String.valueOf(toggleAnswer.newLikesNumber));
                                iv_favorite.setImageResource(R.drawable.like_selected);
                                suggested_single_item.is_favorite = true;
                            } else if ("delete".equals(toggleAnswer.action)) {
                                YoYo.with(Techniques.Shake).duration(1000).playOn((View) tv_product_likes.getParent());
                                tv_product_likes.setText(String.valueOf(toggleAnswer.newLikesNumber));
                                suggested_single_item.is_favorite = false;
                                iv_favorite.setImageResource(R.drawable.like_normal);
                                // Only a removal notifies productRemovedListener, and it passes
                                // the same model object that this view shows.
                                if(productRemovedListener != null){
                                    productRemovedListener.productRemoved(suggested_single_item);
                                }
                            }
                            // Example: a newLikesNumber of 7 is stored as the string "7";
                            // setSuggestedItem later shows it through String.valueOf.
                            suggested_single_item.likes_number = String.valueOf(toggleAnswer.newLikesNumber);
                        }catch (Exception e){
                            Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                        }
                    }

                    // Failures are ignored, so the labels, the heart and the model keep their
                    // previous state.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Must run after onFinishInflate. It also replaces the click listener, so an earlier
     * setListener value is overwritten.
     */
    public void setSuggestedItem(final GMRecommended single, final OnRecommendedClick listener){
        this.listener = listener;
        this.suggested_single_item = single;
        // Items marked isPublicity hide the like box, and below they get no price line either.
        rl_likes_container.setVisibility(suggested_single_item.isPublicity ? GONE : VISIBLE);
        // Passes false so the images are cleared without unbinding drawables, which keeps a reused
        // view bindable.
        releaseBitmaps(false);
        tv_product_name.setText(suggested_single_item.nombre);
        tv_company_name.setText(suggested_single_item.nombr_de_la_compania);
        tv_product_desc.setText(suggested_single_item.descripción);
        if(!suggested_single_item.isPublicity) {
            // The price is appended to the description text, so it scrolls together with it inside
            // the panel.
            tv_product_desc.append(getResources().getString(R.string.price_text)+ Utils.formatTextForPrice(suggested_single_item.price));
        }
        iv_favorite.setImageResource(suggested_single_item.is_favorite? R.drawable.like_selected : R.drawable.like_normal);
        tv_product_likes.setText(String.valueOf(suggested_single_item.likes_number));
        // The company logo loads without a listener; only the product photo drives the progress
        // bar.
        imageLoader.displayImage(single.foto_de_la_compania,civ_company_pic);
        imageLoader.displayImage(suggested_single_item.foto,iv_product_pic,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                try{
                    loading.setVisibility(VISIBLE);
                }catch (Exception e){
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
                Logger.i("UIL", "Carga de " + imageUri + " iniciada");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    // A failed load leaves the progress bar visible, the same as when loading
                    // starts.
                    loading.setVisibility(VISIBLE);
                }catch (Exception e){
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    Logger.i("UIL","Carga de " + imageUri + " realizada");
                    loading.setVisibility(GONE);
                    // Puts fresh match-parent RelativeLayout params on the panel once the photo
                    // arrives, which drops any layout rules or margins it had before.
                    sliding_layout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                }catch (Exception e){
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
            }
        });

        // Repeated binds attach the same listener object again.
        sliding_layout.setPanelSlideListener(slideListener);
    }

    private void shareOnFace() {
        // When the link share type cannot be shown, only a toast appears and nothing is shared.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getResources().getString(R.string.face_share_link)))
                    .setContentTitle(getResources().getString(R.string.face_share_pre_name) + suggested_single_item.nombre)
                    .setContentDescription(suggested_single_item.descripción + getResources().getString(R.string.face_share_restaurant_name) + suggested_single_item.nombr_de_la_compania)
                    .setImageUrl(Uri.parse(suggested_single_item.foto))
                    .build();
            ((FacebookActivity) getContext()).getShareDialog().show(linkContent);
        } else {
            Toast.makeText(getContext(), "Tenemos un problema con Face!", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * With false, only the images are cleared, as used when rebinding. With true, drawables are
     * also unbound through Utils. An exception such as one from a null iv_favorite after detach is
     * caught and logged.
     */
    public void releaseBitmaps(boolean remove){
        try{
            if(iv_product_pic != null && iv_product_pic.getDrawable() != null){
                iv_product_pic.setImageDrawable(null);
            }
            if(civ_company_pic != null && civ_company_pic.getDrawable() != null) {
                civ_company_pic.setImageDrawable(null);
            }
            iv_favorite.setImageDrawable(null);
        }catch (Exception e){
            Logger.e("error libreando bitmaps");
        }

        if(remove)
            Utils.unbindDrawables(this);
        System.gc();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        iv_product_pic.setImageDrawable(null);
        civ_company_pic.setImageDrawable(null);
        Utils.unbindDrawables(this);
        if(sliding_layout != null){
            sliding_layout.setPanelSlideListener(null);
        }
        // Every reference and both callbacks are dropped, so click handlers or a late toggle
        // response after this point find null fields.
        slideListener = null;
        sliding_layout = null;
        loading = null;
        footer_layout = null;
        //textviews components
        tv_product_name = tv_company_name = tv_product_likes = null;
        //image buttons
        ib_share_face = ib_share_twitter = ib_goto_location = null;
        //imageviews
        iv_favorite = iv_product_pic = civ_company_pic = null;
        //description
        tv_product_desc = null;
        rl_likes_container = null;
        listener = null;
        productRemovedListener = null;
        System.gc();

    }

}
