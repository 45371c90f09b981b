/*
 * The search screen. Each edit of the query runs a new search with the checkbox's current value.
 * Results render as plain text: each section's title, then its item names, one per line.
 */
package com.solsanor.iptv.scenes.search

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.solsanor.vod.R
import kotlinx.coroutines.launch

class SearchFragment : Fragment(R.layout.fragment_search) {
    private val viewModel: SearchViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val channelsOnly = view.findViewById<CheckBox>(R.id.channelsOnly)
        val results = view.findViewById<TextView>(R.id.results)
        val progress = view.findViewById<View>(R.id.progress)
        // Toggling the checkbox alone starts no search; it only counts at the next edit.
        view.findViewById<EditText>(R.id.query).doAfterTextChanged { viewModel.onQuery(it.toString(), channelsOnly.isChecked) }
        viewLifecycleOwner.lifecycleScope.launch {
            launch { viewModel.isLoading.collect { progress.isVisible = it } }
            // A section titled X with items A and B renders as X, A and B on three lines.
            viewModel.results.collect { sections ->
                results.text = sections.joinToString("\n") { section -> section.title + "\n" + section.items.joinToString("\n") { it.name } }
            }
        }
    }
}
