/*
 * Covers the package details screen, reached by searching from the start screen, with the API
 * server running around each test. It checks the status list in both orders, what is written back
 * to the database, and the error layouts for an unknown number and an unreachable server,
 * including refresh. It also checks description editing and deleting, and that a reply arriving
 * after leaving the screen causes no callback errors. Results come on a background thread, so list
 * checks go through waitFor.
 */
package com.obsalin.gdziepaczka;

import static com.obsalin.gdziepaczka.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalin.gdziepaczka.packages.HistoryFragment;
import com.obsalin.gdziepaczka.packages.PackageDetailsFragment;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;
import com.obsalin.gdziepaczka.packages.tracking.TrackingItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackagesDatabase db = new PackagesDatabase(context);
    private HttpServer api;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The server starts before the app, so a search issued in the test finds it listening.
        api = TestSupport.startApi();
        activity = TestSupport.startApp();
    }

    @After
    public void stop() {
        // Only the server still referenced here is stopped. Tests that stop the server themselves
        // either clear this field or replace it.
        if (api != null) api.stop(0);
    }

    /** Wyszukanie z ekranu głównego: kurier o podanym kodzie. */
    private void search(String number, String courier) {
        // Turns a courier code into a spinner position through couriers_code. This relies on the
        // spinner listing couriers in that array's order.
        TestSupport.search(activity, number, Arrays.asList(context.getResources().getStringArray(R.array.couriers_code)).indexOf(courier));
    }

    private String[] shownStatuses() throws Exception {
        View layout = activity.findViewById(R.id.trackingListLayout);
        // The tracking layout becomes visible only after the API answer is handled, so waiting for
        // it ensures the adapter is filled.
        waitFor(() -> layout.getVisibility() == View.VISIBLE);
        ListView list = activity.findViewById(R.id.trackingList);
        String[] statuses = new String[list.getAdapter().getCount()];
        for (int i = 0; i < statuses.length; i++) {
            // Statuses are read from the adapter's items rather than the row views, which gives
            // the order that was handed to setTracking.
            statuses[i] = ((TrackingItem) list.getAdapter().getItem(i)).getStatus();
        }
        return statuses;
    }

    @Test
    public void detailsListStatusesAndStoreNewest() throws Exception {
        search("PL1001", "polnoc");
        // Without sortdesc, the statuses appear oldest first.
        assertArrayEquals(new String[]{"Przesyłka nadana", "Przesyłka w sortowni", "Wydana do doręczenia", "Doręczona"}, shownStatuses());
        ListView list = activity.findViewById(R.id.trackingList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-01 09:15", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("Gdańsk", ((TextView) row.findViewById(R.id.city)).getText().toString());
        assertEquals("PL1001", ((TextView) activity.findViewById(R.id.packnum)).getText().toString());
        assertEquals("Brak opisu", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        // After loading, the stored row holds the number of statuses seen, 4, and the newest
        // status text, which is the last one in the list.
        PackageItem stored = db.getAllPackages().get(0);
        assertEquals(4, stored.getStatuses());
        assertEquals("Doręczona", stored.getLast_status_text());
    }

    @Test
    public void sortDescListsNewestFirstAndStoresNewest() throws Exception {
        // With sortdesc on, the list is reversed. The stored last status must still be the newest
        // one, which is now at position 0.
        context.getSharedPreferences("settings", 0).edit().putBoolean("sortdesc", true).commit();
        search("SP2002", "szybka");
        assertArrayEquals(new String[]{"W drodze", "Przesyłka nadana"}, shownStatuses());
        assertEquals("W drodze", db.getAllPackages().get(0).getLast_status_text());
    }

    @Test
    public void unknownPackageShowsTrackingNull() throws Exception {
        // A number the API does not know yields the tracking_null caption and image, and the
        // tracking list stays hidden.
        search("NIEMA123", "polnoc");
        View error = activity.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.tracking_null), ((TextView) activity.findViewById(R.id.errorCaption)).getText().toString());
        // getCreatedFromResId tells which drawable resource the image was set from.
        assertEquals(R.drawable.tracking_null, shadowOf(((ImageView) activity.findViewById(R.id.errorImg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.trackingListLayout).getVisibility());
    }

    @Test
    public void noServerShowsErrorLayoutAndRefreshRecovers() throws Exception {
        // Stopping the server before the search makes the request fail to connect. api is nulled
        // so that the @After step does not stop it a second time.
        api.stop(0);
        api = null;
        search("WS5005", "wschod");
        View error = activity.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.error_connect), ((TextView) activity.findViewById(R.id.errorCaption)).getText().toString());

        // Restarting the server before refresh lets the retry succeed. The error layout must be
        // hidden right after the tap, before the new answer arrives.
        api = TestSupport.startApi();
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        // shownStatuses waits for the list, which must then hold this package's two statuses.
        assertEquals(2, shownStatuses().length);
    }

    @Test
    public void descriptionSaveCloseAndBack() throws Exception {
        search("EK4004", "ekspres");
        activity.findViewById(R.id.descript).performClick();
        View form = activity.findViewById(R.id.description_form);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) activity.findViewById(R.id.description_input)).setText("Prezent");
        activity.findViewById(R.id.description_btn).performClick();
        assertEquals(View.GONE, form.getVisibility());
        // Saving confirms with the description_save toast and writes through to both the database
        // and the header text.
        assertEquals(context.getString(R.string.description_save), ShadowToast.getTextOfLatestToast());
        assertEquals("Prezent", db.getAllPackages().get(0).getDescription());
        assertEquals("Prezent", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        activity.findViewById(R.id.descript).performClick();
        // Closing the form without saving just hides it.
        activity.findViewById(R.id.description_close).performClick();
        assertEquals(View.GONE, form.getVisibility());

        // Back leads to the history screen, and the searched package stays stored.
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof HistoryFragment);
        assertEquals(1, db.getAllPackages().size());
    }

    @Test
    public void answerAfterGoingBackIsIgnored() throws Exception {
        api.stop(0);
        // The latch keeps the server's reply pending until the test has already left the details
        // screen.
        CountDownLatch open = new CountDownLatch(1);
        api = TestSupport.answer("{\"tracking\":[{\"status\":\"Doręczona\"}]}", open);
        // The handler is installed before the search, so any exception from the late callback is
        // recorded.
        List<Throwable> errors = TestSupport.callbackErrors();
        search("NOWA777", "polnoc");
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the latch lets the reply arrive after the fragment is gone. settle gives it time
        // to be delivered and handled.
        open.countDown();
        TestSupport.settle();
        // The late answer must be dropped without AQuery catching any exception in the callback.
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void deleteRemovesPackageAndGoesToHistory() {
        // The search opens details at once, before any API answer, so the delete acts on the
        // package that was just stored.
        search("PM3003", "miejska");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof PackageDetailsFragment);
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getAllPackages().isEmpty());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof HistoryFragment);
    }
}
