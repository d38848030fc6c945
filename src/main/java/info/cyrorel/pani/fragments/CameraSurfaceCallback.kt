/*
 * Starts camera initialization once the preview surface exists, and ignores resizing and
 * destruction.
 */
package info.cyrorel.pani.fragments

import android.view.SurfaceHolder
import android.view.View

class CameraSurfaceCallback(private val view: View, private val fragment: CameraFragment) : SurfaceHolder.Callback
{
    override fun surfaceCreated(holder: SurfaceHolder)
    {
        // Posting defers initialization to the view's UI queue until this callback has returned.
        view.post { fragment.initializeCamera() }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int,
                                width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
}
