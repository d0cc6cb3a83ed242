package mi.tiktokloader.bean

/**
 * Returns false for a null list as well as an empty one.
 */
fun TikTokBean.hasImgList(): Boolean {
    return !imgList.isNullOrEmpty()
}
