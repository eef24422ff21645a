package com.obsalin.gdziepaczka.service;

import static com.obsalin.gdziepaczka.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obsalin.gdziepaczka.MainActivity;
import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.SearchFragment;
import com.obsalin.gdziepaczka.TestSupport;
import com.obsalin.gdziepaczka.packages.PackageDetailsFragment;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackagesDatabase db = new PackagesDatabase(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private HttpServer api;

    @Before
    public void start() throws Exception {
        api = TestSupport.startApi();
    }

    @After
    public void stop() {
        api.stop(0);
    }

    /** Uruchamia MonitorService tak jak alarm ustawiony przez ServiceClass.runService. */
    private void alarmFires() {
        ServiceClass.runService(context);
        Intent alarmIntent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(MonitorService.class, alarmIntent).create().startCommand(0, 1);
    }

    @Test
    public void newStatusIsStoredAndNotifiedAndOpensDetails() throws Exception {
        PackageItem changed = TestSupport.store("PL1001", "polnoc", "", 2, "Przesyłka w sortowni");
        TestSupport.store("EK4004", "ekspres", "Książki", 2, "Doręczona");
        alarmFires();
        waitFor(() -> notifications.size() > 0);
        TestSupport.settle();
        assertEquals(1, notifications.size());

        Notification notification = notifications.getNotification(changed.getId());
        assertEquals("PL1001", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Doręczona", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        PackageItem stored = db.getPackage(changed.getId());
        assertEquals(4, stored.getStatuses());
        assertEquals("Doręczona", stored.getLast_status_text());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof PackageDetailsFragment);
        assertEquals("PL1001", ((TextView) activity.findViewById(R.id.packnum)).getText().toString());

        db.deletePack(changed.getId());
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof SearchFragment);
    }

    @Test
    public void answerWithoutStatusesChangesNothing() throws Exception {
        api.stop(0);
        api = TestSupport.answer("{}", new CountDownLatch(0));
        List<Throwable> errors = TestSupport.callbackErrors();
        TestSupport.store("PL7007", "polnoc", "", 2, "W drodze");
        alarmFires();
        TestSupport.settle();
        assertEquals(Collections.emptyList(), errors);
        assertEquals(0, notifications.size());
    }

    @Test
    public void descriptionIsTheNotificationTitle() throws Exception {
        PackageItem changed = TestSupport.store("WS5005", "wschod", "Rower", 1, "Przesyłka nadana");
        alarmFires();
        waitFor(() -> notifications.size() > 0);
        assertEquals("Rower", notifications.getNotification(changed.getId()).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("W drodze", notifications.getNotification(changed.getId()).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void onlyWifiWithoutWifiFetchesNothing() throws Exception {
        context.getSharedPreferences("settings", 0).edit().putBoolean("onlywifi", true).commit();
        PackageItem item = TestSupport.store("SP2002", "szybka", "", 0, "");
        alarmFires();
        TestSupport.settle();
        assertEquals(0, notifications.size());
        assertEquals(0, db.getPackage(item.getId()).getStatuses());
    }

    @Test
    public void bootSetsAlarmAgain() {
        assertNull(alarms.getNextScheduledAlarm());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(MonitorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootWithMonitoringOffSetsNoAlarm() {
        context.getSharedPreferences("settings", 0).edit().putBoolean("monitoring", false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
