/*
 * Invokes the given action exactly once and suspends until it completes or throws.
 */
package snr.sollero.feature.master

suspend fun runEnterKodeJenisAgain(enterKodeJenis: suspend () -> Unit) {
    enterKodeJenis()
}
