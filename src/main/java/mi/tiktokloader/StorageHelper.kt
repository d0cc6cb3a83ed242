/*
 * Builds the folder path for saved videos and tests links against a set of blocked keywords.
 */
package mi.tiktokloader

import android.content.Context
import android.os.Build
import android.os.Environment
import java.util.HashSet

object StorageHelper {
    private val blockedKeywords = HashSet<String>().apply {
        add("xhs")
    }

    private val allowedDomains = HashSet<String>().apply {
        add("douyin")
        add("toutiao")
    }

    /**
     * Read once, when the object is first used, and used only below Android Q.
     */
    private var externalStorageRoot = Environment.getExternalStorageDirectory().absolutePath

    @JvmField var appFolderName = "VideoDownloader"

    /**
     * From Android Q on, the app-specific Movies folder is used, or filesDir when that is null,
     * e.g. "<movies dir>/VideoDownloader".
     */
    fun getVideoSavePath(context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath
                ?: context.filesDir.absolutePath
            "$dir/$appFolderName"
        } else {
            "$externalStorageRoot/$appFolderName"
        }
    }

    /**
     * Returns true at the first blocked keyword the link lacks. With the single keyword "xhs", any
     * link without "xhs" gives true, and an empty set gives false.
     */
    fun hasUnmatchedKeyword(link: String): Boolean {
        for (keyword in blockedKeywords) {
            if (link.contains(keyword)) continue
            else return true
        }
        return false
    }

    fun containsBlockedKeyword(link: String): Boolean {
        for (keyword in blockedKeywords) {
            if (link.contains(keyword)) return true
        }
        return false
    }
}
