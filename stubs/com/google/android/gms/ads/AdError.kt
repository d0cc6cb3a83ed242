// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: no network;
// the error types a callback receives.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String)

/**
 * Carries no response info, unlike the SDK's LoadAdError.
 */
class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
