/*
 * Activity where the user rates ingredients grouped into category tabs, in one of two modes chosen
 * by the "IsForUpdate" intent extra. In wizard mode it loads the wizard ingredients with weight 1
 * and shows a help overlay. Its done button registers the likes and opens V04Recommended, and back
 * is blocked. In update mode it loads the user's own likes with their stored weights, and done
 * sends an update and finishes. Both loaders toggle the loading, error and pager containers, group
 * the answer into one Bundle per category, fill categsNames as a side effect, then give both to
 * the pager adapter. Every server callback checks isFinishing before touching views.
 */
package com.dorvivia.ecfood.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.ecfood.Adapters.V02MeetMePagerAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMIngredientsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredientForUpdate;
import com.dorvivia.ecfood.CustomViews.SlidingTabLayout;
import com.dorvivia.ecfood.Dialogs.InformativeDialog;
import com.dorvivia.ecfood.GustappModels.GMFavoriteIngredient;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.TypefaceManager;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class V02MeetMe extends FacebookActivity{
	/**
	 * Receives the per-category bundles and names, and later builds the lists of rated ingredients
	 * that the done button sends.
	 */
	V02MeetMePagerAdapter mAdapter;
	ViewPager mPager;
	SlidingTabLayout mIndicator;
	View doneActionView; //header button - done!
	/**
	 * Boxed flag read from the intent extras; it stays false when the activity is started without
	 * extras, and onDestroy sets it to null.
	 */
	Boolean isForUpdate = false;
	/**
	 * nombres de las categorias
	 */
	String[] categsNames;
	
	LinearLayout errorContainer;
	LinearLayout pagerContainer;
	ProgressBar loading;
	
	/**
	 * Shows only the spinner while the request runs. On success it swaps to the pager; on failure
	 * it swaps to the error container.
	 */
	private void doOnlineGetWizardIngredients(){
		loading.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		pagerContainer.setVisibility(View.GONE);
		Gustapp.getInstance().getGustappHeadersLess().GetWizardIngredients(new Callback<SMIngredientsAnswer>() {
			@Override
			public void success(SMIngredientsAnswer ans, Response response) {
				if(isFinishing()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try {
						loading.setVisibility(View.GONE);
						pagerContainer.setVisibility(View.VISIBLE);
						// Java evaluates arguments left to right, so generateBundles runs and
						// refreshes categsNames before categsNames is read for the second
						// argument.
						mAdapter.setFragments_bundles(generateBundles(ans),categsNames);
				        mPager.setAdapter(mAdapter);
						mIndicator.setViewPager(mPager);
					}catch(Exception e){
						Logger.e(e.getMessage()!=null ? e.getMessage() : "no des");
					}
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				if(isFinishing()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try{
						Logger.e(retrofitError,"RetrofitError");
						loading.setVisibility(View.GONE);
						errorContainer.setVisibility(View.VISIBLE);
						pagerContainer.setVisibility(View.GONE);
					}catch(Exception e){
						Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");
					}
				}
			}
		});
	}
	/**
	 * Same flow as doOnlineGetWizardIngredients, but it asks the server for the user's existing
	 * likes and keeps each ingredient's weight.
	 */
	private void doOnlineGetMyFavorites(){
		loading.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		pagerContainer.setVisibility(View.GONE);
		Gustapp.getInstance().getGustappWithHeaders().GetUserLikes( new Callback<SMIngredientsAnswer>() {
			@Override
			public void success(SMIngredientsAnswer ans, Response response) {
				if(isFinishing()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try {
						loading.setVisibility(View.GONE);
						pagerContainer.setVisibility(View.VISIBLE);
						mAdapter.setFragments_bundles(generateMyRegisteredBundles(ans), categsNames);
				        mPager.setAdapter(mAdapter);
						mIndicator.setViewPager(mPager);
					}catch(Exception e){
						Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");					
					}
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				if(isFinishing()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try{
						Logger.e(retrofitError,"RetrofitError");
						loading.setVisibility(View.GONE);
						errorContainer.setVisibility(View.VISIBLE);
						pagerContainer.setVisibility(View.GONE);
					}catch(Exception e){
						Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");
					}
				}
			}
		});
	}
	private View actionBarButtons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v02activity_meet_me);
		errorContainer = (LinearLayout)findViewById(R.id.v02_ll_error_container);
		pagerContainer = (LinearLayout)findViewById(R.id.v02_ll_main_container);
		loading = (ProgressBar)findViewById(R.id.v02_pb_loading);
		if(getIntent().getExtras()!=null){
			isForUpdate = getIntent().getExtras().getBoolean("IsForUpdate");
		}
		// The fetch starts before mAdapter, mPager and mIndicator are created below; its callbacks
		// use them, so their assignments must stay in this method.
		if(isForUpdate){
			//descarga las listas de filtros (ingredientes favoritos)
			doOnlineGetMyFavorites();
			
			//oculta el panel de ayuda
			findViewById(R.id.v02_rl_help_container).setVisibility(View.GONE);
		}else{
			//descarga las listas de filtros (ingredientes favoritos)
			doOnlineGetWizardIngredients();
			
			//setea el panel de ayuda
		    findViewById(R.id.v02_help_pic).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fades the help overlay from opaque to transparent over 1000 ms. Fill-after
					// keeps it hidden until fadeOutHelp removes it.
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
					alpha.setDuration(1000);
					alpha.setFillAfter(true);
					alpha.setAnimationListener(fadeOutHelp);
					// Clearing the listener stops a second tap from restarting the fade while it
					// runs.
					findViewById(R.id.v02_help_pic).setOnClickListener(null);
			    	findViewById(R.id.v02_rl_help_container).startAnimation(alpha);
				}
			});
	    }
		//configurando el paginador
		mAdapter = new V02MeetMePagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.v02_vp_meet_me_pager);
        // Keeps up to 3 pages on each side of the current one alive, so their fragments are not
        // destroyed while the user swipes between categories.
        mPager.setOffscreenPageLimit(3);
        
        mIndicator = (SlidingTabLayout)findViewById(R.id.v02_meet_me_pager_indicator);
        mIndicator.setBottomLineColor(getResources().getColor(R.color.gustapp));
        mIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.gustapp));
        mIndicator.setSelectedIndicatorHeight(4);
        
        //boton de listo
        actionBarButtons = getLayoutInflater().inflate(R.layout.v02action_meet_me, new LinearLayout(this),false);
        doneActionView = actionBarButtons.findViewById(R.id.v02_ll_action_done);
        TypefaceManager.getInstance().setTypeface((TextView)doneActionView.findViewById(R.id.v02_ftv_text_accept), "todayshop");
        // The same button either registers likes for the first time or updates them, depending on
        // isForUpdate.
        doneActionView.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				if(isForUpdate){
   					doOnlineUpdateMyIngredients();
   				}else{
   					doOnlineRegisterMyIngredients();
   				}
   			}
   		});
        if(isForUpdate){
        	((TextView)doneActionView.findViewById(R.id.v02_ftv_text_accept)).setText("Actualizar");
        }
        // Hides the home icon, up arrow and title, so the action bar shows only the custom view
        // holding the done button.
        getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(actionBarButtons);
	}
	/**
	 * Groups results by categoria in order of first appearance, with every weight set to 1. For
	 * example, Tomato/Veg, Beef/Meat, Onion/Veg gives names {"Veg","Meat"} and bundles
	 * [[Tomato,Onion],[Beef]]. Each bundle holds its list under the key "category". Empty results
	 * give zero-length arrays. If an exception is thrown while grouping, it is logged, null is
	 * returned and categsNames is left as it was.
	 */
	private Bundle[] generateBundles(SMIngredientsAnswer preAns){
		ArrayList<ArrayList<GMFavoriteIngredient>> bigArray = new ArrayList<ArrayList<GMFavoriteIngredient>>();
		ArrayList<String> bigArrayNames = new ArrayList<String>();
		Bundle[] bundles = null;
		try{
			int ingre;
			for(ingre = 0;ingre<preAns.results.size();ingre++){
				// indexOf compares with equals, so ingredients with an equal category string land
				// in the same list, and bigArrayNames and bigArray stay aligned by index.
				int index = bigArrayNames.indexOf(preAns.results.get(ingre).categoria);
				if(index==-1){
					//create
					ArrayList<GMFavoriteIngredient> cate = new ArrayList<GMFavoriteIngredient>();
					cate.add(
							new GMFavoriteIngredient(
									preAns.results.get(ingre).nombre,
									preAns.results.get(ingre).picURL,preAns.results.get(ingre).id,1
									));
					bigArray.add(cate);
					bigArrayNames.add(preAns.results.get(ingre).categoria);
					
				}else{
					//add to this
					ArrayList<GMFavoriteIngredient> cate = bigArray.get(index);
					cate.add(
							new GMFavoriteIngredient(
									preAns.results.get(ingre).nombre,
									preAns.results.get(ingre).picURL,preAns.results.get(ingre).id,1
									));
				}
			}
			bundles = new Bundle[bigArray.size()];
			for(ingre = 0;ingre<bigArray.size();ingre++){
				Bundle bu = new Bundle();
				bu.putParcelableArrayList("category", bigArray.get(ingre));
				bundles[ingre] = bu;
			}
			// Index i of categsNames names the tab whose bundle is bundles[i].
			categsNames = new String[bundles.length];
			for(ingre = 0;ingre<bigArray.size();ingre++){
				categsNames[ingre] = bigArrayNames.get(ingre);
			}
		}catch(Exception e){
			Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");
		}
		return bundles;
	}
	/**
	 * Same grouping as generateBundles, except each ingredient carries the weight the server
	 * returned instead of 1.
	 */
	private Bundle[] generateMyRegisteredBundles(SMIngredientsAnswer preAns){
		ArrayList<ArrayList<GMFavoriteIngredient>> bigArray = new ArrayList<ArrayList<GMFavoriteIngredient>>();
		ArrayList<String> bigArrayNames = new ArrayList<String>();
		Bundle[] bundles = null;
		try{
			int ingre;
			for(ingre = 0;ingre<preAns.results.size();ingre++){
				int index = bigArrayNames.indexOf(preAns.results.get(ingre).categoria);
				if(index==-1){
					//create
					ArrayList<GMFavoriteIngredient> cate = new ArrayList<GMFavoriteIngredient>();
					cate.add(
							new GMFavoriteIngredient(
									preAns.results.get(ingre).nombre,
									preAns.results.get(ingre).picURL,preAns.results.get(ingre).id,preAns.results.get(ingre).weight
									));
					bigArray.add(cate);
					bigArrayNames.add(preAns.results.get(ingre).categoria);
					
				}else{
					//add to this
					ArrayList<GMFavoriteIngredient> cate = bigArray.get(index);
					cate.add(
							new GMFavoriteIngredient(
									preAns.results.get(ingre).nombre,
									preAns.results.get(ingre).picURL,preAns.results.get(ingre).id,preAns.results.get(ingre).weight
									));
				}
			}
			bundles = new Bundle[bigArray.size()];
			for(ingre = 0;ingre<bigArray.size();ingre++){
				Bundle bu = new Bundle();
				bu.putParcelableArrayList("category", bigArray.get(ingre));
				bundles[ingre] = bu;
			}
			categsNames = new String[bundles.length];
			for(ingre = 0;ingre<bigArray.size();ingre++){
				categsNames[ingre] = bigArrayNames.get(ingre);
			}
		}catch(Exception e){
			Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");
		}
		return bundles;
	}
	/**
	 * Any exception thrown while dispatching a touch is logged and swallowed, and the event is
	 * then reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		try{
			retVal = super.dispatchTouchEvent(ev);
		}catch(Exception e){
			Logger.e("catched: " + (e.getMessage()!=null ? e.getMessage() : "no desc"));
		}
		return retVal;
	}
	/**
	 * Does nothing unless validateIngredients accepts the list. On success it stores
	 * "UserLikesRegistered" = "true" in prefs and then opens V04Recommended.
	 */
	private void doOnlineRegisterMyIngredients(){
    	ArrayList<SMFavoriteIngredient> iniciales = mAdapter.generateUserFavoriteIngredients();
    	if(validateIngredients(iniciales)){
    		// The done button is off while the request runs, so a second tap sends nothing.
    		doneActionView.setEnabled(false);
    		Gustapp.getInstance().getGustappWithHeaders().RegisterUserLikes(iniciales, new Callback<Object>() {
    			@Override
    			public void success(Object o, Response response) {
    				Logger.i("Ejecutado con exito");
    				// Re-enables the button before the isFinishing check, so the button is usable
    				// again whether or not the result is applied.
    				if(doneActionView!=null) doneActionView.setEnabled(true);
    				if(isFinishing()){
    					Logger.i("actividad previamente finalizada, ignorando resultado");
    				}else{
    					try{
    						Intent recommended = new Intent(V02MeetMe.this,V04Recommended.class); 
    						Utils.saveValueInPrefs(V02MeetMe.this, "UserLikesRegistered", "true");
    						startActivity(recommended);
    						Utils.showNextActivityFromRight(V02MeetMe.this);
    					}catch(Exception e){
    						Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");					
    					}
    				}
    			}
    			@Override
    			public void failure(RetrofitError error) {
    				// A failed registration is only logged, with no UI feedback. The button is
    				// active again and the user can tap it again.
    				Logger.e(error,"RetrofitError");
    				if(doneActionView!=null) doneActionView.setEnabled(true);
    			}
    		});
    	}
	}
	/**
	 * Sends the edited weights only after validateIngredientsForUpdate accepts them. On success it
	 * sets the "ShouldRefreshRecommended" pref and closes the screen; on failure it only logs.
	 */
	private void doOnlineUpdateMyIngredients(){
		ArrayList<SMFavoriteIngredientForUpdate> ingredients = mAdapter.generateUserFavoriteIngredientsForUpdate();
    	if(validateIngredientsForUpdate(ingredients)){
    		Gustapp.getInstance().getGustappWithHeaders().UpdateUserLikes(ingredients, new Callback<Object>() {
    			@Override
    			public void success(Object ans, Response response) {
    				if(isFinishing()){
    					Logger.i("actividad previamente finalizada, ignorando resultado");
    				}else{
    					try{
    						//mando el must refresh como true a V04Recommended y cierro esta actividad
    						Utils.saveValueInPrefs(V02MeetMe.this, "ShouldRefreshRecommended", String.valueOf(true));
    						finish();
    					}catch(Exception e){
    						Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");	
    					}
    				}
    			}
    			@Override
    			public void failure(RetrofitError retrofitError) {
    				Logger.e(retrofitError,"RetrofitError");
    			}
    		});
    	}
	}
    /**
     * In wizard mode back does not call super, so the screen stays open. The done button plays a
     * 500 ms Tada animation, and the phone vibrates.
     */
    @Override
    public void onBackPressed() {
    	try{
    		if(!isForUpdate){
    			YoYo.with(Techniques.Tada).duration(500).playOn(doneActionView);
    			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    			// Vibrator pattern: wait 0 ms, vibrate 100 ms, pause 100 ms, vibrate 150 ms.
    			// Repeat index -1 plays it once.
    			long[] pattern = { 0, 100, 100, 150 };
				v.vibrate(pattern, -1);
    		}else{
    			// Update mode leaves normally, then calls Utils.hideCurrentActivityByBottom.
    			super.onBackPressed();
    			Utils.hideCurrentActivityByBottom(this);
    		}
    	}catch(Exception e){
    		Logger.e(e, "GeneralException");
    	}
        
    }
    /**
     * Returns true only when the list is non-empty and at least one likeValue is above zero; for
     * example, values [0,0,2] pass at the third entry. A non-empty list with no positive value
     * shows the warning dialog and returns false. An empty list returns false with no dialog.
     */
    private boolean validateIngredientsForUpdate(ArrayList<SMFavoriteIngredientForUpdate> ings){
    	if(ings.size()!=0){
    		boolean isValid = false;
    		//verifica si hay algun ingrediente con puntuacion diferente de cero
    		int intSize = ings.size();
    		for(int index = 0;index<intSize;index++){
    			if(ings.get(index).likeValue>0){
    				isValid = true;
    				break;
    			}
    		}
    		if(isValid){
    			return true;
    		}else{
    			showWarningDialog();
    		}
    	}
    	return false;
    }
    /**
     * Same check as validateIngredientsForUpdate, applied to the first-registration list type.
     */
    private boolean validateIngredients(ArrayList<SMFavoriteIngredient> ings){
    	if(ings.size()!=0){
    		boolean isValid = false;
    		//verifica si hay algun ingrediente con puntuacion diferente de cero
    		int intSize = ings.size();
    		for(int index = 0;index<intSize;index++){
    			if(ings.get(index).likeValue>0){
    				isValid = true;
    				break;
    			}
    		}
    		if(isValid){
    			return true;
    		}else{
    			showWarningDialog();
    		}
    	}
    	return false;
    }
    /**
     * The keys "titulo" and "descripcion" pass the title and text to InformativeDialog, which is
     * shown under the tag "warn".
     */
    public void showWarningDialog(){
		InformativeDialog d = new InformativeDialog();
		Bundle args = new Bundle();
		args.putString("titulo", "GustApp te quiere conocer");
		args.putString("descripcion", "Dale un puntaje a tus ingredientes favoritos");
		d.setArguments(args);
		d.show(getSupportFragmentManager(), "warn");
	}
    
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Stops the shared ImageLoader's work when this screen is destroyed.
    	ImageLoader.getInstance().stop();
    	
    	// Drops this activity's view, adapter and listener references, logs any exception, then
    	// asks the VM to collect garbage.
    	try{
           	
        	mAdapter = null;
        	mPager = null;
        	mIndicator = null;
        	doneActionView = null;
        	isForUpdate = null;
        	categsNames = null;
        	
        	errorContainer = null;
        	pagerContainer = null;
        	loading = null;
        	actionBarButtons = null;
			fadeOutHelp = null;
    	}catch(Exception e){
    		Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");
    	}
    	System.gc();
    }
    
    
    
    
    
    /**
	 * listener - fade out animation for the full screen help
	 */
    private AnimationListener fadeOutHelp = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			try{
				((RelativeLayout)findViewById(R.id.v02_rl_help_container).getParent()).removeView(
						findViewById(R.id.v02_rl_help_container));
			}catch(Exception e){
				Logger.e(e.getMessage()!=null ? e.getMessage() : "no desc");
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
	};
}
