package com.dorvivia.ecfood;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.dorvivia.ecfood.Communications.Constants;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Utils.TypefaceManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the server client, the image loader (memory and disk cache), the Facebook SDK and the
 * app font, and gives the analytics tracker.
 */
public class GustApp extends Application {

    private static Context context;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The system property "gustapp.server" points the app at another server, e.g. a local one.
        Gustapp.getInstance().Init(System.getProperty("gustapp.server", Constants.GUSTAPP_PROD_SERVER_URL), this);

        // Images are kept on disk too: the share and map code read the files from the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());

        FacebookSdk.sdkInitialize(getApplicationContext());

        TypefaceManager.getInstance().getTypeface("todayshop", Typeface.BOLD);
    }

    public static Context getContext() {
        return context;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracker_id));
        }
        return mTracker;
    }
}
