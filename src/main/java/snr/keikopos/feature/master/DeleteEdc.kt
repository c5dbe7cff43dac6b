/*
 * Adapts a parameterless suspend delete action into a suspend function of CoroutineScope, which
 * ignores the scope it receives.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

private class DeleteEdc(private val deleteEDC: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        deleteEDC()
    }
}
