/*
 * Robolectric tests for the Recommended screen, reached the way the launcher reaches it: login
 * with a session stored by newSession, then the Intent that login starts. The helpers read the
 * ViewPager's visible card, tap views, and push fake GPS fixes through the shadowed
 * LocationManager. The tests check card content, like round trips against the stub server, the
 * only-near switch with its GPS dialog, and refresh, including a stopped server. Preferences
 * written by one activity instance are read again by a later instance in the same test, such as
 * the help overlay state and RecommendedOnlyNear.
 */
package com.dorvivia.ecfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Activities.V05FilterResults;
import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.Activities.V09UserPerfil;
import com.dorvivia.ecfood.Activities.V10About;
import com.dorvivia.ecfood.Adapters.V04RecommendedPagerAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedItem;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredient;
import com.dorvivia.ecfood.CustomViews.StyleableSwitch;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.GustappViews.GVRecommended;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import gustappserver.GustappStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommended, reached from the app's start with a session whose likes are stored (Res 3, Queso mozzarella 2). */
public class V04RecommendedTest extends AppTest
{
    /**
     * Needs newSession beforehand, because login must start Recommended at once for the class
     * assertion to pass. Recommended is built from that very Intent so its extras are the ones
     * login set, and the method returns only after the first load has settled.
     */
    private static V04Recommended start() throws Exception
    {
        V01Login login = Robolectric.buildActivity(V01Login.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(V04Recommended.class.getName(), next.getComponent().getClassName());
        V04Recommended a = Robolectric.buildActivity(V04Recommended.class, next).setup().get();
        settled(a);
        return a;
    }

    /** Waits for the current load to end, with cards or with the message. */
    private static void settled(final V04Recommended a) throws Exception
    {
        waitFor(() -> a.findViewById(R.id.v04_pb_loading).getVisibility() == View.GONE);
        // Runs the main-thread work the answer posted (adapter set, error view shown) before
        // callers read any views.
        shadowOf(a.getMainLooper()).idle();
    }

    private static int cardCount(V04Recommended a)
    {
        ViewPager pager = (ViewPager) a.findViewById(R.id.v04_vp_pager_container);
        // A hidden pager container counts as no cards even if the adapter still holds pages. After
        // the Medellín refresh this gives 0 whatever the old adapter holds.
        return a.findViewById(R.id.v04_ll_pager_container).getVisibility() == View.VISIBLE ? pager.getAdapter().getCount() : 0;
    }

    /** The card on the pager's current (first) page. */
    private static GVRecommended firstCard(V04Recommended a)
    {
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.v04_vp_pager_container);
        View first = pager.getChildAt(0);
        // Pager children are not kept in page order, so the child with the smallest left edge is
        // chosen. That is the current page while the pager sits on its first page.
        for (int i = 1; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() < first.getLeft()) first = pager.getChildAt(i);
        return (GVRecommended) first;
    }

    private static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static SMRecommendedItem serverItem(String name) throws Exception
    {
        Result<SMRecommendedAnswer> r = new Result<>();
        // Queries the server directly with the session headers and coordinates "0","0", so the
        // result reflects stored state rather than what the card shows.
        Gustapp.getInstance().getGustappWithHeaders().GetMyRecommended("0", "0", r);
        for (SMRecommendedItem i : r.await().value.results) if (i.nombre.equals(name)) return i;
        // No result with that name gives null.
        return null;
    }

    private static String startedClass(V04Recommended a)
    {
        // Each call takes the next Intent from the shadow's queue, so it must be called once per
        // click.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void toggleOnlyNear(V04Recommended a)
    {
        ((View) a.findViewById(R.id.sw_recommended_only_near).getParent()).performClick();
        // The tap goes to the switch's parent view, and the looper is idled so work posted by the
        // switch's listener runs before the caller checks anything.
        shadowOf(a.getMainLooper()).idle();
    }

    private static LocationManager locations()
    {
        // The application's location service, whose shadow the tests use to enable or disable GPS
        // and to push fixes.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double latitude, double longitude)
    {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix is stamped on both the wall clock and the elapsed-realtime clock, so its age
        // reads as just taken whichever clock the screen compares against.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void fromTheStartShowsTheRecommendedCardsAndTheHelpOnce() throws Exception
    {
        newSession("recomendado@prueba.co", true);
        V04Recommended a = start();
        // The stub server ranks six dishes for this session's likes.
        assertEquals(6, cardCount(a));
        GVRecommended card = firstCard(a);
        assertEquals("Lasaña de res", text(card, R.id.gvr_ftv_product_name));   // Res 3 + mozzarella 2
        assertEquals("Bella Nonna", text(card, R.id.gvr_ftv_company_name));
        assertTrue(text(card, R.id.gvr_ftv_product_desc).endsWith("Precio: $34.000"));
        assertEquals("10", text(card, R.id.gvr_ftv_product_likes_number));
        final ImageView picture = (ImageView) card.findViewById(R.id.gvr_iv_product_pic);
        // The picture arrives asynchronously, so the test waits until the ImageView has a
        // drawable.
        waitFor(() -> picture.getDrawable() != null);

        // The help overlay goes away on a tap and does not come back on the next start.
        a.findViewById(R.id.v02_iv_help_pic).performClick();
        // Advances the looper clock 2 s so the overlay's delayed removal runs; afterwards the
        // container is no longer in the hierarchy, so findViewById returns null.
        shadowOf(a.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(a.findViewById(R.id.v04_rl_help_container));
        // A fresh instance built without login's Intent reads the stored help state, and its
        // container stays in the layout but hidden.
        V04Recommended again = Robolectric.buildActivity(V04Recommended.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.v04_rl_help_container).getVisibility());
    }

    @Test
    public void turningTheScreenBeforeTheFirstAnswerStillLoadsTheCards() throws Exception
    {
        newSession("gira@prueba.co", true);
        V01Login login = Robolectric.buildActivity(V01Login.class).setup().get();
        ActivityController<V04Recommended> screen = Robolectric.buildActivity(V04Recommended.class, shadowOf(login).getNextStartedActivity()).setup();
        // The activity is recreated before settling, while the first request is still unanswered,
        // so the new instance must load the six cards on its own.
        screen.recreate();
        settled(screen.get());
        assertEquals(6, cardCount(screen.get()));
    }

    @Test
    public void likingACardTogglesItOnTheServerAndTheCardOpensItsScreens() throws Exception
    {
        newSession("megusta@prueba.co", true);
        V04Recommended a = start();
        final GVRecommended card = firstCard(a);
        card.findViewById(R.id.gvr_rl_like_container).performClick();
        // One tap raises the count from 10 to 11 once the server answers. The second tap brings it
        // back to 10, and each time the server's flag is checked separately.
        waitFor(() -> text(card, R.id.gvr_ftv_product_likes_number).equals("11"));
        assertTrue(serverItem("Lasaña de res").is_favorite);
        card.findViewById(R.id.gvr_rl_like_container).performClick();
        waitFor(() -> text(card, R.id.gvr_ftv_product_likes_number).equals("10"));
        assertFalse(serverItem("Lasaña de res").is_favorite);

        card.findViewById(R.id.gvr_civ_company).performClick();
        Intent restaurant = shadowOf(a).getNextStartedActivity();
        assertEquals(V06RestaurantGroups.class.getName(), restaurant.getComponent().getClassName());
        // Company 3 is Bella Nonna, the same id used in lasagna().
        assertEquals(3, restaurant.getIntExtra("company_id", 0));
        assertTrue(restaurant.getBooleanExtra("IsFromRecommended", false));
        card.findViewById(R.id.gvr_ib_location).performClick();
        Intent branch = shadowOf(a).getNextStartedActivity();
        assertEquals(V08LocationInfo.class.getName(), branch.getComponent().getClassName());
        assertEquals(3, branch.getIntExtra("company_id", 0));
        // The default is true, so a false result proves the extra was actually sent as false.
        assertFalse(branch.getBooleanExtra("IS_FOR_LOCATION", true));

        // The drawer's items.
        a.findViewById(R.id.v04_ll_menu_guide).performClick();
        // Each drawer item is checked right after its click because startedClass consumes the
        // queued Intent.
        assertEquals(V05FilterResults.class.getName(), startedClass(a));
        a.findViewById(R.id.v04_ll_menu_perfil).performClick();
        assertEquals(V09UserPerfil.class.getName(), startedClass(a));
        a.findViewById(R.id.v04_ll_menu_about).performClick();
        assertEquals(V10About.class.getName(), startedClass(a));
    }

    private static GMRecommended lasagna(boolean publicity, String description)
    {
        // A local model matching the first card (id 3201, company 3, price "34000", likes "10").
        // Its last argument marks publicity, which hides the like control.
        return new GMRecommended(3201, null, "Lasaña de res", description, 3, null, "Bella Nonna", false, "34000", "10", false, publicity);
    }

    /** The user's finger drags up over the view, from its bottom. */
    private static void dragUp(View v)
    {
        long t = SystemClock.uptimeMillis();
        // Starts in the middle of the view's width, 5 px above its bottom.
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, x, y - 15 * step, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 150, 0));
    }

    @Test
    public void aCardBoundAgainShowsItsLikesAndItsLongDescriptionScrolls() throws Exception
    {
        newSession("tarjeta@prueba.co", true);
        V04Recommended a = start();
        GVRecommended card = firstCard(a);
        // Rebinding the same card view with a publicity model must hide the like control, and
        // rebinding with a normal one must show it again.
        card.setSuggestedItem(lasagna(true, "Publicidad"), null);
        assertEquals(View.GONE, card.findViewById(R.id.gvr_rl_like_container).getVisibility());
        // Sixty copies of one line give a text far taller than the view, so there is room to
        // scroll.
        card.setSuggestedItem(lasagna(false, new String(new char[60]).replace("\0", "Capas de pasta, res y queso.\n")), null);
        assertEquals(View.VISIBLE, card.findViewById(R.id.gvr_rl_like_container).getVisibility());

        // Lets the rebinding's posted layout work run before the drag.
        shadowOf(a.getMainLooper()).idle();
        TextView description = (TextView) card.findViewById(R.id.gvr_ftv_product_desc);
        dragUp(description);
        assertTrue(description.getScrollY() > 0);
    }

    @Test
    public void theFragmentPagerReportsAnUnlikedCard() throws Exception
    {
        newSession("quitar@prueba.co", true);
        V04Recommended a = start();
        ArrayList<GMRecommended> dishes = new ArrayList<>();
        dishes.add(lasagna(false, "Capas de res"));
        final List<String> removed = new ArrayList<>();
        // A pager adapter of the test's own, holding one unfavourited dish with a listener that
        // records removed names, replaces the activity's adapter.
        V04RecommendedPagerAdapter pages = new V04RecommendedPagerAdapter(a.getSupportFragmentManager());
        pages.setProductRemovedListener(product -> removed.add(product.nombre));
        pages.setElements(dishes);
        ((ViewPager) a.findViewById(R.id.v04_vp_pager_container)).setAdapter(pages);
        shadowOf(a.getMainLooper()).idle();

        final GVRecommended card = firstCard(a);
        card.findViewById(R.id.gvr_rl_like_container).performClick();
        waitFor(() -> text(card, R.id.gvr_ftv_product_likes_number).equals("11"));
        card.findViewById(R.id.gvr_rl_like_container).performClick();
        waitFor(() -> text(card, R.id.gvr_ftv_product_likes_number).equals("10"));
        // Liking reports nothing and unliking reports once, so exactly one name is recorded.
        assertEquals(Arrays.asList("Lasaña de res"), removed);
    }

    @Test
    public void onlyNearSendsThePositionAndShowsOnlyNearOnes() throws Exception
    {
        newSession("cerca@prueba.co", true);
        // GPS is enabled before start so that switching on goes straight to the position request
        // instead of the dialog.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        V04Recommended a = start();
        shadowOf(locations()).simulateLocation(at(4.861, -74.032));   // Chía: only Rueda Taco's branch is near

        toggleOnlyNear(a);
        settled(a);
        // The switch stays on and the reload returns one card.
        assertTrue(((StyleableSwitch) a.findViewById(R.id.sw_recommended_only_near)).getChecked());
        assertEquals(1, cardCount(a));
        assertEquals("Taco vegetariano", text(firstCard(a), R.id.gvr_ftv_product_name));

        // Far from every liked dish (Medellín, the next fix 5 s later): the refresh item reloads and
        // shows the message.
        shadowOf(a.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        shadowOf(locations()).simulateLocation(at(6.2095, -75.568));
        shadowOf(a.getMainLooper()).idle();
        // Refresh reloads with the newest fix; no liked dish is near it, so the empty message
        // replaces the pager.
        shadowOf(a).clickMenuItem(R.id.m04_item_refresh);
        settled(a);
        assertEquals(0, cardCount(a));
        assertEquals("Sin recomendaciones", text(a.findViewById(R.id.v04_ll_error_container), R.id.ftv_error_big));

        toggleOnlyNear(a);
        settled(a);
        assertEquals(6, cardCount(a));
        // Switching off reloads all six cards and stores "false" as a string in preferences.
        assertEquals("false", Utils.getKeyFromPrefs(a, "RecommendedOnlyNear"));
    }

    @Test
    public void theSwitchFollowsATapWhileNoListenerIsSet() throws Exception
    {
        newSession("interruptor@prueba.co", true);
        V04Recommended a = start();
        StyleableSwitch onlyNear = (StyleableSwitch) a.findViewById(R.id.sw_recommended_only_near);
        // With the listener cleared, the tap must still flip the switch itself.
        onlyNear.setOnSwitchPositionChangedListener(null);
        toggleOnlyNear(a);
        assertTrue(onlyNear.getChecked());
    }

    @Test
    public void withGpsOffTheDialogTurnsTheSwitchBackOnNoAndOnReturningWithoutGps() throws Exception
    {
        newSession("singps@prueba.co", true);
        // GPS is off, so switching on asks through the "GPS desactivado" dialog.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        V04Recommended a = start();
        StyleableSwitch onlyNear = (StyleableSwitch) a.findViewById(R.id.sw_recommended_only_near);
        toggleOnlyNear(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS desactivado", shadowOf(dialog).getTitle().toString());
        // "No" turns the switch back off and keeps the six cards already loaded.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(onlyNear.getChecked());
        assertEquals(6, cardCount(a));

        // "Yes" opens the location settings; coming back with the GPS still off turns it back too.
        toggleOnlyNear(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // A cancelled return from settings with GPS still off shows the toast and leaves the
        // switch off.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(a.getMainLooper()).idle();
        assertEquals("El GPS no está activado", ShadowToast.getTextOfLatestToast());
        assertFalse(onlyNear.getChecked());

        // The next start shows the same cards (it used to restore "on" and fail without a position).
        V04Recommended again = Robolectric.buildActivity(V04Recommended.class).setup().get();
        settled(again);
        assertEquals(6, cardCount(again));
    }

    @Test
    public void refreshReloadsTheNewRankingAndAStoppedServerShowsTheNetworkMessage() throws Exception
    {
        newSession("refresca@prueba.co", true);
        V04Recommended a = start();
        ArrayList<SMFavoriteIngredient> likes = new ArrayList<>();
        likes.add(new SMFavoriteIngredient(5, 4));   // only Tofu now: Rollitos de tofu, Bowl de tofu
        Result<Object> rated = new Result<>();
        // New likes are registered on the server and the test waits for the answer, so the refresh
        // that follows must pick up the new ranking.
        Gustapp.getInstance().getGustappWithHeaders().RegisterUserLikes(likes, rated);
        rated.await();
        shadowOf(a).clickMenuItem(R.id.m04_item_refresh);
        // The loading bar shows as soon as refresh is tapped, before any answer.
        assertEquals(View.VISIBLE, a.findViewById(R.id.v04_pb_loading).getVisibility());
        settled(a);
        assertEquals(2, cardCount(a));

        // Stops AppTest's shared stub server so the next refresh fails.
        server.stop();
        try
        {
            shadowOf(a).clickMenuItem(R.id.m04_item_refresh);
            settled(a);
            assertEquals(View.VISIBLE, a.findViewById(R.id.v04_ll_error_container).getVisibility());
            assertEquals("Problemas de conexión", text(a.findViewById(R.id.v04_ll_error_container), R.id.ftv_error_big));
            assertNotNull(a.findViewById(R.id.sw_recommended_only_near));
            // In the error state the only-near switch stays in the layout and can still be tapped.
            assertTrue(a.findViewById(R.id.sw_recommended_only_near).isClickable());
        }
        finally
        {
            // Runs even when an assertion fails: a new stub server is started and its URL is put
            // in the gustapp.server property, restoring the shared field and the property for
            // later tests.
            server = GustappStubServer.start(0);
            System.setProperty("gustapp.server", server.url());
        }
    }
}
