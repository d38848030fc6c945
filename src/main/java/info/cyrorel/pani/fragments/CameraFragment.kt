/*
 * Runs a camera2 capture screen. listCameras sorts the back cameras into lens kinds, loadSettings
 * restores the last choices, and initializeCamera opens the camera on a coroutine and starts a
 * repeating preview request. The nav* fields hold the user's manual ISO, exposure time and focus
 * with their ranges, and the current* fields hold the values last reported or set; applyControls
 * pushes them into the repeating request and saves them to preferences on every change. A burst
 * stops the preview and captures a fixed number of still requests into an ImageReader, and
 * saveFrame writes each JPEG from the camera thread. On the last frame the preview restarts and
 * the motion rows are written after a delay. Camera callbacks run on one HandlerThread, and
 * anything that touches views is posted to the main thread.
 */
package info.cyrorel.pani.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import info.cyrorel.pani.R
import info.cyrorel.pani.databinding.FragmentCameraBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.suspendCoroutine
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The camera screen: the preview, the lens choice, manual or auto exposure and focus, the burst
 * capture with its motion samples, and the settings drawer.
 */
class CameraFragment : Fragment()
{
    val TAG = "CameraFragment"

    private lateinit var binding: FragmentCameraBinding
    /**
     * Lazy because requireContext only works once the fragment is attached; the first use comes
     * from onViewCreated or later.
     */
    private val cameraManager by lazy { requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager }
    private val sensorManager by lazy { requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val prefs by lazy { requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE) }
    private val sensorListener = CameraSensorEventListener(this)
    /**
     * Started at construction and quit in onDestroy. The device and session callbacks, the image
     * listener and the capture callback all run on it through cameraHandler.
     */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }
    val cameraHandler = Handler(cameraThread.looper)
    /**
     * Registered when the fragment is constructed, as the activity-result API requires before the
     * fragment starts. A grant reruns initializeCamera, and a refusal leaves the camera closed.
     */
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) initializeCamera() }

    /** The offered back cameras, by the id of their radio button. */
    private val cameras = mutableMapOf<Int, Camera>()
    /**
     * Stays empty when no back camera exists, and initializeCamera then does nothing.
     */
    private var cameraId = ""
    private var camera: CameraDevice? = null
    /**
     * Set up inside initializeCamera's coroutine, so code that may run earlier checks
     * isInitialized first.
     */
    lateinit var imageReader: ImageReader
    lateinit var session: CameraCaptureSession
    lateinit var captureRequest: CaptureRequest.Builder

    /**
     * The nav* values are the user's manual settings and the camera's ranges. Exposure times are
     * in nanoseconds and focus is in diopters, as camera2 reports them.
     */
    var navManualExposure = false
    var navISO = DEFAULT_ISO
    var navISOmin = DEFAULT_ISO
    var navISOmax = DEFAULT_ISO
    /**
     * The current* values are what the last preview frame reported, or copies of the manual values
     * while that mode is on; the readouts and seek bars show them.
     */
    var currentISO = DEFAULT_ISO
    var navExposure = DEFAULT_EXPOSURE
    var navExposuremin = DEFAULT_EXPOSURE
    var navExposuremax = DEFAULT_EXPOSURE
    var currentExposure = DEFAULT_EXPOSURE
    var navManualFocus = false
    var navFocus = 0f
    /**
     * Never reassigned, so the focus range always starts at 0 diopters, which is focus at
     * infinity.
     */
    var navFocusmin = 0f
    var navFocusmax = 0f
    var currentFocus = 0f

    /**
     * Set by captureBurst and cleared by endBurst. compareAndSet keeps a second tap from starting
     * an overlapping burst, and saveFrame drops images while the flag is false.
     */
    val capturingBurst = AtomicBoolean(false)
    /**
     * The largest sensor timestamp among the frames saved in the current burst; reset to 0 when a
     * burst starts.
     */
    val maxCapturedTimestamp = AtomicLong(0)
    /**
     * Motion rows whose first value is written out as a whole-number timestamp. They are cleared
     * at each burst start and written to the burst folder by endBurst.
     */
    val sensorAccValues = mutableListOf<List<Float>>()
    val sensorRotValues = mutableListOf<List<Float>>()
    private var burstFolder = File("")
    private var burstFrames = 0
    /**
     * Changed only by saveFrame on the camera thread; the main thread sees a copy posted with each
     * frame.
     */
    private var framesSaved = 0

    /**
     * These getters read through binding, so they work only after onCreateView has run.
     */
    val navISOButton: Button get() = binding.navIsoButton
    val navISOSeekbar: SeekBar get() = binding.navIsoSeekbar
    val navEditISO: EditText get() = binding.navIso
    val navExposureButton: Button get() = binding.navExposureButton
    val navExposureSeekbar: SeekBar get() = binding.navExposureSeekbar
    val navEditExposure: EditText get() = binding.navExposure
    val navFocusButton: Button get() = binding.navFocusButton
    val navFocusSeekbar: SeekBar get() = binding.navFocusSeekbar
    val navEditFocus: EditText get() = binding.navFocus

    /**
     * The keys double as preference keys, and the getter builds a fresh map on each read.
     */
    private val switches get() = with(binding) {
        mapOf("lockAE" to navLockAE, "lockAF" to navLockAF, "lockOIS" to navLockOIS,
            "fullResolution" to navFullResolution)
    }
    /**
     * Each preference key maps to its field and to the text the field gets when nothing is saved.
     */
    private val fields get() = with(binding) {
        mapOf("maxFps" to (navMaxFps to "$DEFAULT_FPS"), "maxFrames" to (navMaxFrames to "$DEFAULT_FRAMES"),
            "filename" to (navFilenameInput to DEFAULT_NAME))
    }

    /**
     * Runs on the camera thread for each preview frame. A result that lacks a key keeps the
     * previous value. The readouts are posted to the fields' views only for controls in auto mode,
     * so manual values stay shown.
     */
    val captureCallback = object : CameraCaptureSession.CaptureCallback()
    {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult)
        {
            currentISO = result.get(CaptureResult.SENSOR_SENSITIVITY) ?: currentISO
            currentExposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME) ?: currentExposure
            currentFocus = result.get(CaptureResult.LENS_FOCUS_DISTANCE) ?: currentFocus
            if (!navManualExposure)
            {
                navEditISO.post(NavIsoRunnable(this@CameraFragment, currentISO))
                navEditExposure.post(NavExposureRunnable(this@CameraFragment, currentExposure))
            }
            if (!navManualFocus) navEditFocus.post(NavFocusRunnable(this@CameraFragment, currentFocus))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // listCameras must run first: loadSettings picks the saved camera among the entries it
        // fills, and the buttons below are shown only for those entries.
        listCameras()
        loadSettings()
        val b = binding
        for (button in listOf(b.navCameraMain, b.navCameraUw, b.navCameraTele, b.navCamera2X, b.navCamera10X))
        {
            val choice = cameras[button.id]
            button.visibility = if (choice == null) View.GONE else View.VISIBLE
            // Saves the new choice before reopening, so it survives a restart.
            button.setOnClickListener { cameraId = choice!!.id; saveSettings(); initializeCamera() }
        }
        // The full-resolution switch is in this map too; its listener is replaced just below.
        for (switch in switches.values) switch.setOnClickListener { saveSettings() }
        // The burst's output size is part of the session, so the camera is opened again.
        b.navFullResolution.setOnClickListener { saveSettings(); initializeCamera() }
        // Returning false leaves the editor action to the field's default handling after saving.
        for ((field, _) in fields.values) field.setOnEditorActionListener { _, _, _ -> saveSettings(); false }

        navISOSeekbar.setOnSeekBarChangeListener(IsoSeekBarListener(this))
        navExposureSeekbar.setOnSeekBarChangeListener(ExposureSeekBarListener(this))
        navFocusSeekbar.setOnSeekBarChangeListener(FocusSeekBarListener(this))
        // Shared by the ISO and exposure buttons because both follow one mode. Leaving manual
        // hands exposure back to AE, and entering it starts from the values last reported.
        val exposureButton = View.OnClickListener {
            if (navManualExposure) navManualExposure = false else startManualExposure()
            applyControls()
        }
        navISOButton.setOnClickListener(exposureButton)
        navExposureButton.setOnClickListener(exposureButton)
        navFocusButton.setOnClickListener {
            navManualFocus = !navManualFocus
            // Copied on every toggle, so manual focus begins where autofocus last put the lens.
            navFocus = currentFocus
            applyControls()
        }
        // A typed ISO switches to manual and is clamped to the camera's range; for example, 50 on
        // a 100 to 3200 sensor becomes 100.
        onEntry(navEditISO) { startManualExposure(); navISO = it.toInt().coerceIn(navISOmin, navISOmax) }
        onEntry(navEditExposure) {
            startManualExposure()
            // Exposure is typed as the x of 1/x s: 250 gives 1E9 / 250 = 4,000,000 ns. Typing 0
            // gives infinity, which toLong turns into Long.MAX_VALUE and the clamp turns into the
            // longest exposure.
            navExposure = (1E9 / it).toLong().coerceIn(navExposuremin, navExposuremax)
        }
        // Focus is typed in diopters and clamped to the range from 0 up to the camera's
        // nearest-focus value.
        onEntry(navEditFocus) { navManualFocus = true; navFocus = it.toFloat().coerceIn(navFocusmin, navFocusmax) }

        b.navReset.setOnClickListener {
            // Clearing first makes loadSettings fall back to every default and to the first
            // offered camera. Saving then writes those defaults back, and reopening applies the
            // resolution and lens.
            prefs.edit().clear().apply()
            loadSettings()
            saveSettings()
            initializeCamera()
        }
        b.navDrawerButton.setOnClickListener { b.drawerLayout.openDrawer(GravityCompat.START) }
        b.captureButton.setOnClickListener { captureBurst() }
        b.viewFinder.holder.addCallback(CameraSurfaceCallback(b.viewFinder, this))
    }

    override fun onResume()
    {
        super.onResume()
        // A sensor the device lacks is skipped; the others report to sensorListener as fast as the
        // platform allows.
        for (type in listOf(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GAME_ROTATION_VECTOR))
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_FASTEST)
            }
    }

    override fun onPause()
    {
        super.onPause()
        sensorManager.unregisterListener(sensorListener)
        // Saved on pause as well as on every change, so text typed into a field but not yet
        // confirmed is also kept.
        saveSettings()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        camera?.close()
        // quitSafely lets the messages already queued on the camera thread run before the thread
        // stops.
        cameraThread.quitSafely()
    }

    /** Lists the back cameras and gives each radio button the camera of its kind, if there is one. */
    private fun listCameras()
    {
        // Each id becomes a pair of its facing and a Camera holding the first listed focal length
        // and the sensor's physical area in mm², with 0 when either is missing. Only back-facing
        // cameras are kept, in the order of the id list.
        val back = cameraManager.cameraIdList.map { id ->
            val c = cameraManager.getCameraCharacteristics(id)
            val sensor = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
            Pair(c.get(CameraCharacteristics.LENS_FACING),
                Camera(id, c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.first() ?: 0f,
                    (sensor?.width ?: 0f) * (sensor?.height ?: 0f)))
        }.filter { it.first == CameraCharacteristics.LENS_FACING_BACK }.map { it.second }
        // The first back camera is the reference. With none, the map stays empty and every lens
        // button is hidden.
        val main = back.firstOrNull() ?: return
        cameras[binding.navCameraMain.id] = main
        for (c in back.drop(1))
        {
            // The zoom against the main camera: focal length over the sensor's size, as a ratio.
            val zoom = c.focalLength / sqrt(c.sensorArea) / (main.focalLength / sqrt(main.sensorArea))
            // Example: a camera with the same sensor and half the focal length gives 0.5, an
            // ultra-wide. A ratio of 1.2 counts as the main camera's own kind and is skipped, and
            // 3.6 goes to tele.
            val button = when
            {
                zoom < 0.8f -> binding.navCameraUw
                zoom < 1.5f -> null
                zoom < 2.5f -> binding.navCamera2X
                zoom < 7f -> binding.navCameraTele
                else -> binding.navCamera10X
            } ?: continue
            // putIfAbsent keeps the first camera of each kind in id order, so later cameras of the
            // same kind are not offered.
            cameras.putIfAbsent(button.id, c)
        }
    }

    private fun loadSettings()
    {
        navManualExposure = prefs.getBoolean("manualExposure", false)
        navISO = prefs.getInt("iso", DEFAULT_ISO)
        navExposure = prefs.getLong("exposure", DEFAULT_EXPOSURE)
        navManualFocus = prefs.getBoolean("manualFocus", false)
        navFocus = prefs.getFloat("focus", 0f)
        // Missing keys give unchecked switches and the fields' default texts.
        for ((key, switch) in switches) switch.isChecked = prefs.getBoolean(key, false)
        for ((key, field) in fields) field.first.setText(prefs.getString(key, field.second))
        val saved = prefs.getString("camera", null)
        // mutableMapOf keeps insertion order. So when the saved id is absent or no longer offered,
        // the first entry is the main camera that listCameras put in first.
        val choice = cameras.entries.find { it.value.id == saved } ?: cameras.entries.firstOrNull() ?: return
        cameraId = choice.value.id
        binding.navRadioCamera.check(choice.key)
        // Shows the loaded modes and values before any camera is open.
        showControls()
    }

    fun saveSettings()
    {
        // Also called from applyControls on every change; apply writes the preferences in the
        // background.
        val editor = prefs.edit()
            .putBoolean("manualExposure", navManualExposure).putInt("iso", navISO).putLong("exposure", navExposure)
            .putBoolean("manualFocus", navManualFocus).putFloat("focus", navFocus).putString("camera", cameraId)
        for ((key, switch) in switches) editor.putBoolean(key, switch.isChecked)
        for ((key, field) in fields) editor.putString(key, field.first.text.toString())
        editor.apply()
    }

    /** Opens the chosen camera, sizes the view finder and starts the preview; asks for the permission first. */
    fun initializeCamera()
    {
        val permission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        // Without the camera permission the request is launched and this method returns; a grant
        // calls it again.
        if (permission != PackageManager.PERMISSION_GRANTED) return permissionRequest.launch(Manifest.permission.CAMERA)
        if (cameraId.isEmpty()) return
        // The old device and reader are closed before reopening, since the session's outputs
        // depend on the chosen camera and resolution.
        camera?.close()
        if (::imageReader.isInitialized) imageReader.close()
        // Runs on the main thread and suspends in openCamera and createSession until their
        // callbacks resume it, so the steps below stay in order without blocking.
        lifecycleScope.launch(Dispatchers.Main) {
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            readRanges(characteristics)
            // JPEG output sizes sorted by area, smallest first; camera2 gives every camera this
            // configuration map.
            val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                .getOutputSizes(ImageFormat.JPEG).sortedBy { it.width * it.height }
            // The preview takes the largest output up to 1080p.
            val previewSize = sizes.lastOrNull { it.width * it.height <= 1920 * 1080 } ?: sizes.first()
            // Example: sizes 1280×720, 1920×1080 and 4000×3000 give a 1920×1080 preview, and a
            // 4000×3000 reader only when full resolution is on. If every size exceeds 1080p, the
            // smallest is used.
            val readerSize = if (binding.navFullResolution.isChecked) sizes.last() else previewSize
            val device = openCamera(cameraId)
            camera = device
            binding.viewFinder.setAspectRatio(previewSize.width, previewSize.height)
            // The reader holds up to 3 images at once, and saveFrame closes each one, which frees
            // its slot.
            imageReader = ImageReader.newInstance(readerSize.width, readerSize.height, ImageFormat.JPEG, 3)
            // Images arrive on the camera thread.
            imageReader.setOnImageAvailableListener({ saveFrame(it.acquireNextImage()) }, cameraHandler)
            val preview = binding.viewFinder.holder.surface
            // Both surfaces must be outputs of the session for any request to target them.
            session = createSession(device, listOf(preview, imageReader.surface))
            // The preview request targets only the view finder, so preview frames never reach
            // saveFrame.
            captureRequest = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(preview) }
            // applyControls now finds the session and starts the repeating preview with the
            // current modes.
            applyControls()
        }
    }

    /**
     * The permission is checked in initializeCamera before this runs. The call suspends until the
     * continuation handed to CameraDeviceCallback is resumed, and cancelling the coroutine cancels
     * the wait.
     */
    @SuppressLint("MissingPermission")
    private suspend fun openCamera(id: String): CameraDevice = suspendCancellableCoroutine { cont ->
        cameraManager.openCamera(id, CameraDeviceCallback(cont, this, id), cameraHandler)
    }

    /**
     * Uses the surface-list form of session creation and suspends until the continuation handed to
     * SessionConfigurationCallback is resumed.
     */
    private suspend fun createSession(device: CameraDevice, targets: List<Surface>): CameraCaptureSession =
        suspendCoroutine { cont ->
            @Suppress("DEPRECATION")
            device.createCaptureSession(targets, SessionConfigurationCallback(cont, device, this), cameraHandler)
        }

    /** Takes the camera's ranges for ISO, exposure time and focus, and sets the seek bars' ends to them. */
    private fun readRanges(characteristics: CameraCharacteristics)
    {
        // A camera without a range key keeps the previous ends, which start at the defaults.
        characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)?.let {
            navISOmin = it.lower
            navISOmax = it.upper
        }
        characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)?.let {
            navExposuremin = it.lower
            navExposuremax = it.upper
        }
        // The minimum focus distance is in diopters, so it is the top of the focus range. A
        // fixed-focus lens reports 0 or lacks the key, which leaves a range of just 0.
        navFocusmax = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
        // The saved values may come from another camera, so they are pulled into this one's
        // ranges.
        navISO = navISO.coerceIn(navISOmin, navISOmax)
        navExposure = navExposure.coerceIn(navExposuremin, navExposuremax)
        navFocus = navFocus.coerceIn(navFocusmin, navFocusmax)
        // The seek bars run over 100 steps a stop (ISO, exposure) or a hundredth of a diopter.
        navISOSeekbar.min = stepsOf(navISOmin)
        // Example: an ISO range of 100 to 3200 gives a seek bar from 664 to 1164.
        navISOSeekbar.max = stepsOf(navISOmax)
        navExposureSeekbar.min = stepsOf(navExposuremin)
        navExposureSeekbar.max = stepsOf(navExposuremax)
        // Focus steps are hundredths of a diopter, so a lens with a top of 10 diopters gives 0 to
        // 1000.
        navFocusSeekbar.max = (100 * navFocusmax).roundToInt()
    }

    /** An ISO or exposure time as a seek bar position: the inverse of the listeners' 2^(progress/100). */
    private fun stepsOf(value: Number) = (100 * log2(value.toDouble())).roundToInt()

    /** Calls set with a confirmed number, then shows the values in force; other entries change nothing. */
    private fun onEntry(field: EditText, set: (Double) -> Unit) = field.setOnEditorActionListener { _, _, _ ->
        field.text.toString().toDoubleOrNull()?.let(set)
        // Runs even when the text did not parse, so the field is rewritten with the value still in
        // force.
        applyControls()
        false
    }

    /**
     * Acts only on the switch from auto: it seeds the manual values with the last reported ones so
     * the picture does not jump. When exposure is already manual, the user's values stay.
     */
    private fun startManualExposure()
    {
        if (navManualExposure) return
        navManualExposure = true
        navISO = currentISO
        navExposure = currentExposure
    }

    /** Sets the exposure and focus in force on a request: the manual values, or the camera's auto modes. */
    private fun setControls(request: CaptureRequest.Builder)
    {
        // Shared by the preview and burst requests. AE or AF has to be off for the camera to use
        // the given sensitivity, exposure time or focus distance.
        if (navManualExposure)
        {
            request.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
            request.set(CaptureRequest.SENSOR_SENSITIVITY, navISO)
            request.set(CaptureRequest.SENSOR_EXPOSURE_TIME, navExposure)
        }
        else request.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        if (navManualFocus)
        {
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            request.set(CaptureRequest.LENS_FOCUS_DISTANCE, navFocus)
        }
        else request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
    }

    /** Shows the modes and values in force, saves them, and puts them on the preview's repeating request. */
    private fun applyControls()
    {
        showControls()
        saveSettings()
        // Before the first session only the readouts and preferences change; initializeCamera
        // calls this again once the session exists.
        if (!::session.isInitialized) return
        setControls(captureRequest)
        // Replaces any repeating request, including after a burst has stopped it.
        session.setRepeatingRequest(captureRequest.build(), captureCallback, cameraHandler)
    }

    /**
     * Puts the modes on the buttons, then the values into the fields and seek bars.
     */
    private fun showControls()
    {
        setButtonSeekerbarState(navManualExposure, navISOButton, navISOSeekbar)
        setButtonSeekerbarState(navManualExposure, navExposureButton, navExposureSeekbar)
        setButtonSeekerbarState(navManualFocus, navFocusButton, navFocusSeekbar)
        // In manual mode the readouts show the user's values rather than the last frame's.
        if (navManualExposure)
        {
            currentISO = navISO
            currentExposure = navExposure
        }
        if (navManualFocus) currentFocus = navFocus
        NavIsoRunnable(this, currentISO).run()
        NavExposureRunnable(this, currentExposure).run()
        NavFocusRunnable(this, currentFocus).run()
        // Example: ISO 400 puts the seek bar at 864, and a focus of 2.5 diopters puts it at 250.
        navISOSeekbar.progress = stepsOf(currentISO)
        navExposureSeekbar.progress = stepsOf(currentExposure)
        navFocusSeekbar.progress = (100 * currentFocus).roundToInt()
    }

    /** Shows a control's mode: the button names it, and the seek bar is faded while the camera chooses. */
    fun setButtonSeekerbarState(manual: Boolean, button: Button, seekbar: SeekBar)
    {
        button.setText(if (manual) R.string.manual else R.string.auto)
        seekbar.alpha = if (manual) 1f else 0.4f
    }

    /**
     * Starts a burst of still captures into the reader using the drawer's settings. It is ignored
     * before a session exists or while a burst runs.
     */
    private fun captureBurst()
    {
        if (!::session.isInitialized || !capturingBurst.compareAndSet(false, true)) return
        val b = binding
        // Unparsable text falls back to the defaults, and both counts are at least 1.
        val fps = (b.navMaxFps.text.toString().toIntOrNull() ?: DEFAULT_FPS).coerceAtLeast(1)
        burstFrames = (b.navMaxFrames.text.toString().toIntOrNull() ?: DEFAULT_FRAMES).coerceAtLeast(1)
        framesSaved = 0
        sensorAccValues.clear()
        sensorRotValues.clear()
        maxCapturedTimestamp.set(0)
        // A blank name uses the default. Frames go to a folder of that name in the app's external
        // files directory, which is created if needed.
        val name = b.navFilenameInput.text.toString().ifBlank { DEFAULT_NAME }
        burstFolder = File(requireContext().getExternalFilesDir(null), name)
        burstFolder.mkdirs()
        b.framesValue.text = "0"
        b.overlay.visibility = View.VISIBLE
        // The overlay shows for 100 ms as a capture flash.
        b.overlay.postDelayed({ b.overlay.visibility = View.INVISIBLE }, 100)

        // Built fresh from the still template on each burst. It targets only the reader and uses
        // the same exposure and focus modes as the preview.
        val request = session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        request.addTarget(imageReader.surface)
        setControls(request)
        request.set(CaptureRequest.CONTROL_AE_LOCK, b.navLockAE.isChecked)
        // Locking AF while autofocus runs fixes the lens at the distance the last preview frame
        // reported; with manual focus, setControls has already fixed it.
        if (b.navLockAF.isChecked && !navManualFocus)
        {
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            request.set(CaptureRequest.LENS_FOCUS_DISTANCE, currentFocus)
        }
        if (b.navLockOIS.isChecked)
            request.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF)
        // The frame rate stays at most fps: with a shortest frame time when exposure is manual, else through AE.
        request.set(CaptureRequest.SENSOR_FRAME_DURATION, (1E9 / fps).toLong())
        // Example: 5 fps gives a frame duration of 200,000,000 ns and an AE range of 1 to 5.
        request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(1, fps))
        // The preview is stopped so the burst's frames are not interleaved with preview frames;
        // endBurst restarts it.
        session.stopRepeating()
        // burstFrames identical requests, each of which lands in the reader and reaches saveFrame.
        session.captureBurst(List(burstFrames) { request.build() }, null, cameraHandler)
    }

    /** Writes a burst's frame as a JPEG named by its timestamp; runs on the camera thread. */
    private fun saveFrame(image: Image)
    {
        // use closes the image on every path, including the early return, so the reader's slots
        // are freed.
        image.use {
            // Images outside a burst or beyond its count are dropped.
            if (!capturingBurst.get() || framesSaved == burstFrames) return
            val buffer = it.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // The file is named by the sensor timestamp in nanoseconds, so the frames sort by
            // capture time.
            File(burstFolder, "${it.timestamp}.jpg").writeBytes(bytes)
            // Keeps the largest timestamp even if images come out of order.
            maxCapturedTimestamp.accumulateAndGet(it.timestamp) { a, b -> max(a, b) }
        }
        // Only this thread changes the count, and the value is copied for the main thread.
        val saved = ++framesSaved
        // Views are touched on the main thread, and the last frame ends the burst there.
        binding.framesValue.post {
            binding.framesValue.text = saved.toString()
            if (saved == burstFrames) endBurst()
        }
    }

    /**
     * Restarts the preview before clearing the flag, then writes the motion rows after
     * MOTION_DELAY_MS.
     */
    private fun endBurst()
    {
        applyControls()
        capturingBurst.set(false)
        // The motion samples up to the last frame arrive a little after it.
        val folder = burstFolder
        binding.root.postDelayed({
            writeRows(File(folder, "accelerometer.txt"), sensorAccValues)
            writeRows(File(folder, "rotation.txt"), sensorRotValues)
        }, MOTION_DELAY_MS)
    }

    /**
     * Writes one line per row: the first value as a whole number, then the rest separated by
     * spaces. For example, [100, 1, 2, 3] gives "100 1.0 2.0 3.0". An empty list gives an empty
     * file.
     */
    private fun writeRows(file: File, rows: List<List<Float>>) =
        file.writeText(rows.joinToString("") { row -> "${row[0].toLong()} ${row.drop(1).joinToString(" ")}\n" })

    companion object
    {
        const val DEFAULT_ISO = 100
        // 10 ms, which is 1/100 s.
        const val DEFAULT_EXPOSURE = 10_000_000L
        const val DEFAULT_FPS = 30
        const val DEFAULT_FRAMES = 10
        const val DEFAULT_NAME = "burst"
        // The wait after the last frame before the motion files are written.
        const val MOTION_DELAY_MS = 500L
    }
}
