/*
 * Holds a camera's identifier with its focal length and sensor area.
 */
package info.cyrorel.pani.fragments

data class Camera(val id: String, val focalLength: Float, val sensorArea: Float)
