/*
 * Runs the given suspend action once in the caller's coroutine, letting exceptions propagate.
 */
package snr.sollero.feature.master

suspend fun runEnterKodeJenis(enterKodeJenis: suspend () -> Unit) {
    enterKodeJenis()
}
