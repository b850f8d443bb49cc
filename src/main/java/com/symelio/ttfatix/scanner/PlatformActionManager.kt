/*
 * Groups browser-opening and sharing actions for the app and receipts, built with a platform
 * context.
 */
package com.symelio.ttfatix.scanner

class PlatformActionManager(context:Any?){
    fun openBrowser(url:String) {}
    fun shareApp(appUrl: String) {}

    fun shareReceipt(receiptText: String) {}
}
