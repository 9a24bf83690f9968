/*
 * Shows the details of one restaurant location. onCreate reads a company id, a location id and a
 * flag from the launching intent, then asks the Gustapp Retrofit client either for that exact
 * location or for the company's location nearest the user's current position. A successful answer
 * is kept in mLocation, feeds the picture pager and its indicator, and is then passed to
 * configureContent, which fills the action bar title, the header, the map and the list of info
 * rows. The Facebook and Twitter buttons read mLocation, so they can only share once an answer has
 * arrived. A touch listener on the map fragment stops the page's ScrollView from taking over map
 * gestures.
 */
package com.dorvivia.ecfood.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.ecfood.Adapters.V08LocationInfoPagerAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfoDetailed;
import com.dorvivia.ecfood.CustomViews.AutofitTextView;
import com.dorvivia.ecfood.CustomViews.CirclePageIndicator;
import com.dorvivia.ecfood.CustomViews.MapTouchable;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.AnalyticsUtils;
import com.dorvivia.ecfood.Utils.TypefaceManager;
import com.dorvivia.ecfood.Utils.Utils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.logger.Logger;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends FacebookActivity, which supplies the getShareDialog, getPosition, startLocation and
 * stopLocation calls used below.
 */
public class V08LocationInfo extends FacebookActivity {
	/**
	 * Exactly one of these three is made visible at a time: loading while a request is pending,
	 * then pagerContainer on success or errorContainer on failure.
	 */
	ProgressBar loading;
	LinearLayout errorContainer, pagerContainer;
	// View que se asigna al actionBar del navigator
	View title;

	// ViewPager que muestra las imagenes asociadas a la company x en y
	// location
	ViewPager mViewPager;
	/**
	 * A new adapter is built on every successful answer, from the space-separated list in
	 * PictureUrls.
	 */
	V08LocationInfoPagerAdapter mAdapter;
	CirclePageIndicator mIndicator;

	// ID de la compañia para buscar restaurantes
	int companyId;
	// ID de la ubicación a consultar
	int locationId;
	// Informacion detallada de la ubicación mostrada
	SMLocationInfoDetailed mLocation;

	// Elementos del layout
	ImageView ivCompanyPic;
	AutofitTextView tvCompanyName;
	TextView tvLocationAddress;
	LinearLayout llInfoContent, ll_mapContainer;
	
	/* Mapa */
	MapTouchable mMapFragment;  
	private GoogleMap mMap;
	
	
	/**
	 * Chooses the request in onCreate: true fetches by locationId, false asks for the location of
	 * companyId nearest the user. getBoolean yields false when the extra is absent.
	 */
	private boolean isForLocation = false;

	/**
	 * Shared singleton; its disk cache is also read by the Twitter share and by placeMarker.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v08activity_location_info);

		errorContainer = (LinearLayout) findViewById(R.id.v08_ll_error_container);
		pagerContainer = (LinearLayout) findViewById(R.id.v08_ll_main_container);
		loading = (ProgressBar) findViewById(R.id.v08_pb_loading);
		// Carga de los IDS necesarios
		companyId = getIntent().getExtras().getInt(
				"company_id");
		// getInt returns 0 for a missing key, so a request is still sent with id 0 if the caller
		// leaves an extra out; getExtras itself must not be null.
		locationId = getIntent().getExtras().getInt(
				"location_id");
		isForLocation = getIntent().getExtras().getBoolean("IS_FOR_LOCATION");
		
		// componentes
		mViewPager = (ViewPager) findViewById(R.id.v08_vp_location_pics);
		mIndicator = (CirclePageIndicator) findViewById(R.id.v08_cpi_pics_indicator);
		ivCompanyPic = (ImageView) findViewById(R.id.v08_civ_company_pic);
		tvCompanyName = (AutofitTextView) findViewById(R.id.v08_ftv_company_name);
		tvCompanyName.setSizeToFit(true);
		tvLocationAddress = (TextView) findViewById(R.id.v08_ftv_location_address);
		llInfoContent = (LinearLayout) findViewById(R.id.v08_ll_features_container);

		// Consulta de la información por ubicación o por compañia cercana
		if(isForLocation) {
			// The answer arrives later on a callback, so the views and the action bar set up below
			// are ready before configureContent runs.
			doOnlineGetLocationInfo();
		} else {
			doOnlineGetCompanyInfo();
		}
		
		
		findViewById(R.id.v08_iv_face).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareOnFace();
						
					}
				});
		// The tweet text is two string resources around the restaurant name, and its image is the
		// disk-cached file for the first picture URL. If mLocation is still null or any step
		// throws, the catch logs it and shows a toast instead.
		findViewById(R.id.v08_iv_tweeter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {


							// The first URL is taken by splitting on single spaces, so "a.jpg
							// b.jpg" gives "a.jpg".
							TweetComposer.Builder builder = new TweetComposer.Builder(
									V08LocationInfo.this).text(
											getResources().getString(
													R.string.begin_share_restaurant)
													+ mLocation.restaurant_name
													+ getResources().getString(
															R.string.face_share_i_love_it))
													.image(Uri.fromFile(imageLoader
															.getDiskCache()
															.get(mLocation.PictureUrls
																	.split(" ")[0])));
							builder.show();

						} catch (Exception e) {
							Logger.e(e, "GeneralException");
							Toast.makeText(
									V08LocationInfo.this,
									"Ha ocurrido un problema con Twitter\nInténtalo más tarde",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		Utils.makeImageViewScaleOnClick(findViewById(R.id.v08_iv_tweeter));
		Utils.makeImageViewScaleOnClick(findViewById(R.id.v08_iv_face));
		
		// Assigned before the map listener is attached; the listener still checks for null because
		// onDestroy clears this field.
		scroll = (ScrollView) findViewById(R.id.v08_scroll);
		mMapFragment = (MapTouchable) getSupportFragmentManager()
                .findFragmentById(R.id.v08_fl_locaitons_map);
        // setUpMapIfNeeded tests mMap for null before using it.
        mMap = mMapFragment.getMap();
        mMapFragment.setListener(touchMapListener);
        setUpMapIfNeeded();
		
		configureIndicator();
		configureActionBar();
	}
	

	/**
	 * Builds the share from a fixed link resource, a title prefix plus the restaurant name, the
	 * description and the first picture URL. If the location has not loaded, or the dialog cannot
	 * show link content, only a toast appears.
	 */
	private void shareOnFace() {
		// Nothing to share until the location has loaded.
		if (mLocation != null && ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(getResources().getString(R.string.face_share_link)))
			.setContentTitle(getResources().getString(R.string.face_share_rest_title)+ mLocation.restaurant_name)
			.setRef(getResources().getString(R.string.face_share_caption))
			.setContentDescription(mLocation.restaurant_desc)
			.setImageUrl(Uri.parse(mLocation.PictureUrls.split(" ")[0]))
			.build();
			getShareDialog().show(linkContent);
		} else {
			Toast.makeText(this, "Tenemos un problema con Face!", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utils.hideCurrentActivityByBottom(this);
	}
	
	/**
	 * Sizes are given in dp and scaled by density; at density 2 the dot radius is 10 px and the
	 * stroke is 2 px.
	 */
	private void configureIndicator() {
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setBackgroundColor(Color.TRANSPARENT);
		mIndicator.setRadius(5 * density);
		mIndicator.setPageColor(getResources().getColor(R.color.gustapp));
		mIndicator.setFillColor(Color.WHITE);
		mIndicator.setStrokeColor(getResources().getColor(R.color.gustapp));
		mIndicator.setStrokeWidth(1 * density);
	}
	
	/**
	 * COnfigura el actionBar de la actividad
	 */
	private void configureActionBar() {
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.gustapp)));
		// Inflated with no parent, then set as the action bar's custom view. configureContent
		// writes the restaurant name into this view later, so this method must run before a
		// response is handled.
		title = this.getLayoutInflater().inflate(R.layout.v04action_title,
				null);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(title);
	}

	/**
	 * Called from both success callbacks after mLocation is set. It appends one inflated row per
	 * present field, in a fixed order: description, pet friendly, email, phone, schedule, payment
	 * methods, web page. Rows are only added and never cleared, so a second call would add them
	 * again. Any exception stops the remaining rows and is only logged.
	 */
	public void configureContent() {
		try {
			// Looked up again because onDestroy sets this field to null.
			if (llInfoContent == null) {
				llInfoContent = (LinearLayout) findViewById(R.id.v08_ll_features_container);
			}
			((TextView) title.findViewById(R.id.v04_ftv_action_title))
					.setText(mLocation.restaurant_name);

			tvCompanyName.setText(mLocation.Name);
			// Para el evento branch
			AnalyticsUtils.sendBranchDisplayed(this, String.valueOf(companyId), mLocation.Name);
			tvLocationAddress.setText(mLocation.Address);
			
			imageLoader.displayImage(mLocation.restaurant_pic, ivCompanyPic);

			// Zooms in to 15, closer than the zoom 14 used for the user's last known position in
			// setUpMapIfNeeded.
			moveCameraTo(new LatLng(mLocation.Latitude,
					mLocation.Longitude));
			placeMarker(mLocation);
			

			// A 60x60 px blue disc: centre (30,30) and radius 30 fill the bitmap edge to edge. The
			// same bitmap backs the other-locations icon and every row icon below; each row wraps
			// it in its own BitmapDrawable.
			Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(getResources().getColor(R.color.gustapp_blue));
			c.drawCircle(30, 30, 30, p);
			
			findViewById(R.id.v08_iv_other_locations).setBackgroundDrawable(new BitmapDrawable(bmp));
					
			// Both null and empty strings are skipped; pet friendly is the only row driven by a
			// boolean.
			if (mLocation.restaurant_desc != null
					&& !mLocation.restaurant_desc.isEmpty()) {
				View restaDesc = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) restaDesc.findViewById(R.id.gvli_iv_item_pic))
				.setImageResource(R.drawable.circulo_blanco);
				restaDesc.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				
				((TextView) restaDesc
						.findViewById(R.id.gvli_tv_item_value))
						.setText(mLocation.restaurant_desc);
				llInfoContent.addView(restaDesc);
			}

			if (mLocation.is_pet_friendly) {
				View petFriendly = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) petFriendly
						.findViewById(R.id.gvli_iv_item_pic))
						.setImageResource(R.drawable.petfriendlylocation);
				petFriendly.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				
				
				((TextView) petFriendly
						.findViewById(R.id.gvli_tv_item_value))
						.setText(R.string.pet_friendly_desc);
				llInfoContent.addView(petFriendly);
			}

			if (mLocation.Email != null && !mLocation.Email.isEmpty()) {
				View email = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) email.findViewById(R.id.gvli_iv_item_pic))
						.setImageResource(R.drawable.mail_icon);
				email.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				((TextView) email.findViewById(R.id.gvli_tv_item_value))
						.setText(mLocation.Email);
				((TextView) email.findViewById(R.id.gvli_tv_item_value))
				.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
				((TextView) email.findViewById(R.id.gvli_tv_item_value))
				.setTextColor(Color.BLUE);
				// Besides the auto-link, a tap opens a chooser for a mailto: ACTION_SENDTO intent
				// with the address and a fixed subject filled in.
				email.findViewById(R.id.gvli_tv_item_value)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("mailto:"));
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mLocation.Email});
						intent.putExtra(Intent.EXTRA_SUBJECT, "Contacto desde GustApp");
						startActivity(Intent.createChooser(intent, "Enviar vía..."));
					}
				});
			
				llInfoContent.addView(email);
			}

			if (mLocation.Phone != null && !mLocation.Phone.isEmpty()) {
				View phone = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) phone.findViewById(R.id.gvli_iv_item_pic))
						.setImageResource(R.drawable.phone_icon);
				phone.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				((TextView) phone.findViewById(R.id.gvli_tv_item_value))
						.setText(mLocation.Phone);
				//Formato predefinido que al seleccionar el numero lo enlace a llamarle desde gustapp
				((TextView) phone.findViewById(R.id.gvli_tv_item_value))
				.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				((TextView) phone.findViewById(R.id.gvli_tv_item_value))
				.setTextColor(Color.BLUE);
				phone.findViewById(R.id.gvli_tv_item_value)
				.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Whitespace is removed before the length test. For example "123
								// 4567" becomes "1234567", which has 7 digits, so the number
								// dialed is "0311234567"; a 10-digit number is dialed unchanged.
								String phone = mLocation.Phone.replaceAll("\\s+","");
								//Si es un numero de 7 digitos le antepone el prefijo 031
								if(phone.length() ==7){
									phone = "031"+phone;
								}
								// ACTION_DIAL only opens the dialer with the number filled in; it
								// does not place the call.
								Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
								startActivity(callIntent);

							}
						});
				llInfoContent.addView(phone);
			}

			if (mLocation.Schedule != null && !mLocation.Schedule.isEmpty()) {
				View schedule = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) schedule.findViewById(R.id.gvli_iv_item_pic))
						.setImageResource(R.drawable.time_icon);
				schedule.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				((TextView) schedule.findViewById(R.id.gvli_tv_item_value))
						.setText(mLocation.Schedule);
				llInfoContent.addView(schedule);
			}

			if (mLocation.PaymentMethods != null
					&& !mLocation.PaymentMethods.isEmpty()) {
				View PaymentMethods = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) PaymentMethods
						.findViewById(R.id.gvli_iv_item_pic))
						.setImageResource(R.drawable.card_icon);
				PaymentMethods.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				((TextView) PaymentMethods
						.findViewById(R.id.gvli_tv_item_value))
						.setText(mLocation.PaymentMethods);
				llInfoContent.addView(PaymentMethods);
			}

			if (mLocation.WebPage != null && !mLocation.WebPage.isEmpty()) {
				View webPage = getLayoutInflater().inflate(
						R.layout.v08linear_layout_info_item, null);
				((ImageView) webPage.findViewById(R.id.gvli_iv_item_pic))
				.setImageResource(R.drawable.web_page);
				webPage.findViewById(R.id.gvli_iv_item_pic)
				.setBackgroundDrawable(new BitmapDrawable(bmp));
				((TextView) webPage.findViewById(R.id.gvli_tv_item_value))
				.setText(mLocation.WebPage);
				
				((TextView) webPage.findViewById(R.id.gvli_tv_item_value))
				.setAutoLinkMask(Linkify.WEB_URLS);
				((TextView) webPage.findViewById(R.id.gvli_tv_item_value))
				.setTextColor(Color.BLUE);
				webPage.findViewById(R.id.gvli_tv_item_value).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = mLocation.WebPage.trim();
						if(!url.startsWith("http://") && !url.startsWith("https://"))
						   url = "http://" + url;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				});
				llInfoContent.addView(webPage);
			}
		} catch (Exception e) {
			// Catches any failure while filling the content, so a malformed answer leaves a partly
			// filled screen instead of a crash.
			Logger.e(e.getMessage() != null? e.getMessage() : "no desc");
		}
	}

	/**
	 * Anima la camara del mapa a la nueva posicion con un zoom especifico
	 * 
	 * @param newPosition
	 */
	private void moveCameraTo(LatLng newPosition) {
		// Animates over 1500 ms; the callback ignores both finish and cancel.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 15),
				1500, new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Pinta en el mapa el lugar proximo
	 */
	public Marker placeMarker(SMLocationInfoDetailed eventInfo) {
		final Marker marker;
		// si ya se tenia guardada la imagen
		if (imageLoader.getDiskCache().get(eventInfo.restaurant_pic) != null) {
			Logger.i("pines",
					"ya se tenia guardada la imagen, mostrando pin con compañia");
			MarkerOptions op = new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromBitmap(crearIndicador(
									BitmapFactory.decodeFile(imageLoader
											.getDiskCache()
											.get(eventInfo.restaurant_pic)
											.getPath()), 0)))
							.position(
									new LatLng(eventInfo.Latitude,
											eventInfo.Longitude))
											.title(eventInfo.Name);
			marker = mMap.addMarker(op);
		} else {
			Logger.i("pines",
					"no se tenia guardada la imagen, mostrando pin con logo gustapp");

			// se agrega imagen por defecto
			ImageView mImageView = new ImageView(getApplicationContext());
			int padding, mDimension;
			mDimension = (int) getResources().getDimension(
					R.dimen.custom_profile_image);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
			padding = (int) getResources().getDimension(
					R.dimen.custom_profile_padding);
			mImageView.setPadding(padding, padding, padding, padding);
			MarkerOptions op = new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromBitmap(crearIndicador(
							Utils.drawableToBitmap(getResources().getDrawable(
									R.drawable.ic_launcher)), 0)))
									.position(
											new LatLng(eventInfo.Latitude,
													eventInfo.Longitude))
													.title(eventInfo.Name);
			marker = mMap.addMarker(op);

			// cargar imagen
			imageLoader.displayImage(eventInfo.restaurant_pic, mImageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							try {
								Logger.i("pines",
										"imagen cargada, actualizando el icono del pin");
								// If building the icon from the loaded image throws, the catch
								// falls back to the launcher icon, so the pin is never left
								// without one.
								marker.setIcon(BitmapDescriptorFactory
										.fromBitmap(crearIndicador(loadedImage,
												0)));
							} catch (Exception e) {
								Logger.i("pines", "error actualizando el pin");
								marker.setIcon(BitmapDescriptorFactory
										.fromBitmap(crearIndicador(Utils
												.drawableToBitmap(getResources()
														.getDrawable(
																R.drawable.ic_launcher)),
																0)));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
		return marker;
	}

	/**
	 * Draws a white rounded rectangle with corner radius half the width, then draws the source
	 * with SRC_IN, which keeps source pixels only where the white shape was painted. A 100x100
	 * input therefore comes out as a 100x100 circle with transparent corners.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / 2,
				bitmap.getWidth() / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Crea el indicador para the marker
	 */
	private Bitmap crearIndicador(Bitmap bmp, int count)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		try {
			final float density = getResources().getDisplayMetrics().density;

			final int bitmapWidth = Math.round(80 * density);
			final int bitmapHeight = Math.round(92 * density);
			final int marginToBig = Math.round(5 * density);
			final int marginToWhiteLine = Math.round(10 * density);
			final int LogoCompanySize = Math.round(70 * density);
			final int big = Math.round(75 * density);

			RectF bigBlackSquare = new RectF(marginToBig,
					marginToBig, big, big);
			RectF CompanyContainer = new RectF(marginToWhiteLine,
					marginToWhiteLine, LogoCompanySize, LogoCompanySize);
			// The photo is rounded before being placed in the 60 dp square, so a square source
			// fills the white disc.
			Drawable foto = new BitmapDrawable(getResources(),
					getRoundedCornerBitmap(bmp));

			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			Paint paint2 = new Paint();

			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.FILL);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);

			paint2.setFlags(Paint.ANTI_ALIAS_FLAG);

			// cuadro externo
			canvas.drawRoundRect(bigBlackSquare, big / 2, big / 2, paint);

			// foto con blanco
			foto.setBounds(marginToWhiteLine, marginToWhiteLine,
					LogoCompanySize, LogoCompanySize);
			paint2.setStyle(Paint.Style.FILL);
			paint2.setColor(Color.WHITE);
			canvas.drawRoundRect(CompanyContainer, LogoCompanySize / 2,
					LogoCompanySize / 2, paint2);

			// foto compañia
			foto.draw(canvas);

			// triangulo
			Path path = new Path();
			// The apex and the base x offsets scale with density, but the base's -10 y does not.
			// At density 2, after the offset by (80, 150), the apex is at (80,180) and the base
			// runs from (60,140) to (100,140), inside the grey disc.
			path.moveTo(0f, 15 * density);
			path.lineTo(-10 * density, -10);
			path.lineTo(10 * density, -10);
			path.close();

			path.offset(bitmapWidth / 2, big);

			canvas.drawPath(path, paint);

			// texto
			if (count > 0) {
				paint.setTextSize(60);
				paint.setColor(Color.WHITE);
				paint.setTypeface(TypefaceManager.getInstance().getTypeface("todayshop", Typeface.BOLD));

				// Subtracting half of (descent + ascent), which is negative, moves the baseline
				// down so the text is centred vertically on big/2; xPos likewise subtracts half of
				// the measured text width.
				int yPos = (int) ((big / 2) - ((paint.descent() + paint
						.ascent()) / 2));
				int xPos = ((big / 2) - ((int) paint.measureText(
						String.valueOf(count), 0, String.valueOf(count)
						.length()) / 2));

				canvas.drawText(String.valueOf(count), xPos, yPos, paint);
			}
			canvas.setBitmap(bitmap);

		} catch (Exception e) {
			Logger.e(e, "GeneralException");
		}
		return bitmap;

	}
	/**
	 * setUpMapIfNeeded runs again here, but its own check leaves a map that is already set up as
	 * it is. startLocation is paired with stopLocation in onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		startLocation();
	}
	@Override
	protected void onDestroy() {
		// Callbacks that arrive after this are dropped by their isFinishing checks, before they
		// can touch the fields nulled below.
		super.onDestroy();
		stopLocation();
		// Stops the shared ImageLoader singleton, not just the requests started by this screen.
		ImageLoader.getInstance().stop();
		ivCompanyPic.setImageDrawable(null);
		Utils.unbindDrawables(pagerContainer);
		try {
			mViewPager = null;
			ivCompanyPic = null ;
			tvCompanyName = null;
			tvLocationAddress = null;
			mLocation = null;
			llInfoContent = null;
			ll_mapContainer = null;
			mAdapter = null;
			scroll = null;
			title = null;
			mIndicator = null;
			errorContainer = null;
			pagerContainer = null;
			loading = null;
			// The listener is detached before the fragment reference is dropped, because the
			// fragment may outlive this activity instance.
			mMapFragment.setListener(null);
			mMapFragment = null;
			mMap = null;
			touchMapListener = null;
		} catch (Exception e) {
			Logger.e(e.getMessage() != null? e.getMessage() : "no desc");
		}
		// Only asks for a garbage collection; it does not force one.
		System.gc();
		
	}
	
	/**
	 * <p>
	 * método que configura el mapa de la ubicación actual
	 */
	private void setUpMapIfNeeded() {
		// Runs once per map: the my-location layer is off only until this setup.
		if (mMap != null && !mMap.isMyLocationEnabled()) {
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setCompassEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			CameraUpdate update = getLastKnownLocation();
			if (update != null)
				mMap.moveCamera(update);
		}
	}
	
	/**
	 * <p>
	 * método para obtener la última posición conocida por el dispositivo
	 */
	private CameraUpdate getLastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = lm.getBestProvider(criteria, true);
		CameraUpdate update = null;
		if (provider != null) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null) {
				update = CameraUpdateFactory.newCameraPosition(CameraPosition
						.fromLatLngZoom(new LatLng(loc.getLatitude(), loc
								.getLongitude()), 14));
			}
		}
		return update;
	}
	
	/**
	 * Realiza la petición para conseguir información de la compañia cercana al
	 * usuario con base a su ubicación actual.
	 */
	private void doOnlineGetCompanyInfo() {
		// The user's position comes from getPosition(); it is sent along with the company id, all
		// as strings.
		LatLng location = getPosition();
		loading.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		pagerContainer.setVisibility(View.GONE);
		Gustapp.getInstance().getGustappWithHeaders()
		.GetNearestLocationInfo(
				String.valueOf(location.latitude),
				String.valueOf(location.longitude),
				String.valueOf(companyId),
				new Callback<SMLocationInfoDetailed>() {

					@Override
					public void success(SMLocationInfoDetailed ans,
							Response response) {
						// Results for an activity that is already finishing are dropped, so the
						// views are not touched after onDestroy.
						if(isFinishing()) {
							Logger.i("actividad previamente finalizada, ignorando resultado");
							return;
						}
						try {
							// cargar elementos
							mLocation = ans;
							loading.setVisibility(View.GONE);
							pagerContainer
							.setVisibility(View.VISIBLE);
							mAdapter = new V08LocationInfoPagerAdapter(
									getSupportFragmentManager());
							// Each space-separated URL becomes one page, so "a.jpg b.jpg" gives
							// two pages; an empty string gives a single page with an empty URL.
							mAdapter.configureAdapter(new ArrayList<String>(
									Arrays.asList(mLocation.PictureUrls
											.split(" "))));
							mViewPager.setAdapter(mAdapter);
							mIndicator.setViewPager(mViewPager);
							// Runs last, after mLocation is assigned, because configureContent
							// reads every field from it.
							configureContent();
						} catch (Exception e) {
							Logger.e(e.getMessage() != null? e.getMessage() : "no desc");
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						if(isFinishing()) {
							Logger.i("actividad previamente finalizada, ignorando resultado");
							return;
						}
						try {
							// On failure the error container replaces both the spinner and the
							// content.
							Logger.e(retrofitError, "RetrofitError");
							loading.setVisibility(View.GONE);
							errorContainer
							.setVisibility(View.VISIBLE);
							pagerContainer
							.setVisibility(View.GONE);
						} catch (Exception e) {
							Logger.e(e.getMessage() != null? e.getMessage() : "no desc");
						}

					}
				});
	}
	
	/**
	 * Realiza la petición para conseguir información de una ubicación
	 * en especifico
	 */
private void doOnlineGetLocationInfo() {
	
	loading.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		pagerContainer.setVisibility(View.GONE);
		Gustapp.getInstance().getGustappWithHeaders()
		.GetLocationInfo(String.valueOf(locationId), 
				new Callback<SMLocationInfoDetailed>() {

					@Override
					public void success(SMLocationInfoDetailed ans,
							Response response) {
						if(isFinishing()) {
							Logger.i("actividad previamente finalizada, ignorando resultado");
							return;
						}
						try {
							// cargar elementos
							mLocation = ans;
							loading.setVisibility(View.GONE);
							pagerContainer
							.setVisibility(View.VISIBLE);
							mAdapter = new V08LocationInfoPagerAdapter(
									getSupportFragmentManager());
							mAdapter.configureAdapter(new ArrayList<String>(
									Arrays.asList(mLocation.PictureUrls
											.split(" "))));
							mViewPager.setAdapter(mAdapter);
							mIndicator.setViewPager(mViewPager);
							// As in the company request, the content is filled only after the
							// pager and indicator are set.
							configureContent();
						} catch (Exception e) {
							Logger.e(e.getMessage() != null? e.getMessage() : "no desc");
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						if(isFinishing()) {
							Logger.i("actividad previamente finalizada, ignorando resultado");
							return;
						}
						try {
							Logger.e(retrofitError, "RetrofitError");
							loading.setVisibility(View.GONE);
							errorContainer
							.setVisibility(View.VISIBLE);
							pagerContainer
							.setVisibility(View.GONE);
						} catch (Exception e) {
							Logger.e(e.getMessage() != null? e.getMessage() : "no desc");
						}

					}
				});
}
	
	
	/* Configuración del Scroll touch del map */
	ScrollView scroll;
	/**
	 * When the map is touched, tells the ScrollView not to intercept the rest of the gesture, so
	 * dragging the map pans it rather than scrolling the page.
	 */
	private MapTouchable.OnTouchListener touchMapListener = new MapTouchable.OnTouchListener() {

		@Override
		public void onTouch() {
			if(scroll != null) {
				scroll.requestDisallowInterceptTouchEvent(true);
			}
		}
	};
}
