/*
 * Stand-in for Google Mobile Ads' AdListener: ad services are not served here, so nothing calls
 * these; the app's subclasses override them.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
