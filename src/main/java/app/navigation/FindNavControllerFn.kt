/*
 * Reads the navigation controller stored as a view tag, unwrapping it when held through a weak
 * reference; other tag types yield null.
 */
package app.navigation

import android.view.View
import com.solsanor.vod.R
import java.lang.ref.WeakReference

internal object FindNavControllerFn : (View) -> NavigationController? {

    override fun invoke(view: View): NavigationController? =
        when (val tag = view.getTag(R.id.nav_controller_view_tag)) {
            is WeakReference<*> -> tag.get() as NavigationController?
            else -> tag as? NavigationController
        }
}
