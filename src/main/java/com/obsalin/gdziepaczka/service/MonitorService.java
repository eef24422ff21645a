/*
 * Runs one tracking poll each time the alarm starts it, unless the settings require Wi-Fi and
 * Wi-Fi is not connected.
 */
package com.obsalin.gdziepaczka.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

public class MonitorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;  // Not allowing binding on this service  
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo niWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // With onlywifi unset or false the poll always runs; with it true, the Wi-Fi network must
        // exist, be available and be connected.
        if (!prefs.getBoolean("onlywifi", false) || (niWiFi != null && niWiFi.isAvailable() && niWiFi.isConnected())) {
            ServiceClass.monitoring(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
