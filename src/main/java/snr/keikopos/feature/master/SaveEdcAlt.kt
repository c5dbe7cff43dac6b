/*
 * Adapter identical to SaveEdc: it calls the wrapped suspend save action and ignores its
 * CoroutineScope argument.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

private class SaveEdcAlt(private val saveEDC: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        saveEDC()
    }
}
