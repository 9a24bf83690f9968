/*
 * Shows a restaurant header with the company name, address and round logo, plus a more-info
 * button. onFinishInflate looks up the child views. setRestaurantItem fills in the name and logo
 * and attaches a touch listener to the button, which turns a short, nearly still tap into a call
 * on the MoreInfo listener given to setListener. setServices sets the address and overwrites the
 * name from location data, so whichever of the two runs last decides the name shown. Detaching
 * clears the logo and drops the text and image references.
 */
package com.dorvivia.ecfood.GustappViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfo;
import com.dorvivia.ecfood.CustomViews.AutofitTextView;
import com.dorvivia.ecfood.CustomViews.CircularImageView;
import com.dorvivia.ecfood.GustappModels.GMRestaurantItem;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

public class GVGroupsHeaderView extends RelativeLayout {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public Button bt_more_info;
    GMRestaurantItem restaurantItem;
    CircularImageView civ_company_pic;
    AutofitTextView tv_company_name,tv_company_address;
    private MoreInfo listener;

    public GVGroupsHeaderView(Context context) {
        super(context);
    }

    public GVGroupsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GVGroupsHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(MoreInfo listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_company_name = (AutofitTextView)findViewById(R.id.gvghv_ftv_company_name);
        tv_company_address = (AutofitTextView)findViewById(R.id.gvghv_ftv_company_address);
        civ_company_pic = (CircularImageView)findViewById(R.id.gvghv_civ_company_logo);
        bt_more_info = (Button)findViewById(R.id.gvghv_bt_more_info);
    }

    public void setRestaurantItem(GMRestaurantItem item){
        this.restaurantItem = item;
        tv_company_name.setText(item.nombr_de_la_compania);
        imageLoader.displayImage(item.foto_de_la_compania, civ_company_pic);
        // Each bind replaces the previous touch listener. The listener field is read at tap time,
        // so setListener may come before or after this call.
        bt_more_info.setOnTouchListener(new OnTouchListener() {
            // Longest gap in milliseconds between DOWN and UP that still counts as a tap.
            private final int MAX_CLICK_DURATION = 400;
            // Movement allowed on each axis, in pixels of the button's own coordinates.
            private final int MAX_CLICK_DISTANCE = 5;
            private long startClickTime;
            private float x1,x2,y1,y2,dx,dy;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // DOWN records the start time and position that the UP case compares
                        // against.
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Example: DOWN at 1000 ms at (10,10) and UP at 1300 ms at (13,12) give
                        // 300 ms, dx 3 and dy 2, so it is a tap. UP at 1450 ms, or at (16,10), is
                        // not.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        x2 = event.getX();
                        y2 = event.getY();
                        dx=x2-x1;dy=y2-y1;
                        // only a short tap without real movement counts as a click
                        if(clickDuration < MAX_CLICK_DURATION && Math.abs(dx) < MAX_CLICK_DISTANCE
                                && Math.abs(dy) < MAX_CLICK_DISTANCE){
                            if(listener != null){
                                listener.onMoreInfoClicked();
                            }
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the button's own press handling
                // still runs.
                return false;
            }
        });
    }



    public void setServices(SMLocationInfo information){
        // The address is set only here; setRestaurantItem never touches it.
        tv_company_address.setText(information.Address);
        tv_company_name.setText(information.Name);
    }


    /**
     * Callback for a tap that passes the duration and distance checks on the more-info button.
     */
    public interface MoreInfo{
        public void onMoreInfoClicked();
    }

    public void releaseBitmaps(){
        civ_company_pic.setImageDrawable(null);
        System.gc();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBitmaps();
        Utils.unbindDrawables(this);
        tv_company_name = tv_company_address = null;
        // bt_more_info and listener stay set; only the two text views and the logo are cleared.
        civ_company_pic = null;
        System.gc();
    }
}
