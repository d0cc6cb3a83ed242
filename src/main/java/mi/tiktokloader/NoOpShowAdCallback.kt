/*
 * Callback for show requests where the caller needs no completion notice.
 */
package mi.tiktokloader

internal class NoOpShowAdCallback : BaseApplication.ShowAdCallback {
    override fun onComplete() {}
}
