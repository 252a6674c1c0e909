// Stand-in for the ad service's banner view (Google Mobile Ads), which can't be had here: it
// fetches and shows no ads. A loaded request only shows a plain "Ad space" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad space");
    }

    public void destroy() {
        setText("");
    }
}
