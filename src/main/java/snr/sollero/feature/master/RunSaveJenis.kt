/*
 * Awaits one call of the given save action; failures reach the caller unchanged.
 */
package snr.sollero.feature.master

// ── Save Helpers ──────────────────────────────────────────────────────────────

suspend fun runSaveJenis(saveJenis: suspend () -> Unit) {
    saveJenis()
}
