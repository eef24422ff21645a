package com.obsalin.gdziepaczka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import trackingapi.TrackingApiServer;

/** Starts the API replacement where api_url points, and waits for the app's background requests. */
public class TestSupport {
    public static HttpServer startApi() throws IOException {
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url));
        return TrackingApiServer.start(url.getPort(), Paths.get("stubs/api/data"));
    }

    /** Runs the main looper until the condition holds; AQuery answers on a background thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
