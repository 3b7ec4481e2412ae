// Stand-in for the Baidu location SDK (not served on Maven Central): the listener the app implements.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
