/*
 * Adapts a suspend callback into a scope-taking action; it is identical in shape to
 * EnterKodeLokasiAction1.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

internal class EnterKodeLokasiAction2(
    private val enterKodeLokasi: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs the callback directly and ignores the scope passed in.
     */
    override suspend fun invoke(scope: CoroutineScope) { enterKodeLokasi() }
}
