/*
 * Loads bitmaps from the app's assets and scales a courier logo to the platform's large
 * notification icon size. notificationLargeIcon builds the asset path from the courier code,
 * decodes the file through getBitmapFromAsset and then resizes the result.
 */
package com.obsalin.gdziepaczka.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Obrazki z katalogu assets, np. logo kurierów.
 */
public class Images {

    /* Wczytaj bitmapę z assets, IOException gdy pliku nie ma */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) throws IOException {
        // The stream is closed in finally, so it is released even when decoding throws.
        // decodeStream returns null rather than throwing for data it cannot decode.
        InputStream stream = context.getAssets().open(filePath);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
    }

    /* Logo kuriera w rozmiarze dużej ikony powiadomienia */
    public static Bitmap notificationLargeIcon(Context context, String courierCode) throws IOException {
        // For courier code abc the path is couriers/courier_img_abc.png. A missing file raises
        // IOException from open.
        Bitmap logo = getBitmapFromAsset(context, "couriers/courier_img_" + courierCode + ".png");
        Resources res = context.getResources();
        // getDimension returns pixels as a float, and the cast truncates toward zero.
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        // Filtering is off, so the scaled logo is not smoothed.
        return Bitmap.createScaledBitmap(logo, width, height, false);
    }
}
