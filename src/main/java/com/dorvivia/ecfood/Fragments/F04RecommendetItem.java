/*
 * Shows one recommended item inside a GVRecommended view and turns that view's button presses into
 * screen changes. newInstance stores the GMRecommended in the arguments bundle and sets the
 * removal listener directly on the new instance. onCreate reads the item back, and onCreateView
 * hands the view the item, this fragment as click handler and an inner OnProductRemoved. When the
 * view reports its product removed, the fragment passes itself to the OnFragmentRemoved listener
 * so the owner can drop it; onDestroy releases the view's bitmaps.
 */
package com.dorvivia.ecfood.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.GustappViews.GVRecommended;
import com.dorvivia.ecfood.Interfaces.OnFragmentRemoved;
import com.dorvivia.ecfood.Interfaces.OnProductRemoved;
import com.dorvivia.ecfood.Interfaces.OnRecommendedClick;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link F04RecommendetItem#newInstance} factory method to
 * create an instance of this fragment.
 */
public class F04RecommendetItem extends Fragment implements OnRecommendedClick {
	// the fragment initialization parameters
	private final static String ARG_PARAM1 = "producto";

	/**
	 * Read from the arguments in onCreate and set back to null by releaseBitmaps.
	 */
	GMRecommended product;
	GVRecommended single_item_layout;
	
	/**
	 * Kept only on this instance, not in the arguments bundle, so a fragment built without
	 * newInstance or setfragmentRemovedListener has null here and removals are not passed on.
	 */
	OnFragmentRemoved removedListener;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment F04RecommendetItem.
	 */
	public static F04RecommendetItem newInstance(GMRecommended product,OnFragmentRemoved listener) {
		F04RecommendetItem fragment = new F04RecommendetItem();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PARAM1, product);
		fragment.setArguments(args);
		fragment.setfragmentRemovedListener(listener);
		return fragment;
	}
	
	public void setfragmentRemovedListener(OnFragmentRemoved listener) {
		removedListener=listener;
	}

	public F04RecommendetItem() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding key "producto", as newInstance sets; with no arguments
		// getArguments() is null and this line throws.
		product = (GMRecommended) getArguments().get(ARG_PARAM1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent; the layout root must be a GVRecommended or the cast throws
		// ClassCastException.
		single_item_layout=(GVRecommended) inflater.inflate(R.layout.v04recommended_pager_item, null, false);

		// Passing this as the OnRecommendedClick routes the view's company and location buttons
		// back to onButtonClick.
		single_item_layout.setSuggestedItem(product, this);
		single_item_layout.setProductRemovedListener(listener);
		return single_item_layout;
	}
	
	/**
	 * Ignores which product was removed and reports the whole fragment instead, since each
	 * fragment holds exactly one item.
	 */
	OnProductRemoved listener=new OnProductRemoved() {
		
		@Override
		public void productRemoved(GMRecommended product) {
			if(removedListener!=null){
				removedListener.fragmentRemoved(F04RecommendetItem.this);
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseBitmaps();
	}

	/**
	 * Can run more than once: after the first call single_item_layout is null, so only the nulling
	 * and gc run again.
	 */
	public void releaseBitmaps(){
		if(single_item_layout!=null){
			single_item_layout.releaseBitmaps(true);
			unbindDrawables(single_item_layout);
		}
		single_item_layout =null;
		product=null;
		System.gc();
	}

	private void unbindDrawables(View view) {
		if(view.getBackground() != null){
			view.getBackground().setCallback(null);
		}
		// AdapterView subclasses are not emptied because AdapterView throws
		// UnsupportedOperationException from removeAllViews.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onButtonClick(int id_button, int Object_ID) {
		// Object_ID is the company id for both buttons, sent as the "company_id" extra; any other
		// button id does nothing.
		switch (id_button) {
		case R.id.gvr_civ_company:
			Intent restaurant=new Intent(getActivity(), V06RestaurantGroups.class);
			restaurant.putExtra("company_id", Object_ID);
			restaurant.putExtra("IsFromRecommended", true);
			startActivity(restaurant);
			Utils.showNextActivityFromBottom(getActivity());
			break;

		case R.id.gvr_ib_location:
			
			Intent location=new Intent(getActivity(), V08LocationInfo.class);
			location.putExtra("company_id", Object_ID);
			location.putExtra("IS_FOR_LOCATION", false);
			startActivity(location);
			Utils.showNextActivityFromBottom(getActivity());
			break;

		default:
			break;
		}
		
	}

}
