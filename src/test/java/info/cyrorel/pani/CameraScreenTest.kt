package info.cyrorel.pani

import android.hardware.camera2.CaptureRequest
import info.cyrorel.pani.stubs.StandInCamera
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest
{
    @Test
    fun startOpensMainCameraAndRunsPreview()
    {
        val fragment = StandInCamera.start()
        val request = StandInCamera.repeating!!
        assertEquals("0", StandInCamera.session!!.device.id)
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, request.get(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(fragment.captureCallback, StandInCamera.repeatingCallback)
    }
}
