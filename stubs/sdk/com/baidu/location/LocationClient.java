// Stand-in for the Baidu location SDK (not served on Maven Central; the real one needs a native
// library and the network): LocationClient. It keeps the listeners the app registers and whether
// it is started; start and stop only change that state. It finds no location by itself and reports
// nothing; a test hands a BDLocation to the registered listener, as the real SDK would.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
