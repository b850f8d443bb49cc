package com.symelio.ttfatix.scanner.ui

import com.symelio.ttfatix.scanner.models.ScanHistoryItem

// Default content type: null for every item.
internal object HistoryItemsDefaultContentType : (ScanHistoryItem) -> Any? {
    /**
     * Every item yields null, so all rows share one content type.
     */
    override fun invoke(item: ScanHistoryItem): Any? = null
}
