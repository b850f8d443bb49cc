package com.symelio.ttfatix.scanner.ui

import com.symelio.ttfatix.scanner.models.ScanHistoryItem

// Wraps the caller's key lambda so it can be looked up by index.
private class HistoryItemsKey(
    private val key: (ScanHistoryItem) -> Any?,
    private val items: List<ScanHistoryItem>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
