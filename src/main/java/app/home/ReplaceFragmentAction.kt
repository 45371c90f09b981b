package app.home

import android.os.Bundle
import androidx.fragment.app.a_2
import androidx.fragment.app.p_2
import com.solsanor.iptv.scenes.tabs.HomeFragment
import com.solsanor.vod.R
import kotlin.reflect.KClass

internal class ReplaceFragmentAction(
    private val fragment: HomeFragment,
    private val replacement: KClass<out p_2>,
) : suspend () -> Unit {

    /**
     * Uses the home fragment's child manager, so the change stays inside its fragmentContainer.
     */
    override suspend fun invoke() {
        val transaction = a_2(fragment.childFragmentManager)
        transaction.g(R.id.fragmentContainer, replacement.java, Bundle(0))
        transaction.j()
    }
}
