/*
 * Shared helpers for the Robolectric tests. They start the app in a known state, serve API answers
 * on api_url's port, drive a search, seed the database, and wait for AQuery's background replies
 * by polling while idling the main looper. Servers returned by startApi and answer must be stopped
 * by the caller, because the next test binds the same port.
 */
package com.obsalin.gdziepaczka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.androidquery.util.AQUtility;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import trackingapi.TrackingApiServer;

/** Starts the API replacement where api_url points, and waits for the app's background requests. */
public class TestSupport {
    public static HttpServer startApi() throws IOException {
        // Only the port of api_url is taken. It is passed to TrackingApiServer together with the
        // stubs/api/data directory.
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url));
        return TrackingApiServer.start(url.getPort(), Paths.get("stubs/api/data"));
    }

    /** Answers every request at api_url's port with this body, once the latch is open. */
    public static HttpServer answer(String body, CountDownLatch open) throws IOException {
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url));
        // Binding to api_url's host and port makes the app's requests reach this server unchanged.
        // A backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", exchange -> {
            try {
                // Each request blocks here until the test opens the latch, which holds the
                // response back. An interruption just sends the response early.
                open.await();
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The byte length, not the character count, goes out as the content length, since a
            // UTF-8 character such as ę takes two bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            // try-with-resources closes the body stream, which completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Collects from now on the exceptions that AQuery catches in the app's callbacks. */
    public static List<Throwable> callbackErrors() {
        List<Throwable> errors = new ArrayList<>();
        // Replaces AQuery's exception handler, so the list only fills from this call on. The
        // handler is not removed afterwards.
        AQUtility.setExceptionHandler((thread, error) -> errors.add(error));
        return errors;
    }

    /** Starts the app as the launcher does, with the advert dialog already closed once. */
    public static MainActivity startApp() {
        // Marking the advert dialog as already shown keeps it from covering the screen in tests
        // that are not about it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("advert_dialog", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types a number, picks the courier at that spinner position and taps search. */
    public static void search(MainActivity activity, String number, int courier) {
        ((EditText) activity.findViewById(R.id.packnum)).setText(number);
        ((Spinner) activity.findViewById(R.id.courierList)).setSelection(courier);
        activity.findViewById(R.id.searchBtn).performClick();
        // Idling runs the click's fragment transaction, so the next screen is in place on return.
        // The API reply is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a package as the app does (addPackage), then the statuses it has already seen. */
    public static PackageItem store(String number, String courier, String description, int statuses, String lastStatus) {
        PackagesDatabase db = new PackagesDatabase(RuntimeEnvironment.getApplication());
        PackageItem item = new PackageItem(number, courier, description, 0, "");
        // The id returned by addPackage is set on the item before updatePackage, so the update
        // targets the row just inserted.
        item.setId((int) db.addPackage(item));
        item.setStatuses(statuses);
        item.setLast_status_text(lastStatus);
        db.updatePackage(item);
        return item;
    }

    /** Gives the API's answers time to arrive, also those that change nothing. */
    public static void settle() throws InterruptedException {
        // Ten rounds of 50 ms give about half a second. Unlike waitFor, there is no condition,
        // which suits replies whose effect cannot be observed.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; AQuery answers on a background thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. The main looper is idled each time, so
        // callbacks posted from the background thread run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails the test instead of returning
        // quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
