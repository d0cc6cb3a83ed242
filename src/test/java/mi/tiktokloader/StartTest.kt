/*
 * Runs the app's launch under Robolectric. The first activity is the splash, which is finishing
 * after AppHost.idle(10), and the next activity is home. A second check builds a splash, recreates
 * it partway through the countdown, and confirms that home is started exactly once.
 */
package mi.tiktokloader

import mi.tiktokloader.ui.splash.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherCountsDownToHome() {
        val splash = AppHost.launch()
        assertTrue(splash is LauncherActivity)
        AppHost.idle(10)
        assertTrue(splash.isFinishing)
        assertTrue(AppHost.openNext() is HomeActivity)
        // a splash recreated mid-countdown (a rotation) opens home once, when its new countdown ends
        val controller = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        AppHost.idle(3)
        controller.recreate()
        AppHost.idle(10)
        val started = shadowOf(AppHost.app)
        assertEquals(HomeActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // nextStartedActivity removes each intent it returns, so a null second read proves that
        // home was started once, not once per splash instance.
        assertNull(started.nextStartedActivity)
    }
}
