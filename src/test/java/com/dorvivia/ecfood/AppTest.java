package com.dorvivia.ecfood;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import gustappserver.GustappStubServer;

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

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /** Runs the main looper (where Retrofit delivers its callbacks) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
