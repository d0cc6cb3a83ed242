/*
 * Walks the app from launch through every activity it starts and prints the visible texts and
 * clickable views of each screen.
 */
package mi.tiktokloader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches the app as Android does, under Robolectric (the host). The application
 * (BaseApplication, from the manifest) is already created; the launcher activity comes from the
 * manifest's MAIN/LAUNCHER filter. The splash runs out on the host's clock, and each screen that
 * opens is printed: its activity and the texts and buttons it shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        var activity: Activity? = AppHost.launch()
        // The walk stops when a screen, after its 10 s, has asked to start no other activity.
        while (activity != null) {
            // The host's clock: let timers (the splash countdown) and animations run out.
            AppHost.idle(10)
            printScreen(activity)
            activity = AppHost.openNext()
        }
    }

    private fun printScreen(activity: Activity) {
        println("== Screen: ${activity.javaClass.name}" + if (activity.isFinishing) " (finished)" else "")
        printViews(activity.window.decorView)
    }

    private fun printViews(view: View) {
        // A hidden view ends the walk into its subtree, so children of a hidden group are not
        // printed.
        if (!view.isShown) return
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank())) {
            // A clickable TextView, such as a Button, prints as a button with its text, or with
            // its hint when the text is blank.
            val kind = if (view.isClickable) "button" else "text"
            println("  [$kind] " + view.text.ifBlank { "(hint) " + view.hint })
        } else if (view.isClickable && view.id != View.NO_ID) {
            // Clickable views without text are named by their content description, else by their
            // id's resource entry name; views without an id are left out.
            println("  [button] " + (view.contentDescription ?: view.resources.getResourceEntryName(view.id)))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i))
    }
}
