/*
 * Replaces whatever child fragment sits in the home fragment's container with a new instance of
 * the given class, as a suspendable action.
 */
package app.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solsanor.iptv.scenes.tabs.HomeFragment
import com.solsanor.vod.R
import kotlin.reflect.KClass

internal class ReplaceFragmentAction(
    private val fragment: HomeFragment,
    private val replacement: KClass<out Fragment>,
) : suspend () -> Unit {

    override suspend fun invoke() {
        val transaction = fragment.childFragmentManager.beginTransaction()
        // Bundle(0) hands the new fragment an empty argument bundle; commit schedules the swap
        // rather than running it at once.
        transaction.replace(R.id.fragmentContainer, replacement.java, Bundle(0))
        transaction.commit()
    }
}
