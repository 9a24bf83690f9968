/*
 * Robolectric tests for V08LocationInfo, the branch information screen, reached in two ways. From
 * the restaurant screen's more-info button it gets IS_FOR_LOCATION true and a location id. From a
 * recommendation card it gets the flag false and a company id, and the branch nearest the device
 * is expected. open checks that the intent targets V08 and waits for the loading spinner to go.
 * rows renders each feature row as "icon resource name: text", markers reads the map's markers by
 * reflection, and tapRow clicks a row and returns the intent it started. The tests check pictures,
 * rows, the marker, analytics logging, contact intents, sharing and the error view.
 */
package com.dorvivia.ecfood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.CustomViews.MapTouchable;
import com.dorvivia.ecfood.Fragments.F08LocationInfoPicture;
import com.dorvivia.ecfood.GustappViews.GVGroupsHeaderView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Branch info, opened from a restaurant's "more info" or from a recommendation card. */
public class V08LocationInfoTest extends AppTest
{
        private static V08LocationInfo open(Intent intent) throws Exception
    {
        // The intent is often one captured from another screen, so open fails early if it does not
        // target V08.
        assertEquals(V08LocationInfo.class.getName(), intent.getComponent().getClassName());
        final V08LocationInfo info = Robolectric.buildActivity(V08LocationInfo.class, intent).setup().get();
        waitFor(() -> info.findViewById(R.id.v08_pb_loading).getVisibility() == View.GONE);
        return info;
    }

    private static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The feature rows as "icon resource name: text". */
    private static List<String> rows(V08LocationInfo info)
    {
        ViewGroup container = (ViewGroup) info.findViewById(R.id.v08_ll_features_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View row = container.getChildAt(i);
            // The icon is identified by the resource id its drawable was created from, read
            // through the Robolectric shadow. That id is then turned into an entry name such as
            // mail_icon.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.gvli_iv_item_pic)).getDrawable()).getCreatedFromResId();
            rows.add(info.getResources().getResourceEntryName(icon) + ": " + text(row, R.id.gvli_tv_item_value));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(V08LocationInfo info) throws Exception
    {
        GoogleMap map = ((MapTouchable) info.getSupportFragmentManager().findFragmentById(R.id.v08_fl_locaitons_map)).getMap();
        // Markers are read from a private field named "markers" by reflection. The cast expects
        // that field to hold a List<Marker>.
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(map);
    }

    private static Intent tapRow(V08LocationInfo info, int row)
    {
        ((ViewGroup) info.findViewById(R.id.v08_ll_features_container)).getChildAt(row).findViewById(R.id.gvli_tv_item_value).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void moreInfoOfARestaurantShowsItsBranchWithEveryFeature() throws Exception
    {
        newSession("v08-restaurante@prueba.co", true);
        // The device is placed at 4.6768, -74.0486, the same latitude the branch marker is checked
        // for later.
        placeDevice(4.6768, -74.0486);   // at Don Tulio Chicó
        // Company 1 is opened without BranchName, and its more-info button is expected to pass
        // location 101.
        final V06RestaurantGroups restaurant = Robolectric.buildActivity(V06RestaurantGroups.class,
                new Intent(RuntimeEnvironment.getApplication(), V06RestaurantGroups.class).putExtra("company_id", 1)).setup().get();
        waitFor(() -> restaurant.findViewById(R.id.v06_pb_loading).getVisibility() == View.GONE);
        View more = ((GVGroupsHeaderView) restaurant.findViewById(R.id.gvghv_restaurant_item)).bt_more_info;
        long t = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent toInfo = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(101, toInfo.getIntExtra("location_id", 0));
        assertTrue(toInfo.getBooleanExtra("IS_FOR_LOCATION", false));

        // The log is cleared only now, so the branch event found later comes from V08 and not from
        // V06.
        ShadowLog.clear();
        V08LocationInfo info = open(toInfo);
        assertEquals(View.VISIBLE, info.findViewById(R.id.v08_ll_main_container).getVisibility());
        assertEquals("Parrilla Don Tulio", text(info.getActionBar().getCustomView(), R.id.v04_ftv_action_title));
        assertEquals("Don Tulio Chicó", text(info.getWindow().getDecorView(), R.id.v08_ftv_company_name));
        assertEquals("Calle 93 # 11-20", text(info.getWindow().getDecorView(), R.id.v08_ftv_location_address));
        ViewPager pictures = (ViewPager) info.findViewById(R.id.v08_vp_location_pics);
        assertEquals(3, pictures.getAdapter().getCount());
        // The first page's fragment is instantiated directly, and its ImageView is waited on until
        // the loader fills it.
        final ImageView firstPicture = (ImageView) ((F08LocationInfoPicture) pictures.getAdapter().instantiateItem(pictures, 0)).getView();
        waitFor(() -> firstPicture.getDrawable() != null);   // the server's picture, through the image loader
        // The row order is fixed: description, pets, mail, phone, hours, cards, web. The tapRow
        // indexes 2, 3 and 6 below depend on it.
        assertEquals(Arrays.asList(
                "circulo_blanco: Carnes a la parrilla al carbón desde 1998.",
                "petfriendlylocation: Se admiten mascotas",
                "mail_icon: chico@dontulio.example",
                "phone_icon: 555 1234",
                "time_icon: Lunes a domingo de 12:00 a 22:00",
                "card_icon: Efectivo, Visa, MasterCard, Diners",
                "web_page: http://dontulio.example/chico"), rows(info));
        // Only one marker is placed, for this branch.
        List<Marker> pins = markers(info);
        assertEquals(1, pins.size());
        assertEquals("Don Tulio Chicó", pins.get(0).getTitle());
        assertEquals(4.6768, pins.get(0).getPosition().latitude, 1e-9);
        // Every log line is scanned, and |= keeps sent true once any line carries the
        // branch-displayed event with this branch's label.
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            sent |= item.msg.contains("category ='CATEGORY_BRANCH_DISPLAYED', action='1', label='Don Tulio Chicó'");
        assertTrue("branch event sent", sent);

        // The mail, phone and web rows start the mail chooser, the dialer (7 digits get 031) and the browser.
        Intent mail = tapRow(info, 2);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals(Uri.parse("mailto:"), sendTo.getData());
        assertArrayEquals(new String[]{"chico@dontulio.example"}, sendTo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent dial = tapRow(info, 3);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The seven digits 5551234 are dialled as 0315551234, prefixed with 031.
        assertEquals("tel:0315551234", dial.getData().toString());
        Intent web = tapRow(info, 6);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://dontulio.example/chico", web.getData().toString());
    }

    @Test
    public void recommendationOpensTheNearestBranchAndSharesIt() throws Exception
    {
        newSession("v08-recomendado@prueba.co", true);
        // The device sits at 4.6946, -74.0310, where another branch of the same company is
        // expected to be the nearest.
        placeDevice(4.6946, -74.0310);   // at Don Tulio Usaquén
        V01Login start = Robolectric.buildActivity(V01Login.class).setup().get();
        // V04Recommended is built from the intent that V01Login started under the new session.
        final V04Recommended recommended = Robolectric.buildActivity(V04Recommended.class, shadowOf(start).getNextStartedActivity()).setup().get();
        final ViewPager cards = (ViewPager) recommended.findViewById(R.id.v04_vp_pager_container);
        // The test waits until the pager has an adapter and more than one child, then searches the
        // laid-out cards by company name.
        waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 1);
        View card = null;
        for (int i = 0; i < cards.getChildCount(); i++)
            if (text(cards.getChildAt(i), R.id.gvr_ftv_company_name).equals("Parrilla Don Tulio")) card = cards.getChildAt(i);
        card.findViewById(R.id.gvr_ib_location).performClick();
        Intent toInfo = shadowOf(recommended).getNextStartedActivity();
        assertEquals(1, toInfo.getIntExtra("company_id", 0));
        // The extra must be present and false, not merely absent.
        assertTrue(toInfo.hasExtra("IS_FOR_LOCATION") && !toInfo.getBooleanExtra("IS_FOR_LOCATION", true));

        V08LocationInfo info = open(toInfo);
        assertEquals("Don Tulio Usaquén", text(info.getWindow().getDecorView(), R.id.v08_ftv_company_name));
        assertEquals("Carrera 6 # 119-10", text(info.getWindow().getDecorView(), R.id.v08_ftv_location_address));
        assertEquals(2, ((ViewPager) info.findViewById(R.id.v08_vp_location_pics)).getAdapter().getCount());
        // Five rows: the features the branch lacks are left out rather than shown empty.
        assertEquals(5, rows(info).size());   // no pets, no web page
        assertEquals(4.6946, markers(info).get(0).getPosition().latitude, 1e-9);

        // Facebook: the SDK's share dialog (it checks INTERNET, which a device grants at install).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        info.findViewById(R.id.v08_iv_face).performClick();
        Intent face = shadowOf(info).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", face.getComponent().getClassName());
        Bundle link = face.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Me encanta Parrilla Don Tulio", link.getString("name"));
        // The shared picture is this branch's first picture on the stub server.
        assertEquals(server.url() + "/img/loc_102_fachada.png", link.getString("picture"));
        assertEquals("Carnes a la parrilla al carbón desde 1998.", link.getString("description"));

        // The cache file must exist before the tweet, because the send intent streams it.
        final File picture = ImageLoader.getInstance().getDiskCache().get(server.url() + "/img/loc_102_fachada.png");
        waitFor(picture::exists);   // Twitter: a send intent with the text and the first picture, once cached
        info.findViewById(R.id.v08_iv_tweeter).performClick();
        Intent tweet = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("Estoy en Parrilla Don Tulio ¡Me encanta! #Gustapp", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(picture), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void branchWithoutFeaturesShowsOnlyTheDescriptionAndUnknownBranchShowsTheError() throws Exception
    {
        newSession("v08-reglas@prueba.co", false);
        // Location 301 has only a description and one picture, so a single description row is
        // expected.
        V08LocationInfo bare = open(new Intent(RuntimeEnvironment.getApplication(), V08LocationInfo.class)
                .putExtra("location_id", 301).putExtra("company_id", 3).putExtra("IS_FOR_LOCATION", true));
        assertEquals("Bella Nonna Zona G", text(bare.getWindow().getDecorView(), R.id.v08_ftv_company_name));
        assertEquals(1, ((ViewPager) bare.findViewById(R.id.v08_vp_location_pics)).getAdapter().getCount());
        assertEquals(Collections.singletonList("circulo_blanco: Pizzas de horno de leña y pastas hechas a mano."), rows(bare));

        // Location 999 is expected to be unknown, and no company_id is passed.
        V08LocationInfo unknown = open(new Intent(RuntimeEnvironment.getApplication(), V08LocationInfo.class)
                .putExtra("location_id", 999).putExtra("IS_FOR_LOCATION", true));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.v08_ll_error_container).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.v08_ll_main_container).getVisibility());
        // With nothing loaded, Twitter refuses with a toast and starts nothing.
        unknown.findViewById(R.id.v08_iv_tweeter).performClick();
        assertEquals("Ha ocurrido un problema con Twitter\nInténtalo más tarde", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // Facebook too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        unknown.findViewById(R.id.v08_iv_face).performClick();
        assertEquals("Tenemos un problema con Face!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }
}
