/*
 * Checks that formatDuration turns seconds into text. For example, 3725 gives 1 hour 2 minutes 5
 * seconds, zero hours are dropped, and zero minutes after an hour are kept.
 */
package mi.tiktokloader

import mi.tiktokloader.utils.TimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatterTest {

    @Test
    fun durationsShowHoursMinutesAndSeconds() {
        assertEquals(
            listOf("1小时2分钟5秒", "1小时0分钟0秒", "1分钟5秒", "59秒", "0秒"),
            listOf(3725, 3600, 65, 59, 0).map { TimeFormatter.formatDuration(it) }
        )
    }
}
