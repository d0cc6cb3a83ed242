/*
 * Checks one link at a time through ApiRequests.requestMojapp and tells a CheckerListener when the
 * check starts, succeeds or ends; each new check replaces a request still running.
 */
package mi.tiktokloader.loader.fetcher

import io.reactivex.disposables.Disposable
import mi.tiktokloader.api.ApiRequests

class OKChecker {

    private var disposable: Disposable? = null

    /**
     * Kept only so cancel can notify; before the first check it is null and cancel tells nobody.
     */
    private var listener: CheckerListener? = null

    fun cancel() {
        if(disposable != null && disposable?.isDisposed==false) disposable?.dispose()
        // An empty link tells the listener that the check was cancelled
        listener?.onCheckEnded("")
    }

    fun check(link: String, checkerListener: CheckerListener) {
        listener = checkerListener

        if(disposable != null && disposable?.isDisposed==false) disposable?.dispose()

        checkerListener.onCheckStarted(link)

        disposable = ApiRequests.requestMojapp(link) { result ->
            if(result.isNotEmpty()) { checkerListener.onCheckSuccess(link, result) {
                    // The success handler reports false when it rejects the result, and only then
                    // does the check end here.
                    res -> if(!res) checkerListener.onCheckEnded(link) }
            } else checkerListener.onCheckEnded(link)
        }
    }

}
