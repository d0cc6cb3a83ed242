/*
 * Loads URLs into ImageViews with Glide, either with rounded corners and a grey placeholder or
 * cropped to a circle.
 */
package mi.tiktokloader.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import bility.red.downloader.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import mi.tiktokloader.ext.DensityUtils

object ImageLoader {

    /**
     * The placeholder is a GradientDrawable filled with the given color, with corners rounded by 5
     * dp converted to pixels.
     */
    private fun createPlaceholder(context: Context, colorRes: Int): Drawable {
        return GradientDrawable().apply {
            setColor(context.resources.getColorStateList(colorRes))
            cornerRadius = DensityUtils.dp2px(5)
        }
    }

    fun loadImage(context: Context, imageView: ImageView, url: String, radius: Int = 0) {
        (if (radius > 0) {
            // CenterCrop runs before RoundedCorners, so the radius, in pixels, rounds the corners
            // of the cropped image; a radius of 0 or below skips both transforms.
            Glide.with(context)
                .load(url)
                .transform(CenterCrop(), RoundedCorners(radius))
                .placeholder(createPlaceholder(context, R.color.color_CC919191))
        } else {
            Glide.with(context)
                .load(url)
                .placeholder(createPlaceholder(context, R.color.color_CC919191))
        }).into(imageView)
    }

    /**
     * No placeholder is shown while this image loads.
     */
    fun loadCroppedImage(context: Context, imageView: ImageView, url: String) {
        Glide.with(context)
            .load(url)
            .transform(CenterCrop())
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)
    }
}
