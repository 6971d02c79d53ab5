// Stand-in for the ad SDK's banner AdView; an empty FrameLayout that layouts can inflate, which never loads an ad or calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never called back: no ad loads or fails here. */
    public void setAdListener(AdListener listener) {
    }

    /** Does nothing: the view stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing: no ad was loaded, so there is nothing to release. */
    public void destroy() {
    }
}
