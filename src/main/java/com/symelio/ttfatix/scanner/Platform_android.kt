package com.symelio.ttfatix.scanner

/**
 * Each call builds a new AndroidPlatform rather than reusing one.
 */
actual fun getPlatform(): Platform = AndroidPlatform()
