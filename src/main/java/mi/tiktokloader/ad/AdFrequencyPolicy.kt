/*
 * Keeps in-memory ad counters and gates showing on them, backing the daily count with SpUtils.
 */
package mi.tiktokloader.ad

import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.SpUtils

object AdFrequencyPolicy {

    private var sessionCount = 0
    private var failureCount = 0
    private var dailyCount = 0
    private var showCount = 0

    /**
     * A zero dailyCount means it has not been loaded yet, so it is read from storage on first
     * access.
     */
    private val loadTimesPerDay: Int
        get() {
            if (dailyCount == 0) {
                dailyCount = SpUtils.getSplashRequestTimes()
            }
            return dailyCount
        }

    fun resetSession() {
        sessionCount = 0
        SpUtils.addLoadTimesPerDay()
    }

    fun incrementShowCount() {
        showCount ++
    }

    fun incrementSessionCount() {
        sessionCount ++
    }

    fun incrementDailyCount() {
        // Example: a stored 2 gives dailyCount 3, which is then saved back.
        dailyCount = loadTimesPerDay + 1
        SpUtils.setSplashRequestTimes(loadTimesPerDay)
    }

    /**
     * True only when nothing has been shown this session, there are fewer than 3 failures and
     * fewer than 4 daily requests.
     */
    fun canShowAd(): Boolean {
        return sessionCount < 1 &&
                failureCount < 3 &&
                loadTimesPerDay < 4
    }

    fun isEligible(): Boolean {
        val times = SpUtils.getLoadTimesPerDay()
        // Example: token "1,3" with count 3 gives true; the count must equal one comma-separated
        // entry exactly.
        return SettingHelper.getToken().split(",").contains(times.toString())
    }
}
