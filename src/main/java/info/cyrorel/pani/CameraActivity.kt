/*
 * Hosts the camera screen: inflates the activity layout and adds a CameraFragment to its
 * container.
 */
package info.cyrorel.pani

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import info.cyrorel.pani.databinding.ActivityCameraBinding
import info.cyrorel.pani.fragments.CameraFragment

/** The launcher: shows the camera screen in its fragment container. */
class CameraActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        val binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, CameraFragment()).commit()
    }
}
