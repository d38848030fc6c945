/*
 * Maps sensitivity slider moves to a manual ISO with auto-exposure off, resubmitting the repeating
 * request on every move. The first touch enters manual exposure, seeds the exposure time, stops
 * repeating and saves. Releasing the slider saves again and restarts the repeating request from
 * the builder.
 */
package info.cyrorel.pani.fragments

import android.hardware.camera2.CaptureRequest
import android.widget.SeekBar
import kotlin.math.pow

class IsoSeekBarListener(private val fragment: CameraFragment) : SeekBar.OnSeekBarChangeListener
{
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
    {
        if (fromUser && fragment.navManualExposure)
        {
            // Progress is a base-2 exponent in hundredths, truncated to Int and then clamped. For
            // example, progress 800 gives 2^8 = 256.
            fragment.navISO = 2.0
                .pow(progress / 100.0).toInt()
                .coerceIn(fragment.navISOmin, fragment.navISOmax)

            fragment.currentISO = fragment.navISO

            fragment.captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
            fragment.captureRequest.set(
                    CaptureRequest.SENSOR_SENSITIVITY,
                    fragment.navISO)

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
            // With auto-exposure off, exposure time must also be set explicitly, so it carries
            // over from the current automatic value.
            fragment.navExposure = fragment.currentExposure
            fragment.captureRequest.set(CaptureRequest.SENSOR_EXPOSURE_TIME, fragment.navExposure)

            fragment.setButtonSeekerbarState(true, fragment.navISOButton, fragment.navISOSeekbar)
            fragment.setButtonSeekerbarState(true, fragment.navExposureButton, fragment.navExposureSeekbar)

            fragment.session.stopRepeating()

            fragment.saveSettings()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar)
    {
        fragment.saveSettings()
        fragment.session.setRepeatingRequest(
                fragment.captureRequest.build(),
                fragment.captureCallback, fragment.cameraHandler)
    }
}
