/*
 * Adapts a suspend callback into a scope-taking action for entering kode.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

internal class EnterKodeLokasiAction1(
    private val enterKodeLokasi: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; the callback runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) { enterKodeLokasi() }
}
