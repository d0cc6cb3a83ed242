package mi.tiktokloader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part for tests: starts the app's screens as Android would and runs its clock. */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main thread's queue for the given time on the host's clock. */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the activity that the app last asked to start, or null. */
    fun openNext(): Activity? {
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
        return openNext() as HomeActivity
    }
}
