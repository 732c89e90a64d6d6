/*
 * Loads an image URL into an ImageView through Glide. The request is tied to either a Context or a
 * Fragment, so it follows that owner's lifecycle. Both entry points build the same options in
 * into: a disk cache strategy, an optional placeholder that is also used on error, and optional
 * rounded corners.
 */
package app.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object ImageLoader {

    fun load(
        context: Context,
        url: String?,
        @DrawableRes placeholder: Int = 0,
        radius: Int = 0,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
    ) {
        into(Glide.with(context), url, placeholder, radius, imageView, diskCacheStrategy)
    }

    fun load(
        fragment: Fragment,
        url: String?,
        @DrawableRes placeholder: Int = 0,
        radius: Int = 0,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
    ) {
        into(Glide.with(fragment), url, placeholder, radius, imageView, diskCacheStrategy)
    }

    private fun into(
        glide: RequestManager,
        url: String?,
        placeholder: Int,
        radius: Int,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy
    ) {
        var options = RequestOptions().diskCacheStrategy(diskCacheStrategy)
        // 0 means no placeholder, because no drawable resource has id 0. When set, the same image
        // also stands in when loading fails.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder)
        }
        // Corners are rounded only when the radius is positive; the radius is in pixels.
        if (radius > 0) {
            options = options.transform(RoundedCorners(radius))
        }
        glide.load(url).apply(options).into(imageView)
    }
}
