/*
 * Adapts a suspend save callback into an action that takes a coroutine scope.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

internal class SaveLokasiAction(
    private val saveLokasi: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { saveLokasi() }
}
