// Stand-in for the ad network's ad request and its builder: it only carries the test device id.
package com.google.android.gms.ads;

public class AdRequest {

    String testDevice;

    public static class Builder {

        private final AdRequest request = new AdRequest();

        /**
         * Each call replaces the one stored id, where the library's builder adds every id it is
         * given to a set.
         */
        public Builder addTestDevice(String device) {
            request.testDevice = device;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
