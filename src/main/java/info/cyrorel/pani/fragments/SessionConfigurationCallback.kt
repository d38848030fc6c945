/*
 * Bridges capture-session configuration to a coroutine, resuming it either with the ready session
 * or with an exception after logging a configuration failure.
 */
package info.cyrorel.pani.fragments

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SessionConfigurationCallback(
        private val cont: Continuation<CameraCaptureSession>,
        private val device: CameraDevice,
        private val fragment: CameraFragment) : CameraCaptureSession.StateCallback() {
    /** Called when the camera device has finished configuring itself, and is ready to start capturing the images */
    override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

    /**
     * The failure is logged with the device id before the waiting caller receives it as an
     * exception.
     */
    override fun onConfigureFailed(session: CameraCaptureSession) {
        val exc = RuntimeException("Camera ${device.id} session configuration failed")
        Log.e(fragment.TAG, exc.message, exc)
        cont.resumeWithException(exc)
    }
}
