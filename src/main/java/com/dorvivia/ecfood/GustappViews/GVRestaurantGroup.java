package com.dorvivia.ecfood.GustappViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.ecfood.GustappModels.GMRestaurantGroup;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Tile showing a restaurant group's name and picture.
 */
public class GVRestaurantGroup extends FrameLayout {

    TextView tv_group_name;
    ImageView iv_group_pic;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    GMRestaurantGroup group;

    public GVRestaurantGroup(Context context) {
        super(context);
    }

    public GVRestaurantGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GVRestaurantGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tv_group_name =  (TextView)findViewById(R.id.gvrg_ftv_group_name);
        iv_group_pic =  (ImageView)findViewById(R.id.gvrg_iv_group_pic);
    }

    public void setGroupItem(GMRestaurantGroup group){
        this.group = group;
        // Clears the old picture first, so a reused tile does not show the previous group's image
        // while the new one loads.
        releaseBitmaps();
        tv_group_name.setText(group.nombr_del_grupo);
        imageLoader.displayImage(group.foto_del_grupo, iv_group_pic);

    }


    public void releaseBitmaps(){
        iv_group_pic.setImageDrawable(null);
        System.gc();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBitmaps();
        // A list detaches a tile it keeps for reuse from itself before this runs, and binds it again
        // later: such a tile keeps its views. A tile still in its parent is torn down.
        if (getParent() == null)
            return;
        Utils.unbindDrawables(this);
        // After this detach both fields are null, so the tile cannot be bound again.
        tv_group_name  = null;
        iv_group_pic = null;
        System.gc();
    }
}
