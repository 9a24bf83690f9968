/*
 * Sends screen views and events to the application's default Google Analytics tracker, reached
 * through the activity's Application object. Each helper logs the hit and then builds it with
 * HitBuilders. The two public event senders put a restaurant id in the event action under fixed
 * categories, and the branch sender also puts the branch name in the label.
 */
package com.dorvivia.ecfood.Utils;

import android.app.Activity;
import android.content.Context;

import com.dorvivia.ecfood.GustApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.logger.Logger;

public class AnalyticsUtils {

    /**
     * This class is in charge of sending information to a google analytics tracker.
     */

    //different screens names
    public static final String SCREEN_RESTAURANTS_GUIDE = "SCREEN_RESTAURANTS_GUIDE";
    public static final String SCREEN_RESTAURANT_BRANCH_INFO = "SCREEN_RESTAURANT_BRANCH_INFO";
    public static final String SCREEN_RESTAURANT_MENU_GROUP = "SCREEN_RESTAURANT_MENU_GROUP";
    public static final String SCREEN_RESTAURANT_PRODUCTS = "SCREEN_RESTAURANT_PRODUCTS";
    public static final String SCREEN_RECOMMENDED = "SCREEN_RECOMMENDED";

    //event categories
    public static final String CATEGORY_RESTAURANT_DISPLAYED = "CATEGORY_RESTAURANT_DISPLAYED";
    public static final String CATEGORY_BRANCH_DISPLAYED = "CATEGORY_BRANCH_DISPLAYED";

    /**
     * Send screen name for analytics
     *
     * @param screenName name of the screen
     */
    public static void sendScreenView(Activity context, String screenName) {

        Logger.i("Setting screen name: " + screenName);
        Tracker tracker = getCurrentTracker(context);
        // setScreenName stays on the tracker, so later hits from it also carry this screen name
        // until it is set again.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Send specify action
     *
     * @param category event category
     * @param action   event action
     * @param label    event label
     */
    private static void sendEvent(Activity context, String category, String action, String label) {

        Logger.i("Sending event: category ='" + category + "', action='" + action + "', label='" + label + "'");
        // Every event carries a fixed value of 1.
        getCurrentTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build());
    }

    /**
     * Same as the four-argument overload, but without a label.
     */
    private static void sendEvent(Activity context, String category, String action) {

        Logger.i("Sending event: category ='" + category + "', action='" + action + "'");
        getCurrentTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(1)
                .build());
    }

    private static Tracker getCurrentTracker(Context context) {
        // Throws ClassCastException unless the context is an Activity whose Application is
        // GustApp.
        GustApp application = (GustApp) ((Activity) context).getApplication();
        return application.getDefaultTracker();
    }

    /**
     * Custom event senders
     */

    public static void sendRestaurantDisplayed(Activity context, String restaurantId) {
        // Uses the three-argument overload, so this hit has no label.
        sendEvent(context, CATEGORY_RESTAURANT_DISPLAYED, restaurantId);
    }

    public static void sendBranchDisplayed(Activity context, String restaurantId, String branchName) {
        // The branch name becomes the label and the restaurant id the action.
        sendEvent(context, CATEGORY_BRANCH_DISPLAYED, restaurantId, branchName);
    }
}
