/*
 * Robolectric tests of the exposure and focus controls. They drag seek bars, type into the readout
 * fields and press the mode buttons, then read the preview's repeating request through
 * StandInCamera. The tests cover the switch between auto and manual, clamping to the camera's
 * ranges, ignoring text that does not parse, and settings kept across a new activity and restored
 * to defaults by reset.
 */
package info.cyrorel.pani

import android.hardware.camera2.CaptureRequest
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import info.cyrorel.pani.stubs.StandInCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ControlsTest
{
    // Reads a key from the latest repeating request.
    private fun repeating(key: CaptureRequest.Key<*>) = StandInCamera.repeating!!.get(key)

    private fun type(field: TextView, text: String)
    {
        field.text = text
        // IME_ACTION_DONE fires the field's editor listener, as confirming on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun drag(seekBar: SeekBar, progress: Int)
    {
        // Replays a user drag: touch starts, then the progress changes with fromUser set to true.
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        listener.onProgressChanged(seekBar, progress, true)
    }

    @Test
    fun seekBarDragSetsManualExposureAndButtonReturnsToAuto()
    {
        val fragment = StandInCamera.start()
        StandInCamera.completeFrame(400, 4_000_000L, 2.5f)
        // A progress of 800 gives 2^(800/100) = 256. Exposure stays at the 4,000,000 ns the last
        // frame reported, because manual mode starts from the current values.
        drag(fragment.navISOSeekbar, 800)
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, repeating(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(256, repeating(CaptureRequest.SENSOR_SENSITIVITY))
        assertEquals(4_000_000L, repeating(CaptureRequest.SENSOR_EXPOSURE_TIME))
        assertEquals("Manual", fragment.navExposureButton.text.toString())

        // The exposure button leaves manual mode, and the ISO button shows Auto too, since both
        // share one mode.
        fragment.navExposureButton.performClick()
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, repeating(CaptureRequest.CONTROL_AE_MODE))
        assertEquals("Auto", fragment.navISOButton.text.toString())
    }

    @Test
    fun typedValuesSetManualExposureWithinRange()
    {
        val fragment = StandInCamera.start()
        type(fragment.navEditISO, "800")
        // Typed exposure is the x of 1/x s, so 1E9 / 1,000,000 = 1000 ns. That is raised to the
        // 10,000 ns minimum and shown back as 1E9 / 10,000.
        type(fragment.navEditExposure, "1000000")
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, repeating(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(800, repeating(CaptureRequest.SENSOR_SENSITIVITY))
        // 1/1000000 s is below the camera's shortest exposure, 10 µs.
        assertEquals(10_000L, repeating(CaptureRequest.SENSOR_EXPOSURE_TIME))
        assertEquals("100000.0", fragment.navEditExposure.text.toString())

        // "bright" does not parse, so nothing changes. In manual mode, later frames do not
        // overwrite the readout or the request.
        type(fragment.navEditISO, "bright")
        StandInCamera.completeFrame(100, 4_000_000L, 2.5f)
        assertEquals("800", fragment.navEditISO.text.toString())
        assertEquals(800, repeating(CaptureRequest.SENSOR_SENSITIVITY))
    }

    @Test
    fun touchingASeekBarWithoutMovingItKeepsThePreviewRunning()
    {
        val fragment = StandInCamera.start()
        // A touch released without any movement must leave the preview's repeating request in
        // place.
        for (seekBar in listOf(fragment.navFocusSeekbar, fragment.navISOSeekbar))
        {
            val listener = shadowOf(seekBar).onSeekBarChangeListener
            listener.onStartTrackingTouch(seekBar)
            listener.onStopTrackingTouch(seekBar)
            assertNotNull(StandInCamera.repeating)
        }
    }

    @Test
    fun focusGoesManualByDragOrEntryAndBackToAuto()
    {
        val fragment = StandInCamera.start()
        // A progress of 250 is 2.5 diopters. The typed 20 lies beyond the camera's range end of 10
        // and is clamped to it.
        drag(fragment.navFocusSeekbar, 250)
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, repeating(CaptureRequest.CONTROL_AF_MODE))
        assertEquals(2.5f, repeating(CaptureRequest.LENS_FOCUS_DISTANCE))
        type(fragment.navEditFocus, "20")
        assertEquals(10f, repeating(CaptureRequest.LENS_FOCUS_DISTANCE))

        // The focus button toggles back to continuous autofocus.
        fragment.navFocusButton.performClick()
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, repeating(CaptureRequest.CONTROL_AF_MODE))
        assertEquals("Auto", fragment.navFocusButton.text.toString())
    }

    @Test
    fun settingsSurviveANewActivityAndResetRestoresDefaults()
    {
        // The ISO, the AE lock, the frame count and the tele camera all go to preferences, and the
        // new activity's fragment reads them back.
        val first = StandInCamera.start()
        type(first.navEditISO, "800")
        first.requireView().findViewById<View>(R.id.nav_lock_AE).performClick()
        type(first.requireView().findViewById(R.id.nav_max_frames), "5")
        first.requireView().findViewById<View>(R.id.nav_camera_tele).performClick()
        first.requireActivity().finish()

        val view = StandInCamera.start().requireView()
        assertEquals("3", StandInCamera.session!!.device.id)
        assertEquals(800, repeating(CaptureRequest.SENSOR_SENSITIVITY))
        assertTrue(view.findViewById<Switch>(R.id.nav_lock_AE).isChecked)
        assertEquals("5", view.findViewById<TextView>(R.id.nav_max_frames).text.toString())

        // Reset clears everything, so the first offered camera "0" returns with auto exposure and
        // default settings such as 10 frames.
        view.findViewById<View>(R.id.nav_reset).performClick()
        StandInCamera.settle()
        assertEquals("0", StandInCamera.session!!.device.id)
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, repeating(CaptureRequest.CONTROL_AE_MODE))
        assertFalse(view.findViewById<Switch>(R.id.nav_lock_AE).isChecked)
        assertEquals("10", view.findViewById<TextView>(R.id.nav_max_frames).text.toString())
    }
}
