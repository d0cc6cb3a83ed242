/*
 * Classifies a URL by platform using case-insensitive substring checks, so the keyword can appear
 * anywhere in the string. Each check is independent, so one URL can match more than one platform.
 */
package mi.tiktokloader.loader

object PlatformMatcher {

    // 抖音视频
    fun isDouyinLink(url: String): Boolean {
        return url.contains("douyin", true)
    }

    // TikTok 视频
    fun isTikTokLink(url: String): Boolean {
        return url.contains("tiktok", true)
    }

    // Moj 视频
    fun isMojLink(url: String): Boolean {
        return url.contains("moj", true)
    }

    // 快手视频
    fun isKuaishouLink(url: String): Boolean {
        return url.contains("kuaishou", true)
    }

    //小红书
    fun isXiaohongshuLink(url: String): Boolean {
        // Either keyword is enough, e.g. a URL containing "XHS" matches.
        return url.contains("xiaohongshu", true)
                || url.contains("xhs", true)
    }
}
