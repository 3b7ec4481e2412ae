package com.cynetix.haigou.application;

/**
 * The app's Application under Robolectric, which calls onTerminate() after every test: the app's own
 * onTerminate() ends the process with System.exit(0), which would end the test run, so here it does nothing.
 */
public class TestApplicationController extends ApplicationController {

    @Override
    public void onTerminate() {
    }
}
