/* Stand-in for the Google Mobile Ads SDK (its v19 API), which no registry here serves: no network, see README.md. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
