/*
 * Drives the settings tab. Each checkbox must show its stored default and write the toggled value
 * to the settings preferences. The monitoring box cancels and reschedules the alarm, and the
 * advert box hides and shows the banner. The about text and the rating button are checked too. The
 * setup opens the fourth tab before every test.
 */
package com.obsalin.gdziepaczka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, and settings is the preferences file the screen writes to, as the
     * assertions below show.
     */
    private final SharedPreferences settings = context.getSharedPreferences("settings", 0);
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.startApp();
        activity.findViewById(R.id.nav_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CheckBox box(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void checkboxesShowAndStoreSettings() {
        int[] boxes = {R.id.settings_monitoring, R.id.settings_wifi, R.id.settings_sort, R.id.settings_courier, R.id.settings_advert};
        // Keys line up by index with boxes and defaults. Each default must equal what the screen
        // uses when its key is absent.
        String[] keys = {"monitoring", "onlywifi", "sortdesc", "courier", "advert_3"};
        boolean[] defaults = {true, false, false, false, true};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(keys[i], defaults[i], box(boxes[i]).isChecked());
            box(boxes[i]).performClick();
            // The stored value is read with the old default as fallback. The check therefore fails
            // if the click wrote nothing, as well as if it wrote the wrong value.
            assertEquals(keys[i], !defaults[i], settings.getBoolean(keys[i], defaults[i]));
        }
    }

    @Test
    public void monitoringOffCancelsAlarmAndOnSetsIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // App start has already scheduled the alarm, because monitoring defaults to on.
        assertNotNull(alarms.getNextScheduledAlarm());
        box(R.id.settings_monitoring).performClick();
        assertNull(alarms.getNextScheduledAlarm());
        box(R.id.settings_monitoring).performClick();
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void advertSettingHidesAndShowsBanner() {
        View banner = activity.findViewById(R.id.advertisment);
        box(R.id.settings_advert).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        box(R.id.settings_advert).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Turning adverts back on also shows a thank-you toast.
        assertEquals("Dziękuję za wspieranie aplikacji", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndRatingOpensMarket() {
        String about = ((TextView) activity.findViewById(R.id.about)).getText().toString();
        // The about text must contain the app name followed by v1.0.
        assertTrue(about, about.contains(context.getString(R.string.app_name) + " v1.0"));
        activity.findViewById(R.id.rating).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Rating opens the market page for the app's own package id.
        assertEquals("market://details?id=com.obsalin.gdziepaczka", market.getDataString());
    }
}
