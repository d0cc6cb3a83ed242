// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: no network;
// the sizes the app names.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    /**
     * Only two of the SDK's fixed sizes are defined.
     */
    companion object {
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        @JvmField
        val FULL_BANNER = AdSize(468, 60)
    }
}
