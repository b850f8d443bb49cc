/*
 * Keeps scan history entries and draws the one at a requested lazy list index.
 */
package com.symelio.ttfatix.scanner.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.symelio.ttfatix.scanner.models.ScanHistoryItem

// Renders each history item as a HistoryRow.
internal class HistoryItemContent(
    private val items: List<ScanHistoryItem>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items, or the lookup throws.
        HistoryRow(items[index])
    }
}
