/*
 * Suspends while the given deletion action runs once, then returns; any exception propagates.
 */
package snr.sollero.feature.master

// ── Delete Helpers ────────────────────────────────────────────────────────────

suspend fun runDeleteJenis(deleteJenis: suspend () -> Unit) {
    deleteJenis()
}
