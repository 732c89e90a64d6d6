/*
 * onMeasure lets ImageView measure normally, then replaces the height with width × imageHeight /
 * imageWidth. Until both sizes are positive, the normal measure stands.
 */
package com.tools.qutaomi.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose height follows its width in the ratio of the picture set by setImageSize.
 */
class ScaleImageView : AppCompatImageView {
    private var imageWidth = 0
    private var imageHeight = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        // requestLayout makes a new ratio take effect on the next layout pass.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (imageWidth > 0 && imageHeight > 0) {
            val width = measuredWidth
            // Multiplied as a Long to keep a large product from overflowing an Int. For example,
            // width 1080 with a 800 × 600 picture gives a height of 810.
            setMeasuredDimension(width, (width.toLong() * imageHeight / imageWidth).toInt())
        }
    }
}
