/*
 * Holds the server base addresses and the relative endpoint paths that the GustappServer interface
 * puts into its request annotations. The paths stay as compile-time string constants because Java
 * annotations only accept such constants.
 */
package com.dorvivia.ecfood.Communications;

public final class Constants
{
    /**
     * These are the two base addresses. Each path below is relative and is joined to whichever
     * endpoint the RestAdapter is built with.
     */
    public static final String GUSTAPP_PROD_SERVER_URL          = "https://www.restaurant-guide.example";
    public static final String GUSTAPP_DEV_SERVER_URL           = "https://dev.restaurant-guide.example";

    /**
     * Each path starts with a slash. Some paths serve several calls. LOGIN_USER is used by both
     * login calls. ME_FAVORITE_INGREDIENTS is used with GET, PATCH and POST. LOCATION_INFO is used
     * by two GET calls that send different headers.
     */
    public static final String REGISTER_BY_MAIL                 = "/register";
    public static final String LOGIN_USER                       = "/login";
    public static final String WIZARD_INGREDIENTS               = "/product/ingredients";
    public static final String ME_FAVORITE_INGREDIENTS          = "/me/favorite/ingredients";
    public static final String ABOUT_ME                         = "/me/perfil";
    public static final String MY_RECOMMENDED                   = "/recommended";
    public static final String LOCATIONS_BY_RESTAURANT          = "/locationsbyrestaurant";
    public static final String PRODUCTS_BY_GROUP                = "/productsbygroup";
    public static final String UPDATE_PUSH_TOKEN                = "/me/updatetoken";
    public static final String UPDATE_CITY                      = "/me/setcity";
    public static final String UPDATE_ONLY_NEAR                 = "/me/only-near";
    public static final String TOGGLE_RESTAURANT                = "/togglerestaurant";
    public static final String TOGGLE_PRODUCT                   = "/toggleproduct";
    public static final String RESTORE_USER_PASS                = "/askfornewpass";
    public static final String LOCATION_INFO                    = "/locationinfo";
    public static final String BANNERS                          = "/banners";
    public static final String ALL_RESTAURANTS                  = "/restaurants";
    public static final String FOOD_TYPES                       = "/foodtypeslist";
    public static final String ALL_BRANCHES                     = "/allbranches";
    public static final String CITIES                           = "/citieslist";

}
