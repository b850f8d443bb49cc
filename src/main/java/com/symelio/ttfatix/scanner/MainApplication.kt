package com.symelio.ttfatix.scanner

import android.content.Context

/**
 * Must be assigned before the first read, or Kotlin throws UninitializedPropertyAccessException.
 */
lateinit var appContext: Context
