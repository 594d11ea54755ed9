/*
 * Stand-in for the ad SDK's banner view (no registry here serves the SDK, and ads are not rebuilt):
 * it inflates from the layout, loads nothing and stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, where the SDK's view requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
