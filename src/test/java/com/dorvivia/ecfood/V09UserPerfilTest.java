/*
 * Drives the profile and About screens through Robolectric against the server API. Each test
 * starts a session for its own mail, can like products through the API first, and launches
 * V01Login so that V04Recommended is built from the intent the launcher starts. The profile is
 * then opened from the drawer. What the screen shows is checked against GetMyPerfil's answer,
 * which is fetched separately. Session failures are provoked by overwriting the stored
 * "GustappToken" and restoring it afterwards.
 */
package com.dorvivia.ecfood;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V02MeetMe;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Activities.V09UserPerfil;
import com.dorvivia.ecfood.Activities.V10About;
import com.dorvivia.ecfood.Adapters.V09UserPerfilFavoritesAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedItem;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMToggleAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfil;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfilAnswer;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorvivia.ecfood.SignInTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile and About, opened from Recommended's drawer; the profile also opens the taste update. */
public class V09UserPerfilTest extends AppTest
{
    /** A new user with likes and the given favourite products, on Recommended after the launcher. */
    private static V04Recommended recommended(String mail, int... favourites) throws Exception
    {
        newSession(mail, true);
        for (int product : favourites)
        {
            // Likes are toggled before any screen is built, so the profile finds them on its first
            // load.
            Result<SMToggleAnswer> liked = new Result<>();
            Gustapp.getInstance().getGustappWithHeaders().ToggleProduct(String.valueOf(product), liked);
            // The toggle must report "add". A product that was already liked would make this fail
            // rather than silently drop the like.
            assertEquals("add", liked.await().value.action);
        }
        // Recommended is built from the launcher's next started intent, so it gets whatever extras
        // the launcher puts on it.
        V01Login start = Robolectric.buildActivity(V01Login.class).setup().get();
        return Robolectric.buildActivity(V04Recommended.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the profile from Recommended's drawer and returns it only after its first load has
     * ended.
     */
    private static V09UserPerfil openProfile(V04Recommended recommended) throws Exception
    {
        recommended.findViewById(R.id.v04_ll_menu_perfil).performClick();
        Intent toProfile = shadowOf(recommended).getNextStartedActivity();
        // Checks that the drawer entry really targets the profile before that activity is built
        // from the same intent.
        assertEquals(V09UserPerfil.class.getName(), toProfile.getComponent().getClassName());
        final V09UserPerfil profile = Robolectric.buildActivity(V09UserPerfil.class, toProfile).setup().get();
        // The loading bar turning GONE is the sign that the profile request has ended; views read
        // before that would still hold no data.
        waitFor(() -> profile.findViewById(R.id.v09_pb_loading).getVisibility() == View.GONE);
        return profile;
    }

    /**
     * Reads the profile straight from the server, bypassing the screen, to prove that a change was
     * stored and not just drawn.
     */
    private static SMUserPerfil serverProfile() throws Exception
    {
        Result<SMUserPerfilAnswer> r = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetMyPerfil(r);
        return r.await().value.userPerfil;
    }

    private static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The product names of the favourites pager's pages, in order. */
    private static List<String> pages(V09UserPerfil profile)
    {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.v09_vp_favorites);
        List<String> names = new ArrayList<>();
        // Each page's name is read from the fragment the adapter holds for that position, so pages
        // are listed in adapter order.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            names.add(text(((V09UserPerfilFavoritesAdapter) pager.getAdapter()).getItem(i).getView(), R.id.gvr_ftv_product_name));
        return names;
    }

    /** Taps "change city", picks the row and confirms; returns the dialog. */
    private static DialogFragment changeCity(V09UserPerfil profile, int row) throws Exception
    {
        profile.findViewById(R.id.v09_b_change_city).performClick();
        // The dialog is added asynchronously, after the cities arrive, so the test waits for its
        // tag before using it.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("UpdateCity") != null);
        // Idling the main looper lets the dialog finish creating its views before they are looked
        // up.
        shadowOf(profile.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("UpdateCity");
        ListView cities = (ListView) dialog.getDialog().findViewById(R.id.v05_lvmh_cities);
        // The OK/Cancel bar stays hidden until a city is picked; this check and the one after
        // picking cover both sides of that rule.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.v09_ll_dialog_buttons_container).getVisibility());
        // The row index is passed as both position and id.
        cities.performItemClick(cities.getChildAt(row), row, row);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.v09_ll_dialog_buttons_container).getVisibility());
        return dialog;
    }

    @Test
    public void profileShowsTheServersUserAndUnlikingAFavouriteDropsItsPage() throws Exception
    {
        // Liking 1101 and then 3201 should give pages in that order, which the names below
        // confirm.
        final V09UserPerfil profile = openProfile(recommended("v09-favoritos@prueba.co", 1101, 3201));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.v09_ll_main_container).getVisibility());
        assertEquals("Ana Prueba", text(profile.getWindow().getDecorView(), R.id.v09_ftv_user_name));
        assertEquals("Bogotá", text(profile.getWindow().getDecorView(), R.id.v09_ftv_city_name));
        assertEquals(Arrays.asList("Punta de anca", "Lasaña de res"), pages(profile));
        waitFor(() -> ((ImageView) profile.findViewById(R.id.v09_civ_user_pic)).getDrawable() != null);

        // The like on the first page is undone: the server drops it and the page goes away.
        ViewPager pager = (ViewPager) profile.findViewById(R.id.v09_vp_favorites);
        ((V09UserPerfilFavoritesAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.gvr_rl_like_container).performClick();
        // The page count drops from 2 to 1 only once the unlike has been answered. The looper is
        // then idled so the pager rebuilds its pages before they are read.
        waitFor(() -> pager.getAdapter().getCount() == 1);
        shadowOf(profile.getMainLooper()).idle();
        assertEquals(Arrays.asList("Lasaña de res"), pages(profile));
        List<SMRecommendedItem> favourites = serverProfile().favorites;
        assertEquals(1, favourites.size());
        // The product left on the server is the second like, 3201, which matches the page left on
        // screen.
        assertEquals(3201, favourites.get(0).id);
    }

    @Test
    public void changingTheCityTwiceUpdatesTheServerAndTheScreen() throws Exception
    {
        final V09UserPerfil profile = openProfile(recommended("v09-ciudad@prueba.co"));
        // The server refuses the first try (the session has expired): the user is told, and OK tries again.
        View ok = changeCity(profile, 1).getDialog().findViewById(R.id.v09_b_dialog_ok);
        // The real token is kept so it can be put back after the forced failure.
        String token = Utils.getKeyFromPrefs(profile, "GustappToken");
        // With a token the server will not accept, the update is refused.
        Utils.saveValueInPrefs(profile, "GustappToken", "caducado");
        ok.performClick();
        awaitToast("Ha ocurrido un error\nInténtalo nuevamente");
        // A refused update leaves the shown city alone, and the dialog stays open, so the same OK
        // button is tapped again.
        assertEquals("Bogotá", text(profile.getWindow().getDecorView(), R.id.v09_ftv_city_name));
        Utils.saveValueInPrefs(profile, "GustappToken", token);
        ok.performClick();
        // Row 1 must yield Medellín. The screen updates only after the server accepts the change.
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.v09_ftv_city_name).equals("Medellín"));
        assertEquals("Has cambiado tu ciudad a Medellín", ShadowToast.getTextOfLatestToast());
        assertEquals("Medellín", serverProfile().city_name);

        // A second change, to row 2, checks that the dialog can be reopened after a success and
        // that the last choice wins.
        changeCity(profile, 2).getDialog().findViewById(R.id.v09_b_dialog_ok).performClick();
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.v09_ftv_city_name).equals("Cali"));
        assertEquals("Cali", serverProfile().city_name);
        shadowOf(profile.getMainLooper()).idle();
        // A successful update dismisses the dialog.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("UpdateCity"));

        // Cancel closes the dialog and changes nothing.
        changeCity(profile, 0).getDialog().findViewById(R.id.v09_b_dialog_cancel).performClick();
        shadowOf(profile.getMainLooper()).idle();
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("UpdateCity"));
        assertEquals("Cali", text(profile.getWindow().getDecorView(), R.id.v09_ftv_city_name));
        assertEquals("Cali", serverProfile().city_name);
    }

    @Test
    public void updateTastesOpensTheWizardOnTheStoredLikes() throws Exception
    {
        V09UserPerfil profile = openProfile(recommended("v09-gustos@prueba.co"));
        profile.findViewById(R.id.v09_b_update_tastes).performClick();
        Intent update = shadowOf(profile).getNextStartedActivity();
        assertEquals(V02MeetMe.class.getName(), update.getComponent().getClassName());
        // The wizard is opened in update mode, which the extra flags and the "Actualizar" label
        // below reflect.
        assertTrue(update.getBooleanExtra("IsForUpdate", false));

        final V02MeetMe wizard = Robolectric.buildActivity(V02MeetMe.class, update).setup().get();
        final ViewPager pager = (ViewPager) wizard.findViewById(R.id.v02_vp_meet_me_pager);
        // The pager is filled only after the stored likes load, so the test waits for a non-empty
        // adapter before touching the action bar.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        shadowOf(wizard.getMainLooper()).idle();
        assertEquals("Actualizar", text(wizard.getActionBar().getCustomView(), R.id.v02_ftv_text_accept));
        wizard.getActionBar().getCustomView().findViewById(R.id.v02_ll_action_done).performClick();
        // Tapping done ends the wizard; the test waits for it to finish.
        waitFor(wizard::isFinishing);
        // After finishing, the wizard leaves this flag as "true" in prefs.
        assertEquals("true", Utils.getKeyFromPrefs(wizard, "ShouldRefreshRecommended"));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception
    {
        V04Recommended recommended = recommended("v10-acerca@prueba.co");
        recommended.findViewById(R.id.v04_ll_menu_about).performClick();
        Intent toAbout = shadowOf(recommended).getNextStartedActivity();
        assertEquals(V10About.class.getName(), toAbout.getComponent().getClassName());
        V10About about = Robolectric.buildActivity(V10About.class, toAbout).setup().get();
        assertEquals("Acerca de", about.getActionBar().getTitle().toString());
        // The version line is read from the About screen's own layout.
        assertEquals("Versión 1.0", text(about.getWindow().getDecorView(), R.id.v10_ftv_version));
    }

    @Test
    public void unknownSessionShowsTheErrorAndCitiesFailureWarns() throws Exception
    {
        final V09UserPerfil profile = openProfile(recommended("v09-errores@prueba.co"));
        // The token is overwritten through the application context after the profile has loaded,
        // so only later requests fail.
        Utils.saveValueInPrefs(RuntimeEnvironment.getApplication(), "GustappToken", "caducado");
        profile.findViewById(R.id.v09_b_change_city).performClick();
        // The cities request fails, so a warning toast is shown and no dialog is added.
        waitFor(() -> "No pudimos cargar las ciudades".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("UpdateCity"));

        // A fresh profile started with a plain intent while the token is still bad fails its first
        // load. It shows the error container instead of the main one and stays open rather than
        // finishing.
        final V09UserPerfil expired = Robolectric.buildActivity(V09UserPerfil.class,
                new Intent(RuntimeEnvironment.getApplication(), V09UserPerfil.class)).setup().get();
        waitFor(() -> expired.findViewById(R.id.v09_pb_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.v09_ll_error_container).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.v09_ll_main_container).getVisibility());
        assertFalse(expired.isFinishing());
    }
}
