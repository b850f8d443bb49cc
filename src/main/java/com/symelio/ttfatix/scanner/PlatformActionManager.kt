package com.symelio.ttfatix.scanner

/**
 * Context is typed Any? so the shared declaration needs no Android types.
 */
actual class PlatformActionManager actual constructor(context:Any?){
    actual fun openBrowser(url:String) {}
    actual fun shareApp(appUrl: String) {}

    actual fun shareReceipt(receiptText: String) {}
}
