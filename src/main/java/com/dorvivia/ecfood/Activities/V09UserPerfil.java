/*
 * Shows the signed-in user's profile and lets the user change city or redo tastes. onCreate wires
 * both buttons and requests the profile while only the spinner shows. A successful answer fills
 * the name, city and picture and builds the favorites pager, with this activity as the listener
 * for removed pages. The change-city button fetches the city list and opens UpdateCity, which
 * reports the chosen city back through onCityChanged. Back and the action bar's up arrow both
 * leave through onBackPressed with a downward slide.
 */
package com.dorvivia.ecfood.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.ecfood.Adapters.V09UserPerfilFavoritesAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMCity;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfil;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfilAnswer;
import com.dorvivia.ecfood.Dialogs.UpdateCity;
import com.dorvivia.ecfood.Interfaces.OnCityChanged;
import com.dorvivia.ecfood.Interfaces.OnFragmentRemoved;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Perfil del usuario: nombre, foto, ciudad y productos favoritos.
 */
public class V09UserPerfil extends FacebookActivity implements OnFragmentRemoved, OnCityChanged {
	/**
	 * The same three-state layout as the other screens: spinner, error container, or main
	 * container, with one visible at a time.
	 */
	ProgressBar loading;
	LinearLayout errorContainer, mainContainer;

	ImageView ivUserPic;
	TextView tvUserName, tvCityName;

	// Pager con los productos favoritos del usuario
	ViewPager vpFavorites;
	/**
	 * Created only when a profile answer succeeds; until then it is null.
	 */
	V09UserPerfilFavoritesAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v09activity_user_perfil);

		errorContainer = (LinearLayout) findViewById(R.id.v09_ll_error_container);
		mainContainer = (LinearLayout) findViewById(R.id.v09_ll_main_container);
		loading = (ProgressBar) findViewById(R.id.v09_pb_loading);
		ivUserPic = (ImageView) findViewById(R.id.v09_civ_user_pic);
		tvUserName = (TextView) findViewById(R.id.v09_ftv_user_name);
		tvCityName = (TextView) findViewById(R.id.v09_ftv_city_name);
		vpFavorites = (ViewPager) findViewById(R.id.v09_vp_favorites);

		// The city list is downloaded again on every tap, with no cached copy.
		findViewById(R.id.v09_b_change_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOnlineGetCities();
			}
		});
		findViewById(R.id.v09_b_update_tastes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The taste screen is reused. The IsForUpdate flag tells V02MeetMe that it was
				// opened from the profile.
				Intent update = new Intent(V09UserPerfil.this, V02MeetMe.class);
				update.putExtra("IsForUpdate", true);
				startActivity(update);
				Utils.showNextActivityFromBottom(V09UserPerfil.this);
			}
		});

		configureActionBar();
		// Must follow the findViewById calls, because the request toggles those views.
		doOnlineGetMyPerfil();
	}

	private void configureActionBar() {
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gustapp)));
		View title = getLayoutInflater().inflate(R.layout.v04action_title, null);
		((TextView) title.findViewById(R.id.v04_ftv_action_title)).setText(R.string.v09_title);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		// The up arrow sends android.R.id.home, which onOptionsItemSelected routes to
		// onBackPressed.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setCustomView(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up and the hardware back key go through the same path, so both play the downward exit
		// animation.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so the closing screen slides out downward.
		Utils.hideCurrentActivityByBottom(this);
	}

	/**
	 * Consulta el perfil del usuario y llena la pantalla con él.
	 */
	private void doOnlineGetMyPerfil() {
		// The spinner shows during the request; the success and failure paths each reveal their
		// own container.
		loading.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		mainContainer.setVisibility(View.GONE);
		Gustapp.getInstance().getGustappWithHeaders().GetMyPerfil(new Callback<SMUserPerfilAnswer>() {
			@Override
			public void success(SMUserPerfilAnswer ans, Response response) {
				// A result arriving after the screen started finishing is dropped, so views of a
				// closing activity are left alone.
				if (isFinishing()) {
					Logger.i("actividad previamente finalizada, ignorando resultado");
					return;
				}
				try {
					SMUserPerfil perfil = ans.userPerfil;
					tvUserName.setText(perfil.name);
					tvCityName.setText(perfil.city_name);
					// The image loads asynchronously, so the screen can appear before the picture
					// arrives.
					ImageLoader.getInstance().displayImage(perfil.picture_url, ivUserPic);
					// The listener must be set before the elements: each page gets it when created.
					mAdapter = new V09UserPerfilFavoritesAdapter(getSupportFragmentManager());
					mAdapter.setfragmentRemovedListener(V09UserPerfil.this);
					mAdapter.setElements(perfil.favorites);
					// Attached only after setElements, so the pager builds its pages from the full
					// favorites list.
					vpFavorites.setAdapter(mAdapter);
					loading.setVisibility(View.GONE);
					mainContainer.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				if (isFinishing()) {
					Logger.i("actividad previamente finalizada, ignorando resultado");
					return;
				}
				// On failure only the error container stays visible.
				Logger.e(retrofitError, "RetrofitError");
				loading.setVisibility(View.GONE);
				errorContainer.setVisibility(View.VISIBLE);
				mainContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Descarga las ciudades y abre el diálogo para elegir una.
	 */
	private void doOnlineGetCities() {
		// The answer is a plain list of SMCity, not a wrapped answer object.
		Gustapp.getInstance().getGustappWithHeaders().GetCities(new Callback<ArrayList<SMCity>>() {
			@Override
			public void success(ArrayList<SMCity> cities, Response response) {
				if (isFinishing()) {
					Logger.i("actividad previamente finalizada, ignorando resultado");
					return;
				}
				// The dialog gets the list and this activity as listener; a chosen city comes back
				// through onCityChanged.
				UpdateCity dialog = new UpdateCity();
				dialog.setAlCities(cities);
				dialog.setOnCityChangedListener(V09UserPerfil.this);
				dialog.show(getSupportFragmentManager(), "UpdateCity");
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				Logger.e(retrofitError, "RetrofitError");
				// The profile on screen stays as it was; only a short toast reports the error.
				Toast.makeText(V09UserPerfil.this, R.string.v09_cities_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void fragmentRemoved(Fragment frag) {
		// A favorite page reports its own removal, and the adapter drops it so the pager no longer
		// shows it.
		mAdapter.remove(frag);
	}

	@Override
	public void onCityChanged(String cityName) {
		// Only the label changes here; the profile is not fetched again.
		tvCityName.setText(cityName);
	}
}
