package com.dorvivia.ecfood;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.Interfaces.GustappServer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLoginAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUser;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForLogin;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForRegister;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import gustappserver.GustappStubServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the REST server stand-in runs in-process and GustApp is pointed at it
 * through the gustapp.server setting before Robolectric creates the Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected static GustappStubServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = GustappStubServer.start(0);
        System.setProperty("gustapp.server", server.url());
    }

    /**
     * YoYo's animator (nineoldandroids) keeps running animations in static lists and schedules the next
     * frame only when they were empty; Robolectric drops that frame message between tests, so an animation
     * one test leaves running would freeze every later one. Clear them, as Robolectric does for its own.
     */
    @Before
    public void clearAnimations()
    {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Before
    public void clearAnswerChanges()
    {
        answerChanges.clear();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /**
     * Runs the main looper (where Retrofit delivers its callbacks) until the condition holds; the
     * looper's clock moves on with the wait, so delayed work (e.g. the cluster renderer's) runs too.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    /** A Retrofit callback that keeps what the server answered. */
    protected static class Result<T> implements Callback<T>
    {
        public T value;
        public RetrofitError error;
        public boolean done;

        @Override
        public void success(T t, Response response)
        {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError e)
        {
            error = e;
            done = true;
        }

        public Result<T> await() throws Exception
        {
            waitFor(() -> done);
            return this;
        }
    }

    /**
     * Registers a new user and logs it in through the app's client, storing the session as the login
     * page does; with likes, the user has also rated two ingredients (Res 3, Queso mozzarella 2).
     */
    protected static String newSession(String mail, boolean withLikes) throws Exception
    {
        Result<SMUser> registered = new Result<>();
        Gustapp.getInstance().getGustappHeadersLess().Register(
                new SMUserForRegister("Ana", "Prueba", mail, "secreta", "1990-05-04", 'F', null), registered);
        registered.await();
        Result<SMLoginAnswer> login = new Result<>();
        Gustapp.getInstance().getGustappHeadersLess().Login(new SMUserForLogin(mail, "", "secreta", ""), login);
        String token = login.await().value.token;
        Utils.saveValueInPrefs(RuntimeEnvironment.getApplication(), "GustappToken", token);
        if (withLikes)
        {
            ArrayList<SMFavoriteIngredient> likes = new ArrayList<>();
            likes.add(new SMFavoriteIngredient(1, 3));
            likes.add(new SMFavoriteIngredient(12, 2));
            Result<Object> rated = new Result<>();
            Gustapp.getInstance().getGustappWithHeaders().RegisterUserLikes(likes, rated);
            rated.await();
            Utils.saveValueInPrefs(RuntimeEnvironment.getApplication(), "UserLikesRegistered", "true");
        }
        return token;
    }

    /** The device's GPS is on and its last known position is (lat, lon), as the screens read it. */
    protected static void placeDevice(double lat, double lon)
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * The user's finger pushes the list up, stroke after stroke, until its last row is in view: the
     * list scrolls, so it recycles its rows. Each stroke rests before lifting, so no fling follows.
     */
    protected static void dragToEnd(ListView list)
    {
        float x = list.getWidth() / 2f;
        for (int stroke = 0; stroke < 50 && list.getLastVisiblePosition() < list.getCount() - 1; stroke++)
        {
            long t = SystemClock.uptimeMillis();
            int y = list.getHeight() - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (; y > 10; y -= 20) list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * A list of count rows of the layout, as an adapter that reuses the row it is given binds it: the
     * user drags it to its end, so the list binds the rows it detached again.
     */
    @SuppressWarnings("unchecked")
    protected static <V extends View> ListView recyclingList(final int layout, final int count, final BiConsumer<V, Integer> bind)
    {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new BaseAdapter()
        {
            public int getCount() { return count; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View row, ViewGroup parent)
            {
                if (row == null) row = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                bind.accept((V) row, i);
                return row;
            }
        });
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        dragToEnd(list);
        return list;
    }

    /** How many of the calls recorded by recordCalls still wait for their answer to be delivered. */
    protected static final AtomicInteger unanswered = new AtomicInteger();

    /** Changes that recordCalls makes to a call's answer (by method name) before the app gets it. */
    protected static final Map<String, Consumer<Object>> answerChanges = new HashMap<>();

    /**
     * Records what the app sends: wraps both of Gustapp's proxies (GustApp sets them up anew for each
     * test) so that each call is kept as method name -> its arguments (the latest of each) and then made.
     */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object[]> recordCalls() throws Exception
    {
        unanswered.set(0);
        final Map<String, Object[]> sent = new LinkedHashMap<>();
        for (String name : new String[]{"GustappWithHeaders", "GustappHeaderLess"})
        {
            Field field = Gustapp.class.getDeclaredField(name);
            field.setAccessible(true);
            final Object real = field.get(Gustapp.getInstance());
            field.set(Gustapp.getInstance(), Proxy.newProxyInstance(GustappServer.class.getClassLoader(),
                    new Class<?>[]{GustappServer.class}, (proxy, method, args) -> {
                        sent.put(method.getName(), args.clone());
                        final Callback<Object> callback = (Callback<Object>) args[args.length - 1];
                        unanswered.incrementAndGet();
                        args[args.length - 1] = new Callback<Object>()
                        {
                            @Override
                            public void success(Object o, Response response)
                            {
                                unanswered.decrementAndGet();
                                if (answerChanges.containsKey(method.getName())) answerChanges.get(method.getName()).accept(o);
                                callback.success(o, response);
                            }

                            @Override
                            public void failure(RetrofitError error)
                            {
                                unanswered.decrementAndGet();
                                callback.failure(error);
                            }
                        };
                        return method.invoke(real, args);
                    }));
        }
        return sent;
    }
}
