/*
 * Runs the given suspending save action once and suspends until it finishes.
 */
package snr.sollero.feature.master

suspend fun invokeSavePerusahaanSecondCall(savePerusahaan: suspend () -> Unit) {
    savePerusahaan()
}
