/*
 * Tests the search screen. A valid search stores the package with the chosen courier's code and
 * opens details, and a blank number is rejected with a toast. The courier setting remembers the
 * spinner position, and the scanner button either starts the scanner app or offers to install it.
 * No API server is started here, and the checks only look at what happens right after the tap.
 */
package com.obsalin.gdziepaczka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.obsalin.gdziepaczka.packages.PackageDetailsFragment;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.startApp();
    }

    @Test
    public void searchStoresPackageAndOpensDetails() {
        // Spinner position 2 must be stored as the code at index 2 of couriers_code.
        TestSupport.search(activity, "PL1001", 2);
        List<PackageItem> packs = new PackagesDatabase(context).getAllPackages();
        assertEquals(1, packs.size());
        assertEquals("PL1001", packs.get(0).getPacknum());
        assertEquals(context.getResources().getStringArray(R.array.couriers_code)[2], packs.get(0).getCourier());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof PackageDetailsFragment);
    }

    @Test
    public void emptyNumberShowsToastAndStoresNothing() {
        // A whitespace-only number counts as empty, so nothing is stored and the screen stays on
        // search.
        TestSupport.search(activity, "   ", 0);
        assertEquals(context.getString(R.string.packnum_null), ShadowToast.getTextOfLatestToast());
        assertTrue(new PackagesDatabase(context).getAllPackages().isEmpty());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFragment) instanceof SearchFragment);
    }

    @Test
    public void courierSettingRemembersChoice() {
        // With courier on, returning to the search tab must restore spinner position 3.
        context.getSharedPreferences("settings", 0).edit().putBoolean("courier", true).commit();
        TestSupport.search(activity, "SP2002", 3);
        activity.findViewById(R.id.nav_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((Spinner) activity.findViewById(R.id.courierList)).getSelectedItemPosition());
    }

    @Test
    public void scannerResultFillsNumberAndCancelShowsError() {
        // Registering an activity with the SCAN intent filter lets the package manager resolve the
        // scan intent. The app then launches the scanner instead of the install dialog.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        activity.findViewById(R.id.barcodeScanner).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // A RESULT_OK reply carrying SCAN_RESULT fills the number field with the scanned text.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EK4004"));
        assertEquals("EK4004", ((EditText) activity.findViewById(R.id.packnum)).getText().toString());

        activity.findViewById(R.id.barcodeScanner).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled scan with no data yields the scanner_error toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.scanner_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutScannerInstallDialogOpensMarket() {
        // No activity is registered for the scan intent here, so the button shows the install
        // dialog instead.
        activity.findViewById(R.id.barcodeScanner).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.install).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The install button opens the market page for the scanner app's package.
        assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
