/*
 * Exercises the history tab against packages written straight into the app database. It covers
 * ordering, row contents, expanding a row into its option buttons, opening details, editing a
 * description, deleting and the empty state. TestSupport.store seeds packages before the tab is
 * opened, so the list is built from them when the tab opens, and no network is involved.
 */
package com.obsalin.gdziepaczka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalin.gdziepaczka.helpers.Naviagtion;
import com.obsalin.gdziepaczka.packages.PackageDetailsFragment;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used to read back what the screen saved.
     */
    private final PackagesDatabase db = new PackagesDatabase(context);
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.startApp();
    }

    /**
     * Clicks the second tab and idles the looper so the fragment's views are in place, then
     * returns the fragment's list.
     */
    private ListView openHistory() {
        activity.findViewById(R.id.nav_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.history_list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsNewestFirstAndExpandsOptions() {
        // Stored first, this package is the older one. The test expects the later insert at
        // position 0.
        TestSupport.store("PL1001", "polnoc", "", 2, "Awizo - przesyłka czeka w placówce");
        TestSupport.store("SP2002", "polnoc", "Buty", 2, "Doręczona");
        ListView list = openHistory();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_list_layout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Position 0 must be the last stored package, SP2002.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("SP2002", text(newest, R.id.packnum));
        assertEquals("Buty", text(newest, R.id.description));
        assertEquals("Doręczona", text(newest, R.id.last_status_text));
        View older = list.getAdapter().getView(1, null, list);
        // An empty description is shown as the placeholder text Brak opisu.
        assertEquals("Brak opisu", text(older, R.id.description));
        // The long status is shown cut to Awizo - przesy, its first 14 characters, while the short
        // Doręczona above is shown whole.
        assertEquals("Awizo - przesy", text(older, R.id.last_status_text));

        list.performItemClick(older, 1, 1);
        assertEquals(View.VISIBLE, older.findViewById(R.id.item_details).getVisibility());
        // The tracking button replaces the content with the details fragment. The looper is idled
        // so that transaction runs.
        older.findViewById(R.id.tracking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof PackageDetailsFragment);
        assertEquals("PL1001", ((TextView) activity.findViewById(R.id.packnum)).getText().toString());
        // The history tab stays marked as active even after moving into details.
        assertEquals(R.id.nav_2, Naviagtion.getActiveNav());
    }

    @Test
    public void descriptionAndDeleteFromHistory() {
        TestSupport.store("EK4004", "polnoc", "", 2, "Doręczona");
        ListView list = openHistory();
        View row = list.getAdapter().getView(0, null, list);
        // The row is expanded first, so its option buttons are reachable.
        list.performItemClick(row, 0, 0);

        row.findViewById(R.id.descript).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.description_form).getVisibility());
        ((EditText) activity.findViewById(R.id.description_input)).setText("Książki");
        activity.findViewById(R.id.description_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.description_form).getVisibility());
        // The new description must reach the database. It must also reach the list when the row is
        // redrawn with the same view.
        assertEquals("Książki", db.getAllPackages().get(0).getDescription());
        assertEquals("Książki", text(list.getAdapter().getView(0, row, list), R.id.description));

        // Deleting the only package empties both the database and the adapter, and the list layout
        // gives way to the empty view.
        row.findViewById(R.id.delete).performClick();
        assertTrue(db.getAllPackages().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.history_list_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void emptyHistoryShowsEmptyState() {
        // Nothing is stored, so opening the tab must show only the empty view.
        openHistory();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.history_list_layout).getVisibility());
    }
}
