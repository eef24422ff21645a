/*
 * Starts MainActivity directly rather than through TestSupport.startApp, so the first-run advert
 * dialog is still due. It covers what launch sets up: the search screen, the banner, the repeating
 * monitor alarm and the dialog shown once. It also covers the banner setting, tab switching and
 * the double back press that exits.
 */
package com.obsalin.gdziepaczka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.obsalin.gdziepaczka.couriers.CouriersFragment;
import com.obsalin.gdziepaczka.packages.HistoryFragment;
import com.obsalin.gdziepaczka.service.MonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = context.getSharedPreferences("settings", 0);

    @Test
    public void startShowsSearchAdvertDialogAndSetsAlarm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof SearchFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advertisment).getVisibility());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 1800000 ms is 30 × 60 × 1000, a repeat interval of thirty minutes.
        assertEquals(1800000, alarm.getIntervalMs());
        // The alarm's PendingIntent must target MonitorService.
        assertEquals(MonitorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog stores advert_dialog as false. Reading it with default true proves
        // the value was actually written.
        assertFalse(settings.getBoolean("advert_dialog", true));

        // Resetting the dialog record first means that a null afterwards proves the second launch
        // showed no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerHiddenWhenAdvertsOff() {
        // commit writes synchronously, so the setting is in place before the activity reads it.
        settings.edit().putBoolean("advert_3", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.advertisment).getVisibility());
    }

    @Test
    public void tabsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // nav_1 comes last, so the loop also switches back from another tab to the search screen
        // the app starts on.
        int[] tabs = {R.id.nav_2, R.id.nav_3, R.id.nav_4, R.id.nav_1};
        Class<?>[] screens = {HistoryFragment.class, CouriersFragment.class, InfoFragment.class, SearchFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], activity.getFragmentManager().findFragmentById(R.id.contentFragment).getClass());
            // zaznaczona zakładka: widoczny drugi element, ukryty trzeci
            android.widget.RelativeLayout tab = activity.findViewById(tabs[i]);
            assertEquals(View.VISIBLE, tab.getChildAt(1).getVisibility());
            assertEquals(View.INVISIBLE, tab.getChildAt(2).getVisibility());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows a toast. The second press follows at once and must
        // finish the activity.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.backPressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
