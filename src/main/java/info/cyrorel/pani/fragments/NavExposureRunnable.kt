/*
 * Shows an exposure time in nanoseconds as its reciprocal with one decimal, so 1000000 becomes
 * 1000.0.
 */
package info.cyrorel.pani.fragments

class NavExposureRunnable(private val fragment: CameraFragment, private val newValue: Long) : Runnable
{
    override fun run() {
        fragment.navEditExposure.setText(String.format("%.1f",(1E9/newValue).toFloat()))
    }
}
