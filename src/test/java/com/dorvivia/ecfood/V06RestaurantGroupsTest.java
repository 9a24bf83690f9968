/*
 * Robolectric tests for the V06RestaurantGroups screen. Most tests start a session, build the
 * activity with the extras the guide would send, and wait for the loading spinner to go. They then
 * read the header, the group list and the map camera, and check which intents the screen starts.
 * The private helpers share this setup: fromGuide builds the intent, open runs the activity, text,
 * groups and map read views, and tapMapAt sends a down/up pair onto the map's overlay. One test
 * skips the activity and binds list tiles to server data through recyclingList.
 */
package com.dorvivia.ecfood;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Activities.V07RestaurantProducts;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.Adapters.V06RestaurantGroupsListAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantGroupAnswer;
import com.dorvivia.ecfood.CustomClasses.ScrollableSupportMapFragment;
import com.dorvivia.ecfood.CustomViews.SlidingUpPanelMapLayout;
import com.dorvivia.ecfood.GustappModels.GMRestaurantGroup;
import com.dorvivia.ecfood.GustappViews.GVGroupsHeaderView;
import com.dorvivia.ecfood.GustappViews.GVRestaurantGroup;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A restaurant's menu groups and branches, opened from the guide. */
public class V06RestaurantGroupsTest extends AppTest
{
    /** Opens V06 with the extras the guide puts, the user standing at Parque 93 (Bogotá). */
    private static V06RestaurantGroups open(String mail, Intent intent) throws Exception
    {
        // The session, the device position and a cleared log must all be in place before the
        // build, because setup() takes the activity through create, start and resume within this
        // one call.
        newSession(mail, true);
        placeDevice(4.6770, -74.0490);   // Parque 93
        ShadowLog.clear();
        final V06RestaurantGroups restaurant = Robolectric.buildActivity(V06RestaurantGroups.class, intent).setup().get();
        // The spinner turning GONE is the condition open waits on. Idling the main looper
        // afterwards runs whatever was posted meanwhile, so the views are settled before the
        // caller asserts.
        waitFor(() -> restaurant.findViewById(R.id.v06_pb_loading).getVisibility() == View.GONE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return restaurant;
    }

    private static Intent fromGuide(int companyId, String branchName)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V06RestaurantGroups.class);
        intent.putExtra("company_id", companyId);
        // A null name leaves "BranchName" absent rather than set to null. The tests use this case
        // to open the screen without a branch.
        if (branchName != null) intent.putExtra("BranchName", branchName);
        return intent;
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> groups(ListView list)
    {
        List<String> names = new ArrayList<>();
        // The adapter is asked for a fresh view at each position with no convertView, so the names
        // cover every group, not only the rows the ListView has laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(list.getAdapter().getView(i, null, list), R.id.gvrg_ftv_group_name));
        return names;
    }

    private static ScrollableSupportMapFragment map(V06RestaurantGroups restaurant)
    {
        // The map fragment is found by its container id. The cast expects a
        // ScrollableSupportMapFragment in that container.
        return (ScrollableSupportMapFragment) restaurant.getSupportFragmentManager().findFragmentById(R.id.v06_fl_map_container);
    }

    /** The user pans the header's map to a point and taps there, on the touch overlay above the map. */
    private static void tapMapAt(V06RestaurantGroups restaurant, LatLng point)
    {
        GoogleMap map = map(restaurant).getMap();
        // Centring the camera on the point at zoom 15 makes the middle of the map view correspond
        // to that point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        View mapView = map(restaurant).mOriginalContentView;
        // The touch lands in the middle of the map's content view, 10 pixels above centre. For
        // example, a 480x800 view gives (240, 390).
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f - 10;
        View overlay = restaurant.findViewById(R.id.gfrc_v_transparentView);
        long t = SystemClock.uptimeMillis();
        // Down and up share one position and are 50 ms apart, which reads as a tap. Idling the
        // looper afterwards lets the screen finish handling it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecycledTileShowsTheGroupItIsBoundTo() throws Exception
    {
        newSession("v06-tiras@prueba.co", true);
        Result<SMRestaurantGroupAnswer> donTulio = new Result<>();
        // Groups for company "1" are fetched straight from the stub server. The two "0" arguments
        // are passed as given, and the answer is read through await().
        Gustapp.getInstance().getGustappWithHeaders().GetGroupsAndLocations("0", "0", "1", donTulio);
        final V06RestaurantGroupsListAdapter groups = new V06RestaurantGroupsListAdapter(donTulio.await().value.groups);
        // recyclingList builds a list of this row layout, and its binder sets each tile to the
        // adapter's group at that position. The assertion then requires the last visible child to
        // show the last group, not a name left from an earlier binding.
        ListView list = recyclingList(R.layout.v06list_item_group, groups.getCount(),
                (GVRestaurantGroup tile, Integer i) -> tile.setGroupItem((GMRestaurantGroup) groups.getItem(i)));
        assertEquals(((GMRestaurantGroup) groups.getItem(groups.getCount() - 1)).nombr_del_grupo,
                text(list.getChildAt(list.getChildCount() - 1), R.id.gvrg_ftv_group_name));
    }

    @Test
    public void restaurantShowsGroupsAndBranchesAndOpensBranchInfoAndProducts() throws Exception
    {
        // Opened from the guide's pin of Wok Azul El Poblado.
        V06RestaurantGroups restaurant = open("v06-sede@prueba.co", fromGuide(2, "Wok Azul El Poblado"));
        View header = restaurant.findViewById(R.id.gvghv_restaurant_item);
        ListView list = (ListView) restaurant.findViewById(R.id.lista);
        // The action bar carries the company name, while the header's name field carries the
        // branch name. The two differ when the screen is opened for a branch.
        assertEquals("Wok Azul", text(restaurant.getActionBar().getCustomView(), R.id.v04_ftv_action_title));
        assertEquals(Arrays.asList("Arroces y fideos", "Entradas"), groups(list));
        assertEquals("Wok Azul El Poblado", text(header, R.id.gvghv_ftv_company_name));
        assertEquals("Carrera 37 # 8A-30", text(header, R.id.gvghv_ftv_company_address));
        // The camera starts on the named branch rather than on the device at 4.6770, -74.0490. The
        // 1e-9 tolerance demands exact coordinates.
        LatLng camera = map(restaurant).getMap().getCameraPosition().target;
        assertEquals(6.2095, camera.latitude, 1e-9);
        assertEquals(-75.5680, camera.longitude, 1e-9);
        boolean sent = false;
        // Every log line is scanned, and |= keeps sent true once any line carries the
        // restaurant-displayed event with action 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            sent |= item.msg.contains("category ='CATEGORY_RESTAURANT_DISPLAYED', action='2'");
        assertTrue("restaurant event sent", sent);

        // A tap on the map uncovers it; a tap on the other branch's marker shows that branch.
        SlidingUpPanelMapLayout panel = (SlidingUpPanelMapLayout) restaurant.findViewById(R.id.v06_supml_slidingLayout);
        // This point lies near the device position set in open. The second tap here is expected to
        // select the other branch.
        LatLng parque93 = new LatLng(4.6772, -74.0495);
        // The first tap only collapses the panel to uncover the map and leaves the header
        // unchanged, so one tap does not both uncover and select.
        tapMapAt(restaurant, parque93);
        assertFalse(panel.isExpanded());
        assertEquals("Wok Azul El Poblado", text(header, R.id.gvghv_ftv_company_name));
        tapMapAt(restaurant, parque93);
        assertEquals("Wok Azul Parque 93", text(header, R.id.gvghv_ftv_company_name));
        assertEquals("Carrera 13 # 93-40", text(header, R.id.gvghv_ftv_company_address));

        // More info opens V08 for the shown branch.
        View more = ((GVGroupsHeaderView) header).bt_more_info;
        // The more-info button gets raw down and up events rather than performClick, so its touch
        // path is what gets exercised.
        long t = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent toInfo = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(V08LocationInfo.class.getName(), toInfo.getComponent().getClassName());
        // location_id 201 is expected to be the branch the header shows after the marker tap, not
        // the one the screen opened with.
        assertEquals(201, toInfo.getIntExtra("location_id", 0));
        assertEquals(2, toInfo.getIntExtra("company_id", 0));
        assertTrue(toInfo.getBooleanExtra("IS_FOR_LOCATION", false));

        // With the map uncovered a group's tap raises the list; the next opens its products.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(panel.isExpanded());
        assertNull(shadowOf(restaurant).getNextStartedActivity());
        // A second click on the same row starts V07 with group 22, the company name, and the ids
        // of the shown branch and its company.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent toProducts = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(V07RestaurantProducts.class.getName(), toProducts.getComponent().getClassName());
        assertEquals(22, toProducts.getIntExtra("meugroup_id", 0));
        assertEquals("Wok Azul", toProducts.getStringExtra("company_name"));
        assertEquals(201, toProducts.getIntExtra("location_id", 0));
        assertEquals(2, toProducts.getIntExtra("company_id", 0));
    }

    @Test
    public void withoutBranchTheNearestIsShownAndBackFirstRaisesTheList() throws Exception
    {
        // Opened from a guide row (no branch): the branch nearest the user is shown.
        V06RestaurantGroups restaurant = open("v06-row@prueba.co", fromGuide(4, null));
        View header = restaurant.findViewById(R.id.gvghv_restaurant_item);
        // With no BranchName, the header shows the branch nearest the device position from open,
        // and the camera latitude 4.6470 is expected to match that branch.
        assertEquals("Rueda Taco Chapinero", text(header, R.id.gvghv_ftv_company_name));
        LatLng camera = map(restaurant).getMap().getCameraPosition().target;
        assertEquals(4.6470, camera.latitude, 1e-9);

        // Back with the map uncovered raises the list; back again leaves.
        tapMapAt(restaurant, camera);
        // This back press is used up by expanding the panel, so the activity is not finishing yet.
        restaurant.onBackPressed();
        assertFalse(restaurant.isFinishing());
        assertTrue(((SlidingUpPanelMapLayout) restaurant.findViewById(R.id.v06_supml_slidingLayout)).isExpanded());
        restaurant.onBackPressed();
        assertTrue(restaurant.isFinishing());
    }

    @Test
    public void groupsLongerThanTheScreenScrollToTheLast() throws Exception
    {
        // Don Tulio's six groups overflow the pane under the header.
        V06RestaurantGroups restaurant = open("v06-groups@prueba.co", fromGuide(1, null));
        ListView list = (ListView) restaurant.findViewById(R.id.lista);
        // Before the drag, position 5 (the sixth group) is below the visible rows.
        assertTrue(list.getLastVisiblePosition() < 5);
        // After dragToEnd the last visible position is 5, and the bottom child shows the sixth
        // group.
        dragToEnd(list);
        assertEquals(5, list.getLastVisiblePosition());
        assertEquals("Vinos", text(list.getChildAt(list.getChildCount() - 1), R.id.gvrg_ftv_group_name));
    }

    @Test
    public void restaurantWithoutBranchesOpensItsGroups() throws Exception
    {
        recordCalls();
        // The hook changes the GetGroupsAndLocations answer before the screen uses it, emptying
        // its locations, so the company has groups but no branch.
        answerChanges.put("GetGroupsAndLocations", a -> ((SMRestaurantGroupAnswer) a).locations.clear());
        V06RestaurantGroups restaurant = open("v06-sinsede@prueba.co", fromGuide(2, null));
        ListView list = (ListView) restaurant.findViewById(R.id.lista);
        assertEquals(Arrays.asList("Arroces y fideos", "Entradas"), groups(list));
        // With no branch the panel starts expanded, so a single group click opens the products,
        // unlike the two-click path in the branch test.
        assertTrue(((SlidingUpPanelMapLayout) restaurant.findViewById(R.id.v06_supml_slidingLayout)).isExpanded());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent toProducts = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(22, toProducts.getIntExtra("meugroup_id", 0));
        // Without a branch, location_id is left out altogether rather than sent as zero.
        assertFalse(toProducts.hasExtra("location_id"));
    }

    @Test
    public void unknownRestaurantShowsTheErrorView() throws Exception
    {
        // Company 99 is expected to be unknown to the stub server, so the error container replaces
        // the main one.
        V06RestaurantGroups restaurant = open("v06-error@prueba.co", fromGuide(99, null));
        assertEquals(View.VISIBLE, restaurant.findViewById(R.id.v06_ll_error_container).getVisibility());
        assertEquals(View.GONE, restaurant.findViewById(R.id.v06_ll_main_container).getVisibility());
        // Back leaves at once from the error view.
        restaurant.onBackPressed();
        assertTrue(restaurant.isFinishing());
    }
}
