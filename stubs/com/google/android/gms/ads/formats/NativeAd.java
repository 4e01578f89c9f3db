// Stand-in for the ad network's native ad; none is ever loaded here.
package com.google.android.gms.ads.formats;

public class NativeAd {
}
