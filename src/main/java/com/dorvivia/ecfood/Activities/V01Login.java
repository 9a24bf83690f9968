package com.dorvivia.ecfood.Activities;

import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvivia.ecfood.Adapters.V01LoginPagerAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Interfaces.OnBackPressed;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.GeneralConstants;
import com.dorvivia.ecfood.Utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Launcher: three intro pages and the login page (F01LoginContainer) in a pager. A stored session
 * skips it. It also gets the push registration id the login sends.
 */
public class V01Login extends FacebookActivity {

    V01LoginPagerAdapter mAdapter;

    OnBackPressed backListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.getKeyFromPrefs(this, GeneralConstants.PROPERTY_REG_ID) == null)
            registerForPush();

        if (Utils.getKeyFromPrefs(this, GeneralConstants.GustappToken) != null) {
            if ("true".equals(Utils.getKeyFromPrefs(this, GeneralConstants.UserLikesRegistered)))
                gotoRecommended();
            else
                gotoMeetMe();
            return;
        }

        setContentView(R.layout.v01activity_login);
        ViewPager pager = (ViewPager) findViewById(R.id.v01_vp_login_pager);
        mAdapter = new V01LoginPagerAdapter(getSupportFragmentManager());
        // The login page casts this activity, so it must be known before that page is built.
        mAdapter.setActivity(this);
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.fragmentChanged(position);
            }
        });
    }

    /**
     * Gets a push registration id in the background and stores it under "registration_id". When a
     * session already exists the server is told at once; otherwise the next login carries it.
     */
    private void registerForPush() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(V01Login.this).register(GeneralConstants.SENDER_ID);
                } catch (IOException e) {
                    Logger.e(GeneralConstants.PLAY_SERVICES, (e.getMessage() != null) ? e.getMessage() : "no desc");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                if (regId == null)
                    return;
                Utils.saveValueInPrefs(V01Login.this, GeneralConstants.PROPERTY_REG_ID, regId);
                if (Utils.getKeyFromPrefs(V01Login.this, GeneralConstants.GustappToken) != null) {
                    Gustapp.getInstance().getGustappWithHeaders().PatchMyPushToken(regId, new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            Logger.i(GeneralConstants.PLAY_SERVICES, "push token enviado");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.e(GeneralConstants.PLAY_SERVICES, (error.getMessage() != null) ? error.getMessage() : "no desc");
                        }
                    });
                }
            }
        }.execute();
    }

    public void setBackListener(OnBackPressed listener) {
        backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The login page answers true when its main section shows; otherwise it closes its section.
        if (backListener == null || backListener.onBackPressed(this))
            super.onBackPressed();
    }

    public void gotoMeetMe() {
        startActivity(new Intent(this, V02MeetMe.class));
        finish();
    }

    public void gotoRecommended() {
        startActivity(new Intent(this, V04Recommended.class));
        finish();
    }

    /**
     * The city of the current position, or "" when there is no position or no address for it.
     */
    public String generateCityName() {
        try {
            LatLng position = getPosition();
            return new Geocoder(this, Locale.getDefault()).getFromLocation(position.latitude, position.longitude, 1).get(0).getLocality();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null)
            mAdapter.releaseBitmaps();
    }
}
