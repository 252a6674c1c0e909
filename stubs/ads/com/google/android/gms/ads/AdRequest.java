// Stand-in for the ad service's request (Google Mobile Ads), which can't be had here: it carries
// nothing and asks for no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
