package com.solsanor.iptv.scenes.settings

import com.solsanor.vod.R
import common.Selection

// Shows the selected value, or "disabled" when nothing is selected.
internal class DisabledLabelFormatter(private val fragment: RootSettingsFragment) :
  SettingsItem.LabelFormatter<Selection<*>> {
  override fun format(selection: Selection<*>): String {
    // Throws ClassCastException if the value is non-null and not a String.
    var label = selection.value as String?
    if (label == null) {
      label = fragment.getString(R.string.disabled)
    }
    return label
  }
}
