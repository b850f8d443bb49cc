/*
 * Names the four outcomes of validating a scanned code and maps each to its on-screen heading.
 */
package com.symelio.ttfatix.scanner.models

// Outcome of validating one scanned code
enum class ResultType { VALID, DUPLICATE, FRAUD, ERROR }

fun toDisplayText(type: ResultType): String = when (type) {
    ResultType.VALID -> "VALID TICKET"
    ResultType.DUPLICATE -> "DUPLICATE TICKET"
    ResultType.FRAUD -> "FRAUD TICKET"
    ResultType.ERROR -> "VALIDATION ERROR"
}
