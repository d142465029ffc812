package com.example.freemusicarchive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Backend;

/**
 * Does the host's part: the backend stand-in on a free port, backend.url pointing at it, and
 * Picasso's provider, which Robolectric does not create from the manifest.
 */
public abstract class AppTestBase {
    protected Backend backend;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startHost() throws Exception {
        backend = new Backend(0, Paths.get("stubs/catalogue.tsv"));
        System.setProperty("backend.url", backend.url());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.freedomlabs.free.music.archive.com.squareup.picasso");
    }

    @After
    public void stopHost() {
        backend.stop();
        System.clearProperty("backend.url");
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Runs the main looper, where Volley answers, with its clock in step with real time, until the
     * condition holds or 10 s pass.
     */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
