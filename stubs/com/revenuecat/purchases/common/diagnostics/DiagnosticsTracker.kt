// Stand-ins for RevenueCat's diagnostics (com.revenuecat.purchases.common.diagnostics):
// DiagnosticsTracker keeps the entries it is given, DiagnosticsEntry is one of them.
package com.revenuecat.purchases.common.diagnostics

open class DiagnosticsEntry(val name: String, val properties: Map<String, Any?> = emptyMap())

class DiagnosticsTracker {
    val entries = mutableListOf<DiagnosticsEntry>()

    /** RevenueCat appends the entry to its diagnostics file; here it is kept in memory. */
    fun trackEvent(diagnosticsEntry: DiagnosticsEntry) {
        synchronized(entries) { entries.add(diagnosticsEntry) }
    }
}
