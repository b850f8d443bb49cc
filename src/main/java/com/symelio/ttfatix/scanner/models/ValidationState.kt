/*
 * Validation outcomes form a closed set of singleton objects, so a when over ValidationState can
 * be exhaustive without an else branch.
 */
package com.symelio.ttfatix.scanner.models

// Possible validation states
sealed class ValidationState {

    data object Idle : ValidationState()
    data object Valid : ValidationState()
    data object Duplicate : ValidationState()
    data object Fraud : ValidationState()
    data object Error : ValidationState()
}
