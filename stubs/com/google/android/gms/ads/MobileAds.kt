// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: no network;
// the global request configuration is only kept.
package com.google.android.gms.ads

object MobileAds {
    private var requestConfiguration: RequestConfiguration? = null

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        // Only stored; no ad here reads it.
        this.requestConfiguration = requestConfiguration
    }
}
