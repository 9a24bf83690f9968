/*
 * Tests the push path of the app. The first test checks that the login screen gets a registration
 * id and stores it under PROPERTY_REG_ID in the prefs. A mail login then sends that id in the
 * login request, and a later launch with a session but no stored id sends a fresh id through
 * PatchMyPushToken. The second test sends push broadcasts while different tasks are set as running
 * and reads the notification posted under GcmBroadcastReceiver.NOTIFICATION_ID. Both tests share
 * the application's prefs and notification manager, so each case clears what the one before it
 * left behind.
 */
package com.dorvivia.ecfood;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForLogin;
import com.dorvivia.ecfood.Utils.GcmBroadcastReceiver;
import com.dorvivia.ecfood.Utils.GeneralConstants;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push registration id goes with the login and to PatchMyPushToken; a push message shows a notification. */
public class PushTest extends AppTest
{
    @Test
    public void registrationIdGoesWithLoginAndToTheSession() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();
        // The account exists on the server, but the prefs are cleared, so the launcher starts with
        // neither a token nor a stored registration id.
        String mail = SignInTest.accountWithoutSession(false);
        // Recording starts before the login screen opens, so the Login call made later is captured
        // with its arguments.
        final Map<String, Object[]> sent = recordCalls();
        V01Login activity = SignInTest.openMailLogin();
        // The registration id arrives asynchronously after the screen opens, so the test polls the
        // prefs instead of reading them once.
        waitFor(() -> Utils.getKeyFromPrefs(app, GeneralConstants.PROPERTY_REG_ID) != null);
        String regId = Utils.getKeyFromPrefs(app, GeneralConstants.PROPERTY_REG_ID);
        assertTrue(regId.startsWith(GeneralConstants.SENDER_ID + ":"));
        SignInTest.edit(activity, R.id.v01_fet_login_mail).setText(mail);
        SignInTest.edit(activity, R.id.v01_fet_login_pass).setText("secreta");
        activity.findViewById(R.id.v01_ll_header_login).performClick();
        SignInTest.nextScreen(activity);
        // The first argument of the recorded Login call is the request object, and its
        // PushDeviceId must equal the stored id.
        assertEquals(regId, ((SMUserForLogin) sent.get("Login")[0]).PushDeviceId);
        // The id was stored before any session existed, so nothing was patched at that point.
        assertNull(sent.get("PatchMyPushToken"));

        // With a session but no registration id yet, the new id goes to the server at once.
        app.getSharedPreferences(GeneralConstants.MY_PREFS_FILE_NAME, 0).edit().remove(GeneralConstants.PROPERTY_REG_ID).commit();
        // After the login the prefs hold a session token but no id, so this new launcher must
        // request an id and send it to the server itself.
        Robolectric.buildActivity(V01Login.class).setup();
        waitFor(() -> sent.get("PatchMyPushToken") != null);
        String newId = Utils.getKeyFromPrefs(app, GeneralConstants.PROPERTY_REG_ID);
        // PatchMyPushToken receives the raw id string as its first argument.
        assertEquals(newId, sent.get("PatchMyPushToken")[0]);
        // A second registration must yield a new id, which shows the patched value is not the
        // stale one.
        assertNotEquals(regId, newId);
    }

    @Test
    public void pushMessageShowsANotification() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop covers two cases: another app's task in front, then the app's own package in
        // front.
        String[] topPackages = {"com.otra.app", app.getPackageName()};
        for (String top : topPackages)
        {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(top, top + ".Main");
            // The running task list is replaced on each pass, so only one task, with this package
            // as its top activity, is ever visible.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            // The broadcast carries the category of the app's package along with message and title
            // extras, as a delivered push does.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("message", "Nuevo plato cerca de ti " + top).putExtra("title", "Gustos"));
            // Idling the main looper lets the broadcast reach its receiver and the notification
            // get posted before the asserts run.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            Notification n = shadowOf(notifications).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
            assertEquals("Gustos", shadowOf(n).getContentTitle());
            assertEquals("Nuevo plato cerca de ti " + top, shadowOf(n).getContentText());
            assertEquals(1, shadowOf(notifications).size());
            // A tap opens the app only when another app is in front.
            if (top.equals(app.getPackageName()))
                assertNull(n.contentIntent);
            else
                assertEquals(V01Login.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // With no task in the running list, the notification is posted and a tap opens the app.
        notifications.cancelAll();
        // With an empty task list, no foreground package can be found at all.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        // This broadcast has no title extra, so only the content intent is checked.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", "Hola"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(V01Login.class.getName(), shadowOf(shadowOf(notifications).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // An empty message posts nothing.
        notifications.cancelAll();
        // The notifications were cancelled just before, so a size of 0 afterwards means this empty
        // message posted nothing.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
