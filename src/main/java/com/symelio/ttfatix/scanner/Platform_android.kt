/*
 * Android Platform implementation that names itself by the device's API level, for example
 * "Android 34".
 */
package com.symelio.ttfatix.scanner

fun getPlatform(): Platform = AndroidPlatform()

class AndroidPlatform : Platform {
    override val name: String = "Android ${android.os.Build.VERSION.SDK_INT}"
}
