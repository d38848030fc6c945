/*
 * Supplies a fragment's argument bundle on demand, throwing IllegalStateException when the
 * fragment has no arguments set.
 */
package info.cyrorel.pani.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

class NavArgsLambda(private val fragment: Fragment) : Function0<Bundle>
{
    override fun invoke(): Bundle
    {
        return fragment.arguments
            ?: throw IllegalStateException(
                "Fragment $fragment has null arguments"
            )
    }
}
