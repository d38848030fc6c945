/*
 * Records linear-acceleration and game-rotation samples into the fragment's lists while a burst is
 * capturing, or while a sample is no newer than the latest captured frame timestamp. Each record
 * starts with the event timestamp as a float, followed by three acceleration axes or four
 * quaternion components.
 */
package info.cyrorel.pani.fragments

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class CameraSensorEventListener(private val fragment: CameraFragment) : SensorEventListener
{
    override fun onSensorChanged(event: SensorEvent)
    {
        if (fragment.capturingBurst.get() || event.timestamp <= fragment.maxCapturedTimestamp.get())
        {
            when (event.sensor.type)
            {
                Sensor.TYPE_LINEAR_ACCELERATION -> fragment.sensorAccValues.add(
                        listOf(event.timestamp.toFloat(), event.values[0], event.values[1], event.values[2]))
                Sensor.TYPE_GAME_ROTATION_VECTOR ->
                {
                    val quaternion = FloatArray(4)
                    // getQuaternionFromVector writes w first, then x, y and z.
                    SensorManager.getQuaternionFromVector(quaternion, event.values)

                    fragment.sensorRotValues.add(
                        listOf(event.timestamp.toFloat(), quaternion[0], quaternion[1], quaternion[2], quaternion[3]))
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int)
    {
    }
}
