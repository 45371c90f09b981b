/*
 * Looks up the vod_player views once, at construction; the given view must contain all three ids.
 */
package databinding

import android.view.View
import android.widget.TextView
import com.solsanor.vod.R

/** The views of layout vod_player. */
class VodPlayerBinding(view: View) {
    val elapsedTimeText: TextView = view.findViewById(R.id.elapsedTimeText)
    val stateText: TextView = view.findViewById(R.id.stateText)
    val progress: View = view.findViewById(R.id.progress)
}
