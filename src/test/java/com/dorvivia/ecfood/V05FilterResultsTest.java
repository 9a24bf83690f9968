package com.dorvivia.ecfood;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Activities.V05FilterResults;
import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Adapters.V05RestaurantItemListAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLocationInfoOthers;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantItemAnswer;
import com.dorvivia.ecfood.GustappModels.GMRestaurantItem;
import com.dorvivia.ecfood.GustappViews.GVRestaurantItem;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gustappserver.GustappStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The restaurant guide, opened from Recommended's drawer. */
public class V05FilterResultsTest extends AppTest
{
    /** The guide's first page: the server's first ten restaurants. */
    private static final List<String> PAGE_1 = Arrays.asList("Parrilla Don Tulio", "Wok Azul", "Bella Nonna", "Rueda Taco",
            "Verde Vivo", "Pho Saigón", "Dim Sum Dragón", "Curry Masala", "Bao Bao", "Ramen Kenji");

    /** What the app sends to the server, from the guide's start. */
    private Map<String, Object[]> sent;

    /** Opens the guide as a user does: launcher with a stored session, Recommended, the drawer's guide item. */
    private V05FilterResults openGuide(String mail) throws Exception
    {
        newSession(mail, true);
        placeDevice(4.6770, -74.0490);   // Parque 93
        V01Login login = Robolectric.buildActivity(V01Login.class).setup().get();
        V04Recommended recommended = Robolectric.buildActivity(V04Recommended.class, shadowOf(login).getNextStartedActivity()).setup().get();
        recommended.findViewById(R.id.v04_ll_menu_guide).performClick();
        Intent toGuide = shadowOf(recommended).getNextStartedActivity();
        assertEquals(V05FilterResults.class.getName(), toGuide.getComponent().getClassName());
        sent = recordCalls();
        final V05FilterResults guide = Robolectric.buildActivity(V05FilterResults.class, toGuide).setup().get();
        waitFor(() -> guide.findViewById(R.id.v05_pb_loading).getVisibility() == View.GONE && pins(guide).size() > 0);
        return guide;
    }

    /** What the app last sent for a call, without the callback ("" when it was not sent). */
    private String last(String call)
    {
        Object[] args = sent.get(call);
        return args == null ? "" : Arrays.asList(args).subList(0, args.length - 1).toString();
    }

    /** The restaurant names of the list's rows, as the rows show them. */
    private static List<String> rows(ListView list)
    {
        List<String> names = new ArrayList<>();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
            names.add(((TextView) adapter.getWrappedAdapter().getView(i, null, list).findViewById(R.id.gvri_ftv_company_name)).getText().toString());
        return names;
    }

    private static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    private static ClusterManager<SMLocationInfoOthers> clusters(V05FilterResults guide) throws Exception
    {
        return (ClusterManager<SMLocationInfoOthers>) field(guide, "mClusterManager");
    }

    /** The map's pins: a branch name for a single pin, "[names]" for a cluster. */
    @SuppressWarnings("unchecked")
    private static List<String> pins(V05FilterResults guide) throws Exception
    {
        DefaultClusterRenderer<SMLocationInfoOthers> renderer = (DefaultClusterRenderer<SMLocationInfoOthers>) field(guide, "mapRenderer");
        List<String> pins = new ArrayList<>();
        for (Marker m : clusters(guide).getMarkerCollection().getMarkers()) pins.add(m.getSnippet());
        for (Marker m : clusters(guide).getClusterMarkerCollection().getMarkers())
        {
            List<String> names = new ArrayList<>();
            for (SMLocationInfoOthers item : renderer.getCluster(m).getItems()) names.add(item.Name);
            Collections.sort(names);
            pins.add(names.toString());
        }
        Collections.sort(pins);
        return pins;
    }

    /**
     * Waits until every call the app made has its answer, including one it makes a frame later (the
     * spinner can report a selection twice): a late answer would replace a newer list.
     */
    private static void settle() throws Exception
    {
        waitFor(() -> unanswered.get() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> unanswered.get() == 0);
    }

    private static void search(V05FilterResults guide, String text)
    {
        EditText search = (EditText) guide.findViewById(R.id.fet_search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void guideListsSearchesFiltersAndOpensRestaurant() throws Exception
    {
        final V05FilterResults guide = openGuide("v05-guia@prueba.co");
        final ListView list = (ListView) guide.findViewById(R.id.gfrc_lv_list);
        assertEquals(PAGE_1, rows(list));

        // A name search (IME search action) filters the list and the pins.
        search(guide, "wok");
        settle();
        waitFor(() -> pins(guide).equals(Arrays.asList("Wok Azul El Poblado", "Wok Azul Parque 93")) && rows(list).equals(Arrays.asList("Wok Azul")));

        // A food type from the spinner, with the search cleared; "Todos" clears the type again.
        Spinner types = (Spinner) guide.findViewById(R.id.v05_spinner_foods);
        assertEquals("Todos", types.getAdapter().getItem(0));
        assertEquals("Italiana", types.getAdapter().getItem(3));
        ((EditText) guide.findViewById(R.id.fet_search)).setText("");
        types.setSelection(3);
        settle();
        waitFor(() -> pins(guide).equals(Arrays.asList("Bella Nonna Zona G")) && rows(list).equals(Arrays.asList("Bella Nonna")));
        types.setSelection(0);
        waitFor(() -> rows(list).size() == 10 && pins(guide).size() == 18);

        // No result shows the empty view.
        search(guide, "sushi");
        waitFor(() -> rows(list).isEmpty());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.v05_ftv_no_results).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // A row's heart toggles the favourite on the server.
        search(guide, "wok");
        waitFor(() -> rows(list).size() == 1 && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        final TextView likes = (TextView) row.findViewById(R.id.gvri_ftv_company_likes_number);
        final String before = likes.getText().toString();
        row.findViewById(R.id.gvri_ll_like_container).performClick();
        waitFor(() -> !likes.getText().toString().equals(before));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(likes.getText().toString()));
        Result<SMRestaurantItemAnswer> onServer = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetAllRestaurants("wok", null, 1, onServer);
        assertTrue(onServer.await().value.results.get(0).is_favorite);

        // With fewer than 4 results the pane is down: the first tap on a row raises it, the next opens V06.
        list.performItemClick(row, 1, 0);
        assertNull(shadowOf(guide).getNextStartedActivity());
        list.performItemClick(row, 1, 0);
        Intent toRestaurant = shadowOf(guide).getNextStartedActivity();
        assertEquals(V06RestaurantGroups.class.getName(), toRestaurant.getComponent().getClassName());
        assertEquals(2, toRestaurant.getIntExtra("company_id", 0));
    }

    @Test
    public void nearBranchesClusterAndPinOpensItsRestaurantAndBranch() throws Exception
    {
        final V05FilterResults guide = openGuide("v05-map@prueba.co");
        // Camera at the user's position (zoom 14): the two branches 100 m apart are one cluster,
        // every other branch is a pin of its own, Ipiales' near the equator too.
        waitFor(() -> pins(guide).size() == 18);
        assertEquals(Arrays.asList("Açaí Tropical Bello", "Bao Bao San Fernando", "Bella Nonna Zona G", "Curry Masala Granada",
                "Dim Sum Dragón Centro", "Don Tulio Usaquén", "Frutas del Valle Ipiales", "Frutas del Valle Sur", "Granola y Miel Ciudad Jardín",
                "La Huerta Envigado", "Pho Saigón Laureles", "Ramen Kenji Belén", "Rueda Taco Chapinero", "Rueda Taco Chía",
                "Rueda Taco Teusaquillo", "Verde Vivo Cocina", "Wok Azul El Poblado", "[Don Tulio Chicó, Wok Azul Parque 93]"), pins(guide));

        Marker cluster = clusters(guide).getClusterMarkerCollection().getMarkers().iterator().next();
        assertTrue(clusters(guide).onMarkerClick(cluster));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.equals("Entre ellos Parrilla Don Tulio!") || toast.equals("Entre ellos Wok Azul!"));

        Marker poblado = null;
        for (Marker m : clusters(guide).getMarkerCollection().getMarkers())
            if (m.getSnippet().equals("Wok Azul El Poblado")) poblado = m;
        assertEquals("Wok Azul", poblado.getTitle());
        // A pin's tap is left to the map, which shows its info window; a tap on the window opens the restaurant.
        assertFalse(clusters(guide).onMarkerClick(poblado));
        clusters(guide).onInfoWindowClick(poblado);
        Intent toRestaurant = shadowOf(guide).getNextStartedActivity();
        assertEquals(V06RestaurantGroups.class.getName(), toRestaurant.getComponent().getClassName());
        assertEquals(2, toRestaurant.getIntExtra("company_id", 0));
        assertEquals("Wok Azul El Poblado", toRestaurant.getStringExtra("BranchName"));

        // The pin's branch, sent in an Intent, keeps its restaurant.
        SMLocationInfoOthers branch = ((DefaultClusterRenderer<SMLocationInfoOthers>) field(guide, "mapRenderer")).getClusterItem(poblado);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(new Intent().putExtra("branch", branch).getExtras());
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(SMLocationInfoOthers.class.getClassLoader());
        assertEquals(2, ((SMLocationInfoOthers) received.getParcelable("branch")).restaurant_id);
    }

    @Test
    public void aRecycledRowShowsTheRestaurantItIsBoundTo() throws Exception
    {
        newSession("v05-filas@prueba.co", true);
        Result<SMRestaurantItemAnswer> page = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetAllRestaurants(null, null, 1, page);
        final V05RestaurantItemListAdapter restaurants = new V05RestaurantItemListAdapter(page.await().value.results);
        ListView list = recyclingList(R.layout.v05list_item_filter_result, restaurants.getCount(),
                (GVRestaurantItem row, Integer i) -> row.setRestaurantItem((GMRestaurantItem) restaurants.getItem(i)));
        assertEquals("Ramen Kenji", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.gvri_ftv_company_name)).getText().toString());
    }

    @Test
    public void pagingAndFiltersAreSentAsTheScreenKeepsThem() throws Exception
    {
        final V05FilterResults guide = openGuide("v05-pages@prueba.co");
        final ListView list = (ListView) guide.findViewById(R.id.gfrc_lv_list);
        final View footer = guide.findViewById(R.id.load_more_progressBar);
        final Spinner types = (Spinner) guide.findViewById(R.id.v05_spinner_foods);
        assertEquals("[null, null, 1]", last("GetAllRestaurants"));
        assertEquals("[null, null]", last("GetAllBranches"));

        // Pushed to its end, the list asks the next page (page one's search) with the footer
        // spinner and shows it after the first; an empty page adds nothing and stops further loads.
        sent.clear();
        dragToEnd(list);
        assertEquals("[null, null, 2]", last("GetAllRestaurants"));
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        List<String> all = new ArrayList<>(PAGE_1);
        all.addAll(Arrays.asList("Jugos La Huerta", "Granola y Miel", "Açaí Tropical", "Frutas del Valle"));
        assertEquals(all, rows(list));
        dragToEnd(list);
        assertEquals("[null, null, 3]", last("GetAllRestaurants"));
        waitFor(() -> footer.getVisibility() == View.GONE);
        sent.clear();
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        dragToEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        assertEquals(all, rows(list));

        // A food type sends its id to both calls and starts again from page 1; the short list then
        // asks page 2 at once.
        types.setSelection(1);
        waitFor(() -> last("GetAllRestaurants").equals("[null, 1, 2]"));
        settle();
        assertEquals("[null, 1]", last("GetAllBranches"));
        assertEquals(Arrays.asList("Parrilla Don Tulio"), rows(list));

        // A search sends the trimmed name with the type kept; a blank one sends no name.
        search(guide, "  Wok ");
        assertEquals("[Wok, 1, 1]", last("GetAllRestaurants"));
        assertEquals("[Wok, 1]", last("GetAllBranches"));
        waitFor(() -> rows(list).isEmpty());
        search(guide, "   ");
        assertEquals("[null, 1, 1]", last("GetAllRestaurants"));
        waitFor(() -> rows(list).size() == 1);

        // "Todos" drops the type.
        types.setSelection(0);
        waitFor(() -> last("GetAllBranches").equals("[null, null]") && rows(list).size() == 10);
    }

    @Test
    public void leavingBeforeTheMapIsReadyEndsQuietly() throws Exception
    {
        newSession("v05-sale@prueba.co", true);
        recordCalls();
        // Back at once: the map was never obtained, and the answers come after the screen is gone.
        Robolectric.buildActivity(V05FilterResults.class).create().destroy();
        waitFor(() -> unanswered.get() == 0);
    }

    @Test
    public void serverFailureShowsTheErrorView() throws Exception
    {
        final V05FilterResults guide = openGuide("v05-error@prueba.co");
        // The server goes away: the next page fails and the error view replaces the list.
        GustappStubServer gone = GustappStubServer.start(0);
        gone.stop();
        Gustapp.getInstance().Init(gone.url(), RuntimeEnvironment.getApplication());
        ListView list = (ListView) guide.findViewById(R.id.gfrc_lv_list);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> guide.findViewById(R.id.v05_ll_error_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, guide.findViewById(R.id.v05_ll_main_container).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.load_more_progressBar).getVisibility());

        // A new search on the dead server: the loading view gives way to the error view again.
        search(guide, "wok");
        assertEquals(View.VISIBLE, guide.findViewById(R.id.v05_pb_loading).getVisibility());
        waitFor(() -> guide.findViewById(R.id.v05_pb_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.v05_ll_error_container).getVisibility());
    }
}
