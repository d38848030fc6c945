/*
 * Maps exposure slider moves to a manual sensor exposure time. The first touch switches the
 * fragment into manual exposure, and each change is pushed as the session's repeating request.
 * Starting a touch aborts in-flight captures, and both touch start and touch end persist the
 * settings.
 */
package info.cyrorel.pani.fragments

import android.hardware.camera2.CaptureRequest
import android.widget.SeekBar
import kotlin.math.pow

class ExposureSeekBarListener(private val fragment: CameraFragment) :
    SeekBar.OnSeekBarChangeListener
{
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
    {
        if (fromUser && fragment.navManualExposure)
        {
            // Progress is a base-2 exponent in hundredths, clamped to the device range. For
            // example, progress 2000 gives 2^20 = 1048576 ns, about 1 ms.
            fragment.navExposure = 2.0
                .pow(progress / 100.0).toLong()
                .coerceIn(fragment.navExposuremin, fragment.navExposuremax)

            fragment.currentExposure = fragment.navExposure

            fragment.captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
            fragment.captureRequest.set(
                    CaptureRequest.SENSOR_EXPOSURE_TIME,
                    fragment.navExposure)

            fragment.session.setRepeatingRequest(
                    fragment.captureRequest.build(),
                    fragment.captureCallback, fragment.cameraHandler)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar)
    {
        fragment.session.abortCaptures()

        if (!fragment.navManualExposure)
        {
            fragment.navManualExposure = true
            // Manual exposure needs an explicit sensitivity too, so ISO is seeded from its current
            // automatic value and only exposure follows the finger.
            fragment.navISO = fragment.currentISO
            fragment.captureRequest.set(CaptureRequest.SENSOR_SENSITIVITY, fragment.navISO)

            fragment.setButtonSeekerbarState(true, fragment.navISOButton, fragment.navISOSeekbar)
            fragment.setButtonSeekerbarState(true, fragment.navExposureButton, fragment.navExposureSeekbar)

            fragment.saveSettings()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar)
    {
        fragment.saveSettings()
    }
}
