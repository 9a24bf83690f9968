package com.dorvivia.ecfood.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.ecfood.Adapters.V02MeetMeItemsAdapter;
import com.dorvivia.ecfood.GustappModels.GMFavoriteIngredient;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;

import java.util.ArrayList;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link F02MeetMe#newInstance} factory method to
 * create an instance of this fragment.
 */
public class F02MeetMe extends Fragment {
	
	/**
	 * Built once in onCreate from the "category" argument. It stays null when the fragment has no
	 * arguments.
	 */
	V02MeetMeItemsAdapter mAdapter;
	 ListView listView;
	 
	// the fragment initialization parameters
	private final String ARG_PARAM1 = "category";


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 
	 * @return A new instance of fragment F02MeetMe.
	 */
	public static F02MeetMe newInstance(Bundle b) {
		F02MeetMe fragment = new F02MeetMe();
		fragment.setArguments(b);
		
		return fragment;
	}

	public F02MeetMe() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			configureAdapter(getArguments().getParcelableArrayList(ARG_PARAM1));
			
		}
		// Retaining the instance keeps mAdapter across configuration changes, and onCreateView
		// attaches that same adapter to each newly inflated list.
		setRetainInstance(true);
	}

	private void configureAdapter(ArrayList<GMFavoriteIngredient> favorite_ingredients) {
		mAdapter=new V02MeetMeItemsAdapter(favorite_ingredients);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v=inflater.inflate(R.layout.v02fragment_meet_me, null, false);
		listView = (ListView)v.findViewById(R.id.v02_lv_meet_me_item_list);

		// Only events with more than one pointer are consumed, so single-finger scrolling and item
		// taps still reach the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Si detectamos mas de un toque, consumimos el evento.

				return event.getPointerCount() > 1;
			}
		});

		listView.setAdapter(mAdapter);
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored under the same "category" key that the arguments use.
		outState.putParcelableArrayList("category", mAdapter.getFavoriteIngredients());
	}
	
	public ArrayList<GMFavoriteIngredient> getUserFavoriteIngredients(){
		return mAdapter.getFavoriteIngredients();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Drawables are unbound before the list reference is dropped. Any exception during
			// this cleanup is discarded.
			Utils.unbindDrawables(listView);
			listView=null;
			mAdapter=null;
			System.gc();
		} catch (Exception e) {
			
		}
		
	}
	
}
