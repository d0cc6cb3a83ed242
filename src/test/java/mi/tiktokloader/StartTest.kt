package mi.tiktokloader

import mi.tiktokloader.ui.splash.LauncherActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherCountsDownToHome() {
        val splash = AppHost.launch()
        assertTrue(splash is LauncherActivity)
        AppHost.idle(10)
        assertTrue(splash.isFinishing)
        assertTrue(AppHost.openNext() is HomeActivity)
    }
}
