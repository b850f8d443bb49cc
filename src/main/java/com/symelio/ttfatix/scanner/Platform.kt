/*
 * Common contract for describing the running platform with a readable name.
 */
package com.symelio.ttfatix.scanner

interface Platform {
  val name: String
}
