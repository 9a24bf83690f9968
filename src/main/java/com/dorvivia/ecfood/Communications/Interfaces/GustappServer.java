/*
 * Declares the server API in Retrofit 1 asynchronous style. Each method returns void, and its
 * result or error arrives later through the Callback. Each method declares a JSON Content-Type,
 * even the GET calls that have no body. Most inputs travel as custom HTTP headers. Only
 * GetAllRestaurants and GetAllBranches use query parameters. Bodies are sent only by registration,
 * both logins, password restore and the two favourite-ingredient writes.
 */
package com.dorvivia.ecfood.Communications.Interfaces;

import com.dorvivia.ecfood.Communications.Constants;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMAllBranchesAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMBanner;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMCity;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMFoodType;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMIngredientsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfoDetailed;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLoginAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantGroupAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantItemAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProdcutsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMToggleAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUser;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfilAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMAskForNewPass;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredientForUpdate;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForLogin;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForRegister;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Query;

public interface GustappServer
{
    @Headers("Content-Type: application/json")
    @POST(Constants.REGISTER_BY_MAIL)
    void Register(@Body SMUserForRegister mail, Callback<SMUser> cb);

    /**
     * Login and LoginByFace post to the same path. They differ only in the caller-supplied TokenA
     * header.
     */
    @Headers("Content-Type: application/json")
    @POST(Constants.LOGIN_USER)
    void Login(@Body SMUserForLogin mail, Callback<SMLoginAnswer> cb);

    @Headers("Content-Type: application/json")
    @POST(Constants.LOGIN_USER)
    void LoginByFace(@Header("TokenA") String FaceToken, @Body SMUserForLogin mail, Callback<SMLoginAnswer> cb);

    /**
     * Typed as Callback<Object>, so the response body is not mapped onto any SMxxx class.
     */
    @Headers("Content-Type: application/json")
    @POST(Constants.RESTORE_USER_PASS)
    void RestorePass(@Body SMAskForNewPass mail, Callback<Object> cb);

    @GET(Constants.WIZARD_INGREDIENTS)
    @Headers("Content-Type: application/json")
    void GetWizardIngredients(Callback<SMIngredientsAnswer> cb);



    /**
     * This path is shared by three calls. GET reads SMIngredientsAnswer, PATCH sends a list of
     * SMFavoriteIngredientForUpdate, and POST sends a list of SMFavoriteIngredient.
     */
    @GET(Constants.ME_FAVORITE_INGREDIENTS)
    @Headers("Content-Type: application/json")
    void GetUserLikes(Callback<SMIngredientsAnswer> cb);

    @Headers("Content-Type: application/json")
    @PATCH(Constants.ME_FAVORITE_INGREDIENTS)
    void UpdateUserLikes( @Body ArrayList<SMFavoriteIngredientForUpdate> likes, Callback<Object> cb);


    @Headers("Content-Type: application/json")
    @POST(Constants.ME_FAVORITE_INGREDIENTS)
    void RegisterUserLikes(@Body ArrayList<SMFavoriteIngredient> likes, Callback<Object> cb);

    @GET(Constants.ABOUT_ME)
    @Headers("Content-Type: application/json")
    void GetMyPerfil(Callback<SMUserPerfilAnswer> cb);


    /**
     * Latitude and longitude travel as strings in headers, so the caller chooses their text
     * format.
     */
    @GET(Constants.MY_RECOMMENDED)
    @Headers("Content-Type: application/json")
    void GetMyRecommended(@Header("latitude") String latitud, @Header("longitude") String longitud, Callback<SMRecommendedAnswer> cb);


    /**
     * The company id is sent as a header next to the coordinates.
     */
    @GET(Constants.LOCATIONS_BY_RESTAURANT)
    @Headers("Content-Type: application/json")
    void GetGroupsAndLocations(@Header("latitude") String latitud, @Header("longitude") String longitud,  @Header("company-id") String CompanyID, Callback<SMRestaurantGroupAnswer> cb);


    /**
     * The group is chosen only by the menugroup-id header.
     */
    @GET(Constants.PRODUCTS_BY_GROUP)
    @Headers("Content-Type: application/json")
    void GetProductsByGroup(@Header("menugroup-id") String GroupID, Callback<SMRestaurantProdcutsAnswer> cb);


    @Headers("Content-Type: application/json")
    @PATCH(Constants.UPDATE_PUSH_TOKEN)
    void PatchMyPushToken(@Header("push-token") String TokenID, Callback<Object> cb);


    /**
     * The flag goes as text in the active header, and the request has no body, like
     * PatchMyPushToken.
     */
    @Headers("Content-Type: application/json")
    @PATCH(Constants.UPDATE_ONLY_NEAR)
    void PatchMyRecommendedOnlyNear(@Header("active") String onlyNear, Callback<Object> cb);



    /**
     * The city id goes in a header, and the request has no body, so it also depends on the
     * empty-body substitution.
     */
    @Headers("Content-Type: application/json")
    @PATCH(Constants.UPDATE_CITY)
    void PatchMyCity(@Header("CityID") String CityID, Callback<Object> cb);


    /**
     * This is a GET even though the name says toggle. The outcome comes back as SMToggleAnswer.
     */
    @GET(Constants.TOGGLE_RESTAURANT)
    @Headers("Content-Type: application/json")
    void ToggleRestaurant(@Header("restaurant-id") String RestaurantID,  Callback<SMToggleAnswer> cb);


    /**
     * Same shape as ToggleRestaurant, but it is keyed by the product-id header.
     */
    @GET(Constants.TOGGLE_PRODUCT)
    @Headers("Content-Type: application/json")
    void ToggleProduct(@Header("product-id") String ProductID,  Callback<SMToggleAnswer> cb);


    /**
     * Both LOCATION_INFO calls map to SMLocationInfoDetailed. This one sends coordinates plus a
     * RestaurantID header, and the other sends only branch-id.
     */
    @GET(Constants.LOCATION_INFO)
    @Headers("Content-Type: application/json")
    void GetNearestLocationInfo(@Header("latitude") String lat, @Header("longitude") String lng,  @Header("RestaurantID") String RestaurantID, Callback<SMLocationInfoDetailed> cb);

    @GET(Constants.LOCATION_INFO)
    @Headers("Content-Type: application/json")
    void GetLocationInfo(@Header("branch-id") String BranchID, Callback<SMLocationInfoDetailed> cb);



    /**
     * The response is a bare JSON array, so the callback type is an ArrayList rather than a
     * wrapper object.
     */
    @GET(Constants.BANNERS)
    @Headers("Content-Type: application/json")
    void GetBanners(Callback<ArrayList<SMBanner>> cb);

    /**
     * Retrofit 1 leaves out null query values, so a null name or foodTypeId simply drops that
     * filter. Page is a primitive int and is always sent.
     */
    @GET(Constants.ALL_RESTAURANTS)
    @Headers("Content-Type: application/json")
    void GetAllRestaurants(@Query("name") String name, @Query("foodTypeId") Integer foodTypeId, @Query("page") int Page, Callback<SMRestaurantItemAnswer> cb);

    @GET(Constants.FOOD_TYPES)
    @Headers("Content-Type: application/json")
    void GetFoodTypes(Callback<ArrayList<SMFoodType>> cb);


    /**
     * Takes the same optional filters as GetAllRestaurants but no page parameter.
     */
    @GET(Constants.ALL_BRANCHES)
    @Headers("Content-Type: application/json")
    void GetAllBranches(@Query("name") String name, @Query("foodTypeId") Integer foodTypeId, Callback<SMAllBranchesAnswer> cb);


    /**
     * Like GetBanners and GetFoodTypes, this reads a top-level JSON array.
     */
    @GET(Constants.CITIES)
    @Headers("Content-Type: application/json")
    void GetCities(Callback<ArrayList<SMCity>> cb);



}
