/*
 * Lazily creates one shared object that holds two Retrofit service proxies for GustappServer, both
 * built by Init against the same endpoint. The header-less proxy sends requests as declared. The
 * other one adds a TokenA header to every request and runs through an OkHttp client that patches
 * up body-less PATCH requests. Init must run before either getter is used, because both proxies
 * stay null until then. Calling Init again replaces both proxies.
 */
package com.dorvivia.ecfood.Communications;

import android.content.Context;

import java.io.IOException;

import com.dorvivia.ecfood.Communications.Interfaces.GustappServer;
import com.dorvivia.ecfood.GustApp;
import com.dorvivia.ecfood.Utils.Utils;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class Gustapp
{
    /**
     * Declared volatile so that a thread on the unsynchronized fast path in getInstance never sees
     * a half-built instance during double-checked locking.
     */
    private static volatile Gustapp instance;
    ///////////////////////////////////////////////////////
    private GustappServer GustappWithHeaders;
    private GustappServer GustappHeaderLess;
    ///////////////////////////////////////////////////////

    public static Gustapp getInstance()
    {
        if (instance == null)
        {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance. Both can pass the outer check, but only the first one to take the lock
            // constructs.
            synchronized (Gustapp.class)
            {
                if (instance == null)
                    instance = new Gustapp();
            }
        }
        return instance;
    }

    protected Gustapp()
    {
    }

    public void Init(final String serverURL, Context context)
    {
        //////////////////////////////////////////////////////////////
        RestAdapter AdapterHeaderLess = new RestAdapter.Builder()
                .setEndpoint(serverURL)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        // This proxy has no request interceptor, so none of its calls carry a TokenA header unless
        // the interface method supplies one itself.
        GustappHeaderLess = AdapterHeaderLess.create(GustappServer.class);

        //////////////////////////////////////////////////////////////

        // Adds the stored session token to every request
        RequestInterceptor requestInterceptor = new RequestInterceptor()
        {
            @Override
            public void intercept(RequestFacade request)
            {
                // The value is looked up on each request rather than once in Init. A token stored
                // after Init therefore shows up on the next call without rebuilding the adapters.
                request.addHeader("TokenA","Token " + Utils.getKeyFromPrefs(GustApp.getContext(),"GustappToken"));

            }
        };

        OkHttpClient client = new OkHttpClient();

        RestAdapter AdapterWithHeaders = new RestAdapter.Builder()
                                            .setClient(new OkClient(client)
                                            {
                                                // okhttp refuses a PATCH with no body, so the PATCH calls without @Body send an empty one.
                                                @Override
                                                public Response execute(Request request) throws IOException
                                                {
                                                    // The replacement keeps the URL and headers and
                                                    // supplies a zero-length application/json body.
                                                    // Requests that are not PATCH, and PATCH requests
                                                    // that already have a body, pass through unchanged.
                                                    // In GustappServer this affects PatchMyPushToken,
                                                    // PatchMyRecommendedOnlyNear and PatchMyCity.
                                                    if (request.getBody() == null && "PATCH".equals(request.getMethod()))
                                                        request = new Request("PATCH", request.getUrl(), request.getHeaders(), new TypedByteArray("application/json", new byte[0]));
                                                    return super.execute(request);
                                                }
                                            })
                                            .setEndpoint(serverURL)
                                            .setRequestInterceptor(requestInterceptor)
                                            .setLogLevel(RestAdapter.LogLevel.NONE)
                                            .build();

        // Both proxies come from the same interface, so any GustappServer method can be called
        // through either one; the difference is only the interceptor and the client.
        GustappWithHeaders = AdapterWithHeaders.create(GustappServer.class);

    }

    /**
     * Returns null if Init has not been called yet.
     */
    public GustappServer getGustappWithHeaders()
    {
        return GustappWithHeaders;
    }

    /**
     * Returns null if Init has not been called yet.
     */
    public GustappServer getGustappHeadersLess()
    {
        return GustappHeaderLess;
    }

}
