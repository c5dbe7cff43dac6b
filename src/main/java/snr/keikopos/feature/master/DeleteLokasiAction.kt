/*
 * Wraps a suspend callback as an action that takes a coroutine scope.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

internal class DeleteLokasiAction(
    private val deleteLokasi: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument goes unused; this suspends until the callback returns.
     */
    override suspend fun invoke(scope: CoroutineScope) { deleteLokasi() }
}
