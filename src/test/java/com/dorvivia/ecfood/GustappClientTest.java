/*
 * Runs calls of the app's Retrofit client against the in-process stub server that AppTest starts,
 * in account, taste and recommendation, and restaurant and branch checks. Calls expected to
 * succeed go through answer, which waits for the Result and fails on any RetrofitError; calls
 * expected to be refused go through refused, which gives the HTTP status. session() calls depend
 * on the token saved under "GustappToken" by newSession or useToken, while open() calls need none.
 * The server outlives each test, so mails carry System.nanoTime, and the asserted names, ids and
 * counts are the stub's fixed data in its order.
 */
package com.dorvivia.ecfood;

import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.Interfaces.GustappServer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMBanner;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMBranchForMap;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMCity;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMFoodType;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMIngredientsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLoginAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedItem;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantGroupAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantItem;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantItemAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMAllBranchesAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfoDetailed;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProdcutsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProduct;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMToggleAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUser;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfilAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMAskForNewPass;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredientForUpdate;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForLogin;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForRegister;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each of the 24 calls of GustappServer, made through the app's client once GustApp has started. */
public class GustappClientTest extends AppTest
{
    /**
     * Client without session headers, used for register, login, password restore, Facebook login
     * and the wizard ingredients.
     */
    static GustappServer open() { return Gustapp.getInstance().getGustappHeadersLess(); }

    /**
     * Client whose calls answer 401 until a known token is stored in the preferences, as
     * accountCalls shows.
     */
    static GustappServer session() { return Gustapp.getInstance().getGustappWithHeaders(); }

    /** Makes a call and gives the server's answer, failing on an HTTP error. */
    <T> T answer(Consumer<Result<T>> call) throws Exception
    {
        Result<T> result = new Result<>();
        call.accept(result);
        // await runs first, so error is settled when read; on failure the assertion message is the
        // error's text, and on success both message and checked value are null.
        assertNull(result.await().error == null ? null : result.error.getMessage(), result.error);
        return result.value;
    }

    /** Makes a call the server must refuse and gives the HTTP status. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    int refused(Consumer<Result> call) throws Exception
    {
        Result result = new Result();
        call.accept(result);
        // getResponse is read without a check, so the call has to get an HTTP reply; a call that
        // succeeds leaves error null and ends the test with an exception.
        return result.await().error.getResponse().getStatus();
    }

    static void useToken(String token)
    {
        // Switches the token the session client sends from the next call on, with no new login.
        Utils.saveValueInPrefs(RuntimeEnvironment.getApplication(), "GustappToken", token);
    }

    @Test
    public void accountCalls() throws Exception
    {
        // System.nanoTime keeps the mail new on each run, since a mail already registered is
        // refused with 409.
        final String mail = "cliente-" + System.nanoTime() + "@prueba.co";
        SMUser user = answer(r -> open().Register(new SMUserForRegister("Eva", "Ruiz", mail, "clave", "1985-01-02", 'F', "0,0"), r));
        assertEquals(mail, user.mail);
        assertEquals(409, refused(r -> open().Register(new SMUserForRegister("Eva", "", mail, "otra", "1985-01-02", 'F', "0,0"), r)));
        assertEquals(401, refused(r -> open().Login(new SMUserForLogin(mail, "", "mala", ""), r)));
        // goToMeetMe is true here because no tastes are registered yet; tastesAndRecommended sees
        // it false once they are.
        SMLoginAnswer login = answer(r -> open().Login(new SMUserForLogin(mail, "push-1", "clave", "Cali"), r));
        assertTrue(login.goToMeetMe);
        assertEquals(user.id, login.user.id);

        // No token yet, then a bad one, then the session's.
        assertEquals(401, refused(r -> session().GetMyPerfil(r)));
        useToken("desconocido");
        assertEquals(401, refused(r -> session().GetMyPerfil(r)));
        useToken(login.token);
        SMUserPerfilAnswer perfil = answer(r -> session().GetMyPerfil(r));
        assertEquals("Eva Ruiz", perfil.userPerfil.name);
        assertEquals("Cali", perfil.userPerfil.city_name);

        // The stub lists cities in a fixed order with Medellín second; its id, sent as a string,
        // becomes the profile's city_name, while the unknown id 99 gives 404.
        ArrayList<SMCity> cities = answer(r -> session().GetCities(r));
        assertEquals("Medellín", cities.get(1).name);
        answer(r -> session().PatchMyCity(String.valueOf(cities.get(1).id), r));
        assertEquals("Medellín", (this.<SMUserPerfilAnswer>answer(r -> session().GetMyPerfil(r))).userPerfil.city_name);
        assertEquals(404, refused(r -> session().PatchMyCity("99", r)));
        Object push = answer(r -> session().PatchMyPushToken("push-2", r));
        // The answer has no mapped type, so it is read as a map and the echoed push_token is
        // looked up by key.
        assertEquals("push-2", ((Map<?, ?>) push).get("push_token"));
        // surprise_me_only_near starts false, and patching it with the string "true" makes the
        // next recommendation answer report it on.
        assertFalse((this.<SMRecommendedAnswer>answer(r -> session().GetMyRecommended("0", "0", r))).surprise_me_only_near);
        answer(r -> session().PatchMyRecommendedOnlyNear("true", r));
        assertTrue((this.<SMRecommendedAnswer>answer(r -> session().GetMyRecommended("0", "0", r))).surprise_me_only_near);

        // Restoring works for a registered mail and gives 404 for one never registered.
        answer(r -> open().RestorePass(new SMAskForNewPass(mail), r));
        assertEquals(404, refused(r -> open().RestorePass(new SMAskForNewPass("nadie-" + mail), r)));

        // The same Facebook token is the same user in each new session.
        final SMUserForLogin fb = new SMUserForLogin("", "", "", "");
        // Building the Facebook token from the mail keeps it unique per run; two logins with it
        // give the same user, distinct from the mail account, but a new session token each time.
        SMLoginAnswer face = answer(r -> open().LoginByFace("FBToken t" + mail, fb, r));
        SMLoginAnswer again = answer(r -> open().LoginByFace("FBToken t" + mail, fb, r));
        assertEquals(face.user.id, again.user.id);
        assertNotEquals(user.id, face.user.id);
        assertNotEquals(face.token, again.token);
    }

    @Test
    public void tastesAndRecommended() throws Exception
    {
        String mail = "gustos-" + System.nanoTime() + "@prueba.co";
        newSession(mail, false);
        // Each wizard ingredient comes with weight 0; merge adds 1 per ingredient to its
        // categoria's count, and the answer spans three categories.
        SMIngredientsAnswer wizard = answer(r -> open().GetWizardIngredients(r));
        Map<String, Integer> perCategory = new HashMap<>();
        for (SMIngredient i : wizard.results)
        {
            assertEquals(0, i.weight);
            perCategory.merge(i.categoria, 1, Integer::sum);
        }
        assertEquals(3, perCategory.size());

        // Rates ingredient 1 at 3 and 12 at 2; read back in the order 1, 12, 3 this gives 3, 2, 0,
        // since 3 was never rated. The update sets 12 to 0 and 3 to 1, giving 3, 0, 1.
        final ArrayList<SMFavoriteIngredient> likes = new ArrayList<>(Arrays.asList(new SMFavoriteIngredient(1, 3), new SMFavoriteIngredient(12, 2)));
        answer(r -> session().RegisterUserLikes(likes, r));
        assertEquals(Arrays.asList(3, 2, 0), weights(answer(r -> session().GetUserLikes(r)), 1, 12, 3));
        final ArrayList<SMFavoriteIngredientForUpdate> changes = new ArrayList<>(Arrays.asList(new SMFavoriteIngredientForUpdate(12, 0), new SMFavoriteIngredientForUpdate(3, 1)));
        answer(r -> session().UpdateUserLikes(changes, r));
        assertEquals(Arrays.asList(3, 0, 1), weights(answer(r -> session().GetUserLikes(r)), 1, 12, 3));
        // With likes stored, login answers goToMeetMe false, unlike the first login in
        // accountCalls.
        assertFalse((this.<SMLoginAnswer>answer(r -> open().Login(new SMUserForLogin(mail, "", "secreta", ""), r))).goToMeetMe);

        // Ranked by the liked weights (Res 3, Pollo 1); with a position only near restaurants count.
        List<SMRecommendedItem> all = (this.<SMRecommendedAnswer>answer(r -> session().GetMyRecommended("0", "0", r))).results;
        assertEquals(Arrays.asList("Punta de anca", "Churrasco", "Lasaña de res"), names(all).subList(0, 3));
        assertEquals(7, all.size());
        List<SMRecommendedItem> nearChia = (this.<SMRecommendedAnswer>answer(r -> session().GetMyRecommended("4.8610", "-74.0320", r))).results;
        assertEquals(Arrays.asList("Taco de pollo"), names(nearChia));

        // Index 2 is Lasaña de res from the ranking above; toggling adds it to the profile's
        // favorites and marks it is_favorite at the same rank, and a second toggle deletes it.
        SMRecommendedItem lasana = all.get(2);
        assertEquals("add", (this.<SMToggleAnswer>answer(r -> session().ToggleProduct(String.valueOf(lasana.id), r))).action);
        assertEquals(lasana.id, (this.<SMUserPerfilAnswer>answer(r -> session().GetMyPerfil(r))).userPerfil.favorites.get(0).id);
        assertTrue((this.<SMRecommendedAnswer>answer(r -> session().GetMyRecommended("0", "0", r))).results.get(2).is_favorite);
        assertEquals("delete", (this.<SMToggleAnswer>answer(r -> session().ToggleProduct(String.valueOf(lasana.id), r))).action);
        assertTrue((this.<SMUserPerfilAnswer>answer(r -> session().GetMyPerfil(r))).userPerfil.favorites.isEmpty());
        // An unknown product id gives 404 instead of a toggle action.
        assertEquals(404, refused(r -> session().ToggleProduct("9999", r)));
    }

    @Test
    public void restaurantsAndBranches() throws Exception
    {
        newSession("guia-" + System.nanoTime() + "@prueba.co", false);
        // Pages hold ten restaurants: 14 in all give 10 on page 1, 4 on page 2 and none on page 3.
        assertEquals(10, restaurants(null, null, 1).size());
        assertEquals(4, restaurants(null, null, 2).size());
        assertTrue(restaurants(null, null, 3).isEmpty());
        SMRestaurantItem wok = restaurants("wok", null, 1).get(0);
        assertEquals("Wok Azul", wok.nombr_de_la_compania);
        // Food types come in a fixed order; the id of the third, Italiana, filters the restaurants
        // down to Bella Nonna alone.
        ArrayList<SMFoodType> types = answer(r -> session().GetFoodTypes(r));
        assertEquals("Italiana", types.get(2).name);
        assertEquals(Arrays.asList("Bella Nonna"), restaurantNames(restaurants(null, types.get(2).id, 1)));
        // With only the second filter set to 4 three branches come back, and the name filter
        // "nonna" puts branch 301 first.
        List<SMBranchForMap> tacos = (this.<SMAllBranchesAnswer>answer(r -> session().GetAllBranches(null, 4, r))).branches;
        assertEquals(3, tacos.size());
        assertEquals(Integer.valueOf(301), (this.<SMAllBranchesAnswer>answer(r -> session().GetAllBranches("nonna", null, r))).branches.get(0).branch_id);

        // Liking a restaurant answers the new total, one more than the count in its listing, e.g.
        // 7 becomes 8; the listing's is_favorite follows each toggle.
        SMToggleAnswer liked = answer(r -> session().ToggleRestaurant(String.valueOf(wok.id_restaurante), r));
        assertEquals("add", liked.action);
        assertEquals(wok.numero_de_megusta + 1, liked.newLikesNumber);
        assertTrue(restaurants("wok", null, 1).get(0).is_favorite);
        assertEquals("delete", (this.<SMToggleAnswer>answer(r -> session().ToggleRestaurant(String.valueOf(wok.id_restaurante), r))).action);
        assertFalse(restaurants("wok", null, 1).get(0).is_favorite);

        // Don Tulio (company 1) seen from its Usaquén branch: that branch first, groups in their order.
        SMRestaurantGroupAnswer tulio = answer(r -> session().GetGroupsAndLocations("4.6946", "-74.0310", "1", r));
        assertEquals("Parrilla Don Tulio", tulio.restaurant_name);
        // The position given is the Usaquén branch's, so it leads the locations.
        assertEquals("Don Tulio Usaquén", tulio.locations.get(0).Name);
        assertEquals("Acompañamientos", tulio.groups.get(1).nombr_del_grupo);
        // The second group's id fetches that group's products, answered with the group's name and
        // in the stub's order.
        SMRestaurantProdcutsAnswer sides = answer(r -> session().GetProductsByGroup(String.valueOf(tulio.groups.get(1).id_grupo), r));
        assertEquals("Acompañamientos", sides.groupName);
        List<String> sideNames = new ArrayList<>();
        for (SMRestaurantProduct p : sides.results) sideNames.add(p.nombre);
        assertEquals(Arrays.asList("Papa criolla", "Ensalada de la casa"), sideNames);

        // Nearest location within company 1: the Chicó coordinates give Chicó, and 4.70, -74.03,
        // close to Usaquén's 4.6946, -74.0310, give Usaquén.
        assertEquals("Don Tulio Chicó", (this.<SMLocationInfoDetailed>answer(r -> session().GetNearestLocationInfo("4.6768", "-74.0486", "1", r))).Name);
        assertEquals("Don Tulio Usaquén", (this.<SMLocationInfoDetailed>answer(r -> session().GetNearestLocationInfo("4.70", "-74.03", "1", r))).Name);
        SMLocationInfoDetailed chapinero = answer(r -> session().GetLocationInfo("401", r));
        assertEquals("Rueda Taco Chapinero", chapinero.Name);
        assertEquals("Rueda Taco", chapinero.restaurant_name);
        ArrayList<SMBanner> banners = answer(r -> session().GetBanners(r));
        // Banners carry the restaurant ids they point to, 3 then 4 in the stub's order.
        assertEquals(Arrays.asList(3, 4), Arrays.asList(banners.get(0).restaurantId, banners.get(1).restaurantId));

        assertEquals(404, refused(r -> session().GetLocationInfo("999", r)));
        assertEquals(404, refused(r -> session().GetGroupsAndLocations("0", "0", "99", r)));
        assertEquals(404, refused(r -> session().GetProductsByGroup("99", r)));
    }

    /**
     * Page numbers start at 1; a null name or food type applies no filter, as the paging checks
     * show.
     */
    List<SMRestaurantItem> restaurants(final String name, final Integer foodType, final int page) throws Exception
    {
        return (this.<SMRestaurantItemAnswer>answer(r -> session().GetAllRestaurants(name, foodType, page, r))).results;
    }

    static List<String> restaurantNames(List<SMRestaurantItem> items)
    {
        List<String> names = new ArrayList<>();
        for (SMRestaurantItem i : items) names.add(i.nombr_de_la_compania);
        return names;
    }

    /**
     * Weights come in the order of ids, not of the answer; an id missing from the answer adds
     * nothing, so the list is shorter, and an id appearing twice in results adds two.
     */
    static List<Integer> weights(SMIngredientsAnswer likes, int... ids)
    {
        List<Integer> found = new ArrayList<>();
        for (int id : ids)
            for (SMIngredient i : likes.results)
                if (i.id == id) found.add(i.weight);
        return found;
    }

    /**
     * Keeps the ranking order, so subList(0, 3) gives the top three names.
     */
    static List<String> names(List<SMRecommendedItem> items)
    {
        List<String> names = new ArrayList<>();
        for (SMRecommendedItem i : items) names.add(i.nombre);
        return names;
    }
}
