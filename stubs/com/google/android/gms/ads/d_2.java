// Stand-in for the ad network's request builder: it only carries the test device id.
package com.google.android.gms.ads;

public class d_2 {

    String testDevice;

    /** Adds a test device. */
    public d_2 b(String device) {
        testDevice = device;
        return this;
    }

    /** Builds the request. */
    public d_2 a() {
        return this;
    }
}
