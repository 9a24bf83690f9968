/*
 * Turns an incoming push broadcast into a system notification. onReceive keeps only intents whose
 * message extra is non-empty and passes that text and the title extra to showNotification.
 * showNotification builds a notification with sound and vibration. Its tap action opening V01Login
 * is attached only when the foreground task belongs to another package, as checked by isOnTop.
 */
package com.dorvivia.ecfood.Utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Every notification is posted with this one id, so a new message replaces the one still
     * shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            Logger.i(GeneralConstants.PLAY_SERVICES, "hemos recibido algo");

            ctx = context;

            // Only a non-null, non-empty message extra posts a notification. The title extra is
            // passed on unchecked.
            if(context!=null && intent!=null && intent.getStringExtra(GeneralConstants.EXTRA_MESSAGE) != null && !intent.getStringExtra(GeneralConstants.EXTRA_MESSAGE).equals(""))
                showNotification(intent.getStringExtra(GeneralConstants.EXTRA_MESSAGE), context, intent.getStringExtra("title"));

        } catch (Exception ex) {

            // Any failure while posting is logged under the PlayServices tag and swallowed.
            Logger.e(GeneralConstants.PLAY_SERVICES, ex.getMessage());
        }
    }

    public void showNotification(String msg, Context ctx, String Title) {
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,new Intent(ctx, V01Login.class), 0);

        // The vibration pattern alternates off and on durations in milliseconds: wait 100, buzz
        // 100, pause 150, buzz 100.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setVibrate(new long[]{100,100,150,100}).setSound(soundUri)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_large)
                .setContentTitle(Title)
                .setColor(ctx.getResources().getColor(R.color.gustapp))
                .setContentText(msg);

        // When this app's package is already in front, no tap action is attached.
        if(!isOnTop(ctx.getApplicationContext().getPackageName(), ctx))
            mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    public boolean isOnTop(String myPackage, Context context) {

        boolean toReturn = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Looks only at the single most recent task, whose top activity decides the result.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // With no task in the list, no activity of ours is on top.
        if (taskInfo.isEmpty())
            return toReturn;
        ComponentName componentInfo = taskInfo.get(0).topActivity;

        if (componentInfo.getPackageName().equals(myPackage))
            toReturn = true;

        return toReturn;
    }
}
