/*
 * Wraps a parameterless suspend action as a suspend function of CoroutineScope, and the scope
 * passed in is never used.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

private class EnterKodeEdc(private val enterKodeEdc: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        enterKodeEdc()
    }
}
