/*
 * Stand-in for the app's REST server; it is not the real server. A small local server (the JDK's
 * com.sun.net.httpserver with Gson) on 127.0.0.1 that answers every call of
 * com.dorvivia.ecfood.Communications.Interfaces.GustappServer with the paths, verbs, headers and
 * JSON keys of Communications/Constants and the ServerMappings classes. Its answers are computed
 * from the seed data in the class path resource /gustappserver/seed.json and from what the users
 * do while it runs (accounts, tokens, liked ingredients, favourites, city, push token, only-near).
 * Every picture it names is served by itself as a small solid PNG under /img/. Uses no android class.
 */
package gustappserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class GustappStubServer
{
    /** Recommended products with coordinates, and the profile's surprise distance, in km. */
    static final int NEAR_KM = 5;
    static final int PAGE_SIZE = 10;
    static final String ADDED = "add", REMOVED = "delete";  // GeneralConstants.Added / Removed
    static final List<String> PATHS = Arrays.asList("/register", "/login", "/askfornewpass", "/product/ingredients",
            "/me/favorite/ingredients", "/me/perfil", "/recommended", "/locationsbyrestaurant", "/productsbygroup",
            "/me/updatetoken", "/me/setcity", "/me/only-near", "/togglerestaurant", "/toggleproduct", "/locationinfo",
            "/banners", "/restaurants", "/foodtypeslist", "/allbranches", "/citieslist");
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    // Seed model: field names are the keys of seed.json.
    static class FoodType { int id; String name; String pic; }
    static class City { int id; String name; }
    static class Ingredient { int id; String name; String category; String pic; boolean on_wizard; }
    static class Banner { int id; int restaurant_id; String pic; }
    static class Product { int id; String name, description, price, pic; int likes; List<Integer> ingredients; transient Group group; }
    static class Group { int id; String name, pic; int order; List<Product> products; transient Restaurant restaurant; }
    static class Branch
    {
        int id; String name, address; double latitude, longitude;
        String phone, email, web, schedule, opens, closes, payment;
        boolean pet_friendly, booking, delivery; List<String> pictures; transient Restaurant restaurant;
    }
    static class Restaurant
    {
        int id; String name, description, color, pic, web_page; int food_type_id, likes;
        boolean only_delivery, food_truck; List<Branch> branches; List<Group> groups;
    }
    static class Seed { List<FoodType> food_types; List<City> cities; List<Ingredient> ingredients; List<Restaurant> restaurants; List<Banner> banners; }

    static class User
    {
        int id; String firstName = "", lastName = "", email = "", password = "", birthdate, gender, fbToken, pushToken, cityName;
        boolean onlyNear;
        Map<Integer, Integer> likes = new LinkedHashMap<>();   // ingredient id -> weight (> 0)
        Set<Integer> favRestaurants = new HashSet<>(), favProducts = new HashSet<>();
    }

    static class HttpError extends RuntimeException
    {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    private final Seed seed;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();

    private GustappStubServer(int port) throws IOException
    {
        InputStream in = GustappStubServer.class.getResourceAsStream("/gustappserver/seed.json");
        seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        in.close();
        for (Restaurant r : seed.restaurants)
        {
            for (Branch b : r.branches) b.restaurant = r;
            for (Group g : r.groups)
            {
                g.restaurant = r;
                for (Product p : g.products) p.group = g;
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
    }

    public static GustappStubServer start(int port) throws IOException
    {
        GustappStubServer s = new GustappStubServer(port);
        s.server.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException
    {
        GustappStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ------------------------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && ex.getRequestMethod().equals("GET"))
            {
                String name = path.substring(5).replaceAll("\\.png$", "");
                send(ex, 200, "image/png", png(96, 96, colourOf(name)));
                return;
            }
            JsonElement answer;
            synchronized (this) { answer = route(ex.getRequestMethod(), path, ex); }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
        catch (HttpError e)
        {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            send(ex, e.code, "application/json; charset=UTF-8", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
        catch (RuntimeException e)
        {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonElement route(String method, String path, HttpExchange ex)
    {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (!PATHS.contains(path)) throw new HttpError(404, "no such path " + path);
        String call = method + " " + path;
        // The calls the app sends through its header-less proxy, before any session exists.
        switch (call)
        {
            case "POST /register": return register(bodyObject(ex));
            case "POST /login": return login(header(ex, "TokenA"), bodyObject(ex));
            case "POST /askfornewpass": return askForNewPass(bodyObject(ex));
            case "GET /product/ingredients": return ingredients(null);
        }
        String tokenA = header(ex, "TokenA");
        User u = tokenA != null && tokenA.startsWith("Token ") ? sessions.get(tokenA.substring(6).trim()) : null;
        if (u == null) throw new HttpError(401, "missing or unknown session token");
        switch (call)
        {
            case "GET /me/favorite/ingredients": return ingredients(u);
            case "POST /me/favorite/ingredients": return saveLikes(u, bodyArray(ex), "ingredient_id", true);
            case "PATCH /me/favorite/ingredients": return saveLikes(u, bodyArray(ex), "id", false);
            case "GET /me/perfil": return perfil(u);
            case "GET /recommended": return recommended(u, doubleHeader(ex, "latitude"), doubleHeader(ex, "longitude"));
            case "GET /locationsbyrestaurant": return groupsAndLocations(restaurant(intHeader(ex, "company-id")), doubleHeader(ex, "latitude"), doubleHeader(ex, "longitude"));
            case "GET /productsbygroup": return productsByGroup(u, group(intHeader(ex, "menugroup-id")));
            case "PATCH /me/updatetoken": return pushToken(u, header(ex, "push-token"));
            case "PATCH /me/only-near": return onlyNear(u, header(ex, "active"));
            case "PATCH /me/setcity": return setCity(u, city(intHeader(ex, "CityID")));
            case "GET /togglerestaurant": return toggleRestaurant(u, restaurant(intHeader(ex, "restaurant-id")));
            case "GET /toggleproduct": return toggleProduct(u, product(intHeader(ex, "product-id")));
            case "GET /locationinfo":
                // GetLocationInfo sends branch-id; GetNearestLocationInfo sends coordinates and RestaurantID.
                if (header(ex, "branch-id") != null) return detailed(branch(intHeader(ex, "branch-id")));
                return detailed(nearest(restaurant(intHeader(ex, "RestaurantID")), doubleHeader(ex, "latitude"), doubleHeader(ex, "longitude")));
            case "GET /banners": return banners();
            case "GET /restaurants": return restaurants(u, ex);
            case "GET /foodtypeslist": return foodTypes();
            case "GET /allbranches": return allBranches(ex);
            case "GET /citieslist": return cities();
        }
        throw new HttpError(405, method + " not allowed on " + path);
    }

    private static String header(HttpExchange ex, String name) { return ex.getRequestHeaders().getFirst(name); }

    private static int intHeader(HttpExchange ex, String name) { return toInt(header(ex, name), name); }

    private static Double doubleHeader(HttpExchange ex, String name)
    {
        String v = header(ex, name);
        if (v == null) return null;
        try { return Double.valueOf(v.trim()); }
        catch (NumberFormatException e) { throw new HttpError(400, name + " is not a number: " + v); }
    }

    private static int toInt(String v, String name)
    {
        if (v == null) throw new HttpError(400, "missing " + name);
        try { return Integer.parseInt(v.trim()); }
        catch (NumberFormatException e) { throw new HttpError(400, name + " is not an integer: " + v); }
    }

    private static Map<String, String> query(HttpExchange ex)
    {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static JsonElement body(HttpExchange ex)
    {
        try
        {
            InputStream in = ex.getRequestBody();
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JsonParser().parse(text);
        }
        catch (IOException | RuntimeException e)
        {
            throw new HttpError(400, "unreadable JSON body");
        }
    }

    private static JsonObject bodyObject(HttpExchange ex)
    {
        JsonElement b = body(ex);
        if (!b.isJsonObject()) throw new HttpError(400, "a JSON object was expected");
        return b.getAsJsonObject();
    }

    private static JsonArray bodyArray(HttpExchange ex)
    {
        JsonElement b = body(ex);
        if (!b.isJsonArray()) throw new HttpError(400, "a JSON array was expected");
        return b.getAsJsonArray();
    }

    private static String str(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    private String img(String name) { return url() + "/img/" + name + ".png"; }

    // ------------------------------------------------------------------------------------ lookups

    private Restaurant restaurant(int id)
    {
        for (Restaurant r : seed.restaurants) if (r.id == id) return r;
        throw new HttpError(404, "unknown restaurant " + id);
    }

    private Group group(int id)
    {
        for (Restaurant r : seed.restaurants) for (Group g : r.groups) if (g.id == id) return g;
        throw new HttpError(404, "unknown menu group " + id);
    }

    private List<Product> allProducts()
    {
        List<Product> all = new ArrayList<>();
        for (Restaurant r : seed.restaurants) for (Group g : r.groups) all.addAll(g.products);
        return all;
    }

    private Product product(int id)
    {
        for (Product p : allProducts()) if (p.id == id) return p;
        throw new HttpError(404, "unknown product " + id);
    }

    private Branch branch(int id)
    {
        for (Restaurant r : seed.restaurants) for (Branch b : r.branches) if (b.id == id) return b;
        throw new HttpError(404, "unknown branch " + id);
    }

    private City city(int id)
    {
        for (City c : seed.cities) if (c.id == id) return c;
        throw new HttpError(404, "unknown city " + id);
    }

    private FoodType foodType(int id)
    {
        for (FoodType f : seed.food_types) if (f.id == id) return f;
        throw new HttpError(404, "unknown food type " + id);
    }

    private Ingredient ingredient(int id)
    {
        for (Ingredient i : seed.ingredients) if (i.id == id) return i;
        throw new HttpError(404, "unknown ingredient " + id);
    }

    private User userByMail(String mail)
    {
        for (User u : users) if (!mail.isEmpty() && u.email.equalsIgnoreCase(mail)) return u;
        return null;
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Coordinates count as given unless missing or both 0 (what V04 sends with only-near off). */
    private static boolean hasPosition(Double lat, Double lon) { return lat != null && lon != null && (lat != 0 || lon != 0); }

    private static List<Branch> byDistance(List<Branch> branches, final double lat, final double lon)
    {
        List<Branch> sorted = new ArrayList<>(branches);
        Collections.sort(sorted, new Comparator<Branch>()
        {
            @Override
            public int compare(Branch a, Branch b) { return Double.compare(km(lat, lon, a.latitude, a.longitude), km(lat, lon, b.latitude, b.longitude)); }
        });
        return sorted;
    }

    private Branch nearest(Restaurant r, Double lat, Double lon)
    {
        if (lat == null || lon == null) throw new HttpError(400, "missing latitude or longitude");
        return byDistance(r.branches, lat, lon).get(0);
    }

    private int likes(Restaurant r)
    {
        int n = r.likes;
        for (User u : users) if (u.favRestaurants.contains(r.id)) n++;
        return n;
    }

    private int likes(Product p)
    {
        int n = p.likes;
        for (User u : users) if (u.favProducts.contains(p.id)) n++;
        return n;
    }

    private static String fold(String s)
    {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Restaurants whose name contains the name query parameter and whose food type is foodTypeId, each when given. */
    private List<Restaurant> filtered(Map<String, String> q)
    {
        String name = q.get("name") == null ? "" : fold(q.get("name").trim());
        Integer type = q.get("foodTypeId") == null ? null : foodType(toInt(q.get("foodTypeId"), "foodTypeId")).id;
        List<Restaurant> list = new ArrayList<>();
        for (Restaurant r : seed.restaurants)
            if (fold(r.name).contains(name) && (type == null || r.food_type_id == type)) list.add(r);
        return list;
    }

    // ------------------------------------------------------------------------------------ answers

    private JsonObject userJson(User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        return o;
    }

    private User newUser()
    {
        User u = new User();
        u.id = users.size() + 1;
        u.cityName = seed.cities.get(0).name;
        users.add(u);
        return u;
    }

    private JsonElement register(JsonObject b)
    {
        String mail = str(b, "email");
        if (mail.isEmpty() || str(b, "password").isEmpty()) throw new HttpError(400, "email and password are required");
        if (userByMail(mail) != null) throw new HttpError(409, "email already registered");
        User u = newUser();
        u.email = mail;
        u.password = str(b, "password");
        u.firstName = str(b, "first_name");
        u.lastName = str(b, "last_name");
        u.birthdate = str(b, "birthdate");
        u.gender = str(b, "gender");
        return userJson(u);
    }

    private JsonElement login(String tokenA, JsonObject b)
    {
        User u;
        if (tokenA != null && tokenA.startsWith("FBToken "))
        {
            String fb = tokenA.substring(8).trim();
            if (fb.isEmpty()) throw new HttpError(401, "empty Facebook token");
            u = null;
            for (User each : users) if (fb.equals(each.fbToken)) u = each;
            if (u == null)
            {
                u = newUser();
                u.fbToken = fb;
                u.firstName = "Usuario de Facebook";
            }
        }
        else
        {
            u = userByMail(str(b, "email"));
            if (u == null || !u.password.equals(str(b, "password"))) throw new HttpError(401, "wrong email or password");
        }
        if (!str(b, "push_token").isEmpty()) u.pushToken = str(b, "push_token");
        if (!str(b, "CityName").isEmpty()) u.cityName = str(b, "CityName");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        JsonObject o = new JsonObject();
        o.add("user", userJson(u));
        o.addProperty("goToMeetMe", u.likes.isEmpty());
        o.addProperty("token", token);
        return o;
    }

    private JsonElement askForNewPass(JsonObject b)
    {
        if (userByMail(str(b, "email")) == null) throw new HttpError(404, "unknown email");
        JsonObject o = new JsonObject();
        o.addProperty("message", "Enviamos a " + str(b, "email") + " las instrucciones para restablecer tu contraseña");
        return o;
    }

    /** The wizard's ingredients grouped by category, each with the user's weight (0 without a user or like). */
    private JsonElement ingredients(User u)
    {
        List<String> categories = new ArrayList<>();
        for (Ingredient i : seed.ingredients) if (!categories.contains(i.category)) categories.add(i.category);
        JsonArray results = new JsonArray();
        for (String category : categories)
            for (Ingredient i : seed.ingredients)
                if (i.on_wizard && i.category.equals(category))
                {
                    JsonObject o = new JsonObject();
                    o.addProperty("weight", u != null && u.likes.containsKey(i.id) ? u.likes.get(i.id) : 0);
                    o.addProperty("id", i.id);
                    o.addProperty("name", i.name);
                    o.addProperty("category", i.category);
                    o.addProperty("picture_url", img(i.pic));
                    o.addProperty("on_wizard", true);
                    results.add(o);
                }
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    /** POST replaces all likes (key ingredient_id); PATCH changes the given ones (key id). Weight 0 drops a like. */
    private JsonElement saveLikes(User u, JsonArray likes, String idKey, boolean replace)
    {
        Map<Integer, Integer> given = new LinkedHashMap<>();
        for (JsonElement e : likes)
        {
            if (!e.isJsonObject()) throw new HttpError(400, "each like must be an object");
            JsonObject o = e.getAsJsonObject();
            given.put(ingredient(toInt(str(o, idKey), idKey)).id, toInt(str(o, "weight"), "weight"));
        }
        if (replace) u.likes.clear();
        for (Map.Entry<Integer, Integer> e : given.entrySet())
        {
            if (e.getValue() > 0) u.likes.put(e.getKey(), e.getValue());
            else u.likes.remove(e.getKey());
        }
        return ingredients(u);
    }

    /** SMRecommendedItem. */
    private JsonObject recommendedItem(User u, Product p)
    {
        Restaurant r = p.group.restaurant;
        JsonObject o = new JsonObject();
        o.addProperty("product_id", p.id);
        o.addProperty("product_pic", img(p.pic));
        o.addProperty("product_name", p.name);
        o.addProperty("product_desc", p.description);
        o.addProperty("restaurant_id", r.id);
        o.addProperty("restaurant_pic", img(r.pic));
        o.addProperty("restaurant_name", r.name);
        o.addProperty("is_favorite_product", u.favProducts.contains(p.id));
        o.addProperty("product_price", p.price);
        o.addProperty("product_likes_number", String.valueOf(likes(p)));
        o.addProperty("restaurant_only_delivery", r.only_delivery);
        o.addProperty("is_publicity", false);
        return o;
    }

    private JsonElement perfil(User u)
    {
        JsonArray favorites = new JsonArray();
        for (Product p : allProducts()) if (u.favProducts.contains(p.id)) favorites.add(recommendedItem(u, p));
        JsonObject perfil = new JsonObject();
        perfil.addProperty("user_name", (u.firstName + " " + u.lastName).trim());
        perfil.addProperty("user_pic", img("user_" + u.id));
        perfil.add("favorites", favorites);
        perfil.addProperty("user_city_name", u.cityName);
        perfil.addProperty("surprise_distance", NEAR_KM);
        JsonObject o = new JsonObject();
        o.add("UserPerfil", perfil);
        return o;
    }

    /** Products ranked by the summed weights of the user's liked ingredients in them; with a position, only near ones. */
    private JsonElement recommended(final User u, Double lat, Double lon)
    {
        final Map<Product, Integer> scores = new HashMap<>();
        List<Product> ranked = new ArrayList<>();
        for (Product p : allProducts())
        {
            int score = 0;
            for (int ing : p.ingredients) if (u.likes.containsKey(ing)) score += u.likes.get(ing);
            if (score == 0) continue;
            if (hasPosition(lat, lon))
            {
                Branch near = nearest(p.group.restaurant, lat, lon);
                if (km(lat, lon, near.latitude, near.longitude) > NEAR_KM) continue;
            }
            scores.put(p, score);
            ranked.add(p);
        }
        Collections.sort(ranked, new Comparator<Product>()
        {
            @Override
            public int compare(Product a, Product b) { return scores.get(b) - scores.get(a); }
        });
        JsonArray products = new JsonArray();
        for (Product p : ranked) products.add(recommendedItem(u, p));
        JsonObject o = new JsonObject();
        o.add("Products", products);
        o.addProperty("surprise_me_only_near", u.onlyNear);
        return o;
    }

    /** SMLocationInfo. */
    private JsonObject locationInfo(Branch b)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("payment_methods", b.payment);
        o.addProperty("restaurant_id", b.restaurant.id);
        for (String day : DAYS)
        {
            o.addProperty(day + "_start_time", b.opens);
            o.addProperty(day + "_end_time", b.closes);
        }
        o.addProperty("name", b.name);
        o.addProperty("email", b.email);
        o.addProperty("phone", b.phone);
        o.addProperty("address", b.address);
        o.addProperty("picture_url", pictures(b));
        o.addProperty("latitude", b.latitude);
        o.addProperty("longitude", b.longitude);
        o.addProperty("Schedule", b.schedule);
        o.addProperty("PaymentMethods", b.payment);
        o.addProperty("webPage", b.web);
        o.addProperty("booking", b.booking);
        o.addProperty("delivery", b.delivery);
        return o;
    }

    /** The branch's picture URLs, separated by spaces. */
    private String pictures(Branch b)
    {
        StringBuilder s = new StringBuilder();
        for (String pic : b.pictures) s.append(s.length() > 0 ? " " : "").append(img(pic));
        return s.toString();
    }

    private JsonElement groupsAndLocations(Restaurant r, Double lat, Double lon)
    {
        List<Group> groups = new ArrayList<>(r.groups);
        Collections.sort(groups, new Comparator<Group>()
        {
            @Override
            public int compare(Group a, Group b) { return a.order - b.order; }
        });
        JsonArray groupArray = new JsonArray();
        for (Group g : groups)
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("picture_url", img(g.pic));
            o.addProperty("name", g.name);
            o.addProperty("order_group", g.order);
            groupArray.add(o);
        }
        JsonArray branches = new JsonArray();
        for (Branch b : hasPosition(lat, lon) ? byDistance(r.branches, lat, lon) : r.branches) branches.add(locationInfo(b));
        JsonObject o = new JsonObject();
        o.add("restaurant_menu_group", groupArray);
        o.add("restaurant_branch", branches);
        o.addProperty("restaurant_name", r.name);
        o.addProperty("description", r.description);
        o.addProperty("color_background", r.color);
        o.addProperty("restaurant_pic", img(r.pic));
        o.addProperty("restaurant_likes_number", likes(r));
        o.addProperty("web_page", r.web_page);
        return o;
    }

    private JsonElement productsByGroup(User u, Group g)
    {
        JsonArray products = new JsonArray();
        for (Product p : g.products)
        {
            JsonObject o = new JsonObject();
            o.addProperty("product_id", p.id);
            o.addProperty("product_pic", img(p.pic));
            o.addProperty("product_name", p.name);
            o.addProperty("product_desc", p.description);
            o.addProperty("id_restaurante", g.restaurant.id);
            o.addProperty("foto_de_la_compania", img(g.restaurant.pic));
            o.addProperty("is_favorite_product", u.favProducts.contains(p.id));
            o.addProperty("product_price", p.price);
            o.addProperty("product_likes_number", String.valueOf(likes(p)));
            products.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("products", products);
        o.addProperty("groupName", g.name);
        o.addProperty("restaurant_id", g.restaurant.id);
        return o;
    }

    private JsonElement pushToken(User u, String token)
    {
        if (token == null || token.trim().isEmpty()) throw new HttpError(400, "missing push-token");
        u.pushToken = token.trim();
        JsonObject o = new JsonObject();
        o.addProperty("push_token", u.pushToken);
        return o;
    }

    private JsonElement onlyNear(User u, String active)
    {
        if (!"true".equalsIgnoreCase(active) && !"false".equalsIgnoreCase(active)) throw new HttpError(400, "active must be true or false");
        u.onlyNear = Boolean.parseBoolean(active);
        JsonObject o = new JsonObject();
        o.addProperty("surprise_me_only_near", u.onlyNear);
        return o;
    }

    private JsonElement setCity(User u, City c)
    {
        u.cityName = c.name;
        JsonObject o = new JsonObject();
        o.addProperty("user_city_name", u.cityName);
        return o;
    }

    private static JsonElement toggleAnswer(boolean added, int likes)
    {
        JsonObject o = new JsonObject();
        o.addProperty("action", added ? ADDED : REMOVED);
        o.addProperty("newLikesNumber", likes);
        return o;
    }

    private JsonElement toggleRestaurant(User u, Restaurant r)
    {
        boolean added = u.favRestaurants.add(r.id);
        if (!added) u.favRestaurants.remove(r.id);
        return toggleAnswer(added, likes(r));
    }

    private JsonElement toggleProduct(User u, Product p)
    {
        boolean added = u.favProducts.add(p.id);
        if (!added) u.favProducts.remove(p.id);
        return toggleAnswer(added, likes(p));
    }

    /** SMLocationInfoDetailed. */
    private JsonElement detailed(Branch b)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("restaurant_id", b.restaurant.id);
        for (String day : DAYS)
        {
            o.addProperty(day + "_start_time", b.opens);
            o.addProperty(day + "_end_time", b.closes);
        }
        o.addProperty("is_pet_friendly", b.pet_friendly);
        o.addProperty("location_name", b.name);
        o.addProperty("location_email", b.email);
        o.addProperty("location_phone", b.phone);
        o.addProperty("location_address", b.address);
        o.addProperty("location_pic", pictures(b));
        o.addProperty("location_lat", b.latitude);
        o.addProperty("location_long", b.longitude);
        o.addProperty("location_schedule", b.schedule);
        o.addProperty("location_paid", b.payment);
        o.addProperty("restaurant_name", b.restaurant.name);
        o.addProperty("restaurant_pic", img(b.restaurant.pic));
        o.addProperty("location_url", b.web);
        o.addProperty("restaurant_desc", b.restaurant.description);
        return o;
    }

    private JsonElement banners()
    {
        JsonArray list = new JsonArray();
        for (Banner b : seed.banners)
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("restaurant_id", b.restaurant_id);
            o.addProperty("banner_pic", img(b.pic));
            list.add(o);
        }
        return list;
    }

    /** One page (1-based, PAGE_SIZE each) of the filtered restaurants, as SMRestaurantItem. */
    private JsonElement restaurants(User u, HttpExchange ex)
    {
        Map<String, String> q = query(ex);
        List<Restaurant> list = filtered(q);
        int page = Math.max(1, q.get("page") == null ? 1 : toInt(q.get("page"), "page"));
        JsonArray items = new JsonArray();
        for (Restaurant r : list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE)))
        {
            boolean pet = false;
            for (Branch b : r.branches) pet |= b.pet_friendly;
            FoodType type = foodType(r.food_type_id);
            JsonObject o = new JsonObject();
            o.addProperty("restaurant_id", r.id);
            o.addProperty("restaurant_pic", img(r.pic));
            o.addProperty("restaurant_name", r.name);
            o.addProperty("is_favorite_restaurant", u.favRestaurants.contains(r.id));
            o.addProperty("restaurant_likes_number", likes(r));
            o.addProperty("is_pet_friendly", pet);
            o.addProperty("restaurant_only_delivery", r.only_delivery);
            o.addProperty("restaurant_food_type", type.name);
            o.addProperty("food_type_pic", img(type.pic));
            o.addProperty("is_food_truck", r.food_truck);
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("restaurants", items);
        return o;
    }

    private JsonElement foodTypes()
    {
        JsonArray list = new JsonArray();
        for (FoodType f : seed.food_types)
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("name", f.name);
            list.add(o);
        }
        return list;
    }

    /** Every branch of the filtered restaurants, as SMBranchForMap. */
    private JsonElement allBranches(HttpExchange ex)
    {
        JsonArray list = new JsonArray();
        for (Restaurant r : filtered(query(ex)))
            for (Branch b : r.branches)
            {
                JsonObject o = new JsonObject();
                o.addProperty("restaurant_id", r.id);
                o.addProperty("restaurant_name", r.name);
                o.addProperty("restaurant_pic", img(r.pic));
                o.addProperty("branch_id", b.id);
                o.addProperty("branch_name", b.name);
                o.addProperty("branch_address", b.address);
                o.addProperty("branch_latitude", b.latitude);
                o.addProperty("branch_longitude", b.longitude);
                list.add(o);
            }
        JsonObject o = new JsonObject();
        o.add("branches", list);
        return o;
    }

    /** The seed's cities as they are: SMCity's fields are a City's. */
    private JsonElement cities()
    {
        return gson.toJsonTree(seed.cities);
    }

    // ------------------------------------------------------------------------------------ pictures

    /** A colour from the picture's name, kept in a middle range so that text stays readable on it. */
    static int colourOf(String name)
    {
        int h = name.hashCode() * 0x9E3779B1;
        return ((64 + ((h >>> 16) & 0xFF) % 160) << 16) | ((64 + ((h >>> 8) & 0xFF) % 160) << 8) | (64 + (h & 0xFF) % 160);
    }

    /** A width x height PNG (8-bit RGB) filled with one colour. */
    static byte[] png(int width, int height, int rgb)
    {
        try
        {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < height; y++)
            {
                deflater.write(0);  // filter: none
                for (int x = 0; x < width; x++)
                {
                    deflater.write(rgb >> 16);
                    deflater.write(rgb >> 8);
                    deflater.write(rgb);
                }
            }
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(width);
            ihdr.writeInt(height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});  // depth 8, RGB, deflate, no filter, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(data, "IHDR", header.toByteArray());
            chunk(data, "IDAT", pixels.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
    {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
