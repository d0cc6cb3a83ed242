// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: no network;
// the callback of a full-screen ad.
package com.google.android.gms.ads

/**
 * Lacks the SDK's onAdClicked and onAdImpression.
 */
abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}
