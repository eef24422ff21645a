/*
 * Checks the couriers screen under Robolectric. The list loaded over HTTP shows names and logos, a
 * row expands on click, and its buttons start dial and browser intents. With no server, the error
 * layout appears instead. Each test starts the app through TestSupport and then opens the third
 * navigation tab.
 */
package com.obsalin.gdziepaczka;

import static com.obsalin.gdziepaczka.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CouriersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.startApp();
    }

    private void openCouriers() {
        activity.findViewById(R.id.nav_3).performClick();
        // Idling the main looper runs the pending fragment transaction, so the couriers views
        // exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void couriersListExpandsAndCallsOrOpensSite() throws Exception {
        HttpServer api = TestSupport.startApi();
        try {
            openCouriers();
            ListView list = activity.findViewById(R.id.courierList);
            // The couriers arrive on a background thread, so the test polls until the adapter
            // holds the five entries the API data returns.
            waitFor(() -> list.getAdapter().getCount() == 5);
        } finally {
            // The server is stopped as soon as the list is loaded, because the rest of the test
            // only works with views already built. Stopping in finally frees the port for later
            // tests even on a timeout.
            api.stop(0);
        }
        ListView list = activity.findViewById(R.id.courierList);
        // Position 1 is built with a null convertView, so the row is freshly inflated for
        // inspection.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Szybka Paczka", ((TextView) row.findViewById(R.id.courierName)).getText().toString());
        // The logo view must hold a decoded bitmap drawable.
        assertTrue(((ImageView) row.findViewById(R.id.courierLogo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, row.findViewById(R.id.item_details).getVisibility());

        // The check after the click is made on the same row view. The expansion therefore has to
        // reach that view, not only a later redraw.
        list.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_details).getVisibility());
        row.findViewById(R.id.courier_call).performClick();
        // getNextStartedActivity pops the recorded intent, so each button check consumes exactly
        // one intent.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+48100200302", call.getDataString());
        row.findViewById(R.id.courier_site).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://szybka-paczka.example", site.getDataString());

        // inny wiersz rozwinięty: poprzedni zwinięty przy ponownym rysowaniu
        View other = list.getAdapter().getView(3, null, list);
        list.performItemClick(other, 3, 3);
        assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.item_details).getVisibility());
    }

    @Test
    public void noServerShowsErrorLayout() throws Exception {
        // lista kurierów z poprzedniego testu jest w pamięci podręcznej AQuery przez 24 h
        for (File cached : AQUtility.getCacheDir(context).listFiles()) cached.delete();
        // No API server is started in this test, so with the cache emptied the request fails and
        // the error layout must become visible.
        openCouriers();
        View error = activity.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
