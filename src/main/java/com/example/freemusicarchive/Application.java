package com.example.freemusicarchive;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the application context and the Volley request queue that every API request goes
 * through.
 */
public class Application extends android.app.Application {

    private static Context appContext;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
