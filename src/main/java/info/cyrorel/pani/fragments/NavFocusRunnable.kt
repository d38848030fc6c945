/*
 * Writes a focus value to its text field with two decimals.
 */
package info.cyrorel.pani.fragments

class NavFocusRunnable(private val fragment: CameraFragment, private val newValue: Float) : Runnable
{
    override fun run() {
        fragment.navEditFocus.setText(String.format("%.2f",newValue))
    }
}
