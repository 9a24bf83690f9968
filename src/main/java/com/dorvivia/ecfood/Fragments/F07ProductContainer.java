/*
 * Shows one restaurant product as a picture with a sliding panel holding its name, description and
 * price, plus buttons for sharing, location and liking. onCreateView builds and wires the views;
 * setProduct then fills the texts and, while the panel exists, loads the picture through the
 * shared ImageLoader, whose listener hides the panel and shows a spinner until the load ends.
 * Tapping the likes box calls the server toggle, and its answer updates the count, the heart icon
 * and the product's own fields. releaseBitmaps(false) only clears the two images between products,
 * while releaseBitmaps(true), run from onDestroy, also unbinds drawables and nulls every view and
 * data reference.
 */
package com.dorvivia.ecfood.Fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.ecfood.Activities.FacebookActivity;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMToggleAnswer;
import com.dorvivia.ecfood.CustomViews.SlidingUpPanelLayout;
import com.dorvivia.ecfood.GustappModels.GMRestaurantProduct;
import com.dorvivia.ecfood.Interfaces.OnFragmentClick;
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

/**
 * A simple {@link Fragment} subclass.
 * 
 */
public class F07ProductContainer extends Fragment {

	/**
	 * Built in the constructor, before any view exists, and passed to every displayImage call from
	 * setProduct.
	 */
	SimpleImageLoadingListener imageLoadingListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by setProduct and read by the share, location and like handlers, so those handlers need
	 * a product set first.
	 */
	GMRestaurantProduct _product;
	String _companyName;
	String image;

	OnFragmentClick _listener;
	/**
	 * Y of the last ACTION_DOWN on the description, compared against later ACTION_MOVE positions.
	 */
	private float mDownY;
	/**
	 * In pixels, so almost any vertical movement counts as a drag.
	 */
	private final float SCROLL_THRESHOLD = 0.1f;

	TextView tv_product_name;
	TextView tv_product_desc;
	TextView tv_product_likes;
	ImageButton ib_share_face;
	ImageButton ib_share_twitter;
	ImageButton ib_goto_location;
	ImageView iv_favorite;
	ImageView iv_product_pic;
	FrameLayout rl_likes_container;
	View imageLayout;
	ProgressBar spinner;
	public SlidingUpPanelLayout mLayout;
	LinearLayout footer_layout;

	public F07ProductContainer() {
		// Required empty public constructor
		imageLoadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Each callback catches exceptions, for instance a NullPointerException when
				// releaseBitmaps(true) has already nulled mLayout or spinner before a load ends.
				try {
					// The panel is hidden while the picture loads and becomes visible again when
					// the load completes or fails.
					mLayout.setVisibility(View.INVISIBLE);
					spinner.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				try {
					spinner.setVisibility(View.GONE);
					mLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				try {
					spinner.setVisibility(View.GONE);
					mLayout.setVisibility(View.VISIBLE);
					System.gc();
				} catch (Exception e) {
					Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
				}
			}
		};
	}

	/**
	 * _companyName is used in both share texts; without a listener the location button does
	 * nothing.
	 */
	public void setCompanyNameAndListener(String companyName,
			OnFragmentClick listener) {
		_companyName = companyName;
		_listener = listener;
	}

	/**
	 * Writes straight into the text views, so onCreateView must have run and releaseBitmaps(true)
	 * must not have.
	 */
	public void setProduct(GMRestaurantProduct product) {
		_product = product;
		image = _product.foto;
		// Clears the previous picture and heart before the new values; false keeps the views for
		// reuse.
		releaseBitmaps(false);
		tv_product_name.setText(product.nombre);
		tv_product_likes.setText(String.valueOf(_product.likes_number));
		tv_product_desc.setText(product.descripción);
		// The price is added after the description, giving description, then the price label, then
		// the formatted price.
		tv_product_desc.append(getResources().getString(R.string.price_text)
				+ Utils.formatTextForPrice(_product.price));
		iv_favorite
				.setImageResource(_product.is_favorite ? R.drawable.like_selected
						: R.drawable.like_normal);
		// mLayout is set only in onCreateView and nulled by releaseBitmaps(true), so the picture
		// loads only while the view exists.
		if (mLayout != null)
			imageLoader.displayImage(image, iv_product_pic, imageLoadingListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		imageLayout = inflater.inflate(R.layout.v07fragment_product_container,
				container, false);

		spinner = (ProgressBar) imageLayout.findViewById(R.id.v07_pb_loading);
		mLayout = (SlidingUpPanelLayout) imageLayout
				.findViewById(R.id.v07_supl_sliding_layout);
		mLayout.setEnableDragViewTouchEvents(true);
		iv_product_pic = (ImageView) imageLayout
				.findViewById(R.id.v07_iv_product_pic);

		footer_layout = (LinearLayout) imageLayout
				.findViewById(R.id.v07_bl_scroll_content);

		tv_product_name = (TextView) imageLayout
				.findViewById(R.id.v07_ftv_product_name);
		tv_product_desc = (TextView) imageLayout
				.findViewById(R.id.v07_ftv_product_desc);
		// Lets a vertical drag on the description go to the text instead of the sliding panel;
		// returning true consumes every touch event in this listener.
		tv_product_desc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				// Masking strips the pointer index bits so multi-touch variants of DOWN and MOVE
				// still match.
				switch (action & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN: {
					mDownY = ev.getY();
					break;
				}

				case MotionEvent.ACTION_MOVE: {

					// Example: down at y 200, move to 200.05 gives 0.05, not above 0.1, so nothing
					// happens; move to 203 gives 3 and interception is blocked.
					if (Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD) {
						Logger.i("Elena", "y movement detected");
						// Stops the panel and its parents from intercepting the rest of this
						// gesture.
						mLayout.requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				}
				return true;
			}
		});

		imageLayout.findViewById(R.id.v07_rl_product_name_container)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// Tapping the name header switches the panel between expanded and
						// collapsed.
						if (mLayout.isPanelExpanded()) {
							mLayout.collapsePanel();
						} else {
							mLayout.expandPanel();
						}

					}
				});
		tv_product_desc.setMovementMethod(new ScrollingMovementMethod());
		tv_product_likes = (TextView) imageLayout
				.findViewById(R.id.v07_ftv_product_likes_number);
		ib_share_face = (ImageButton) imageLayout
				.findViewById(R.id.v07_ib_share_face);
		ib_share_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareOnFace();
			}
		});
		ib_share_twitter = (ImageButton) imageLayout
				.findViewById(R.id.v07_ib_share_twitter);
		ib_share_twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Text is the share prefix, product name, restaurant label and company name;
					// the image is the product picture's file from the loader's disk cache. Any
					// exception while building or showing the tweet, such as no product being set,
					// shows a toast instead.
					TweetComposer.Builder builder = new TweetComposer.Builder(
							getActivity())
							.text(getResources().getString(
									R.string.face_share_pre_name)
									+ _product.nombre
									+ getResources()
											.getString(
													R.string.twitter_share_restaurant_name)
									+ _companyName)
							.image(Uri.fromFile(imageLoader.getDiskCache().get(_product.foto)));
					builder.show();
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							"Ha ocurrido un problema con Twitter\nInténtalo más tarde",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		ib_goto_location = (ImageButton) imageLayout
				.findViewById(R.id.v07_ib_location);
		ib_goto_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the product's restaurant id to the owner, which decides where to go.
				if (_listener != null)
					_listener.onButtonClick(_product.id_restaurante);
			}
		});
		rl_likes_container = (FrameLayout) imageLayout
				.findViewById(R.id.v07_rl_like_container);
		rl_likes_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOnlineToggleProduct();
			}
		});
		iv_favorite = (ImageView) imageLayout.findViewById(R.id.v07_ib_likes);

		Utils.makeImageViewScaleOnClick(rl_likes_container);
		Utils.makeImageViewScaleOnClick(ib_goto_location);
		Utils.makeImageViewScaleOnClick(ib_share_twitter);
		Utils.makeImageViewScaleOnClick(ib_share_face);

		return imageLayout;
	}

	/**
	 * The server answer drives the result: "add" bounces the count, shows the selected heart and
	 * sets is_favorite; "delete" shakes it, shows the normal heart and clears is_favorite.
	 * Example: "add" with newLikesNumber 12 shows "12" and stores likes_number "12".
	 */
	public void doOnlineToggleProduct() {
		Gustapp.getInstance()
				.getGustappWithHeaders()
				.ToggleProduct(String.valueOf(_product.id),
						new Callback<SMToggleAnswer>() {

							@Override
							public void success(SMToggleAnswer toggleAnswer,
									Response response) {

								// A fragment already being removed drops the answer, so views that
								// may already be released are not touched.
								if (isRemoving()) {
									Logger.i("actividad previamente finalizada, ignorando resultado");
								} else {
									try {
										if (toggleAnswer.action.equals("add")) {
											YoYo.with(Techniques.Bounce)
													.duration(1000)
													.playOn((View) tv_product_likes
															.getParent());
											tv_product_likes.setText(String
													.valueOf(toggleAnswer.newLikesNumber));

											iv_favorite
													.setImageResource(R.drawable.like_selected);

											_product.is_favorite = true;

										} else if (toggleAnswer.action
												.equals("delete")) {
											YoYo.with(Techniques.Shake)
													.duration(1000)
													.playOn((View) tv_product_likes
															.getParent());

											tv_product_likes.setText(String
													.valueOf(toggleAnswer.newLikesNumber));
											_product.is_favorite = false;
											iv_favorite
													.setImageResource(R.drawable.like_normal);
										}
										// Runs for any action, including unknown ones, so the
										// stored count always follows the server's number.
										_product.likes_number = String
												.valueOf(toggleAnswer.newLikesNumber);
									} catch (Exception e) {
										Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
									}
								}

							}

							// A failed request leaves the count, heart and product fields
							// unchanged.
							@Override
							public void failure(RetrofitError error) {
							}
						});
	}

	/**
	 * Uses the link from resources, a title of prefix plus product name, a description of product
	 * text, restaurant label and company name, and the product photo URL. The host activity must
	 * be a FacebookActivity or the cast throws; when the dialog cannot show link content a toast
	 * appears instead.
	 */
	private void shareOnFace() {
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(
							Uri.parse(getResources().getString(
									R.string.face_share_link)))
					.setContentTitle(
							getResources()
									.getString(R.string.face_share_pre_name)
									+ _product.nombre)
					.setContentDescription(
							_product.descripción
									+ getResources()
											.getString(
													R.string.face_share_restaurant_name)
									+ _companyName)
					.setImageUrl(Uri.parse(_product.foto)).build();
			((FacebookActivity) getActivity()).getShareDialog().show(
					linkContent);
		} else {
			Toast.makeText(getActivity(), "Tenemos un problema con Face!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseBitmaps(true);
		_listener = null;
	}

	/**
	 * With false only the two images are cleared and the fragment can take another product; with
	 * true drawables are unbound and all references dropped, after which setProduct and the
	 * handlers no longer work.
	 */
	public void releaseBitmaps(boolean removeAll) {
		// Needs both image views, so onCreateView must have run and no earlier
		// releaseBitmaps(true) may have nulled them.
		iv_product_pic.setImageDrawable(null);
		iv_favorite.setImageDrawable(null);
		if (removeAll && imageLayout != null) {
			Utils.unbindDrawables(imageLayout);
		}
		if (removeAll) {
			mLayout = null;
			spinner = null;
			footer_layout = null;
			tv_product_name = null;
			tv_product_desc = null;
			tv_product_likes = null;
			ib_share_face = null;
			ib_share_twitter = null;
			ib_goto_location = null;
			iv_favorite = null;
			iv_product_pic = null;
			rl_likes_container = null;
			_listener = null;
			_product = null;
			_companyName = null;
			imageLayout = null;
			imageLoadingListener = null;
		}

		System.gc();
	}

}
