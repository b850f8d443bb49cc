/*
 * Exposes the current Compose LocalContext as an untyped platform context object.
 */
package com.symelio.ttfatix.scanner

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun getPlatformContext(): Any? = LocalContext.current
