/*
 * Ad-display callback whose completion does nothing, for callers needing no follow-up.
 */
package mi.tiktokloader.ui.splash

import mi.tiktokloader.BaseApplication

class EmptyListener : BaseApplication.ShowAdCallback {
    override fun onComplete() {}
}
