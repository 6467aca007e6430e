/*
 * Declares a service whose onBind returns null, so no client can bind to it.
 */
package com.garnonia.edcountdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Notification extends Service {
    
    private static final String TAG = "Notification";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
