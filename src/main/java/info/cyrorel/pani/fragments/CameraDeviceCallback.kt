/*
 * Bridges the callback-based camera open to a suspended coroutine. Opening resumes the
 * continuation with the device, and an error resumes it with an exception. A disconnect finishes
 * the hosting activity instead of touching the continuation.
 */
package info.cyrorel.pani.fragments

import android.hardware.camera2.CameraDevice
import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CameraDeviceCallback(
        private val cont: CancellableContinuation<CameraDevice>,
        private val fragment: CameraFragment,
        private val cameraId: String) : CameraDevice.StateCallback() {

    override fun onOpened(device: CameraDevice) = cont.resume(device)

    override fun onDisconnected(device: CameraDevice)
    {
        Log.w(fragment.TAG, "Camera $cameraId has been disconnected")
        // The continuation is left untouched here, so a caller still waiting on the open is not
        // resumed by this path.
        fragment.requireActivity().finish()
    }

    override fun onError(device: CameraDevice, error: Int)
    {
        val msg = when (error)
        {
            CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
            CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
            CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
            CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
            CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
            else -> "Unknown"
        }
        val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
        Log.e(fragment.TAG, exc.message, exc)
        // Guarded by isActive because an error can arrive after onOpened already resumed the
        // continuation, or after it was cancelled, and resuming twice throws.
        if (cont.isActive) cont.resumeWithException(exc)
    }
}
