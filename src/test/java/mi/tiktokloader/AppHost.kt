/*
 * Test helpers that act as the Android host around the app. They start the launcher, follow each
 * activity the app starts and advance the paused main looper's clock. They also set remote config
 * values as defaults, run a local HTTP server, poll conditions and read the download table off the
 * main thread. Tests chain them in the order a user would act: launch or launchHome, then idle,
 * then openNext.
 */
package mi.tiktokloader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.db.model.DownloadInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/** The host's part for tests: starts the app's screens as Android would and runs its clock. */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main thread's queue for the given time on the host's clock. */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the activity that the app last asked to start, or null. */
    fun openNext(): Activity? {
        // nextStartedActivity hands out each started intent once, so repeated calls walk the
        // started activities in order.
        val intent: Intent = shadowOf(app).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The launcher activity from the manifest, as the system starts it. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** From the launcher through the splash countdown to the home screen. */
    fun launchHome(): HomeActivity {
        launch()
        idle(10)
        // The cast throws if the splash did not start the home screen within 10 s of the host's
        // clock.
        return openNext() as HomeActivity
    }
}

/** The remote config's values as the server would give them; "" means none. */
internal fun remoteSettings(core: String = "", parser: String = "", ad: String = "") {
    // Defaults apply when nothing has been fetched, so these values reach the app without a
    // server.
    Firebase.remoteConfig.setDefaultsAsync(mapOf("core" to core, "parser" to parser, "ad" to ad))
}

/** A local server for downloads; the handler answers each request. */
fun serve(handle: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Handler errors are swallowed and the exchange is always closed, so a failing handler
        // ends the request instead of leaving the client waiting.
        createContext("/") { ex -> runCatching { handle(ex) }; ex.close() }
        executor = Executors.newCachedThreadPool()
        start()
    }

val HttpServer.base get() = "http://127.0.0.1:${address.port}"

/**
 * Runs the main thread until the condition holds, for at most 30 s of real time. [tickMs] of the
 * host's clock pass each round, for work in other threads that waits on it (the video players).
 */
fun waitFor(tickMs: Long = 0, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idleFor with 0 ms still runs the tasks already due, and the 20 ms real sleep gives other
        // threads time to progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tickMs))
        Thread.sleep(20)
    }
}

/** The download records, read off the main thread as Room requires. */
fun records(clear: Boolean = false): List<DownloadInfo> {
    var all = emptyList<DownloadInfo>()
    val dao = AppDataBase.getInstance().downloadInfoDao
    // join makes the thread's assignment to all visible here, and clear deletes exactly the
    // records that were read.
    thread { all = dao.getAll().blockingGet(); if (clear) dao.delete(all) }.join()
    return all
}
