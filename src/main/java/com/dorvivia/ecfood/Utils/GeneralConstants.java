/*
 * Holds shared string keys and values: preference keys, intent extra names, log tags, and the
 * action strings that a favorite-toggle reply is compared against.
 */
package com.dorvivia.ecfood.Utils;

/**
 * Final, so it cannot be subclassed, and every member is a static final constant.
 */
public final class GeneralConstants {

    public static final String MY_PREFS_FILE_NAME = "GustappPrefs";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    //Distance name
    public static final String DistanceValue = "DistanceValue";
    public static final String BranchName = "BranchName";

    //para las dos preferencias de toma de decisiones
    public static final String ShouldRefreshRecommended = "ShouldRefreshRecommended";
    public static final String RecommendedAlreadyDisplayed = "RecommendedAlreadyDisplayed";
    public static final String RecommendedOnlyNear = "RecommendedOnlyNear";

    //shared preferences facebook/gustapp/misc
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String LoggedByFace = "LoggedByFace";
    public static final String LoggedByMail = "LoggedByMail";
    public static final String FBToken = "facebookToken";
    public static final String GustappToken = "GustappToken";
    public static final String LastKnownLocation = "LastKnownLocation";
    public static final String LOCATION_PROVIDER = "LocationProvider";
    public static final String UserLikesRegistered = "UserLikesRegistered";
    public static final String LastLatitude = "LastLatitude";
    public static final String LastLongitude = "LastLongitude";

    //shared preferences GCM
    public static final String EXTRA_MESSAGE = "message";
    public static final String GENERAL_INFO = "GeneralInfo";
    public static final String GENERAL_EXCEPTION = "GeneralException";
    public static final String RETROFIT_ERROR = "RetrofitError";
    public static final String GUSTAPP_LOG = "GUSTAPP_LOG";
    public static final String FACEBOOK_ERROR = "FACEBOOK_ERROR";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Log tag used by GcmBroadcastReceiver for its info and error lines.
     */
    public static final String PLAY_SERVICES = "PlayServices";
    public static final String TAG = "GCMGustapp";

    public static final String LoggedBy = "LoggedBy";

    public static final String IS_FOR_LOCATION = "IS_FOR_LOCATION";

    public static final String Development = "Development";
    public static final String Production = "Production";

    /**
     * Compared with the action field of a toggle reply. A match marks the restaurant as a favorite
     * and plays the bounce animation.
     */
    public static final String Added = "add";
    /**
     * The matching removal action, which clears the favorite and plays the shake animation.
     */
    public static final String Removed = "delete";

    public static final String INFO_DIALOG_TITLE = "titulo";
    public static final String INFO_DIALOG_DESC = "descripcion";
    public static final String INFO_DIALOG_ACCEPT_CAPTION = "aceptar";

    public static final String LocationId = "location_id";
    public static final String CompanyId = "company_id";
    public static final String MenuGroupId = "meugroup_id";
    public static final String CompanyName = "company_name";
    public static final String IsFromRecommended = "IsFromRecommended";
    public static final String IsForUpdate = "IsForUpdate";
    public static final String IngredientCategory = "category";

    public static final String MAP_PINS = "pines";

    public static final String PointTo = "PointTo";
}
