package com.symelio.ttfatix.scanner.ui

import com.symelio.ttfatix.scanner.models.ScanHistoryItem

// Wraps the caller's key lambda so it can be looked up by index.
private class HistoryItemsKey(
    private val key: (ScanHistoryItem) -> Any?,
    private val items: List<ScanHistoryItem>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size, or items[p1] throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
