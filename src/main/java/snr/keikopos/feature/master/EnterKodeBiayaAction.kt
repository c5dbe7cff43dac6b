/*
 * Wraps a suspending kode-entry callback as a lambda that takes a coroutine scope. The scope
 * argument is never used.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

private class EnterKodeBiayaAction(
    private val enterKodeBiaya: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) = enterKodeBiaya()
}
