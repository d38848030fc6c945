/*
 * Measures itself to the largest size with the camera output's aspect ratio that fits the room its
 * parent gives it.
 */
package info.cyrorel.pani.utils

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import kotlin.math.roundToInt

/**
 * A SurfaceView that measures itself, within the room it is given, to the aspect ratio of the
 * camera output it shows.
 */
class AutoFitSurfaceView(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs)
{
    private var aspectRatio = 0f

    /**
     * setFixedSize makes the surface's buffers the camera size, apart from the view's on-screen
     * size.
     */
    fun setAspectRatio(width: Int, height: Int)
    {
        aspectRatio = width.toFloat() / height
        holder.setFixedSize(width, height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 0 means no ratio has been set yet, so the default measure stands.
        if (aspectRatio == 0f) return
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // A portrait view shows the landscape sensor output turned, so the ratio turns with it.
        val ratio = if (width < height) 1f / aspectRatio else aspectRatio
        // Example: 1920×1080 in a 1080×2000 portrait room uses a ratio of 0.5625; since 1080 <
        // 1125, the view measures 1080×1920.
        if (width < height * ratio) setMeasuredDimension(width, (width / ratio).roundToInt())
        else setMeasuredDimension((height * ratio).roundToInt(), height)
    }
}
