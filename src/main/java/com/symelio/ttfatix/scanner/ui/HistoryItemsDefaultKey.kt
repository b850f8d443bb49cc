package com.symelio.ttfatix.scanner.ui

import com.symelio.ttfatix.scanner.models.ScanHistoryItem

// Default content type: null for every item.
internal object HistoryItemsDefaultKey : (ScanHistoryItem) -> Any? {
    /**
     * Every item yields null, so all rows share one content type.
     */
    override fun invoke(p1: ScanHistoryItem): Any? = null
}
