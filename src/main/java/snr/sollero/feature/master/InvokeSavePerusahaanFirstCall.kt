/*
 * Runs the given suspending save action once, in the caller's coroutine.
 */
package snr.sollero.feature.master

suspend fun invokeSavePerusahaanFirstCall(savePerusahaan: suspend () -> Unit) {
    savePerusahaan()
}
