/*
 * Robolectric tests that drive the camera screen through StandInCamera and check what the fragment
 * asks of the camera: which device opens, the repeating preview request, the burst requests and
 * the files a burst writes. Each test starts the screen fresh with StandInCamera.start. Work the
 * fragment posts or launches is run by idling the main looper, either through settle or idleFor.
 */
package info.cyrorel.pani

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import info.cyrorel.pani.stubs.StandInCamera
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest
{
    @Test
    fun startOpensMainCameraAndRunsPreview()
    {
        val fragment = StandInCamera.start()
        // With no saved choice, loadSettings picks the first offered camera, the main back camera
        // "0". The preview then runs in auto exposure, with the fragment's callback reading each
        // frame.
        assertEquals("0", StandInCamera.session!!.device.id)
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, StandInCamera.repeating!!.get(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(fragment.captureCallback, StandInCamera.repeatingCallback)
    }

    @Test
    fun refusedPermissionLeavesCameraClosed()
    {
        val activity = StandInCamera.start(granted = false).requireActivity()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // Denying the request makes the permission callback receive false, so initializeCamera
        // never runs and no session exists.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        StandInCamera.settle()
        assertNull(StandInCamera.session)
    }

    @Test
    fun lensChoiceOffersBackCamerasByKindAndReopens()
    {
        val view = StandInCamera.start().requireView()
        val buttons = listOf(R.id.nav_camera_main, R.id.nav_camera_uw, R.id.nav_camera_tele, R.id.nav_camera_2X, R.id.nav_camera_10X)
        // Back cameras 0 (main), 2 (0.57x) and 3 (3.6x); camera 1 faces the front.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            buttons.map { view.findViewById<View>(it).visibility })
        // The click stores the ultra-wide id and reopens the camera; settle lets the coroutine
        // finish before the check.
        view.findViewById<View>(R.id.nav_camera_uw).performClick()
        StandInCamera.settle()
        assertEquals("2", StandInCamera.session!!.device.id)
    }

    @Test
    fun previewFramesShowTheirReadoutInAutoMode()
    {
        val view = StandInCamera.start().requireView()
        // In auto mode each frame's values reach the readouts. The exposure shows as the x of 1/x
        // s, 1E9 / 4,000,000 ns = 250, and the focus shows with two decimals.
        StandInCamera.completeFrame(400, 4_000_000L, 2.5f)
        assertEquals(listOf("400", "250.0", "2.50"),
            listOf(R.id.nav_iso, R.id.nav_exposure, R.id.nav_focus).map { view.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun drawerButtonOpensSettings()
    {
        val drawer = StandInCamera.start().requireView() as DrawerLayout
        drawer.findViewById<View>(R.id.nav_drawer_button).performClick()
        // The drawer slides open over time; idling the looper and calling computeScroll let the
        // slide reach its end before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun burstSavesFramesAndTheMotionUpToTheLastFrame()
    {
        val fragment = StandInCamera.start()
        val view = fragment.requireView()
        // Two frames at most 5 fps give a frame duration of 1E9 / 5 = 200,000,000 ns, and the
        // files go to a folder named walk.
        view.findViewById<TextView>(R.id.nav_max_frames).text = "2"
        view.findViewById<TextView>(R.id.nav_max_fps).text = "5"
        view.findViewById<TextView>(R.id.nav_filename_input).text = "walk"
        view.findViewById<View>(R.id.nav_lock_AE).performClick()
        view.findViewById<View>(R.id.nav_lock_OIS).performClick()
        // This sample comes before the capture, so clearing the lists at the burst start drops it.
        StandInCamera.sense(Sensor.TYPE_LINEAR_ACCELERATION, 50, 9f, 9f, 9f)
        view.findViewById<View>(R.id.capture_button).performClick()
        val burst = StandInCamera.burst
        assertEquals(2, burst.size)
        assertEquals(true, burst[0].get(CaptureRequest.CONTROL_AE_LOCK))
        assertEquals(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF, burst[0].get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE))
        assertEquals(200_000_000L, burst[0].get(CaptureRequest.SENSOR_FRAME_DURATION))
        // The burst stopped the preview, so no repeating request remains while it runs.
        assertNull(StandInCamera.repeating)

        StandInCamera.sense(Sensor.TYPE_LINEAR_ACCELERATION, 100, 1f, 2f, 3f)
        StandInCamera.sense(Sensor.TYPE_GAME_ROTATION_VECTOR, 150, 0f, 0f, 0f)
        // The frames stamped 200 and 300 become 200.jpg and 300.jpg. The second one ends the burst
        // and restarts the preview in auto mode.
        StandInCamera.deliverFrame(fragment.imageReader, byteArrayOf(1, 2, 3), 200)
        StandInCamera.deliverFrame(fragment.imageReader, byteArrayOf(4, 5), 300)
        assertEquals("2", view.findViewById<TextView>(R.id.frames_value).text.toString())
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, StandInCamera.repeating!!.get(CaptureRequest.CONTROL_AE_MODE))
        StandInCamera.sense(Sensor.TYPE_LINEAR_ACCELERATION, 250, 4f, 5f, 6f)
        StandInCamera.sense(Sensor.TYPE_LINEAR_ACCELERATION, 400, 7f, 8f, 9f)
        // Idling past MOTION_DELAY_MS lets endBurst write the motion files.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val folder = File(fragment.requireContext().getExternalFilesDir(null), "walk")
        assertArrayEquals(byteArrayOf(1, 2, 3), File(folder, "200.jpg").readBytes())
        assertArrayEquals(byteArrayOf(4, 5), File(folder, "300.jpg").readBytes())
        // The rows at 100 and 250 are kept, while 50 was cleared at the start and 400 comes after
        // the last frame at 300.
        assertEquals("100 1.0 2.0 3.0\n250 4.0 5.0 6.0\n", File(folder, "accelerometer.txt").readText())
        assertEquals("150 1.0 0.0 0.0 0.0\n", File(folder, "rotation.txt").readText())
    }
}
