package com.dorvivia.ecfood.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvivia.ecfood.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Una página del pager de fotos de la ubicación: muestra la imagen de una URL.
 */
public class F08LocationInfoPicture extends Fragment {
	private final static String ARG_PICTURE_URL = "picture_url";

	ImageView ivPicture;

	public static F08LocationInfoPicture newInstance(String pictureUrl) {
		F08LocationInfoPicture fragment = new F08LocationInfoPicture();
		Bundle args = new Bundle();
		args.putString(ARG_PICTURE_URL, pictureUrl);
		fragment.setArguments(args);
		return fragment;
	}

	public F08LocationInfoPicture() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ivPicture = (ImageView) inflater.inflate(R.layout.f08_location_info_picture, container, false);
		ImageLoader.getInstance().displayImage(getArguments().getString(ARG_PICTURE_URL), ivPicture);
		return ivPicture;
	}

	/**
	 * Libera la imagen; la vista se vuelve a cargar si la página se crea de nuevo.
	 */
	public void releaseBitmaps() {
		if (ivPicture != null) {
			ivPicture.setImageDrawable(null);
		}
		ivPicture = null;
	}
}
