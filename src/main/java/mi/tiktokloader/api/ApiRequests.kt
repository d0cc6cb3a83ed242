/*
 * Fetches a URL's body as a plain string with Retrofit and RxJava 2. The request runs on the IO
 * scheduler, and the result reaches the callback on the Android main thread. Each call builds a
 * fresh client; errors are logged and passed on as an empty string.
 */
package mi.tiktokloader.api

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import mi.tiktokloader.loader.LoaderMonitor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiRequests {

/**
 * After two retries (three attempts in all), the callback gets an empty string on failure, so
 * callers must treat "" as an error; the returned Disposable cancels the request.
 */
fun requestMojapp(url: String, success: (apiResult: String) -> Unit): Disposable? {
    return Retrofit.Builder()
        .baseUrl("https://mojapp.in/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)
        .fetch(url)
        ?.retry(2)
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        ?.subscribe({ success.invoke(it) }, {
            LoaderMonitor.logCheckError(url ,it.message)
            success.invoke("")
        })
}

/**
 * The target URL is percent-encoded into a query parameter, and the absolute URL given to fetch
 * overrides the base URL.
 */
fun requestTikwm(url: String, success: (apiResult: String) -> Unit): Disposable? {
    return Retrofit.Builder()
        .baseUrl("https://www.tikwm.com")
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)
        .fetch("https://www.tikwm.com/api/?url=" + URLEncoder.encode(url, "UTF-8"))
        ?.retry(2)
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        ?.subscribe({ success.invoke(it) }, {
            LoaderMonitor.logCheckError(url ,it.message)
            success.invoke("")
        })
}

}
