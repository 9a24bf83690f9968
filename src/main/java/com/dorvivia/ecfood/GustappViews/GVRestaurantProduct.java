package com.dorvivia.ecfood.GustappViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorvivia.ecfood.CustomViews.CircularImageView;
import com.dorvivia.ecfood.GustappModels.GMRestaurantProduct;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Circular product photo with the same bind, clear and detach cycle as GVRestaurantItem.
 */
public class GVRestaurantProduct extends FrameLayout {

	GMRestaurantProduct product;

	CircularImageView civ_product_pic;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GVRestaurantProduct(Context context) {
		super(context);
	}

	public GVRestaurantProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GVRestaurantProduct(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		//layout
		civ_product_pic = (CircularImageView) findViewById(R.id.gvrp_civ_product);
		
	}
	
	public void setProduct(GMRestaurantProduct product) {
		this.product = product;
		
		// Clearing first keeps a reused view from showing the old photo while the new one loads.
		releaseBitmaps();
		
		imageLoader.displayImage(product.foto, civ_product_pic);
	}
	
	public void releaseBitmaps() {
		//release bitmaps
		civ_product_pic .setImageDrawable(null);
		
		System.gc();
	}
	
	/**
	 * Unless the row waits in a list for reuse, civ_product_pic is null afterwards, so setProduct
	 * and releaseBitmaps throw NullPointerException.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		releaseBitmaps();
		// A list detaches a row it keeps for reuse from itself before this runs, and binds it again
		// later: such a row keeps its views. A row still in its parent is torn down.
		if (getParent() == null)
			return;
		
		//unbind all
		Utils.unbindDrawables(this);
		civ_product_pic = null;
		
		System.gc();
	}
}
