// Stand-in for the ad SDK's AdListener; plain no-op callbacks the app overrides (the stand-in never calls them).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
