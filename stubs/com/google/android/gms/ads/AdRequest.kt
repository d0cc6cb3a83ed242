// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: no network;
// a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    /**
     * Offers only build(); the SDK's builder also takes keywords and extras.
     */
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
