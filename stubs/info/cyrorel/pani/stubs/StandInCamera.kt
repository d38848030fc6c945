// STAND-IN, not the app: the camera device and motion sensors, which Robolectric (the Android host
// here) cannot have. It registers back cameras with Robolectric's ShadowCameraManager, plays the
// host (granting the permission, creating the view finder's surface), and hands in what a device
// delivers: capture results, JPEG frames and sensor events. Shared by the start and the tests.
package info.cyrorel.pani.stubs

import android.Manifest
import android.graphics.ImageFormat
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Size
import android.util.SizeF
import info.cyrorel.pani.CameraActivity
import info.cyrorel.pani.R
import info.cyrorel.pani.fragments.CameraFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

object StandInCamera
{
    var session: CameraCaptureSession? = null
    var repeating: CaptureRequest? = null
    var repeatingCallback: CameraCaptureSession.CaptureCallback? = null
    var repeatingHandler: Handler? = null
    var burst = emptyList<CaptureRequest>()
    lateinit var fragment: CameraFragment

    /** Starts CameraActivity as the host would: the permission granted or not, the view finder's surface created. */
    fun start(granted: Boolean = true): CameraFragment
    {
        val app = RuntimeEnvironment.getApplication()
        val cameras = app.getSystemService(CameraManager::class.java)
        if (cameras.cameraIdList.isEmpty())
        {
            addCamera(cameras, "0", CameraCharacteristics.LENS_FACING_BACK, 4.4f, SizeF(6.4f, 4.8f))
            addCamera(cameras, "1", CameraCharacteristics.LENS_FACING_FRONT, 2.7f, SizeF(4.8f, 3.6f))
            addCamera(cameras, "2", CameraCharacteristics.LENS_FACING_BACK, 2.2f, SizeF(5.6f, 4.2f))
            addCamera(cameras, "3", CameraCharacteristics.LENS_FACING_BACK, 9f, SizeF(3.6f, 2.7f))
            val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
            sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
            sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR))
            session = null
            repeating = null
            burst = emptyList()
        }
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CameraFragment
        val viewFinder = fragment.requireView().findViewById<android.view.SurfaceView>(R.id.view_finder)
        val holder = shadowOf(viewFinder).fakeSurfaceHolder
        for (callback in holder.callbacks.toList()) callback.surfaceCreated(holder)
        settle()
        return fragment
    }

    /** The device's internal format of JPEG output. */
    private const val BLOB = 0x21

    private fun addCamera(manager: CameraManager, id: String, facing: Int, focalLength: Float, sensor: SizeF)
    {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focalLength))
            set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, sensor)
            set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(50, 3200))
            set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, Range(10_000L, 500_000_000L))
            set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(BLOB, Size(4000, 3000))
                .addOutputSize(BLOB, Size(1440, 1080)).build())
        }
        shadowOf(manager).addCamera(id, characteristics)
    }

    /** Runs what the camera thread and the main thread have queued, until both are idle. */
    fun settle()
    {
        repeat(4) {
            shadowOf(fragment.cameraHandler.looper).idle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The device completes a preview frame with these settings. */
    fun completeFrame(iso: Int, exposure: Long, focus: Float)
    {
        val result = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.SENSOR_SENSITIVITY, iso)
            .set(CaptureResult.SENSOR_EXPOSURE_TIME, exposure)
            .set(CaptureResult.LENS_FOCUS_DISTANCE, focus).build()
        // Unlike a device's result, which carries many more keys, this result holds only the three
        // keys set above, and the call fails if no repeating request has been recorded yet.
        repeatingHandler!!.post { repeatingCallback!!.onCaptureCompleted(session!!, repeating!!, result) }
        settle()
    }

    /** The device writes a JPEG frame into the reader, which tells its listener. */
    fun deliverFrame(reader: ImageReader, jpeg: ByteArray, timestamp: Long)
    {
        Shadow.extract<StandInImageReader>(reader).frames.add(JpegImage(jpeg, timestamp))
        ReflectionHelpers.callStaticMethod<Unit>(ImageReader::class.java, "postEventFromNative",
            ClassParameter.from(Any::class.java, WeakReference(reader)))
        settle()
    }

    /** A motion sensor reports a sample. */
    fun sense(type: Int, timestamp: Long, vararg values: Float)
    {
        val manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(manager.getDefaultSensor(type)).setTimestamp(timestamp).setValues(values).build())
    }

    private class JpegImage(private val jpeg: ByteArray, private val time: Long) : Image()
    {
        override fun getFormat() = ImageFormat.JPEG
        /**
         * Width and height are always 0, and close does nothing, so no slot is handed back to the
         * reader as it is for a device's image.
         */
        override fun getWidth() = 0
        override fun getHeight() = 0
        override fun getTimestamp() = time
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() = Unit
        override fun getPlanes() = arrayOf<Plane>(object : Plane()
        {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
    }
}

/** The session's stand-in: records the repeating request and the burst that the device would run. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
class StandInSession : ShadowCameraCaptureSessionImpl()
{
    @RealObject
    private lateinit var real: CameraCaptureSession

    /**
     * Returns a fixed 1 rather than a new sequence id for each call, and runs no captures; the
     * callback hears only of frames that completeFrame posts.
     */
    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int
    {
        StandInCamera.session = real
        StandInCamera.repeating = request
        StandInCamera.repeatingCallback = callback
        StandInCamera.repeatingHandler = handler
        return 1
    }

    @Implementation
    protected fun stopRepeating()
    {
        StandInCamera.repeating = null
    }

    /**
     * Does nothing, whereas the real session discards pending and in-progress captures.
     */
    @Implementation
    protected fun abortCaptures() = Unit

    /**
     * Returns a fixed 2 and ignores the callback and handler, so no capture of the burst is ever
     * reported, unlike the real session.
     */
    @Implementation
    protected fun captureBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int
    {
        StandInCamera.burst = requests
        return 2
    }
}

/** The reader's stand-in: hands out the frames that the device delivered. */
@Implements(ImageReader::class)
class StandInImageReader : ShadowImageReader()
{
    val frames = ArrayDeque<Image>()

    /**
     * An empty queue throws NoSuchElementException here, where ImageReader returns null when no
     * image is waiting.
     */
    @Implementation
    protected fun acquireNextImage(): Image = frames.removeFirst()
}
