// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: no network;
// the configuration only holds the test device ids.
package com.google.android.gms.ads

/**
 * Holds only test device ids, not the SDK's content-rating settings.
 */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(testDeviceIds: List<String>?): Builder {
            this.testDeviceIds = testDeviceIds ?: emptyList()
            return this
        }

        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}
