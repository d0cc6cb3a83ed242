/*
 * Formats a count of seconds as hours, minutes and seconds, dropping leading zero units; 3725
 * gives 1小时2分钟5秒.
 */
package mi.tiktokloader.utils

object TimeFormatter {

    fun formatDuration(seconds: Int): String? {
        val hour = seconds / 3600
        val mod = seconds % 3600
        val min = mod / 60
        val sec = mod % 60

        return if (hour > 0) {
            "${hour}小时${min}分钟${sec}秒"
        } else if (min > 0) {
            "${min}分钟${sec}秒"
        } else {
            "${sec}秒"
        }
    }

}
