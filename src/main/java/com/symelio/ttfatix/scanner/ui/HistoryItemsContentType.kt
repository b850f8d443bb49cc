package com.symelio.ttfatix.scanner.ui

import com.symelio.ttfatix.scanner.models.ScanHistoryItem

// Wraps the caller's contentType lambda so it can be looked up by index.
internal class HistoryItemsContentType(
    private val contentType: (ScanHistoryItem) -> Any?,
    private val items: List<ScanHistoryItem>,
) : (Int) -> Any? {
    /**
     * Reads the list captured at construction; index must be below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
