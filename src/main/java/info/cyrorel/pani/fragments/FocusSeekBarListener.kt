/*
 * Maps focus slider moves to a manual lens focus distance with autofocus off. The first touch
 * switches to manual focus and stops the repeating request. Each move resubmits the request
 * immediately, and releasing the slider saves settings and restarts repeating from the current
 * builder.
 */
package info.cyrorel.pani.fragments

import android.hardware.camera2.CaptureRequest
import android.widget.SeekBar

class FocusSeekBarListener(private val fragment: CameraFragment) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
    {
        if (fromUser && fragment.navManualFocus)
        {
            // Progress is in hundredths of the focus distance in diopters. For example, progress
            // 250 becomes 2.5 before clamping to the fragment's limits.
            fragment.navFocus = (progress / 100f).coerceIn(fragment.navFocusmin, fragment.navFocusmax)

            fragment.currentFocus = fragment.navFocus
            fragment.captureRequest.set(CaptureRequest.LENS_FOCUS_DISTANCE, fragment.navFocus)
            fragment.captureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)

            fragment.session.setRepeatingRequest(
                fragment.captureRequest.build(),
                fragment.captureCallback, fragment.cameraHandler)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar)
    {
        fragment.session.abortCaptures()
        if (!fragment.navManualFocus)
        {
            fragment.navManualFocus = true

            fragment.setButtonSeekerbarState(true, fragment.navFocusButton, fragment.navFocusSeekbar)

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
