/*
 * Stands in as the app's Application while the Robolectric tests run; its two overrides change
 * only start-up and shutdown, and everything else comes from ApplicationController.
 */
package com.cynetix.haigou.application;

import com.facebook.soloader.SoLoader;

/**
 * The app's Application under Robolectric. Fresco's SoLoader has no native library folder here, so it is put
 * in test mode before the app initialises Fresco. Robolectric calls onTerminate() after every test: the app's
 * own onTerminate() ends the process with System.exit(0), which would end the test run, so here it does nothing.
 */
public class TestApplicationController extends ApplicationController {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
