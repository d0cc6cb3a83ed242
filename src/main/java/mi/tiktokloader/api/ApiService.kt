/*
 * Declares one GET call whose full URL is supplied at call time.
 */
package mi.tiktokloader.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET
    fun fetch(@Url url: String): Observable<String>?
}
