// Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads), which can't be had here:
// a plain empty View that layouts hold; loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
