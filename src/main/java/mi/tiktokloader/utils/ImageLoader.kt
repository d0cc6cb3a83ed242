package mi.tiktokloader.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import bility.red.downloader.R
import com.bumptech.glide.c
import com.bumptech.glide.load.resource.bitmap.g
import com.bumptech.glide.load.resource.bitmap.s
import com.bumptech.glide.request.h
import mi.tiktokloader.ext.DensityUtils

object ImageLoader {

    private fun createPlaceholder(context: Context, colorRes: Int): Drawable {
        val placeholder = GradientDrawable().apply {
            // A new placeholder with 5dp corners is built for every load.
            setColor(context.resources.getColorStateList(colorRes))
            cornerRadius = DensityUtils.dp2px(5)
        }
        return placeholder
    }

    fun loadImage(context: Context, imageView: ImageView, url: String, ln: Int = 0) {
        (if (ln > 0) {
            c.t(context)
                .q(url)
                .d0(g(), s(ln))
                .Q(createPlaceholder(context, R.color.color_CC919191))
        } else {
            c.t(context)
                .q(url)
                .Q(createPlaceholder(context, R.color.color_CC919191))
        }).s0(imageView)
    }

    fun loadCroppedImage(context: Context, imageView: ImageView, url: String) {
        c.t(context)
            .q(url)
            .Z(g())
            .a(h.f0())
            .s0(imageView)
    }
}
