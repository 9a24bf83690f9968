/*
 * Binds a favorite-ingredient model to a row that holds a name, a rank label, a picture and a
 * DragLayout slider. onFinishInflate looks up the child views and registers this view as the
 * slider's sectionChanged target, so setIngredient must run after inflation. The slider position
 * is taken from the model's RankValue on each layout pass. Slider changes write back into that
 * same model object and the rank label. Detaching clears the picture and drops the child
 * references.
 */
package com.dorvivia.ecfood.GustappViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.ecfood.CustomViews.DragLayout;
import com.dorvivia.ecfood.GustappModels.GMFavoriteIngredient;
import com.dorvivia.ecfood.Interfaces.onSectionChanged;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GVFavoriteIngredient extends RelativeLayout implements onSectionChanged{
    DragLayout dragView;
    TextView name,rankValue;
    ImageView ingPic;
    GMFavoriteIngredient ingredient;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    public GVFavoriteIngredient(Context context) {
        super(context);
    }

    public GVFavoriteIngredient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GVFavoriteIngredient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * En este caso no inflo el layout si estoy en modo editor. para evitar erroes en el modo de diseño.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            name = (TextView) findViewById(R.id.gvfi_ftv_text_section_name);
            rankValue = (TextView) findViewById(R.id.gvfi_ftv_text_section_value);
            dragView = (DragLayout) findViewById(R.id.v02_gvfi_dragLayout);
            // Section changes from the slider come back through SectionChanged below, which
            // updates the shared model.
            dragView.sectionChanged = this;
            dragView.setDragCapture(true);
            ingPic = (ImageView) findViewById(R.id.v02_gvfi_item_pic);
        }
    }

    public void setWidth(int width){
        // Writes straight into the slider's regionWidth field, so it works only after
        // onFinishInflate has found dragView and before detach.
        dragView.regionWidth = width;
    }

    public void setIngredient(GMFavoriteIngredient ingredient){
        this.ingredient = ingredient;
        name.setText(ingredient.Name);
        // Clears the previous picture first, so a reused row does not keep the old image while the
        // new one loads.
        releaseBitmaps();
        rankValue.setText(String.valueOf(ingredient.RankValue));
        imageLoader.displayImage(this.ingredient.ImageId, ingPic);
    }




    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-applies the stored rank on every layout pass, so setIngredient must have run before
        // the first layout. In the layout editor onFinishInflate found no views, so it is skipped.
        if (!isInEditMode())
            dragView.slideTo(ingredient.RankValue);
    }

    public void updateSlidePosition(){
        // Moves the slider to the stored rank outside a layout pass, for callers that changed
        // RankValue themselves.
        dragView.slideTo(ingredient.RankValue);
    }

    @Override
    public void SectionChanged(int newSection) {
        // Changes the caller's model object in place, so anyone holding the same
        // GMFavoriteIngredient sees the new rank.
        ingredient.RankValue = newSection;
        rankValue.setText(String.valueOf(ingredient.RankValue));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBitmaps();
        Utils.unbindDrawables(this);
        // After this, setWidth, setIngredient, updateSlidePosition and releaseBitmaps all depend
        // on fields that are now null.
        dragView =null;
        name = rankValue = null;
        ingPic = null;
        System.gc();
    }

    public void releaseBitmaps() {
        ingPic.setImageDrawable(null);
        System.gc();
    }

}
