// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, which the
// registry does not serve at 8.4.0); not the real one. register() makes a registration id locally
// from the sender id and a random UUID instead of asking the push service.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    /** Blocking, as the real one; call it off the main thread. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
