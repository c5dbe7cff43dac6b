/*
 * Adapts a suspending page loader into a CoroutineScope block that calls the loader once per run.
 */
package snr.keikopos.feature.shared

import kotlinx.coroutines.CoroutineScope

private class CariCustomerLoadPage(
    private val loadPagedData: suspend () -> Unit,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadPagedData()
    }
}
