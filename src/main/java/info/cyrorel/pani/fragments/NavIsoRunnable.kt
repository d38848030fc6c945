/*
 * Writes an ISO value into its text field as a plain integer.
 */
package info.cyrorel.pani.fragments

class NavIsoRunnable(private val fragment: CameraFragment, private val newValue: Int) : Runnable
{
    override fun run() {
        fragment.navEditISO.setText(newValue.toString())
    }
}
