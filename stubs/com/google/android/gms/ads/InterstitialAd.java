// Stand-in for the ad SDK's InterstitialAd; never loads or shows an ad and never calls its listener back.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Never called back: a reported failure would make the app retry in a loop. */
    public void setAdListener(AdListener listener) {
    }

    /** Does nothing: no ad is ever served. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: nothing is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
