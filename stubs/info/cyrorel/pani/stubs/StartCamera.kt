// The app's start here (see README): CameraActivity under Robolectric, the Android host, with the
// stand-in camera of StandInCamera. Surefire runs it only when asked for by name.
package info.cyrorel.pani.stubs

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartCamera
{
    @Test
    fun start()
    {
        val fragment = StandInCamera.start()
        println("Camera ${StandInCamera.session?.device?.id} open; preview repeating request running: ${StandInCamera.repeating != null}")
        StandInCamera.completeFrame(400, 4_000_000L, 2.5f)
        println("Preview frame shown: ISO ${fragment.navEditISO.text}, exposure 1/${fragment.navEditExposure.text} s, " +
            "focus ${fragment.navEditFocus.text} diopters")
    }
}
