// Stand-in for the ad SDK's AdRequest; carries nothing, since no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    /** Builds an (empty) ad request. */
    public static class Builder {
        public Builder() {
        }

        /** Accepted and ignored: there is no ad server to tell. */
        public Builder addTestDevice(String id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
