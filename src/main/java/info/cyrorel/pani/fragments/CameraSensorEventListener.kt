package info.cyrorel.pani.fragments

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class CameraSensorEventListener(private val camera: CameraFragment) : SensorEventListener
{
    override fun onSensorChanged(event: SensorEvent)
    {
        // Samples are kept during a burst, and afterwards only if they are no newer than the last
        // captured frame.
        if (camera.capturingBurst.get() || event.timestamp <= camera.maxCapturedTimestamp.get())
        {
            when (event.sensor.type)
            {
                // Each row holds the timestamp, then x, y and z.
                Sensor.TYPE_LINEAR_ACCELERATION -> camera.sensorAccValues.add(
                        listOf(event.timestamp.toFloat(), event.values[0], event.values[1], event.values[2]))
                Sensor.TYPE_GAME_ROTATION_VECTOR ->
                {
                    val rquat = FloatArray(4)
                    // Each row holds the timestamp, then the quaternion as w, x, y, z.
                    SensorManager.getQuaternionFromVector(rquat, event.values)

                    camera.sensorRotValues.add(
                        listOf(event.timestamp.toFloat(), rquat[0], rquat[1], rquat[2], rquat[3]))
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int)
    {
    }
}
