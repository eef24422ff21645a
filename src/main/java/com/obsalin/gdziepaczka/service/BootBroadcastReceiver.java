/*
 * Reschedules the repeating poll alarm through ServiceClass.runService whenever a broadcast
 * arrives.
 */
package com.obsalin.gdziepaczka.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceClass.runService(context);
    }

}
