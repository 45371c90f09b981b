/*
 * Material alert dialog builder with title and message setters that take string resource ids.
 */
package dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DialogBuilder(context: Context, theme: Int) : MaterialAlertDialogBuilder(context, theme) {
    fun title(id: Int) = setTitle(id)

    fun message(id: Int) = setMessage(id)
}
