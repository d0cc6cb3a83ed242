/*
 * Keeps counters in the private "pref" SharedPreferences: a reward count starting at 2 and two
 * per-day counters whose keys hold the current day as yyyy-MM-dd, so each counter reads 0 on a new
 * day. Writes use apply, which saves asynchronously.
 */
package mi.tiktokloader.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mi.tiktokloader.BaseApplication

object SpUtils {
    fun decrementRewardCount() {
        val sp =
            BaseApplication.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
        val count = sp.getInt("sp_reward_count", 2)
        // No lower bound: from 0 the stored value becomes -1.
        sp.edit().putInt("sp_reward_count", count - 1).apply()
    }

    fun getRewardCount(): Int {
        val sp =
            BaseApplication.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
        return sp.getInt("sp_reward_count", 2)
    }


    @SuppressLint("LogNotTimber")
    fun getSplashRequestTimes(): Int {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val format = dateFormat.format(Date().time)
        val sp = BaseApplication.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
        Log.d("SPUtils", "===== getSplashRequestTimes: $format")
        // The key is the bare day string, while load counts use a load-time- prefix, so the two
        // counters never share a key.
        return sp.getInt(format, 0)
    }

    @SuppressLint("LogNotTimber")
    fun setSplashRequestTimes(number: Int) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val format = dateFormat.format(Date().time)
        val sp = BaseApplication.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Overwrites the day's value with number rather than adding to it.
        sp.edit().putInt(format, number).apply()
    }

    @SuppressLint("LogNotTimber")
    fun getLoadTimesPerDay(): Int {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val format = dateFormat.format(Date().time)
        val key = "load-time-$format"
        val sp = BaseApplication.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
        Log.d("SPUtils", "key ===== getLoadTimesPerDay: $key")
        return sp.getInt(key, 0)
    }

    @SuppressLint("LogNotTimber")
    fun addLoadTimesPerDay() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val format = dateFormat.format(Date().time)
        // Reads through getLoadTimesPerDay, then stores one more under the same day key.
        var i = getLoadTimesPerDay()
        i += 1
        val key = "load-time-$format"
        val sp = BaseApplication.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
        Log.d("SPUtils", "key ===== addLoadTimesPerDay: $key  times= $i")
        sp.edit().putInt(key, i).apply()
    }
}
