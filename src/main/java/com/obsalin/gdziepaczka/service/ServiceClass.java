/*
 * Schedules, runs and reports the parcel tracking poll. runService sets a repeating alarm that
 * starts MonitorService, which calls monitoring. monitoring reads all stored parcels and sends one
 * asynchronous request per parcel, and each callback stores a changed entry count and status and
 * posts a notification. stopService cancels that alarm and stops the service, and
 * isMyServiceRunning checks the running services list by class name.
 */
package com.obsalin.gdziepaczka.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obsalin.gdziepaczka.MainActivity;
import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.helpers.Images;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;
import com.obsalin.gdziepaczka.packages.tracking.Tracking;
import com.obsalin.gdziepaczka.packages.tracking.TrackingItem;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceClass {
    /**
     * Alarm interval: 30 minutes.
     */
    final static long frequency = AlarmManager.INTERVAL_HALF_HOUR;


    /**
     * The title falls back to the parcel number when the description is blank after trimming, and
     * the large icon depends on the courier.
     */
    public static void notification(Context context, PackageItem pack, String newStatus) throws IOException {
        Notification.Builder notiBuilder = new Notification.Builder(context)
                .setContentTitle(pack.getDescription().trim().length() == 0 ? pack.getPacknum() : pack.getDescription())
                .setContentText(newStatus)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(Images.notificationLargeIcon(context, pack.getCourier()))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLights(Color.rgb(255, 192, 0), 500, 500)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // Tapping the notification opens MainActivity with the parcel's id under packId; CLEAR_TOP
        // clears activities above an existing MainActivity instead of stacking a new one.
        Intent intent = new Intent(context, MainActivity.class);
        Bundle args = new Bundle();
        args.putLong("packId", pack.getId());
        intent.putExtras(args);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Keeps the low 28 bits of the current time as the request code, so notifications posted
        // at different milliseconds get distinct PendingIntents rather than sharing one with stale
        // extras.
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, iUniqueId, intent, 0);
        notiBuilder.setContentIntent(pendingIntent);
        Notification notification = notiBuilder.getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parcel id is the notification id, so a new status for the same parcel replaces its
        // earlier notification.
        notificationManager.notify(pack.getId(), notification);
    }


    public static void monitoring(Context context) {
        PackagesDatabase packDb = new PackagesDatabase(context.getApplicationContext());
        List<PackageItem> packs = packDb.getAllPackages();
        // Cache lifetime handed to AQuery: 1000 × 60 × 2 = 120000 ms, two minutes.
        long expire = 1000 * 60 * 2;
        AQuery mAQ = new AQuery(context);
        for (PackageItem pack : packs) {
            // Parcel number and courier are URL-encoded into the query string; the request is
            // asynchronous, so callbacks run after monitoring has returned, and each uses the pack
            // captured for its own iteration.
            mAQ.ajax(context.getString(R.string.api_url) + "&packnum=" + Uri.encode(pack.getPacknum()) + "&courier=" + Uri.encode(pack.getCourier()), JSONObject.class, expire, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        // A response carrying an error array is ignored and leaves the stored item
                        // unchanged.
                        JSONArray error = json.optJSONArray("error");
                        if (error == null) {
                            Tracking res = Tracking.fromJsonObject(json);
                            TrackingItem[] items = res.tracking;
                            // Updates when there are more entries than last seen, or when a stored
                            // non-empty last status differs from the newest entry (if there is one).
                            // Example: stored count 3, response with 4 items → update and notify.
                            if (items.length > pack.getStatuses() ||
                                    (items.length > 0 && !pack.getLast_status_text().equals("") && !pack.getLast_status_text().equals(items[items.length - 1].getStatus()))) {
                                // Count and status are saved before notifying, so a failed
                                // notification does not cause a repeat on the next poll.
                                pack.setStatuses(items.length);
                                pack.setLast_status_text(items[items.length - 1].getStatus());
                                packDb.updatePackage(pack);

                                try {
                                    ServiceClass.notification(context, pack, items[items.length - 1].getStatus());
                                } catch (IOException ignored) {

                                }
                            }
                        }
                    }
                }
            });

        }
    }


    /**
     * Scans every running service, with Integer.MAX_VALUE setting no cap, and returns true on the
     * first whose class name equals the given class's name.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void runService(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Monitoring defaults to on when the preference has never been set; when it is off, no
        // alarm is set.
        if (sharedPref.getBoolean("monitoring", true)) {
            Intent intent = new Intent(context, MonitorService.class);
            // FLAG_UPDATE_CURRENT with request code 0 means repeated calls reuse the same
            // PendingIntent, so the alarm is replaced rather than duplicated.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME starting at the current uptime fires the first poll at once and
            // then every 30 minutes, without waking a sleeping device.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    frequency, pendingIntent);
        }

    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, MonitorService.class);
        // Uses the same component and request code as runService, so the PendingIntent matches the
        // scheduled one and cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        context.stopService(intent);
    }
}
