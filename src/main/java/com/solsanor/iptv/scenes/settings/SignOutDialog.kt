/*
 * Builds and shows a sign-out confirmation dialog with cancel and OK buttons, and attaches a
 * SignOutShowListener that runs when the dialog appears.
 */
package com.solsanor.iptv.scenes.settings

import cloud.CloudHolder
import com.solsanor.vod.R
import common.SignOutShowListener
import dependencies.injection
import dialog.DialogBuilder
import kotlin.jvm.internal.Ref
import org.kodein.di.direct
import org.kodein.di.instance

internal class SignOutDialog(private val fragment: RootSettingsFragment) : () -> Unit {
  override fun invoke() {
    val container = injection.di
    // Lazy, so the CloudHolder is looked up only on first access, not when the dialog opens.
    val cloudHolder = lazy { container.direct.instance<CloudHolder>() }
    val ref = Ref.ObjectRef<Any?>()
    val builder = DialogBuilder(fragment.requireContext(), 0)
    builder.title(R.string.sign_out)
    builder.message(R.string.cloud_disconnect_dialog_message)
    // Both buttons start with null click listeners.
    val dialog = builder.setNegativeButton(R.string.cancel, null)
      .setPositiveButton(R.string.ok, null).create()
    dialog.setOnShowListener(SignOutShowListener(ref, fragment, cloudHolder))
    dialog.show()
  }
}
