/*
 * Robolectric tests for V07RestaurantProducts, the product screen of one menu group. open starts a
 * session and launches the activity with the extras a group row passes: the group id, a company
 * name, location 201 and company 2. It then waits for the products spinner to go. The tests click
 * the thumbnail strip and the like, share and location buttons, checking both the screen text and
 * the started intents. The like state is re-read from the stub server after each toggle. One test
 * binds product rows outside the activity, and another points every picture at a stopped server.
 */
package com.dorvivia.ecfood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V07RestaurantProducts;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProdcutsAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantProduct;
import com.dorvivia.ecfood.GustappModels.GMRestaurantProduct;
import com.dorvivia.ecfood.GustappViews.GVRestaurantProduct;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import gustappserver.GustappStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The products of a menu group, opened from a restaurant's group row. */
public class V07RestaurantProductsTest extends AppTest
{
    /** Opens V07 with the extras V06 puts for a group row. */
    private static V07RestaurantProducts open(String mail, int groupId) throws Exception
    {
        newSession(mail, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V07RestaurantProducts.class);
        // Only the group id varies. The other extras are fixed, and the location test later
        // expects 201 and 2 back.
        intent.putExtra("meugroup_id", groupId);
        intent.putExtra("company_name", "Wok Azul");
        intent.putExtra("location_id", 201);
        intent.putExtra("company_id", 2);
        final V07RestaurantProducts products = Robolectric.buildActivity(V07RestaurantProducts.class, intent).setup().get();
        // open waits on v07_pb_products_loading. The picture-failure test also waits on a second
        // spinner, v07_pb_loading.
        waitFor(() -> products.findViewById(R.id.v07_pb_products_loading).getVisibility() == View.GONE);
        return products;
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecycledRowShowsTheProductItIsBoundTo() throws Exception
    {
        newSession("v07-filas@prueba.co", true);
        Result<SMRestaurantProdcutsAnswer> group = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetProductsByGroup("22", group);
        final List<SMRestaurantProduct> dishes = group.await().value.results;
        // Twelve rows are requested whatever the group size, and i % dishes.size() repeats
        // products. For example, with 2 products, row 5 binds dishes.get(1).
        ListView list = recyclingList(R.layout.v07list_item_product, 12, (GVRestaurantProduct row, Integer i) -> {
            SMRestaurantProduct p = dishes.get(i % dishes.size());
            // Each server product is copied field by field into the view model the row takes.
            row.setProduct(new GMRestaurantProduct(p.id, p.foto, p.nombre, p.descripción, p.id_restaurante, p.foto_de_la_compania, p.is_favorite, p.price, p.likes_number));
        });
        // The last child is a reused row. Waiting for its ImageView to receive a drawable checks
        // that a reused row still gets its picture.
        final ImageView last = (ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.gvrp_civ_product);
        waitFor(() -> last.getDrawable() != null);
    }

    @Test
    public void groupProductsAreShownLikedSharedAndLocated() throws Exception
    {
        final V07RestaurantProducts products = open("v07-productos@prueba.co", 22);
        final View screen = products.getWindow().getDecorView();
        assertEquals("Wok Azul", text(products.getActionBar().getCustomView(), R.id.v04_ftv_action_title));
        LinearLayout strip = (LinearLayout) products.findViewById(R.id.v07_ll_products);
        // The strip holds one thumbnail per product of group 22, and the first product's details
        // are shown on open.
        assertEquals(2, strip.getChildCount());
        assertEquals("Rollitos de tofu", text(screen, R.id.v07_ftv_product_name));

        // Choosing the second thumbnail shows that product.
        strip.getChildAt(1).performClick();
        assertEquals("Gyozas de cerdo", text(screen, R.id.v07_ftv_product_name));
        // The description field carries the description, a newline, then the price line.
        assertEquals("Empanaditas al vapor de cerdo y cebolla con soya.\nPrecio: $16.000", text(screen, R.id.v07_ftv_product_desc));
        // The like count is saved before toggling so that later values can be compared with it.
        final String likes = text(screen, R.id.v07_ftv_product_likes_number);

        // Like toggles the product on the server.
        products.findViewById(R.id.v07_rl_like_container).performClick();
        // The count changes only after the server round trip. The test waits for the text to
        // differ, then expects exactly one more than before.
        waitFor(() -> !text(screen, R.id.v07_ftv_product_likes_number).equals(likes));
        assertEquals(Integer.parseInt(likes) + 1, Integer.parseInt(text(screen, R.id.v07_ftv_product_likes_number)));
        // The server's own list must now mark the product at index 1 as a favourite, matching the
        // thumbnail clicked earlier.
        Result<SMRestaurantProdcutsAnswer> onServer = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetProductsByGroup("22", onServer);
        assertTrue(onServer.await().value.results.get(1).is_favorite);
        // A second click reverses the like: the count returns to the saved value and the server
        // reports the product as no longer a favourite.
        products.findViewById(R.id.v07_rl_like_container).performClick();
        waitFor(() -> text(screen, R.id.v07_ftv_product_likes_number).equals(likes));
        Result<SMRestaurantProdcutsAnswer> again = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetProductsByGroup("22", again);
        assertFalse(again.await().value.results.get(1).is_favorite);

        // Share on Facebook: the SDK's share dialog (the device grants the normal INTERNET permission at install).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Declaring this action unbindable makes Robolectric fail the bind to the advertising-id
        // service when the Facebook SDK attempts it.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        products.findViewById(R.id.v07_ib_share_face).performClick();
        Intent face = shadowOf(products).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", face.getComponent().getClassName());
        // The share parameters sit in the "params" bundle inside the platform method arguments.
        Bundle link = face.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Me encanta Gyozas de cerdo", link.getString("name"));
        assertEquals("Empanaditas al vapor de cerdo y cebolla con soya. de Wok Azul", link.getString("description"));
        // The shared picture is the product's image URL on the stub server.
        assertEquals(server.url() + "/img/prod_gyozas.png", link.getString("picture"));

        // Share on Twitter, once the picture is on disk: the composer gets the text and the picture.
        final File picture = ImageLoader.getInstance().getDiskCache().get(server.url() + "/img/prod_gyozas.png");
        waitFor(picture::exists);
        products.findViewById(R.id.v07_ib_share_twitter).performClick();
        Intent tweet = shadowOf(products).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("Me encanta Gyozas de cerdo en Wok Azul", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(picture), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        // The location button opens this branch's info.
        products.findViewById(R.id.v07_ib_location).performClick();
        Intent toInfo = shadowOf(products).getNextStartedActivity();
        assertEquals(V08LocationInfo.class.getName(), toInfo.getComponent().getClassName());
        assertEquals(201, toInfo.getIntExtra("location_id", 0));
        assertEquals(2, toInfo.getIntExtra("company_id", 0));
        assertTrue(toInfo.getBooleanExtra("IS_FOR_LOCATION", false));
    }

    @Test
    public void productWhosePictureFailsIsStillShown() throws Exception
    {
        // A stub server is started and stopped at once, so its URL points at nothing that is
        // listening.
        GustappStubServer gone = GustappStubServer.start(0);
        gone.stop();
        recordCalls();
        // Every product's picture is rewritten to that dead URL, so every image load fails.
        answerChanges.put("GetProductsByGroup", a -> {
            for (SMRestaurantProduct p : ((SMRestaurantProdcutsAnswer) a).results) p.foto = gone.url() + "/img/" + p.id + ".png";
        });
        final V07RestaurantProducts products = open("v07-sinfoto@prueba.co", 22);
        // The second spinner must still clear, and the content must still show, even though every
        // picture failed.
        waitFor(() -> products.findViewById(R.id.v07_pb_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, products.findViewById(R.id.v07_supl_sliding_layout).getVisibility());
        assertEquals("Rollitos de tofu", text(products.getWindow().getDecorView(), R.id.v07_ftv_product_name));
    }

    @Test
    public void unknownGroupShowsTheErrorView() throws Exception
    {
        // Group 999 is expected to be unknown to the stub server.
        V07RestaurantProducts products = open("v07-error@prueba.co", 999);
        assertEquals(View.VISIBLE, products.findViewById(R.id.v07_ll_error_container).getVisibility());
        assertEquals(View.GONE, products.findViewById(R.id.v07_ll_main_container).getVisibility());
    }
}
