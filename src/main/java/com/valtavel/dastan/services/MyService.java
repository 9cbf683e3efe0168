/*
 * Base service that holds a request code and a parameter map and passes them to WebManager in
 * sendRequest; onBind returns null, so binding is not offered. Subclasses set requestCode and fill
 * parameters before calling sendRequest. They override onRequestResult, which is empty here, to
 * handle results.
 */
package com.valtavel.dastan.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtavel.dastan.connections.WebManager;

import java.util.HashMap;

public class MyService extends Service {

    MyService myService;
    int requestCode;
    HashMap<String, String> parameters;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myService = this;
        parameters = new HashMap<>();
    }

    public void onRequestResult(boolean success, int requestCode, String result) {
    }

    protected void sendRequest() {
        WebManager request = new WebManager(myService, requestCode);
        request.execute(parameters);
    }
}
