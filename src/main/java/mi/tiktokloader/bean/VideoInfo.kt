/*
 * Groups a video's capa, consumer, image and media sections parsed by Gson; any section missing
 * from the JSON stays null.
 */
package mi.tiktokloader.bean

data class VideoInfo(
    @com.google.gson.annotations.SerializedName("capa")
    val capa: Capa?,
    @com.google.gson.annotations.SerializedName("consumer")
    val consumer: Consumer?,
    @com.google.gson.annotations.SerializedName("image")
    val image: ImageX?,
    @com.google.gson.annotations.SerializedName("media")
    val media: Media?
) {
    override fun toString(): String {
        return "Video(capa=$capa, consumer=$consumer, image=$image, media=$media)"
    }
}
